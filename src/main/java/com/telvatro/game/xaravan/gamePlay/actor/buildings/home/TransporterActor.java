/*
 * Drives a defence tower that locks onto one enemy character and drains its own capacity while it
 * fires. gotoDefenceMode must run before any attack, because it records the starting capacity and
 * the beam origin that runAttackAction reads. Each attack puts a particle effect, two beam images
 * and two pulsing glows on the upper effect stage. Repeating 0.1-second actions on this actor keep
 * those effects moving, and a Timer task ends the attack. freeTarget, enemyMoveOutArrayAct and
 * onDead share one teardown: cancel the task, clear this actor's actions and fade the effect
 * images out.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.ParticleActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.TowerBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

/**
 * Each attack replaces the four images and the particle held in these fields, and freeTarget
 * releases them.
 */
public class TransporterActor extends TowerBuildingActor implements OutVillage {

    Image leaser;
    Image glow;
    Image glow2;
    Image leaser2;
    /**
     * Beam thickness is one isometric cell height; the inner beam uses a third of it.
     */
    float leaserH = WorldIsometricUtil.isoBound.cellHeight; // leaser height
    private ParticleActor daricheParticle;

    public TransporterActor(Model model) {
        super(model);
        damageType = DamageTypeEnum.single;
        // Sets strength to 100 percent before init runs, whatever the model held.
        this.model.getEntity().setStrengthPercent(100);
        showGrass = true;
        init();
    }

