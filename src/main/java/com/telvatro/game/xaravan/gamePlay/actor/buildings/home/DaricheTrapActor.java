/*
 * Runs a trap that catches enemy troops whose path crosses its cells, lifts them into a bobbing
 * hover, damages them once, and holds them until a timer lets them go. isInAttackRange creates the
 * two particle effects on its first call, then checks distance and the enemy's last path step.
 * enemyMoveToArrayAct then calls runAttackAction, which fires only at 100 strength percent or
 * while fireStart is set. The first firing schedules the release task. That task stops the
 * emitters, sets strength to 0, and sends each living trapped troop back to find a new target.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.tool.MyParticleEffect;

import java.util.ArrayList;
import java.util.List;

public class DaricheTrapActor extends TrapBuildingActor implements InVillage {

    private MyParticleEffect daricheParticle;
    private MyParticleEffect daricheParticleD;
    float elapsedTime;
    /**
     * True from the first firing until the release task runs. While it is true, later enemies are
     * caught even though strength has dropped below 100.
     */
    boolean fireStart = false;
    /**
     * The enemies already lifted. The contains check keeps a troop from being caught twice.
     */
    List<CharacterSupport> trappedTroops = new ArrayList<>();

    public DaricheTrapActor(Model model) {
        super(model, false);
        damageType = DamageTypeEnum.multiplePar;
        // Starts at 100 strength percent, so the trap is armed when placed.
        this.model.getEntity().setStrengthPercent(100);
    }


    @Override
    protected void positionChanged() {
        super.positionChanged();
        if (animation != null) {
            // Keeps every animation frame on the base sprite's bounds after a move.
            for (Sprite keyFrame : animation.getKeyFrames()) {
                keyFrame.setBounds(baseSprite.getX(), baseSprite.getY(), baseSprite.getWidth(), baseSprite.getHeight());
            }
        }
    }

    /**
     * Subtracted from strength percent on each firing, and the result is cut to an int. For
     * example, 100 - 2.5 gives 97.
     */
    float drainRate;

    @Override
    protected void runAttackAction() {
        if (attackModel.getEntity().getStrengthPercent() == 100 || fireStart) {
            if (!fireStart) {
                fireStart = true;
                // Runs once after getSpeed() milliseconds, so 5000 gives a 5 second hold.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        fireStart = false;
                        // Turning continuous off lets both effects finish their current particles
                        // and then stop.
                        for (ParticleEmitter emitter : daricheParticle.getEmitters()) {
                            emitter.setContinuous(false);
                        }
                        for (ParticleEmitter emitter : daricheParticleD.getEmitters()) {
                            emitter.setContinuous(false);
                        }
                        onRecoverStateChanged();
                        // At 0 strength the first test fails, so the trap stays idle until
                        // strength is back at 100.
                        attackModel.getEntity().setStrengthPercent(0);
                        // Each living troop loses its hover actions and gets its listeners back.
                        // It fades to white over 0.6 s, moves to the trap's position, and then
                        // asks the AI for a new target.
                        for (final CharacterSupport characterSupport : trappedTroops) {
                            if (characterSupport.isAlive()) {
                                Actor actor = (Actor) characterSupport;
                                actor.clearActions();
                                ((BaseTroop) characterSupport).addListeners();
                                actor.addAction(Actions.color(Color.WHITE.cpy(), 0.6f));
                                actor.addAction(Actions.sequence(
                                        Actions.moveTo(getX(), getY(), 0.6f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                ShabikhonAI.getInstance().findNewTarget((BaseTroop) characterSupport);
                                            }
                                        })));
                            }
                        }
                        trappedTroops = null;
                    }
                }, attackModel.getSpeed() / 1000f, 0, 0);
            }
            GameSoundEffectManager.play("sound/firegun.mp3");
            attackModel.getEntity().setStrengthPercent((int) (attackModel.getEntity().getStrengthPercent() - drainRate));
            // The current enemy is added to enemySet's members. If it is already there, the
            // contains check skips the second entry.
            ArrayList<CharacterSupport> targets = new ArrayList<>(enemySet);
            targets.add(enemy);
            for (final CharacterSupport enemy : targets) {
                if (!trappedTroops.contains(enemy)) {
                    Actor enemyActor = (Actor) enemy;
                    enemyActor.clearActions();
                    ((BaseTroop) enemy).removeListeners();
                    // extra is 0 to 1.9 double-cell heights of lift. The x divisor is 2.1 to 6.0,
                    // because nextInt(40) + 1 gives 1..40.
                    float extra = CommonUtil.randomNotSafe.nextInt(20) / 10f;
                    float x = getX() + getOriginX() / (2f + (CommonUtil.randomNotSafe.nextInt(40) + 1) / 10f);
                    // The troop rises over 0.41 s. It then does two things at once: it tints
                    // almost clear over fireSpeed and then takes power * pow damage once, and it
                    // bobs forever between 1.2 + extra and 0.8 + extra, taking 1 s each way.
                    enemyActor.addAction(Actions.sequence(Actions.moveTo(x, getY() + WorldIsometricUtil.isoBound.cellDoubleHeight * (1 + extra), 0.41f),
                            Actions.parallel(Actions.sequence(Actions.color(new Color(0xefefef11), attackModel.getFireSpeed()),
                                    Actions.run(new Runnable() {
                                        public void run() {
                                            enemy.changeLife(attackModel.getPower() * pow);

                                        }
                                    })),
                                    Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.moveTo(x, getY() + WorldIsometricUtil.isoBound.cellDoubleHeight * (1.2f + extra), 1, Interpolation.pow2Out),
                                            Actions.moveTo(x, getY() + WorldIsometricUtil.isoBound.cellDoubleHeight * (0.8f + extra), 1, Interpolation.pow2Out)))

                            )));
                    trappedTroops.add(enemy);
                }
            }
            fireRun = true;
        }
    }

    @Override
    protected void enemyMoveToArrayAct(BaseCharacter att) {
        super.enemyMoveToArrayAct(att);
        runAttackAction();
    }

    private boolean isTrapped(BaseCharacter enemy) {
        // True when either end of the enemy's last path connection is one of the positions from
        // getFreePositions(1). With no connection yet, it is false.
        boolean result;
        if (enemy.getLastConnection() != null) {

            Position fromPos = enemy.getLastConnection().getFromNode().getPosition();
            Position toPos = enemy.getLastConnection().getToNode().getPosition();
            boolean fromCorrect = false;
            boolean toCorrect = false;
            for (Position p : getFreePositions(1)) {
                if (p.equals(fromPos)) {
                    fromCorrect = true;
                }
                if (p.equals(toPos)) {
                    toCorrect = true;
                }
            }
            result = fromCorrect || toCorrect;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        super.additionalDraw(batch, parentAlpha);
        if (daricheParticle != null && !daricheParticle.isComplete()) {
            daricheParticle.draw(batch, Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    protected void additionalDrawBefor(Batch batch, float parentAlpha) {
        // Calls the base additionalDraw, then draws the daricheParticleD effect until it
        // completes.
        super.additionalDraw(batch, parentAlpha);
        if (daricheParticleD != null && !daricheParticleD.isComplete()) {
            daricheParticleD.draw(batch, Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    protected boolean isInAttackRange(BaseCharacter att) {
        // Both effects are created on the first range check and centred on the trap's origin, at
        // 1/1.4 and 1/1.9 of its height.
        if(daricheParticle ==null) {
            daricheParticle = new MyParticleEffect();
            daricheParticle.load("particles/dariche");
            daricheParticle.scaleEffect(Constants.r* 0.18f);
            daricheParticle.start();
            daricheParticle.setPosition(getX() + getOriginX(), getY() + getHeight() / 1.4f);
        }
        if(daricheParticleD ==null) {
            daricheParticleD = new MyParticleEffect();
            daricheParticleD.load("particles/daricheD");
            daricheParticleD.scaleEffect(Constants.r* 0.18f);
            daricheParticleD.start();
            daricheParticleD.setPosition(getX() + getOriginX(), getY() + getHeight() / 1.9f);
        }
        // Dividing y by sin40 evens out the isometric squash before measuring distance. The enemy
        // must be within array * gridVatar * checkInArrayFactor, and only then is the path check
        // done.
        float dstToEnemy = Vector2.dst(pixelCenter.x, pixelCenter.y / Constants.sin40, att.getX() + att.getOriginX(), (att.getY() + att.getOriginY()) / Constants.sin40);
        if (dstToEnemy <= attackModel.getArray() * WorldIsometricUtil.isoBound.gridVatar * checkInArrayFactor) {
            return isTrapped(att);
        } else {
            return false;
        }
    }
}
