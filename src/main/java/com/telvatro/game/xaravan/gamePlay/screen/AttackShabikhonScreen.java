/*
 * Builds the battle screen for the attackShabikhon, attackTournament, attackRevenge and
 * attackReplayShabikhon modes. Before the world screen is built, fillGameInfoResource totals the
 * attacked base's resources from its buildings. initUiStages then creates the attack result record
 * and its message listener, counts targets, fills an AttackerModel and builds the attack UI stage.
 * Live modes take the attacker's army from LoadStage.gameInfo, while a replay rebuilds it from the
 * ReplyModel.
 */
package com.telvatro.game.xaravan.gamePlay.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.telvatro.game.xaravan.gamePlay.listeners.AttackShabikhonListener;
import com.telvatro.game.xaravan.gamePlay.listeners.GamePlayGestureListener;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackListener;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackResultInfo;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackUtil;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.models.ClanTroop;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.reply.ReplyModel;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;
import com.telvatro.tool.SocketService;

import java.util.ArrayList;
import java.util.List;

public class AttackShabikhonScreen extends WorldScreen {
    public ShabikhonAI instanceAI;
    public AttackerModel attackerModel;
    AttackShabikhonListener battlementListener;
    public AttackResultInfo attackResultInfo;
    private AttackListener attackListener;
    public int lastSequenceId = 0;

    public AttackShabikhonScreen(GameInfo gameInfo, ScreenModeEnum screenModeEnum) {
        // fillGameInfoResource is static because it runs inside the super(...) argument, the only
        // place where code can run before the superclass constructor.
        super(fillGameInfoResource(gameInfo, screenModeEnum), screenModeEnum);
        ((UIStageAttackShabikhon) uiStage).normalModeShabikhon.makeFindNextOpponentButton(screenModeEnum);
        // The zoom is set on the camera held by the static GamePlayGestureListener instance.
        GamePlayGestureListener.instance.camera.zoom = .99f;
    }

    /**
     * The mode is always attackReplayShabikhon here, so resources are still totalled, and in that
     * mode initAttackerModel reads the attacker's army from replyModel.
     */
    public AttackShabikhonScreen(GameInfo gameInfo, ReplyModel replyModel) {
        super(fillGameInfoResource(gameInfo, ScreenModeEnum.attackReplayShabikhon), ScreenModeEnum.attackReplayShabikhon, replyModel);
        GamePlayGestureListener.instance.camera.zoom = .99f;
    }

    @Override
    public void show() {
        super.show();
        Vector2 pos;
        // Live attacks centre on the town hall's origin point (x plus originX, y plus originY). A
        // replay centres on isometric cell (18, 18) and does not use the town hall actor.
        if (screenModeEnum != ScreenModeEnum.attackReplayShabikhon) {
            pos = new Vector2((gamePlayInfo.getTownHallActor().getX() + (gamePlayInfo.getTownHallActor().getOriginX())),
                    (gamePlayInfo.getTownHallActor().getY() + (gamePlayInfo.getTownHallActor().getOriginY())));
        } else {
            CellInfo cl = WorldIsometricUtil.toCellInfo(18, 18);
            pos = new Vector2(cl.x, cl.y);
        }
        gestureListener.changePos(pos);

        // When sound is on and the main track is already "sound/attFind.mp3", that track is
        // played. Otherwise playFindOpp is called.
        if (GameMusicManager.isSoundEnabled()) {
            if (GameMusicManager.mainMusicS.equals("sound/attFind.mp3")) {
                GameMusicManager.play();
            } else {
                GameMusicManager.playFindOpp();
            }
        }
    }

    @Override
    public void onPush(SocketService.PushType code) {}

