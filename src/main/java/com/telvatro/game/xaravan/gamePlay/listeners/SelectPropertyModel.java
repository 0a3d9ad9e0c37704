/*
 * Holds one selected building with its ground highlights: a cell footprint, a rotating ring sized
 * from the building's range, and a pulsing tint on the actor. The ring is built once in the
 * constructor and added to GroundEffectStage. initEffectProperties must create the footprint and
 * ring size before initSelectEffect or initUnSelectEffect use them, and initAll calls them in that
 * order. MoveListener also keeps drag offsets and the undo position here. unSelect and
 * removeActorEffect take everything off the stages again.
 */
package com.telvatro.game.xaravan.gamePlay.listeners;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.CellActor;
import com.telvatro.game.xaravan.gamePlay.stage.GroundEffectStage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class SelectPropertyModel {
    public Group selectEffectG;
    public BaseObjectActor actor;
    /**
     * Pointer-to-actor offsets set in dragStart, subtracted in drag and dragStop, and zeroed after
     * a drop.
     */
    public float xOffset;
    public float yOffset;
    /**
     * Position at first selection; undoSelected moves the actor back here.
     */
    public Position undoPosition;
    public RotateByAction rotateByAction = new RotateByAction();
    /**
     * Only repeatAlpha gets an initial instance, so restart and finish on it work before
     * actorSelectEffect replaces it; repeatActionEffect is set in the constructor.
     */
    public RepeatAction repeatActionEffect, repeatAlpha = new RepeatAction();
    public Image selectEffect;
    public float effectWAtt;
    /**
     * effectMinesW and effectMinesH are subtracted from the actor's x and y to place the ring
     * group.
     */
    public float effectMinesW;
    public float effectMinesH;
    public CellActor cellActor;
    /**
     * Range read from a Building model, 0 for any other model; 0 means no ring is shown.
     */
    public float attackArray;

    public SelectPropertyModel() {

        // One turn of 359 degrees every 3 seconds, repeated forever, so the ring spins while
        // visible.
        rotateByAction.setAmount(359f);
        rotateByAction.setDuration(3f);
        repeatActionEffect = Actions.repeat(RepeatAction.FOREVER, rotateByAction);
        addGroundEffect();
        selectEffect.addAction(repeatActionEffect);
    }

    private void addGroundEffect() {
        // Starts hidden, and initSelectEffect shows it only for actors with a range.
        // UIAssetManager and GroundEffectStage.instance must be ready before any model is built.
        selectEffect = new Image(UIAssetManager.getGameUI().findRegion("select"));
        selectEffect.setOrigin(Align.center);
        selectEffect.setVisible(false);
        selectEffectG = new Group();
        selectEffectG.addActor(selectEffect);
        selectEffectG.setScaleY(Constants.isoRate);
        GroundEffectStage.instance.addActor(selectEffectG);
    }

    public void initSelectEffect() {
        // Needs cellActor from initEffectProperties, or this throws NullPointerException.
        cellActor.tint(new Color(0x2dc91cef));
        cellActor.rePosition(actor.model.getPosition());
        if (attackArray != 0) {
            selectEffect.setColor(new Color(0xffffffff));
            selectEffect.setBounds(0, 0, effectWAtt, effectWAtt);
            // Since effectMinesW is half the ring width minus half the footprint width, the ring's
            // centre sits half a footprint width right of the actor's x.
            selectEffectG.setBounds(actor.getX() - effectMinesW, actor.getY() - effectMinesH, effectWAtt, effectWAtt);
            selectEffect.setOrigin(Align.center);
            rotateByAction.restart();
            selectEffect.setColor(new Color(0xffffffff));
            selectEffect.setVisible(true);
        }

        // Restarts the actor's tint pulse from its first step.
        repeatAlpha.restart();
    }

    public void initAll() {
        initEffectProperties();
        initSelectEffect();
        actorSelectEffect();
    }

    public void initEffectProperties() {
        if (cellActor != null) {
            cellActor.remove();
        }
        // Replaces any previous footprint, so repeated calls, as in dragStart, don't leave stale
        // ones on the stage.
        cellActor = new CellActor(actor.model.getPosition(), actor.model.getCellSpace());
        GroundEffectStage.instance.addActor(cellActor);
        if (actor.model instanceof Building) {
            attackArray = actor.model.getArray();
        } else {
            attackArray = 0;
        }
        if (attackArray != 0) {
            // Example: range 3, gridVatar 20, cellSpace 2 and cellWidth 40 give effectWAtt 120 and
            // effectMinesW 60 - 40 = 20. effectMinesH is then 20 * Constants.sin40.
            float selSpace = attackArray * 2f;
            effectWAtt = selSpace * WorldIsometricUtil.isoBound.gridVatar;
            effectMinesW = effectWAtt / 2f - (((float) actor.getModel().getCellSpace()) / 2f * WorldIsometricUtil.isoBound.cellWidth);
            effectMinesH = effectMinesW * Constants.sin40;
        }

    }
    private void actorSelectEffect() {
        // Removing the old pulse first keeps a reselection from stacking two colour loops on the
        // actor.
        if (repeatAlpha != null) {
            actor.removeAction(repeatAlpha);
        }

        ScaleByAction scaleByAction = new ScaleByAction();
        scaleByAction.setAmount(0.4f);
        scaleByAction.setDuration(0.07f);
        ScaleByAction scaleInAction = new ScaleByAction();
        scaleInAction.setAmount(-0.4f);
        scaleInAction.setDuration(0.07f);
        // A quick pop: grow by 0.4, then shrink back, over 0.07 seconds each.
        actor.addAction(Actions.sequence(scaleByAction, scaleInAction));
        // The tint then alternates forever between Color.SKY and a second colour, half a second
        // each, until removeActorEffect removes it.
        repeatAlpha = Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.color(Color.SKY, .5f), Actions.color(new Color(0xffffffff), .5f)));
        actor.addAction(repeatAlpha);
    }

    public void initUnSelectEffect() {

        // Unlike initSelectEffect, this leaves the ring group where it is and only recolours the
        // footprint and the ring.
        cellActor.tint(new Color(0xff0000ef));
        cellActor.rePosition(actor.model.getPosition());
        if (attackArray != 0f) {
            selectEffect.setColor(new Color(0xff0000a9));
            selectEffect.setVisible(true);
        }
    }

    public void unSelect() {

        if (repeatActionEffect != null) {
            rotateByAction.finish();

        }

        // Stops the ring rotation and the actor pulse before the actors that hold them are
        // removed.
        rotateByAction.finish();
        repeatAlpha.finish();
        removeActorEffect();
        selectEffect.remove();
        if (cellActor != null) {
            cellActor.remove();
        }
    }

    /**
     * Removes the ring group from its stage, stops the pulse, sets every colour channel of the
     * actor to 1, hides the ring and removes the footprint, then calls the actor's onUnselect.
     * With a non-null actor, cellActor must already exist.
     */
    public void removeActorEffect() {
        selectEffectG.remove();
        if (actor != null) {

            actor.removeAction(repeatAlpha);
            actor.getColor().a = 1;
            actor.getColor().r = 1;
            actor.getColor().g = 1;
            actor.getColor().b = 1;
            selectEffect.setVisible(false);
            cellActor.remove();

            actor.onUnselect();
        }
    }
}
