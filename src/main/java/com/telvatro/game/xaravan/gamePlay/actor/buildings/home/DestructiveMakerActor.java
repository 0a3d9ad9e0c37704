/*
 * Spawns defending troops from this building when an attack starts. runAttackAction goes through
 * the card ids in gameInfo.cartInDefList() and acts only on 519 and 523. For each of those it
 * schedules a repeating Timer task. The task retypes the matching Troop in gameInfo.carts to the
 * card from getMirrorCard and copies that card's favorites and target from the catalog. It then
 * places a MechanicMan at this building's cell, in defence mode, on gamePlayStage. getCardCount
 * decides how many troops each id spawns.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.MechanicMan;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.TroopMakerPanel;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.ArrayList;
import java.util.List;

public class DestructiveMakerActor extends BaseMakerActor implements Attacable, DefInHome {

    public List<TroopMakerPanel.TroopQueue> troopQueueList = new ArrayList<>();

    public DestructiveMakerActor(Model model) {
        super(model);
        damageType = DamageTypeEnum.troop;
        init();
    }

    @Override
    protected void runAttackAction() {
        for (final Integer integer : WorldScreen.instance.gameInfo.cartInDefList()) {
            switch (integer) {
                case 519:
                case 523:
                    // Timer.schedule runs the task once at delay 0 and then repeatCount more
                    // times, 0.2 s apart. Passing getCardCount minus one therefore gives exactly
                    // getCardCount spawns: 2 for 519 and 4 for 523.
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            // Every run fetches the same Troop object from carts and rewrites its
                            // type. All troops spawned for one id are built from that one shared
                            // model.
                            Troop model = WorldScreen.instance.gameInfo.carts.get(integer);
                            NormalModeShabikhon normalModeShabikhon = ((UIStageAttackShabikhon) WorldScreen.instance.uiStage).normalModeShabikhon;
                            model.getEntity().setType(getMirrorCard(integer));
                            Troop tempModel = (Troop) GameCatalog.getInstance().getModelInstance(getMirrorCard(integer));
                            model.setFavorite(tempModel.getFavorite());
                            model.setFavoriteList(tempModel.getFavoriteList());
                            model.setTarget(tempModel.getTarget());

                            CellInfo cellInfo = WorldIsometricUtil.toCellInfoPath(getPosition());
                            Vector2 startPi = new Vector2(cellInfo.x, cellInfo.y);
                            // nextFloat() lies in [0,1), so the x offset falls in [-xOT, xO - xOT)
                            // and the y offset likewise. This spreads the troops around the start
                            // cell.
                            BaseTroop baseTroop = new MechanicMan(startPi, model, DestructiveMakerActor.this,
                                    normalModeShabikhon.random.nextFloat() * normalModeShabikhon.xO - normalModeShabikhon.xOT,
                                    normalModeShabikhon.random.nextFloat() * normalModeShabikhon.yO - normalModeShabikhon.yOT);
                            baseTroop.gotoDefenceMode();
                            // The troop is switched to defence mode before the AI picks its
                            // aggressor, and it joins the stage only afterwards.
                            ShabikhonAI.getInstance().findAggressorAttackToTarget(baseTroop);
                            WorldScreen.instance.gamePlayStage.addActor(baseTroop);

                        }
                    }, 0, 0.2f, getCardCount(integer) - 1);

                    break;
            }

        }

        // Runs straight after scheduling and does not wait for the timed spawns.
        removeListeners();
    }

    /**
     * Returns 0 for any id other than 519 or 523; runAttackAction calls it only for those two.
     */
    private int getCardCount(Integer integer) {
        int count = 0;
        switch (integer) {
            case 519:
                count = 2;
                break;
            case 523:
                count = 4;
                break;
        }
        return count;
    }

    /**
     * Both handled ids map to card 21; any other id gives 0.
     */
    private int getMirrorCard(Integer integer) {
        int mirrorCard = 0;
        switch (integer) {
            case 519:
            case 523:
                mirrorCard = 21;
                break;

        }

        return mirrorCard;
    }


}