    @Override
    protected void runAttackAction() {
        // Strength is the drained capacity as a percentage, so a fully drained tower does not
        // attack.
        if (attackModel.getEntity().getStrengthPercent() > 0) {
            final CharacterSupport enemy = this.enemy;
            // A previous attack that is still running is ended first, so its timer, drain action
            // and images do not outlive it.
            if (task != null) {
                task.cancel();
                clearActions();
                freeTarget();
            }
            daricheParticle = new ParticleActor("particles/dariche");
            // The emitter named ro is switched off (zero particles, not continuous), so only the
            // other emitters show.
            for (ParticleEmitter particleEmitter : daricheParticle.particleEffect.getEmitters()) {
                if (particleEmitter.getName().equals("ro")) {
                    particleEmitter.setMinParticleCount(0);
                    particleEmitter.setMaxParticleCount(0);
                    particleEmitter.setContinuous(false);
                }
            }
            daricheParticle.setScale(0.99f);
            daricheParticle.setPosition(getX() + getOriginX(), getY() + getHeight() / 1.4f);
            WorldScreen.instance.upEffectStage.addActor(daricheParticle);
            task = new Timer.Task() {
                @Override
                public void run() {
                    clearActions();
                    freeTarget();
                }
            };
            // Capacity drains 10 every 0.1 s, which is 100 per second, so this one-shot timer
            // fires when capacity would reach zero. For example, capacity 500 gives 5 s, which is
            // 50 drain ticks.
            Timer.schedule(task, attackModel.getCapacity() / 100f, 0f, 0);
            GameSoundEffectManager.play("sound/firegun.mp3");
            addAction(Actions.repeat(RepeatAction.FOREVER, Actions.delay(0.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    attackModel.setCapacity(attackModel.getCapacity() - 10);
                    // The percent is measured against capInit from gotoDefenceMode. With capInit
                    // 500, one tick leaves 490, and (100/500)*490 gives 98, truncated to an int.
                    attackModel.getEntity().setStrengthPercent((int) ((100f / capInit) * attackModel.getCapacity()));
                }
            }))));
            final BaseCharacter enemy1 = (BaseCharacter) this.enemy;
            // The target is tinted over fireSpeed minus speed/1000 seconds and then takes power
            // times pow once. If this tower has no enemy by then, no damage is applied.
            enemy1.addAction(Actions.sequence(
                    Actions.color(new Color(0xefefef11), attackModel.getFireSpeed() - attackModel.getSpeed() / 1000f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (TransporterActor.this.enemy != null) {
                                TransporterActor.this.enemy.changeLife(attackModel.getPower() * pow);
                            }
                        }
                    })));
            // Both beams start as tiny 0.1-unit images at the beam origin, and the tracking action
            // below sizes them; only leaser is tinted green.
            leaser = new Image(new SpriteDrawable(((TextureAtlas) GamePlayAsset.getInstance().getManager().get("particles/particle.pack")).createSprite("glow")));
            leaser.setSize(0.1f, 0.1f);
            leaser.setPosition(realX, realY, Align.left);
            leaser.setColor(Color.GREEN);
            leaser2 = new Image(new SpriteDrawable(((TextureAtlas) GamePlayAsset.getInstance().getManager().get("particles/particle.pack")).createSprite("glow")));
            leaser2.setSize(0.1f, 0.1f);
            leaser2.setPosition(realX, realY, Align.left);
            glow = new Image(new SpriteDrawable(((TextureAtlas) GamePlayAsset.getInstance().getManager().get("particles/particle.pack")).createSprite("glow")));
            glow.setSize(WorldIsometricUtil.isoBound.cellWidth, WorldIsometricUtil.isoBound.cellWidth);
            // glow marks the target and glow2 marks the beam origin. Both pulse between scale 1
            // and 1.3 and between green and white, 0.6 s each way, forever.
            glow.setPosition(enemy1.getX() + enemy1.getOriginX(), enemy1.getY() + enemy1.getWidth() / 2, Align.center);
            glow.setOrigin(Align.center);
            glow.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.parallel(
                    Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.6f), Actions.scaleTo(1f, 1f, 0.6f)),
                    Actions.sequence(Actions.color(Color.GREEN.cpy(), 0.6f), Actions.color(Color.WHITE.cpy(), 0.6f)))));
            glow2 = new Image(new SpriteDrawable(((TextureAtlas) GamePlayAsset.getInstance().getManager().get("particles/particle.pack")).createSprite("glow")));
            glow2.setSize(WorldIsometricUtil.isoBound.cellWidth, WorldIsometricUtil.isoBound.cellWidth);
            glow2.setPosition(realX, realY, Align.center);
            glow2.setOrigin(Align.center);
            glow2.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.parallel(
                    Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.6f), Actions.scaleTo(1f, 1f, 0.6f)),
                    Actions.sequence(Actions.color(Color.GREEN.cpy(), 0.6f), Actions.color(Color.WHITE.cpy(), 0.6f)))));
            WorldScreen.instance.upEffectStage.addActor(leaser);
            WorldScreen.instance.upEffectStage.addActor(leaser2);
            WorldScreen.instance.upEffectStage.addActor(glow);
            WorldScreen.instance.upEffectStage.addActor(glow2);
            // A one-element array lets the anonymous Runnable change the counter.
            final Integer[] i = {0};
            // Every 0.1 s the beams are re-aimed at the target's current position.
            addAction(Actions.repeat(RepeatAction.FOREVER, Actions.delay(0.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    Vector2 vector2 = new Vector2(-1, 0);
                    final float enmX = enemy1.getX() + enemy1.getOriginX();
                    // The aim point is the target's horizontal origin, half its width up, plus
                    // hOffset.
                    final float enmY = enemy1.getY() + enemy1.getWidth() / 2 + enemy1.hOffset;
                    // The beam rotation is the angle between the leftward unit vector and the
                    // offset from the target to the beam origin.
                    float v = vector2.angle(new Vector2(realX - enmX, realY - enmY));
                    leaser.setSize(new Vector2(realX, realY).dst(enmX, enmY), leaserH);
                    leaser.setPosition(realX, realY, Align.left);
                    // With the origin at the left end, rotation pivots at the tower, and the beam
                    // length equals the distance to the target.
                    leaser.setOrigin(Align.left);
                    leaser.setRotation(v);
                    leaser2.setSize(new Vector2(realX, realY).dst(enmX, enmY), leaserH / 3f);
                    leaser2.setPosition(realX, realY, Align.left);
                    leaser2.setOrigin(Align.left);
                    leaser2.setRotation(v);

                    glow.setPosition(enmX, enmY, Align.center);
                    daricheParticle.setPosition(enmX, enmY);
                    // The post-increment fires when the counter reads 8, so a spark leaves every
                    // 9th tick, about every 0.9 s, and then the counter resets.
                    if (i[0]++ > 7) {
                        Image glow = new Image(new SpriteDrawable(((TextureAtlas) GamePlayAsset.getInstance().getManager().get("particles/particle.pack")).createSprite("glow")));
                        glow.setSize(WorldIsometricUtil.isoBound.cellHalfHeight, WorldIsometricUtil.isoBound.cellHalfHeight);
                        glow.setPosition(realX, realY, Align.center);
                        glow.setOrigin(Align.center);
                        // The spark moves to where the target stood when it spawned, taking 0.2 s,
                        // and then removes itself.
                        glow.addAction(Actions.sequence(
                                Actions.moveToAligned(enmX, enmY, Align.center, 0.2f),
                                Actions.removeActor()));
                        WorldScreen.instance.upEffectStage.addActor(glow);
                        i[0] = 0;
                    }
                }
            }))));
        }
    }

    /**
     * These fields are null until the first attack, hence the checks; each image fades for 0.2 s
     * before leaving its stage.
     */
    private void freeTarget() {
        finishParticle();
        if (leaser != null) {
            leaser.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.removeActor()));
        }
        if (leaser2 != null) {
            leaser2.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.removeActor()));
        }
        if (glow != null) {
            glow.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.removeActor()));
        }
        if (glow2 != null) {
            glow2.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.removeActor()));
        }
    }

    /**
     * capInit is the capacity when defence began and marks 100 percent for the drain. realX and
     * realY give the beam origin in world coordinates. task ends the current attack.
     */
    int capInit;
    float realX, realY;
    Timer.Task task;

    @Override
    public void gotoDefenceMode() {
        super.gotoDefenceMode();
        // runAttackAction reads these values. The origin sits at the horizontal origin, 3.5 cell
        // heights above the actor's bottom.
        capInit = attackModel.getCapacity();
        realX = getX() + getOriginX();
        realY = getY() + WorldIsometricUtil.isoBound.cellHeight * 3.5f;
    }

    private void finishParticle() {
        if (daricheParticle != null) {
            daricheParticle.stop();
        }
    }

    @Override
    protected void enemyMoveOutArrayAct(BaseCharacter att) {
        // Only the current target counts here; other characters leaving range change nothing.
        if (this.enemy == att) {
            if (att.isAlive()) {
                // Clearing the target's actions also drops its pending tint-and-damage sequence.
                // Setting white undoes the tint before the AI picks a new target for it.
                att.clearActions();
                att.setColor(Color.WHITE);
                ShabikhonAI.getInstance().findNewTarget((BaseTroop) att);
            }
            if (task != null) {
                task.cancel();
            }
            clearActions();
            freeTarget();
        }
    }

    float elapsedTime;

    @Override
    protected void onDead() {
        // Uses the same teardown as a target leaving range, so no timer or beam outlives the
        // tower.
        super.onDead();
        if (task != null) {
            task.cancel();
        }
        clearActions();
        freeTarget();
    }
}
