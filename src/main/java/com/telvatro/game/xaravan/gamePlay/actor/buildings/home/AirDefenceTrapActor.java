/*
 * A trap building waits until a tracked attacker comes close, fires anti-air shots for a timed
 * burst, and is then left spent. handleMessage sets inRangeEnemyIsTrapped from attacker messages.
 * A forever-repeating action built in runAttackAction polls that flag; once it is set, the trap
 * drops its stored strength to 0, sets fireRun and starts the firing action. reInitTrap re-reads
 * the stored strength after buying, staging, recovery and the end of a burst. A strength of 0
 * marks the trap spent, and fireRun gates message handling, attack setup, timing and drawing.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.AntiAirTowerShootActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AirDefenceTrapActor extends TrapBuildingActor implements InVillage {

    /**
     * Fill sprite drawn over the base; null whenever the stored strength is 0, so drawing skips
     * it.
     */
    Sprite spriteF;
    /**
     * Set by handleMessage when a tracked attacker is close enough, and read every frame by the
     * wait action built in runAttackAction.
     */
    boolean inRangeEnemyIsTrapped = false;
    /**
     * Shots in flight: each shot adds itself when created and removes itself when it hits.
     */
    List<AntiAirTowerShootActor> shotActors = new ArrayList<AntiAirTowerShootActor>();


    /**
     * Counts seconds only while fireRun is set.
     */
    float elapsedTime;

    public AirDefenceTrapActor(Model model) {
        super(model, false);
        damageType = DamageTypeEnum.multiplePar;
        // spriteF is still null at this point, so only the inherited positioning runs.
        positionChanged();
    }


    @Override
    public void commitToWorld() {
        super.commitToWorld();
        setOriginY(getHeight() / 2f);
    }

    @Override
    public void onBuyFinish() {
        super.onBuyFinish();
        reInitTrap();
    }


    @Override
    public void addToStage() {
        super.addToStage();
        reInitTrap();
    }


    @Override
    public void onRecoverFinished() {
        super.onRecoverFinished();
        reInitTrap();
    }

    /**
     * A stored strength of 0 means the trap has already fired: it gets no fill sprite and fireRun
     * is set, so messages and attack setup are ignored. Otherwise a fresh fill sprite is placed at
     * the base sprite's corner with the actor's own size.
     */
    private void reInitTrap() {
        if (attackModel.getEntity().getStrengthPercent().intValue() == 0) {
            spriteF = null;
            fireRun = true;
        } else {
            spriteF = DynamicAsset.getInstance().getSprite(model, "fill");
            spriteF.setBounds(baseSprite.getX(), baseSprite.getY(), getWidth(), getHeight());
        }

    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // The constructor calls this before reInitTrap has made a fill sprite, and a spent trap
        // has none, hence the null check.
        if (spriteF != null) {
            spriteF.setBounds(baseSprite.getX(), baseSprite.getY(), baseSprite.getWidth(), baseSprite.getHeight());
        }
    }

    protected boolean isInTriggerRange(BaseCharacter att) {
        boolean inRange = false;
        if (att != null) {
            // Both y values are divided by the same Constants.sin40 before the distance is taken,
            // and the attacker is measured from its origin point rather than its corner.
            float dstToEnemy = Vector2.dst(pixelCenter.x, pixelCenter.y / Constants.sin40, att.getX() + att.getOriginX(), (att.getY() + att.getOriginY()) / Constants.sin40);
            // The trigger radius is two thirds of pixelArray: with pixelArray 90, an attacker 59
            // pixels away triggers the trap and one 60 pixels away does not.
            if (dstToEnemy < pixelArray * 2f / 3f) {
                inRange = true;
            }
        }
        return inRange;
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        // A spent or firing trap skips this check but still passes the message to the base class.
        if (!fireRun) {
            // Only message codes 111 and 3003 are read as attacker updates, with the attacker
            // carried in extraInfo.
            if (111 == msg.message || 3003 == msg.message) {
                BaseCharacter att = (BaseCharacter) msg.extraInfo;
                // Other attackers count only if they are already in enemySet and within attack
                // range; the selected enemy uses the trigger range instead. The loop stops at the
                // first identity match.
                if (att != enemy) {
                    for (CharacterSupport characterSupport : enemySet) {
                        if (att == characterSupport) {
                            if (isInAttackRange(att)) {
                                inRangeEnemyIsTrapped = true;
                            }
                            break;
                        }
                    }
                } else {
                    if (isInTriggerRange(att)) {
                        inRangeEnemyIsTrapped = true;
                    }
                }
            }
        }
        return super.handleMessage(msg);
    }


    @Override
    protected void runAttackAction() {
        if (!fireRun) {
            // Only a fully charged trap arms; a partly recovered one builds no actions.
            if (attackModel.getEntity().getStrengthPercent().intValue() == 100) {
                final ParallelAction trapFireAction = Actions.parallel();
                final Long startAttackDate = TimeUtil.currentTimeMillis();
                // Shoots at once and then every getFireSpeed() seconds until the burst ends; the
                // delay inside the parallel paces each repeat.
                trapFireAction.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.parallel(Actions.run(new Runnable() {
                    @Override
                    public void run() {

                        shootAllEnemyInRange();

                    }
                }), Actions.delay((attackModel.getFireSpeed())))));
                // getSpeed() is in milliseconds: 3000 ends the burst after 3 seconds by removing
                // the firing action and re-reading the stored strength.
                trapFireAction.addAction(Actions.delay(attackModel.getSpeed().intValue() / 1000f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        removeAction(trapFireAction);
                        endFireAction();
                    }
                })));


                // fire only once, when an enemy in range has been caught
                final boolean[] triggered = {false};
                // The one-element array is a flag the inner Runnable can change while the local
                // stays final. The check runs every frame, and the flag stops firing from starting
                // twice while inRangeEnemyIsTrapped stays set.
                Action waitForTrappedAction = Actions.repeat(RepeatAction.FOREVER, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (!triggered[0] && inRangeEnemyIsTrapped) {
                            triggered[0] = true;
                            GameSoundEffectManager.play("sound/mechanicman.mp3");
                            fireRun = true;

                            // Strength is zeroed before the burst starts, so the reInitTrap call
                            // at the end sees 0 and leaves the trap spent.
                            attackModel.getEntity().setStrengthPercent(0);
                            onRecoverStateChanged();

                            // The firing action is added only now, so the burst timer counts from
                            // the trigger and not from runAttackAction.
                            addAction(trapFireAction);
                        }
                    }
                }));

                addAction(waitForTrappedAction);
            }
        }else{
            // While fireRun is set, the selected enemy is moved into enemySet and cleared, so it
            // is tracked with the others.
            enemySet.add(enemy);
            enemy = null;
        }

    }

    /**
     * This override and the one below have no body, so none of the inherited handling for an
     * attacker leaving range runs here.
     */
    @Override
    protected void enemyMoveOutArrayAct(BaseCharacter att) {

    }

    @Override
    protected void enemySelectedMoveOutArray() {

    }

    /**
     * Shoots the selected enemy if it is alive, then up to three tracked attackers: count is
     * compared before it grows, so 0, 1 and 2 pass and the fourth entry breaks. The loop walks a
     * copy, so changes to enemySet during it do not affect it.
     */
    private void shootAllEnemyInRange() {
        Group parent = getParent();
        if (enemy.isAlive()) {
            AntiAirTowerShootActor airArrow = makeNewArrow((BaseCharacter) enemy);
            parent.addActor(airArrow);
        }
        int count = 0;
        List<CharacterSupport> copyList = new ArrayList<CharacterSupport>(enemySet);
        for (CharacterSupport characterSupport : copyList) {
            if (count++ > 2) {
                break;
            }
            AntiAirTowerShootActor airArrow = makeNewArrow((BaseCharacter) characterSupport);
            parent.addActor(airArrow);
        }
    }

    private AntiAirTowerShootActor makeNewArrow(BaseCharacter enamy) {
        // Anonymous subclass, so a hit applies this trap's damage and removes the shot from
        // shotActors.
        AntiAirTowerShootActor airArrow = new AntiAirTowerShootActor(this, enamy) {

            @Override
            protected void onArrowHitTarget(BaseCharacter enemy) {
                super.onArrowHitTarget(enemy);
                // Damage of power times pow is applied only to a target that is still in attack
                // status.
                if (enemy != null && enemy.statusEnum == StatusEnum.inAttack) {
                    enemy.changeLife(AirDefenceTrapActor.this.attackModel.getPower().intValue() * AirDefenceTrapActor.this.pow);
                }
                shotActors.remove(this);
            }
        };
        shotActors.add(airArrow);
        return airArrow;
    }

    private void endFireAction() {
        reInitTrap();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (fireRun) {
            elapsedTime += delta;
        }
    }

    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        super.additionalDraw(batch, parentAlpha);
        // The fill sprite shows outside defence status or once the trap has been set off, tinted
        // with the actor's current colour and alpha.
        if (statusEnum != StatusEnum.inDefence || fireRun) {
            if (spriteF != null) {
                spriteF.setColor(getColor().r, getColor().g, getColor().b, getColor().a);
                spriteF.draw(batch);
            }
        }
    }
}
