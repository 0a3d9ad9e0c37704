/*
 * A one-shot explosive trap. It fires when the selected enemy stands inside its footprint while
 * the stored strength percent is 100. Firing sets strength to 0 and shakes the actor. After
 * fireSpeed seconds it fades out, plays the blast sound and damages the enemy plus everything
 * gathered in enemySet. A particle then plays and the actor removes itself 4 s later. Buy,
 * stage-add and recovery hooks call reInitTrap so the visuals follow the stored strength: a fill
 * sprite while armed, black smoke while spent.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.tool.MyParticleEffect;

import java.util.ArrayList;

public class DinamitBoxTrapActor extends TrapBuildingActor implements OutVillage {


    /**
     * Exists only while the trap is spent (strength 0); null otherwise.
     */
    private MyParticleEffect smoke;
    /**
     * Exists only while the trap is armed; null when spent.
     */
    private Sprite spriteF;

    float elapsedTime;

    MyParticleEffect changeLifeParticle;

    public DinamitBoxTrapActor(Model model) {
        super(model,false);
        damageType = DamageTypeEnum.multiplePar;
        // spriteF and smoke are still null here, so only the base position update has any effect.
        positionChanged();
    }
    @Override
    public void commitToWorld() {
        super.commitToWorld();
        setOriginY(getHeight()/2);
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
     * At strength 0 the trap counts as spent. It gets smoke and sets fireRun, so runAttackAction
     * can never fire it again. At any other strength it gets the fill sprite, sized to the base
     * sprite.
     */
    private void reInitTrap() {
        if(attackModel.getEntity().getStrengthPercent()==0){
            spriteF = null;
            smoke = new MyParticleEffect();
            smoke.load("particles/blackSmoke");
            smoke.scaleEffect(0.2f * Constants.r);
            smoke.start();

            smoke.setPosition(getX() + getWidth() / 2, getY() + getWidth() / 3);
            fireRun = true;
        }else {
            smoke = null;

            spriteF = DynamicAsset.getInstance().getSprite(model,"fill");
            spriteF.setBounds(baseSprite.getX(), baseSprite.getY(), getWidth(), getHeight());

        }
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        if (spriteF != null) {
            spriteF.setBounds(baseSprite.getX(), baseSprite.getY(), baseSprite.getWidth(), baseSprite.getHeight());
        }
        if(smoke!=null){
            smoke.setPosition(getX()+getWidth()/2, getY()+getWidth()/3);
        }
    }

    @Override
    protected void runAttackAction() {
        // Fires only if the trap has not fired yet and the enemy is trapped. In every other case,
        // including each enemy seen after firing, the enemy moves into enemySet and is cleared. If
        // the enemy is trapped but strength is below 100, nothing happens and the enemy stays
        // selected.
        if(!fireRun && isTrapped((BaseCharacter) enemy)){
            if (attackModel.getEntity().getStrengthPercent() == 100) {
                // Strength is zeroed before the delayed blast, so any later reInitTrap already
                // treats the trap as spent.
                attackModel.getEntity().setStrengthPercent(0);
                onRecoverStateChanged();
                // Shakes endlessly by 0.23 cell half-heights, 0.035 s each way, until the actor is
                // removed.
                addAction(Actions.repeat(RepeatAction.FOREVER,Actions.sequence(Actions.moveBy(0, WorldIsometricUtil.isoBound.cellHalfHeight * 0.23f,0.035f),
                        Actions.moveBy(0, -WorldIsometricUtil.isoBound.cellHalfHeight * 0.23f,0.035f))));
                // After fireSpeed seconds the fade (0.25 s) and the blast callback start together.
                addAction(Actions.delay(attackModel.getFireSpeed(), Actions.parallel(Actions.fadeOut(0.25f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameSoundEffectManager.play("sound/EXPL.mp3");
                        GameSoundEffectManager.play("sound/EXPL.mp3");
                        changeLifeAllEnemyInRange();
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
     * Empty overrides that do not call super, so the base handling for enemies leaving range never
     * runs for this trap.
     */
    @Override
    protected void enemyMoveOutArrayAct(BaseCharacter att) {

    }

    @Override
    protected void enemySelectedMoveOutArray() {

    }

    /**
     * The current enemy and every member of enemySet each lose power times pow. Looping over a
     * copy keeps the iteration valid even if changeLife alters enemySet.
     */
    private void changeLifeAllEnemyInRange() {
            enemy.changeLife(this.attackModel.getPower() * pow);
        for (CharacterSupport characterSupport : new ArrayList<CharacterSupport>(enemySet)) {
            characterSupport.changeLife(this.attackModel.getPower() * pow);
        }
    }

    /**
     * Starts the blast particle at the horizontal origin and bottom edge. The actor is removed 4 s
     * later, which leaves the particle time to play.
     */
    private void endFireAction() {
        addAction(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                changeLifeParticle = new MyParticleEffect();
                changeLifeParticle.load("particles/takhrib");
                changeLifeParticle.scaleEffect(0.14f * Constants.r);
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
     * When the enemy has a path connection, both of its end nodes must lie in the footprint;
     * otherwise its own troop position is tested.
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
     * Inclusive box reaching cellDiff cells toward lower i and higher j. Example: a building at
     * i=10, j=5 with cellDiff 2 traps i 8..10 and j 5..7.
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
        // This unbraced if controls only the next block: the fill sprite stays hidden in defence
        // mode until the trap has fired.
        if(statusEnum !=StatusEnum.inDefence || fireRun)
        if (spriteF != null) {
            spriteF.setColor(getColor().r, getColor().g,getColor().b, getColor().a);
            spriteF.draw(batch);
        }

        // Particles advance by the frame delta on every draw.
        if (smoke != null) {
            smoke.draw(batch, Gdx.graphics.getDeltaTime());
        }

        if (changeLifeParticle != null) {
            changeLifeParticle.draw(batch, Gdx.graphics.getDeltaTime());
        }
    }
}
