/*
 * A trap building that fires once when a troop stands inside its footprint, then damages every
 * tracked enemy at a fixed interval for a set time before it closes. runAttackAction fires only
 * when the entity's strength percent is 100. It sets strength to 0 and starts one parallel action:
 * one branch swaps baseSprite through the looping animation, one applies damage each fire-speed
 * interval, and one removes the whole action after the speed duration and plays the closing
 * sprites. fireRun blocks a second firing and starts the clock that act advances and the animation
 * reads.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.MySprite;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

import java.util.ArrayList;

public class VietnamTrapActor extends TrapBuildingActor implements InVillage {
    /**
     * Grows in act only while fireRun is true, so the frame lookup at firing time starts from
     * wherever this clock stood when the trap was armed.
     */
    float elapsedTime;
    /**
     * Closing sprites: close1 is shown when firing ends and close2 replaces it 0.25 s later;
     * close2 also stays as the look of an already spent trap.
     */
    Sprite close1;
    Sprite close2;

    public VietnamTrapActor(Model entityModel) {
        super(entityModel,false);
        damageType = DamageTypeEnum.multiplePar;
        MySprite main = new MySprite(DynamicAsset.getInstance().getSprite(entityModel, "main"));
        MySprite main2 = new MySprite(DynamicAsset.getInstance().getSprite(entityModel, "main2"));
        MySprite main3 = new MySprite(DynamicAsset.getInstance().getSprite(entityModel, "main3"));
        close1 = DynamicAsset.getInstance().getSprite(entityModel, "main4");
        close2 = DynamicAsset.getInstance().getSprite(entityModel, "main5");
        // Three frames at 0.1 s each, looping: at 0.25 s the index is 2 (main3), and at 0.35 s it
        // wraps to 0 (main).
        animation = new SpriteAnimation(0.1f, main, main2, main3);
        animation.setPlayMode(Animation.PlayMode.LOOP);
        // Runs again now that animation exists, so the close sprites and frames get their bounds;
        // the null check below lets this method run before the frames are built.
        positionChanged();

    }

    @Override
    public void addToStage() {
        super.addToStage();
        // A strength of 0 is what runAttackAction writes after firing, so a spent trap loads
        // closed and with fireRun set, and cannot fire again.
        if (attackModel.getEntity().getStrengthPercent()==0){
            baseSprite=close2;
            fireRun=true;
        }

    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        if (animation!=null) {
            // Every sprite that may replace baseSprite gets the same bounds, so swapping sprites
            // never moves or resizes the trap on screen.
            close1.setBounds(baseSprite.getX(), baseSprite.getY(), baseSprite.getWidth(), baseSprite.getHeight());
            close2.setBounds(baseSprite.getX(), baseSprite.getY(), baseSprite.getWidth(), baseSprite.getHeight());
            for (Sprite sprite : animation.getKeyFrames() ) {
                sprite.setBounds(baseSprite.getX(), baseSprite.getY(), baseSprite.getWidth(), baseSprite.getHeight());
            }
        }
    }


    @Override
    protected void runAttackAction() {
        // Once fireRun is set, or when the enemy is not fully inside, control goes to the else
        // branch and the enemy is only tracked.
        if (!fireRun && isTrapped((BaseCharacter) enemy)) {
            if (attackModel.getEntity().getStrengthPercent() == 100) {
                attackModel.getEntity().setStrengthPercent(0);
                onRecoverStateChanged();
                final ParallelAction trapFireAction = Actions.parallel();
                trapFireAction.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        baseSprite = animation.getKeyFrame(elapsedTime);
                    }
                })));
                // Damage runs at the start of each repeat, and the parallel delay holds the next
                // repeat back by the fire speed. With fire speed 0.5 the damage repeats every half
                // second until the timed branch stops it.
                trapFireAction.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.parallel(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                changeLifeAllEnemyInRange();
                            }
                        }), Actions.delay(attackModel.getFireSpeed()))
                ));
                // Speed is in milliseconds, so 2000 gives a firing time of 2 s.
                trapFireAction.addAction(Actions.delay(attackModel.getSpeed() / 1000f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the parent parallel action stops both forever-repeating
                        // branches at once; closing sprites are scheduled after that.
                        removeAction(trapFireAction);
                        endFireAction();
                    }
                })));

                addAction(trapFireAction);
                GameSoundEffectManager.play("sound/mechanicman.mp3");
                // Set after the actions are queued, so any later call to runAttackAction takes the
                // else branch.
                fireRun = true;
            }
        } else {
            // The enemy is moved into enemySet and the current target cleared, so each damage tick
            // also reaches troops that came in after the first one.
            enemySet.add(enemy);
            enemy=null;
        }
    }

    @Override
    protected void enemyMoveOutArrayAct(BaseCharacter att) {}

    @Override
    protected void enemySelectedMoveOutArray() {}


    /**
     * Damage is the attack power scaled by pow, applied to the current enemy and then to each
     * tracked enemy. The loop runs over a copy, so changeLife calls may change enemySet without
     * breaking the iteration.
     */
    private void changeLifeAllEnemyInRange() {
        enemy.changeLife(attackModel.getPower() * pow);
        for (CharacterSupport characterSupport : new ArrayList<CharacterSupport>(enemySet)) {
            characterSupport.changeLife(attackModel.getPower() * pow);
        }
    }

    private void endFireAction() {
        // Chains two sprite swaps: close1 right away, then close2 after 0.25 s.
        addAction(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                baseSprite = close1;
            }
        }), Actions.delay(0.25f, Actions.run(new Runnable() {
            @Override
            public void run() {
                baseSprite = close2;
            }
        }))));
    }

    private boolean isTrapped(BaseCharacter enemy) {
        // A troop moving along a path link counts only if both ends of the link lie in the trap; a
        // troop without a link is judged by its own cell.
        if (enemy.getLastConnection()!=null){
            Position start = enemy.getLastConnection().getFromNode().getPosition();
            Position end = enemy.getLastConnection().getToNode().getPosition();
            return positionIsInTrap(start) && positionIsInTrap(end);
        }
        return positionIsInTrap(enemy.getTroopPosition());
    }

    // the trap covers rows [i - cellDiff, i] and columns [j, j + cellDiff] from its path position
    private boolean positionIsInTrap(Position position) {
        // With a cell space of 2 and a path position of (10, 5), rows 8 to 10 and columns 5 to 7
        // are inside.
        int cellDiff = getCellSpaceBuilding();
        return buildingPathPos.i - cellDiff <= position.i && position.i <= buildingPathPos.i
                && buildingPathPos.j <= position.j && position.j <= buildingPathPos.j + cellDiff;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The frame clock stands still until the trap fires.
        if (fireRun) elapsedTime += delta;
    }

    @Override
    protected boolean isInAttackRange(BaseCharacter att) {
        // Strict comparisons offset by one cell give the same inclusive range as positionIsInTrap.
        // With a cell space of 2, deltaI must be -2 to 0 and deltaJ 0 to 2.
        Position troopPosition = att.getTroopPosition();
        int cellSpaceDiff = getCellSpaceBuilding();
        int addCell=1;
        int deltaI = troopPosition.i - buildingPathPos.i;
        if (deltaI<addCell && -(cellSpaceDiff+addCell)< deltaI){
            int deltaJ = troopPosition.j - buildingPathPos.j;
            if (-addCell<deltaJ && deltaJ<(cellSpaceDiff+addCell)){
                return true;
            }
        }
        return false;
    }


}
