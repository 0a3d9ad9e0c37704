/*
 * Static helpers that update the player's achievement counters and experience fields in the shared
 * game info, then dispatch MessageManager messages so listeners can refresh. applyChange adds
 * changed values to the achievements the catalog links to a service and value key. The XP methods
 * change the attack, progress and donate-based rank values and dispatch message 5006.
 * calculateAdditionalXp turns an attack result into points, and calculateTotalXp adds up the rank
 * fields. Some methods read the game info through LoadStage and others through
 * WorldScreen.instance.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntMap;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementDataChangeModel;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserAchievement;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserInfo;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.splash.stages.LoadStage;

import java.util.List;
import java.util.Map;

public class AchievementService {

    /**
     * A service with no catalog entry changes nothing, and entries whose key is missing from
     * changedValues are skipped. Every achievement the catalog links must be present in the
     * player's achievement map, or get returns null.
     */
    public static void applyChange(String service, Map<ValueHolderKey, Long> changedValues) {
        IntMap<UserAchievement> achievements = LoadStage.gameInfo.achievementsModel.getAchievement();
        List<AchievementDataChangeModel> achievementDataChangeModels = GameCatalog.getInstance().getServiceAchievementDataModelMap().get(service);
        if (achievementDataChangeModels!=null) {
            for (AchievementDataChangeModel achievementDataChangeModel : achievementDataChangeModels) {
                if (changedValues.containsKey(achievementDataChangeModel.getValueHolderKey())) {
                    Long changedVal = changedValues.get(achievementDataChangeModel.getValueHolderKey());
                    UserAchievement userAchievement = achievements.get(achievementDataChangeModel.getAchievement().getAchievementId());
                    userAchievement.setValue(userAchievement.getValue() + changedVal);
                    // Message 73 is sent on every change that leaves the value at or above the
                    // goal, not only when the goal is first crossed.
                    if (userAchievement.getValue() >= achievementDataChangeModel.getAchievement().getGoal()) {
                        MessageManager.getInstance().dispatchMessage(73);
                    }
                }
            }
        }
    }


    public static void applyProgressXp(int entityCode,Attribute attribute,int upgradeCount) {
        // XP comes from the catalog effect of this attribute at the given upgrade count; a null XP
        // leaves rank progress unchanged and sends no message.
        Integer xp = GameCatalog.getInstance().attribEffectOF(entityCode, attribute, upgradeCount).getXp();
        if(xp!=null) {
            int newProgressRank = WorldScreen.instance.gameInfo.userInfo.getRankProgress() + xp;
            WorldScreen.instance.gameInfo.userInfo.setRankProgress(newProgressRank);
            MessageManager.getInstance().dispatchMessage(5006);
        }
    }

    public static void applyAttackXp(int leagueNumber, int gainCup, int attackerThLvl, int opponentThLvl) {
        int addVal = calculateAdditionalXp(leagueNumber, gainCup, attackerThLvl, opponentThLvl);
        changeXp(addVal);
    }

    public static void changeXp(int addVal) {
        // Each point counts five times, so an addVal of 3 adds 15 to the attack rank.
        int newXp = LoadStage.gameInfo.userInfo.getRankAttack() + addVal * 5;
        LoadStage.gameInfo.userInfo.setRankAttack(newXp);
        MessageManager.getInstance().dispatchMessage(5006);
    }

    public static int calculateAdditionalXp(int leagueNumber, int gainCup, int attackerThLvl, int opponentThLvl) {
        float addVal = 0;
        // Cups are clamped to 12–22. A lower-level attacker gets 1.5 times, one level above gets
        // half, and two or more above gets nothing. The league divided by 10 scales the result,
        // with league 0 using 0.5. Example: 30 cups, equal levels, league 15 gives 22 × 1.5 = 33;
        // 5 cups, attacker one level above, league 0 gives 6 × 0.5 = 3.
        int gCup = Math.min(Math.max(gainCup, 12) , 22);
        if (attackerThLvl == opponentThLvl) {
            addVal = gCup;
        } else if (attackerThLvl-opponentThLvl==1){
            addVal = gCup/2f;
        } else if (attackerThLvl-opponentThLvl<=-1){
            addVal = 1.5f*gCup;
        }  else if (attackerThLvl-opponentThLvl>1){
            addVal=0;
        }
        float zaribLeague = leagueNumber/10f;
        if (zaribLeague==0)zaribLeague=0.5f;
        return MathUtils.floor(addVal*zaribLeague);
    }

    public static void applyDonateXp(int count) {

        // Donations add the count one to one, without the fivefold factor used by changeXp.
        int newXp = LoadStage.gameInfo.userInfo.getRankAttack() + Integer.valueOf(count);
        LoadStage.gameInfo.userInfo.setRankAttack(newXp);

        MessageManager.getInstance().dispatchMessage(5006);
    }

    public static int calculateTotalXp(UserInfo myInfo) {
        // Only a fifth of the attack rank counts, rounded down: 1234 contributes 246, plus the
        // progress, card and shop ranks in full.
        return MathUtils.floor(0.2f*myInfo.getRankAttack())+
        myInfo.getRankProgress()+myInfo.getRankCard()+myInfo.getRankShop();
    }
}