    /**
     * Returns the same GameInfo it was given. It is changed in place for the four attack modes and
     * left untouched for any other mode.
     */
    private static GameInfo fillGameInfoResource(GameInfo gameInfo, ScreenModeEnum screenModeEnum) {
        if (screenModeEnum.equals(ScreenModeEnum.attackShabikhon) || screenModeEnum.equals(ScreenModeEnum.attackTournament) ||
                screenModeEnum.equals(ScreenModeEnum.attackRevenge) || screenModeEnum.equals(ScreenModeEnum.attackReplayShabikhon)) {
            // total the resources held by the base's buildings; the first type of each pair also counts toward makerResources
            Resources resources = gameInfo.resources;
            // Each call replaces makerResources with a fresh object. The building totals are added
            // on top of whatever current values gameInfo.resources already holds.
            Resources makerResources = new Resources();
            gameInfo.makerResources = makerResources;
            // The pairs rely on switch fall-through. An entity of type 2 with curval 100 adds 100
            // to makerResources food and then falls into case 3, adding 100 to resources food,
            // while type 3 adds only to resources. Types outside the ten listed are skipped.
            for (BaseEntity entity : gameInfo.entities.values()) {
                switch (entity.getType()) {
                    case 2:
                        makerResources.setCurval_food(makerResources.getCurval_food() + entity.getCurval());
                    case 3:
                        resources.setCurval_food(resources.getCurval_food() + entity.getCurval());
                        break;
                    case 4:
                        makerResources.setCurval_wood(makerResources.getCurval_wood() + entity.getCurval());
                    case 5:
                        resources.setCurval_wood(resources.getCurval_wood() + entity.getCurval());
                        break;
                    case 13:
                        makerResources.setCurval_stone(makerResources.getCurval_stone() + entity.getCurval());
                    case 14:
                        resources.setCurval_stone(resources.getCurval_stone() + entity.getCurval());
                        break;
                    case 19:
                        makerResources.setCurval_iron(makerResources.getCurval_iron() + entity.getCurval());
                    case 20:
                        resources.setCurval_iron(resources.getCurval_iron() + entity.getCurval());
                        break;
                    case 24:
                        makerResources.setCurval_exir(makerResources.getCurval_exir() + entity.getCurval());
                    case 25:
                        resources.setCurval_exir(resources.getCurval_exir() + entity.getCurval());
                        break;
                }
            }
            // Each capacity equals its summed current value, so 100 food gives a food capacity of
            // 100.
            resources.setCapacity_food(resources.getCurval_food());
            resources.setCapacity_wood(resources.getCurval_wood());
            resources.setCapacity_stone(resources.getCurval_stone());
            resources.setCapacity_iron(resources.getCurval_iron());
            resources.setCapacity_exir(resources.getCurval_exir());
        }
        return gameInfo;
    }

    /**
     * Gathers the attacker's army, profile, resources, town hall level and badge into a new
     * AttackerModel. The source depends on the mode: the replay data or LoadStage.gameInfo.
     */
    private void initAttackerModel() {
        attackerModel = new AttackerModel();
        IntMap<Troop> troops = new IntMap<Troop>();
        IntMap<Troop> cards = new IntMap<Troop>();
        List<Troop> heros = new ArrayList<Troop>();
        Troop king = null;
        Troop elder = null;
        Array<ClanTroop> clanSoldier = new Array<ClanTroop>();
        UserInfo uInfo;
        Resources resources;
        Integer aThLevel;
        String badge;

        if (screenModeEnum == ScreenModeEnum.attackReplayShabikhon) {
            GameCatalog catalog = GameCatalog.getInstance();
            // An entity that passes several catalog checks is added to every matching collection.
            // Troops are keyed by type, so a repeated type keeps the last entity, and king and
            // elder likewise keep the last match.
            for (BaseEntity entity : replyModel.getAttackerData()) {
                if (catalog.isHero(entity.getType())) heros.add(new Troop(entity));
                if (catalog.isTroop(entity.getType())) troops.put(entity.getType(), new Troop(entity));
                if (catalog.isElder(entity.getType())) elder = new Troop(entity);
                if (catalog.isKing(entity.getType())) king = new Troop(entity);
            }
            // Clan soldiers may be absent from replay data. Cards are only filled in live modes,
            // so a replay's cards map stays empty.
            if (replyModel.getAttackerClanSoldiers() != null ) clanSoldier.addAll(replyModel.getAttackerClanSoldiers());
            uInfo = replyModel.getUserInfo();
            resources = replyModel.getResources();
            aThLevel = replyModel.getAttackerThLvl();
            badge = replyModel.getAttackerBadge();
        } else {
            troops.putAll(LoadStage.gameInfo.troops);
            initCardMap(LoadStage.gameInfo.cartInAttList(), cards);
            heros.addAll(LoadStage.gameInfo.heros);
            king = LoadStage.gameInfo.king;
            elder = LoadStage.gameInfo.elder;
            clanSoldier.addAll(LoadStage.gameInfo.clanSoldier);
            uInfo = LoadStage.gameInfo.userInfo;
            resources = LoadStage.gameInfo.resources;
            aThLevel = LoadStage.gameInfo.getTH().getLevel();
            badge = LoadStage.gameInfo.clanInfo.getBadge();
        }

        attackerModel.setTroops(troops);
        attackerModel.setCards(cards);
        attackerModel.setHeros(heros);
        attackerModel.setKing(king);
        attackerModel.setElder(elder);
        attackerModel.setClanSoldier(clanSoldier);
        attackerModel.setUserInfo(uInfo);
        attackerModel.setResource(resources);
        attackerModel.setThLvl(aThLevel);
        attackerModel.setBadge(badge);
    }

