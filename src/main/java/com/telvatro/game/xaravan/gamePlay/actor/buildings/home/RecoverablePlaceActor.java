/*
 * Base for defence places that own a recoverable troop. Each state change (setCharacter,
 * activation, upgrade, activation finishing and unselect) recomputes a tint from the place status
 * and the troop's strength. An attack switches the troop to defence and clears its action and
 * target; finishing activation puts the troop on the game stage with a work action; removing the
 * place also removes the troop.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.DefenceBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.RecoverableTroop;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.BaseInProgressRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public abstract class RecoverablePlaceActor extends DefenceBuildingActor {

    protected RecoverableTroop character;

    public RecoverablePlaceActor(Model model) {
        super(model);
    }

    public RecoverableTroop getCharacter() {
        return character;
    }

    public void setCharacter(RecoverableTroop character) {
        this.character = character;
        updateTintColor();

    }

    @Override
    protected void runAttackAction() {
        // Puts the troop into defence, clears its current action and target so its work routine
        // stops, and removes the place's listeners.
        character.statusEnum = StatusEnum.inDefence;
        character.setCurrentAction(null);
        character.target = null;
        removeListeners();
    }

    @Override
    public boolean remove() {
        // The troop may not be assigned yet, so only an existing one is removed along with the
        // place.
        if (character != null) {
            character.remove();
        }
        return super.remove();
    }

    @Override
    public String activeModeTimeBarDesc() {
        // Timed in-progress work supplies its own description; any other runnable falls back to
        // the base text.
        if (runnable instanceof BaseInProgressRunnable) {
            return ((BaseInProgressRunnable) runnable).getInProgressDesc();
        }
        return super.activeModeTimeBarDesc();
    }

    @Override
    public void gotoActiveMode(Long currentTime, Long costTime, Runnable runnable, SpriteDrawable spriteDrawableStatus) {
        super.gotoActiveMode(currentTime, costTime, runnable, spriteDrawableStatus);
        updateTintColor();
    }

    @Override
    public void onActiveFinish() {
        super.onActiveFinish();
        // Expects setCharacter to have been called. The work action is stored as current before it
        // is added, so runAttackAction can clear it later.
        WorldScreen.instance.gamePlayStage.addActor(character);
        character.setCurrentAction(character.normalWorkAction(4000, 9000));
        character.addAction(character.getCurrentAction());
        updateTintColor();
    }

    @Override
    public void onUnselect() {
        super.onUnselect();
        updateTintColor();
    }

    @Override
    public void gotoUpgradeMode(Long currentTime, Long costTime, BaseInProgressRunnable runnable) {
        super.gotoUpgradeMode(currentTime, costTime, runnable);
        updateTintColor();

    }

    private void updateTintColor() {
        // White only when the place is neither inactive nor being built and its troop is at 100
        // strength or more; every other case, including no troop, gets the fixed RGBA tint.
        if (statusEnum != StatusEnum.inActive && statusEnum != StatusEnum.inBuilding && character != null && character.troopModel.getEntity().getStrengthPercent() >= 100) {
            setColor(Color.WHITE.cpy());
        } else {
            setColor(new Color(0x87694aff));
        }
    }
}
