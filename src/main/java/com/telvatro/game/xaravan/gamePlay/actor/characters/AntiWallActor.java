/*
 * A flying troop that hovers endlessly above a ground shadow, follows air paths and is spent on
 * its first attack. The attack hits walls at fifty times power, then onDead drops the actor, deals
 * splash damage to nearby targets and favorites, shakes the camera and runs the base death
 * handling while the shadow shrinks and fades.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.WallActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.AirMoveAction;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.RandomDelayAction;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.GroundEffectStage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledNode;
import com.telvatro.game.xaravan.util.pathFinding.PathUtil;
import com.telvatro.game.xaravan.util.pathFinding.TiledSmoothableGraphPath;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.HashSet;
import java.util.Set;

public class AntiWallActor extends BaseTroop {
    /**
     * Lives on GroundEffectStage, not in this actor's parent, so it is moved and removed by hand.
     */
    private Image shadow;

    public AntiWallActor(Vector2 positionVector, Troop troop, CharacterSupport homeActor, Float xO, Float yO) {
        super(positionVector, troop, homeActor, 0.85f, 0f,xO,yO);
        shadow = new Image(UIAssetManager.getGameUI().findRegion("shadow"));
        initC();
    }

    private void initC() {
        // The same hOffset is the distance onDead drops the actor before the blast.
        hOffset = WorldIsometricUtil.isoBound.cellHeight * 1.5f;
        float shW = getWidth() / 1.7f;
        // Width is getWidth()/1.7 and height is sin40 times that, flattening the shadow onto the
        // ground.
        shadow.setSize(shW, Constants.sin40 * shW);
        GroundEffectStage.instance.addActor(shadow);
        setShadowPosition();
        // endless hover: bob up and down after a random start delay
        addAction(Actions.sequence(new RandomDelayAction(10, 500), Actions.repeat(RepeatAction.FOREVER, Actions.sequence(new AirMoveAction(-WorldIsometricUtil.isoBound.cellHalfHeight / 2.5f, 0.4f, Interpolation.pow2), new AirMoveAction(WorldIsometricUtil.isoBound.cellHalfHeight / 2.5f, 1.2f, Interpolation.pow2)))));
    }


    @Override
    public void attackEffect() {
        if (target instanceof WallActor) {
            super.attackEffect(troopModel.getPower() * 50);
        } else {
            super.attackEffect();
        }
        // The troop dies right after every attack, whatever the target.
        onDead();
    }

    void setShadowPosition() {
        if (shadow != null) {
            shadow.setPosition(getX() + getOriginX(), getY(), Align.bottom);
        }
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        setShadowPosition();
    }

    @Override
    public boolean remove() {
        // The shadow belongs to another stage, so removing only this actor would leave it drawn.
        shadow.remove();
        return super.remove();
    }

    @Override
    protected void initAnimate() {
        initAttackAnimate(0.09f, Animation.PlayMode.NORMAL, "");
        initIdleAnimate(0.06f, "");
        initRunAnimate(0.06f, "");
    }

    @Override
    protected void onDead() {
        // Stops the endless hover loop so the fall is the only movement left.
        clearActions();
        addAction(Actions.sequence(new AirMoveAction(-hOffset,
                        0.2f, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Damage is dealt only after the 0.2 fall finishes; the base death
                        // handling runs after it.
                        onBallHitTarget(target, getX(), getY());
                        AntiWallActor.super.onDead();
                    }
                })));
        // The shadow waits for the fall, then shrinks to a tenth over 0.3 while fading out over
        // 0.4.
        shadow.addAction(Actions.sequence(Actions.delay(0.2f), Actions.parallel(Actions.scaleTo(0.1f, 0.1f, 0.3f), Actions.alpha(0, 0.4f))));
        GameSoundEffectManager.play("sound/EXPL.mp3");

    }

    private void onBallHitTarget(CharacterSupport target, float xT, float yT) {
        if (targets != null) {
            // Copying into a HashSet merges targets and favorites so an actor in both is damaged
            // once.
            Set<CharacterSupport> enemies = new HashSet<>(targets);
            enemies.addAll(getFavorites());
            for (CharacterSupport enemy : enemies) {
                // Both y values are divided by sin40 to undo the isometric squash: an enemy 2 grid
                // units straight across is inside the 2.5 radius, while the same screen gap
                // straight up counts as longer.
                float dst = Vector2.dst(xT, yT / Constants.sin40, enemy.getX() + enemy.getOriginX(), (enemy.getY() + enemy.getOriginY()) / Constants.sin40);
                if (dst <= WorldIsometricUtil.isoBound.gridVatar * 2.5f) {
                    enemy.changeLife(troopModel.getPower() * pow);
                }
            }
            // The shake happens whenever targets is non-null, even if no enemy was in range.
            WorldScreen.instance.gestureListener.shakeCamera();
        }
    }

    @Override
    public void jump() {

    }

    @Override
    public String attSoundKey() {
        return CommonUtil.randomNotSafe.nextBoolean() ? "sound/food.mp3" : "sound/food.mp3";
    }

    @Override
    public TiledSmoothableGraphPath<FlatTiledNode> findPathByPosition(Position newPosition) {
        Position position = getPosition();
        setPath(PathUtil.getNewPathAir(position, newPosition));
        return getPath();
    }

}