    private IntMap<Troop> initCardMap(Array<Integer> attackCards, IntMap<Troop> cards) {

        for (Integer temp : attackCards) {
            // A card id with no entry in carts gets null from IntMap.get, and that null is stored
            // under the id.
            Troop cartInstance = LoadStage.gameInfo.carts.get(temp);
            cards.put(temp, cartInstance);
        }
        return cards;
    }

    @Override
    protected void initUiStages() {

        if (screenModeEnum.equals(ScreenModeEnum.attackShabikhon) || screenModeEnum.equals(ScreenModeEnum.attackTournament) || screenModeEnum.equals(ScreenModeEnum.attackRevenge)) {
            // Only the three live attack modes use gameInfo's attack id. Any other mode, replay
            // included, records 0.
            attackResultInfo = new AttackResultInfo(gameInfo.attackId);
        } else {
            attackResultInfo = new AttackResultInfo(0L);
        }

        // The total target count is stored as both the total and the remaining count, so no target
        // starts out destroyed.
        attackListener = new AttackListener(attackResultInfo);
        attackListener.addListeners();
        int totalTargetCount = AttackUtil.calcTotalTargets();
        attackResultInfo.setTotalTargetCount(totalTargetCount);
        attackResultInfo.setRemainingTargetCount(totalTargetCount);

        initAttackerModel();
        uiStage = new UIStageAttackShabikhon(screenModeEnum);
    }

    @Override
    protected void initListeners() {
        gestureListener = new GamePlayGestureListener(camera);
        gestureDetector = new GestureDetector(gestureListener);
        battlementListener = new AttackShabikhonListener();
        // InputMultiplexer offers each event to its processors in this order and stops at the
        // first one that handles it.
        screenListener = new InputMultiplexer(gestureDetector, gestureListener, uiStage, battlementListener);
        Gdx.input.setInputProcessor(new ExceptionInProcessor(screenListener));
    }

    /**
     * Rebuilds the processor list with the battle listener first and the UI stage last, which
     * differs from the order used in initListeners.
     */
    @Override
    public void normalListenerActive() {
        screenListener.clear();
        screenListener.addProcessor(battlementListener);
        screenListener.addProcessor(gestureDetector);
        screenListener.addProcessor(gestureListener);
        screenListener.addProcessor(uiStage);
    }

    /**
     * Leaves only the UI stage receiving input until normalListenerActive restores the other
     * processors.
     */
    @Override
    public void uiListenerActive() {
        screenListener.removeProcessor(gestureDetector);
        screenListener.removeProcessor(gestureListener);
        screenListener.removeProcessor(battlementListener);
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }


    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void clearGamePlayData() {
        // Unregisters the attack listener from these message codes and disposes the battle
        // listener if one was created, before the base cleanup runs.
        MessageManager.getInstance().removeListener(attackListener, 5000, 3003,
                120, 550 , 552
                , 554, 556, 558);
        if (battlementListener!=null) battlementListener.dispose();
        super.clearGamePlayData();
    }
}
