/*
 * A one-shot dynamite trap. It triggers when the selected enemy stands inside its footprint while
 * strength percent is 100. It then drops strength to 0 and shakes, and after fireSpeed seconds
 * fades out. It damages the enemy and everything collected in enemySet, plays the blast sound,
 * shows a particle and removes itself 4 s later. reInitTrap, run on stage-add and after recovery,
 * shows black smoke and sets fireRun when strength is 0, which keeps a spent trap from firing.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.tool.MyParticleEffect;

import java.util.ArrayList;

public class DinamitTrapActor extends TrapBuildingActor implements OutVillage {


    /**
     * Black smoke shown only while the trap is spent; null while armed.
     */
    private MyParticleEffect smoke;

    float elapsedTime;

    MyParticleEffect changeLifeParticle;

    public DinamitTrapActor(Model model) {
        super(model,false);
        damageType = DamageTypeEnum.multiplePar;
        // smoke is still null here, so only the base position update applies.
        positionChanged();
    }
    @Override
    public void commitToWorld() {
        super.commitToWorld();
        setOriginY(getHeight()/2);
    }

    @Override
    public void addToStage() {
        super.addToStage();
        reInitTrap();
    }

    /**
     * Strength 0 means spent: smoke appears and fireRun blocks any further firing. Any other value
     * clears the smoke.
     */
    private void reInitTrap() {
        if(attackModel.getEntity().getStrengthPercent()==0){
            smoke = new MyParticleEffect();
            smoke.load("particles/blackSmoke");
            smoke.scaleEffect(0.08f * Constants.r);
            smoke.start();

            smoke.setPosition(getX() + getWidth() / 1.3f, getY() + getWidth() / 4);
            fireRun = true;
        }else {
            smoke = null;

        }
    }

    @Override
    public void onRecoverFinished() {
        super.onRecoverFinished();
        reInitTrap();
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        if(smoke!=null){
            smoke.setPosition(getX()+getWidth()/1.3f, getY()+getWidth()/3);
        }
    }

    @Override
    protected void runAttackAction() {
        // Only an unfired trap with a trapped enemy can fire. Otherwise the enemy moves into
        // enemySet and is cleared, so later enemies collect there to be hit by the blast. A
        // trapped enemy at strength below 100 causes nothing.
        if(!fireRun && isTrapped((BaseCharacter) enemy)){
            if (attackModel.getEntity().getStrengthPercent() == 100) {
                // Zeroing strength before the delayed blast makes the trap read as spent from this
                // point on.
                attackModel.getEntity().setStrengthPercent(0);
                onRecoverStateChanged();
                // Shakes endlessly by 0.25 cell half-heights, 0.04 s each way, until removal.
                addAction(Actions.repeat(RepeatAction.FOREVER,Actions.sequence(Actions.moveBy(0, WorldIsometricUtil.isoBound.cellHalfHeight * 0.25f,0.04f),
                        Actions.moveBy(0, -WorldIsometricUtil.isoBound.cellHalfHeight * 0.25f,0.04f))));
                addAction(Actions.delay(attackModel.getFireSpeed(),Actions.parallel(Actions.fadeOut(0.25f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        changeLifeAllEnemyInRange();
                        GameSoundEffectManager.play("sound/EXPL.mp3");
                        endFireAction();
                    }
                }))));
                fireRun = true;
            }
        }else {
            enemySet.add(enemy);
            enemy = null;
        }
    }

    /**
     * Empty overrides that skip super, so nothing happens here when enemies leave range.
     */
    @Override
    protected void enemyMoveOutArrayAct(BaseCharacter att) {

    }

    @Override
    protected void enemySelectedMoveOutArray() {

    }

    /**
     * Each target takes power times pow. Iterating a copy of enemySet keeps the loop valid even if
     * changeLife alters the set.
     */
    private void changeLifeAllEnemyInRange() {
            enemy.changeLife(this.attackModel.getPower() * pow);
        for (CharacterSupport characterSupport : new ArrayList<CharacterSupport>(enemySet)) {
            characterSupport.changeLife(this.attackModel.getPower() * pow);
        }
    }

    /**
     * Shows the blast particle at the horizontal origin and bottom edge, then removes the actor
     * after 4 s.
     */
    private void endFireAction() {
        addAction(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                changeLifeParticle = new MyParticleEffect();
                changeLifeParticle.load("particles/takhrib");
                changeLifeParticle.scaleEffect(0.1f * Constants.r);
                changeLifeParticle.start();

                changeLifeParticle.setPosition(getX() + getOriginX(), getY());
            }
        }), Actions.delay(4f, Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        }))));

    }

    /**
     * With a path connection both end nodes must be inside the footprint; without one the troop's
     * own position decides.
     */
    private boolean isTrapped(BaseCharacter enemy) {
        boolean trapped;
        if (enemy.getLastConnection() != null) {
            Position start = enemy.getLastConnection().getFromNode().getPosition();
            Position end = enemy.getLastConnection().getToNode().getPosition();
            trapped = positionIsInTrap(start) && positionIsInTrap(end);

        }
        else
            trapped = positionIsInTrap(enemy.getTroopPosition());

        return trapped;

    }

    /**
     * Inclusive box: i from buildingPathPos.i - cellDiff up to buildingPathPos.i, and j from
     * buildingPathPos.j up to buildingPathPos.j + cellDiff. With cellDiff 1 this is a 2x2 cell
     * area.
     */
    private boolean positionIsInTrap(Position position) {
        int cellDiff = getCellSpaceBuilding();

        return buildingPathPos.i - cellDiff <= position.i && position.i <= buildingPathPos.i &&
                buildingPathPos.j <= position.j && position.j <= buildingPathPos.j + cellDiff;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(fireRun)
            elapsedTime += delta;

    }

    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        super.additionalDraw(batch, parentAlpha);

        if (smoke != null) {
            smoke.draw(batch, Gdx.graphics.getDeltaTime());
        }

        if (changeLifeParticle != null) {
            changeLifeParticle.draw(batch, Gdx.graphics.getDeltaTime());
        }
    }
}
