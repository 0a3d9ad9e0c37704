/*
 * Defines a troop whose health is kept as a percent on its entity. The constructor derives life
 * from strength and that percent. Every life change writes the percent back and records it in the
 * attack result info of the current screen, keyed by entity id. onRecoverFinished returns the
 * place building to normal and may poll the server.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.Recoverable;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackResultInfo;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.TargetStateData;
import com.telvatro.game.xaravan.gamePlay.logic.models.EntityIdRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.ui.TimeRightIconBar;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;

public abstract class RecoverableTroop extends BaseTroop implements Recoverable {
    public RecoverableTroop(Vector2 vectorPosition, Troop troopModel, CharacterSupport place, float v, float zirePaOffset, Float xO, Float yO) {
        super(vectorPosition, troopModel, place, v, zirePaOffset, xO, yO);
        // With strength 200 and percent 40, life starts at 200 × 40 / 100 = 80.
        life = this.troopModel.getStrength() * this.troopModel.getEntity().getStrengthPercent() / 100f;
    }

    @Override
    public void changeLife(float power, boolean isHeal) {
        super.changeLife(power, isHeal);
        // This guard avoids dividing by zero strength. The percent is truncated and floored at 0,
        // so a life of 79.6 out of 200 stores 39.
        if (troopModel.getStrength() > 0)
            troopModel.getEntity().setStrengthPercent((int) Math.max(100 * life / troopModel.getStrength(), 0));

        // Runs after every change, even when strength is 0.
        onRecoverStateChanged();
    }

    @Override
    public void setStrengthPercent(int percent) {
        troopModel.getEntity().setStrengthPercent(percent);
    }

    /**
     * place must be a BaseObjectActor or the casts throw. The free poll is sent only when the time
     * bar is full and the screen is in normal mode.
     */
    @Override
    public void onRecoverFinished() {
        ((BaseObjectActor) place).statusEnum = StatusEnum.inNormal;
        ((BaseObjectActor) place).onActiveFinish();
        TimeRightIconBar timeBar = ((BaseObjectActor) place).timeBar;
        if (timeBar != null && timeBar.val >= timeBar.max
                && WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal) {
            GameService.doFreePoll(new EntityIdRequest(getModel().getId(), UserData.getSessionId()), DefaultICallbackService.getInstance());
        }
    }

    @Override
    public void onRecoverStateChanged() {
        // WorldScreen.instance must be an AttackShabikhonScreen or this cast throws, and this
        // method runs on every changeLife.
        AttackShabikhonScreen screen = (AttackShabikhonScreen) WorldScreen.instance;
        AttackResultInfo attackResultInfo = screen.attackResultInfo;
        TargetStateData targetStateData = attackResultInfo.getIdToTargetState().get(getModel().getId());
        // The first change for an id creates its entry.
        if (targetStateData == null) {
            targetStateData = new TargetStateData();
            targetStateData.id = getModel().getId();
            targetStateData.c = getModel().getType();
            attackResultInfo.getIdToTargetState().put(getModel().getId(), targetStateData);
        }
        // t holds milliseconds since the attack started; v holds the latest percent, which is also
        // mirrored into the recover-percent map.
        targetStateData.t = TimeUtil.currentTimeMillis() - attackResultInfo.getStartMills();
        targetStateData.v = troopModel.getEntity().getStrengthPercent();
        attackResultInfo.getIdToRecoverPercent().put(targetStateData.id, targetStateData.v);
    }

}
