/*
 * Draws and fires a one-shot, single-target trap. While its strength is 100, an attack drains it
 * to 0, plays a sound, damages the enemy and starts a five-frame firing animation; recovery later
 * rewinds that animation. fireRun gates playback in act, which swaps baseSprite for the current
 * key frame, and positionChanged keeps every frame on the base sprite's bounds. A trap loaded with
 * 0 strength is shown as already fired.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.MySprite;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

public class HunterTrapActor extends TrapBuildingActor implements InVillage {

    /**
     * Seconds since the firing animation started; it only advances while fireRun is set.
     */
    float elapsedTime;

    public HunterTrapActor(Model trap) {
        super(trap, false);
        damageType = DamageTypeEnum.single;
        MySprite main = DynamicAsset.getInstance().getMySprite(trap, "main");
        MySprite main2 = DynamicAsset.getInstance().getMySprite(trap, "main2");
        MySprite main3 = DynamicAsset.getInstance().getMySprite(trap, "main3");
        main.setSize(baseSprite.getWidth(), baseSprite.getHeight());
        main2.setSize(baseSprite.getWidth(), baseSprite.getHeight());
        main3.setSize(baseSprite.getWidth(), baseSprite.getHeight());
        // Each frame lasts 0.1 s and main is listed three times, so the first image holds for 0.3
        // s before main2 and main3, 0.5 s in all.
        animation = new SpriteAnimation(0.1f, main, main, main, main2, main3);
        positionChanged();
    }

    @Override
    public void addToStage() {
        super.addToStage();
        if (attackModel.getEntity().getStrengthPercent() == 0) {
            fireRun = true;
            // 1000 s is far beyond the 0.5 s sequence, so the first act call takes a frame from
            // its end instead of replaying the shot.
            elapsedTime = 1000;
        }
    }

    @Override
    public void onRecoverFinished() {
        super.onRecoverFinished();
        // Rewinds so the next firing starts from the first frame.
        elapsedTime = 0;
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // animation is assigned only after super(...) returns, so calls made earlier skip the
        // frame update.
        if (animation != null) {
            for (Sprite keyFrame : animation.getKeyFrames()) {
                keyFrame.setBounds(baseSprite.getX(), baseSprite.getY(), baseSprite.getWidth(), baseSprite.getHeight());
            }
        }
    }

    @Override
    protected void runAttackAction() {

        // Only a fully recovered trap fires; dropping strength to 0 first makes later attack calls
        // do nothing until recovery restores 100.
        if (attackModel.getEntity().getStrengthPercent() == 100) {
            attackModel.getEntity().setStrengthPercent(0);
            onRecoverStateChanged();
            GameSoundEffectManager.play("sound/mechanicman.mp3");
            fireRun = true;

            // Damage is the model's power scaled by pow.
            enemy.changeLife(attackModel.getPower() * pow);
        }


    }


    private boolean isTrapped(BaseCharacter enemy) {


        // True when the start or end node of the enemy's last path connection matches one of the
        // positions from getFreePositions(1); an enemy with no last connection is never trapped.
        boolean hasStart = false, hasEnd = false;
        if (enemy.getLastConnection() != null) {
            Position start = enemy.getLastConnection().getFromNode().getPosition();
            Position end = enemy.getLastConnection().getToNode().getPosition();

            for (Position freePosition : getFreePositions(1)) {
                if (freePosition.equals(start))
                    hasStart = true;
                if (freePosition.equals(end))
                    hasEnd = true;
            }
        }
        return hasStart || hasEnd;
    }


    @Override
    public void act(float delta) {
        super.act(delta);

        if (fireRun) {
            elapsedTime += delta;
            // Replacing baseSprite makes the normal base drawing show the animation frame instead
            // of the static image.
            baseSprite = animation.getKeyFrame(elapsedTime);
        }
    }
}
