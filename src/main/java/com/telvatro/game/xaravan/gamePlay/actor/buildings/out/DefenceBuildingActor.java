/*
 * Base for defensive buildings that pick and track characters through message dispatch.
 * gotoDefenceMode subscribes to six message ids and fixes the range centre and radius.
 * handleMessage then accepts, drops or replaces enemies as characters report, keeping one current
 * enemy plus a set of queued ones. Subclasses start firing in runAttackAction and can redraw the
 * turret in placeHeadImage, which RotateHeadToAction calls as it turns rad toward a target. onDead
 * clears actions and unsubscribes the same ids.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.InStateEnum;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Tower;
import com.telvatro.game.xaravan.splash.actor.Selectable;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.HashSet;

public abstract class DefenceBuildingActor extends BaseObjectActor implements Defenceable, Selectable {
    /**
     * Current target, or null when idle; other accepted characters wait in enemySet.
     */
    public CharacterSupport enemy;
    public HashSet<CharacterSupport> enemySet;
    public Tower attackModel;
    /**
     * Attack range in pixels: model.getArray() grid units times gridVatar, set in gotoDefenceMode.
     */
    protected float pixelArray;
    /**
     * Range centre, taken from the position and origin at the moment defence mode starts.
     */
    protected Vector2 pixelCenter;
    /**
     * Turret angle in radians, as returned by calcRad; RotateHeadToAction animates it.
     */
    float rad;

    public DefenceBuildingActor(Model xmlModel_) {
        super(xmlModel_);
        attackModel = (Tower) xmlModel_;
    }

    @Override
    public void init() {
        // A missing attackModel is only reported as a stack trace; init carries on.
        if (attackModel == null) {
            new Exception("init attackModel before call init").printStackTrace();
        }

        cellType = CellType.filled;
        super.init();
    }

    @Override
    public CharacterSupport getTarget() {
        return enemy;
    }

    @Override
    public void gotoDefenceMode() {
        // These ids must match removeListeners so that onDead unsubscribes all of them.
        MessageManager.getInstance().addListener(this, 113);
        MessageManager.getInstance().addListener(this, 111);
        MessageManager.getInstance().addListener(this, 3003);
        MessageManager.getInstance().addListener(this, 112);
        MessageManager.getInstance().addListener(this, 998);
        MessageManager.getInstance().addListener(this, 3004);
        // originX  originY at center
        pixelCenter = new Vector2(getX() + getOriginX(), getY() + getOriginY());
        // Example: an array value of 5 with gridVatar 32 gives a range of 160 pixels.
        pixelArray = model.getArray() * WorldIsometricUtil.isoBound.gridVatar;
        enemySet = new HashSet<>();

        // Setting inDefence enables the enemy-acquiring branch of handleMessage, which relies on
        // enemySet and pixelCenter being set above.
        statusEnum = StatusEnum.inDefence;
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        // Message 112 drops the character from the queue; if it was the current enemy, the next
        // queued one is chosen.
        if (112 == msg.message) {
            BaseCharacter att = (BaseCharacter) msg.extraInfo;
            enemyMoveOutArrayAct(att);
            if(enemySet != null)
                enemySet.remove(att);
            if(enemy == att)
                enemySelectedMoveOutArray();
        } else if (998 == msg.message) {
            // Message 998 drops the character the same way, but the queue is touched only when it
            // was not the current enemy.
            BaseCharacter att = (BaseCharacter) msg.extraInfo;
            enemyMoveOutArrayAct(att);
            if (enemy == att) {
                enemySelectedMoveOutArray();
            } else {
                enemySet.remove(att);
            }
        } else if (111 == msg.message
                || 3003 == msg.message
                ) {
            // Messages 111 and 3003 re-check an attacking character. It must not be waiting to go
            // home, the tower must be in defence, and the tower's target type must be ALL or match
            // the character's entity type in GameCatalog.
            BaseCharacter att = (BaseCharacter) msg.extraInfo;

            if (att.inStateEnum != InStateEnum.inWaitToHome
                    && att.getStatusEnum() == StatusEnum.inAttack
                    && statusEnum == StatusEnum.inDefence
                    && (//find enemy
                    attackModel.getTarget() == EntityAttackType.ALL
                            || attackModel.getTarget() ==
                            GameCatalog.getInstance().getEntityType().get(
                                    att.getModel().getType()
                            ).getEntType())
                    ) {

                // In range, the character is accepted or queued; out of range it is dropped, and a
                // dropped current enemy is replaced from the queue.
                if (isInAttackRange(att)) {
                    enemyMoveToArrayAct(att);
                } else {
                    enemyMoveOutArrayAct(att);
                    if (enemy == att) {
                        enemySelectedMoveOutArray();
                    } else {
                        enemySet.remove(att);
                    }
                }
            }
        } else if (3004 == msg.message) {
            // Message 3004 stops the attack and clears the current enemy but keeps the queue and
            // the listeners.
            stopDefence();
        }

        // Every message also goes on to the base handler.
        return super.handleMessage(msg);
    }

    /**
     * enemy in attack range
     */
    protected boolean isInAttackRange(BaseCharacter att) {
        boolean inRange = false;
        if (att != null) {
            // Both y values are divided by Constants.sin40 before comparing the distance with
            // pixelArray; a distance exactly equal to pixelArray counts as out of range.
            float dstToEnemy = Vector2.dst(pixelCenter.x, pixelCenter.y / Constants.sin40, att.getX() + att.getOriginX(), (att.getY() + att.getOriginY()) / Constants.sin40);
            if (dstToEnemy < pixelArray) {
                inRange = true;
            }
        }
        return inRange;
    }

    /**
     * Hook called when a character leaves range or is dropped; empty here.
     */
    protected void enemyMoveOutArrayAct(BaseCharacter att) {
    }

    protected void enemySelectedMoveOutArray() {
        // Stopping first clears the old target and its actions before the next queued enemy, if
        // any, is attacked.
        stopDefence();
        enemy = selectNewEnemy();
        if (enemy != null) {
            runAttackAction();
        }
    }

    protected void enemyMoveToArrayAct(BaseCharacter att) {
        // An idle tower takes the newcomer as its enemy at once.
        if (enemy == null) {//if not busy
            stopDefence();
            enemy = att;
            runAttackAction();

        } else if (enemy != att) {//check if in enemy set
            // The newcomer preempts only when it is in the favourite type list and the current
            // enemy is not; the old enemy then goes back to the queue. Any other newcomer is
            // queued, and one already queued is left as it is.
            if (!enemySet.contains(att)) {
                // Determine the enemy
                if (
                        !attackModel.getFavoriteTypeList().contains(enemy.getModel().getType())
                                &&
                                attackModel.getFavoriteTypeList().contains(att.getModel().getType())
                        ) {
                    enemySet.add(enemy);// make the important one the ultimate goal
                    stopDefence();
                    enemy = att;
                    runAttackAction();

                } else {
                    enemySet.add(att);
                }
            }
        }
    }

    protected abstract void runAttackAction();

    /**
     * clearActions also cancels any RotateHeadToAction and any actions started by runAttackAction.
     */
    protected void stopDefence() {
        enemy = null;
        clearActions();
    }

    /**
     * 角度
     */
    protected float calcRad(float dx, float dy) {

        // Makes the point tower-relative: x from the origin, y from the fire height, then y is
        // divided by Constants.isoRate; atan2 gets the negated y.
        dx -= getX();
        dy -= getY();

        dy -= getFireY();
        dy /= Constants.isoRate;
        dx -= getOriginX();

        // Returns the angle in radians of the vector (x, y) x-> (output is in
        // the range of -[PI...PI]

        return MathUtils.atan2(-dy, dx);
    }

    /**
     * 炮塔追踪敌军
     */
    public void rotateHeadTo(float dx, float dy) {
        float angel = calcRad(dx, dy);
        rotateHeadTo(angel);
    }

    /**
     * Takes the first element in HashSet iteration order, not by distance or priority, and removes
     * it from the queue; returns null when the queue is empty.
     */
    public CharacterSupport selectNewEnemy() {
        CharacterSupport attacked;
        Object[] characterSupports = enemySet.toArray();
        if (characterSupports.length > 0) {
            attacked = (CharacterSupport) characterSupports[0];
            enemySet.remove(attacked);
        } else {
            attacked = null;//array is empty
        }
        return attacked;
    }


    /**
     * Height the aim angle is measured from; it defaults to the origin and subclasses can override
     * it.
     */
    public float getFireY() {
        return getOriginY();
    }

    /**
     * Hook to redraw the turret for the current rad; empty here.
     */
    public void placeHeadImage() {

    }

    public void rotateHeadTo(float radAngel) {

        RotateHeadToAction rotateToEnemyAction = getRotateHeadToAction(radAngel);
        addAction(rotateToEnemyAction);
    }

    protected RotateHeadToAction getRotateHeadToAction(float radAngel) {

        // Unwraps rad so the turn takes the short way: with rad 3.0 and target -3.0, rad becomes
        // about -3.283, leaving a 0.283 rad turn that lasts about 0.045 s.
        float deltaAngel = radAngel - rad;
        if (Math.abs(deltaAngel) > MathUtils.PI) {// resolve pi's jump
            if (radAngel < rad) {
                rad -= MathUtils.PI2;
            } else {
                rad += MathUtils.PI2;
            }
        }

        // 1/(2π) seconds per radian, so a full turn takes one second and the turn length sets the
        // duration.
        float secPerRound = 1f / MathUtils.PI2;//1 second per round

        RotateHeadToAction rotateToEnemyAction = new RotateHeadToAction(
                (Math.abs(radAngel - rad) * secPerRound),
                null,
                radAngel);
        return rotateToEnemyAction;
    }


    @Override
    protected void onDead() {
        // All actions stop and all listeners are removed before the base death handling runs.
        clearActions();
        removeListeners();
        super.onDead();
    }

    public void removeListeners() {
        MessageManager.getInstance().removeListener(this, 3003);
        MessageManager.getInstance().removeListener(this, 998);
        MessageManager.getInstance().removeListener(this, 111);
        MessageManager.getInstance().removeListener(this, 113);
        MessageManager.getInstance().removeListener(this, 112);
        MessageManager.getInstance().removeListener(this, 3004);
    }

    /**
     * Turns rad linearly from its value at begin() to end; the null interpolation gives linear
     * progress, and each step calls placeHeadImage.
     */
    class RotateHeadToAction extends TemporalAction {

        private float end;
        private float start;

        public RotateHeadToAction(float duration, Interpolation interpolation, float end) {
            super(duration, interpolation);
            this.end = end;
        }

        @Override
        protected void begin() {
            start = ((DefenceBuildingActor) target).rad;
        }

        @Override
        protected void update(float percent) {
            DefenceBuildingActor target = (DefenceBuildingActor) this.target;
            target.rad = start + (end - start) * percent;
            target.placeHeadImage();
        }

        /**
         * Target angle of the turn, in radians.
         */
        public float getRotation() {
            return end;
        }

        public void setRotation(float rotation) {
            this.end = rotation;
        }


    }
}
