/*
 * Fires one slowing shot from a slower tower at an enemy. The shot fades in, slides to where the
 * enemy stood when it was built, and drops from tower height to the ground over a flight time that
 * scales with distance. On arrival it plays a sound, slows the enemy unless it is a
 * DiveSepidActor, and leaves a short ground effect. The shot then hides and removes itself. act()
 * turns the action-driven position and height into a sized, rotated and faded sprite frame, and
 * draw() only paints that frame.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.characters.DiveSepidActor;
import com.telvatro.game.xaravan.gamePlay.stage.GroundEffectStage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

public class SlowerTowerShotActor extends Actor {

    /**
     * Starting height of the arc, in the same pixel units as shootYOffset; every
     * ChangeHeightToAction begins from this value.
     */
    private static final float towerHeight = WorldIsometricUtil.isoBound.gridVatar * 1.4f;
    Vector2 ballOldPos;
    float shootYOffset = 0.0f;
    float elapsedTime = 0;
    public SpriteAnimation animation;
    Sprite currentFrame;
    private CharacterSupport enemy;
    private Vector2 towerPos;
    private Vector3 towerPos3;
    private Vector2 targetPos;
    private Vector3 targetPos3;
    private Vector2 position;
    protected SlowerTower objectActor;

    /**
     * Tower and target points are read only here, so the shot goes to where the enemy stood when
     * it was built. It does not follow the enemy afterwards.
     */
    public SlowerTowerShotActor(SlowerTower objectActor, CharacterSupport enemy) {
        super();
        this.enemy = enemy;
        this.objectActor = objectActor;
        animation = new SpriteAnimation(0.2f, DynamicAsset.getInstance().getMySprites("16A1-6Lshot"), Animation.PlayMode.LOOP);
        // currentFrame is set before any act() call because draw() uses it directly.
        currentFrame = animation.getKeyFrames()[0];

        towerPos = new Vector2(this.objectActor.pixelCenter.x, this.objectActor.pixelCenter.y);
        // The y values are divided by Constants.sin40 before measuring, so vertical screen
        // distance counts for more than horizontal distance in the flight time.
        towerPos3 = new Vector3(towerPos.x, towerPos.y / Constants.sin40, 0);
        targetPos = new Vector2(enemy.getX() + enemy.getOriginX(), enemy.getY() + enemy.getOriginY());
        targetPos3 = new Vector3(targetPos.x, targetPos.y / Constants.sin40, 0);

        position = towerPos.cpy();
        setPosition(position.x, position.y);

        // The shot starts invisible; the fire action fades it in.
        getColor().a = 0;
        float flyDuration = 0.7f;
        // Flight time is 0.7 s per pixelArray of distance. For example, a distance of 2 ×
        // pixelArray gives zaribHazineyeResidaneTir = 2, so the flight takes 1.4 s.
        float zaribHazineyeResidaneTir = Vector2.dst(towerPos3.x, towerPos3.y, targetPos3.x, targetPos3.y) / this.objectActor.pixelArray;
        addAction(makeFireAction(flyDuration * zaribHazineyeResidaneTir));
    }


    /**
     * The four parts run together: a 0.2 s fade-in, the move to the target, the height drop to 0,
     * and a timer that fires the hit exactly when the move and the drop finish.
     */
    private Action makeFireAction(float flyDuration) {
        return Actions.parallel(
                Actions.alpha(1, 0.2f, Interpolation.circleIn),
                Actions.moveTo(targetPos.x, targetPos.y, flyDuration),
                new ChangeHeightToAction(flyDuration, 0),
                Actions.delay(flyDuration,
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                onHitTarget(enemy);
                                Building model = objectActor.model;
                                Image image = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteCombine("16A1-6Leffect")));
                                image.setSize(WorldIsometricUtil.isoBound.cellDoubleHeight, WorldIsometricUtil.isoBound.cellDoubleHeight * 0.75f);
                                image.setPosition(targetPos.x, targetPos.y, Align.center);
                                // The effect stays 1 s, fades over 0.2 s and then removes itself
                                // from GroundEffectStage.
                                image.addAction(Actions.sequence(Actions.delay(1f), Actions.alpha(0, 0.2f), Actions.removeActor()));
                                GroundEffectStage.instance.addActor(image);

                                // The shot is hidden at once on impact, but the actor is removed
                                // only after 1.2 s, the same time the effect image lives.
                                getColor().a = 0;
                                addAction(Actions.delay(1.2f, Actions.removeActor()));
                            }
                        }
                        )));
    }

    private void onHitTarget(CharacterSupport enemy) {
        // The sound plays even when enemy is null; only the slow itself is guarded.
        GameSoundEffectManager.play("sound/slowertower.mp3");
        if (enemy != null &&
                !(enemy instanceof DiveSepidActor)
                ) {
            //بر در سپید تاثیر ندارد

            enemy.changeSpeed(objectActor.attackModel.getPower(),
                    new Color(Color.ORANGE),
                    objectActor.model.getSpeed().longValue());
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsedTime += delta;

        if (animation != null) {
            currentFrame = animation.getKeyFrame(elapsedTime, true);
            // The frame is scaled to cellHalfHeight tall, keeping its aspect. For example, a 40×20
            // frame with cellHalfHeight 16 becomes 32×16.
            currentFrame.setSize(WorldIsometricUtil.isoBound.cellHalfHeight * currentFrame.getWidth() / currentFrame.getHeight(), WorldIsometricUtil.isoBound.cellHalfHeight);
            // The origin sits at the right edge, halfway up, so rotation pivots around that point.
            currentFrame.setOrigin(currentFrame.getWidth(), currentFrame.getHeight() / 2);
            // shootYOffset lifts the drawn ball above the actor's ground position to form the arc.
            Vector2 balPosition = new Vector2(getX(), getY() + shootYOffset);
            // On the first frame ballOldPos is only created. After that, rotation changes only
            // when the ball has actually moved, so a frame with no movement keeps the previous
            // heading.
            if (ballOldPos != null) {
                if (ballOldPos != null && ballOldPos.dst(balPosition) > 0) {
                    //چرخش گلوله اگر در صف انتظار چندتا باشه بعدی وقتی که به گلوله قبلی برسه ۰ میشه و زاویه خیلی تند میشه
                    currentFrame.setRotation((new Vector2(balPosition)).sub(ballOldPos).angle());
                    ballOldPos.set(balPosition);
                }
            } else {
                ballOldPos = new Vector2();
            }

            currentFrame.setPosition(balPosition.x, balPosition.y);
            // The frame copies the actor's alpha, so both the fade-in and the hide on impact show
            // on screen.
            currentFrame.setAlpha(getColor().a);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        currentFrame.draw(batch, parentAlpha);
    }

    /**
     * Drives shootYOffset linearly from towerHeight to endHeight. It must target a
     * SlowerTowerShotActor, because update() casts target to that class.
     */
    static class ChangeHeightToAction extends TemporalAction {
        private float startHeight;
        private float endHeight;

        public ChangeHeightToAction(float duration, float endHeight) {
            super(duration);
            this.endHeight = endHeight;
        }

        @Override
        protected void begin() {
            // startHeight is always reset to towerHeight here, whatever the actor's current offset
            // is.
            startHeight = towerHeight;
        }

        /**
         * For example, at percent 0.5 with endHeight 0, the offset is half of towerHeight, which
         * is 0.7 × gridVatar.
         */
        @Override
        protected void update(float percent) {
            ((SlowerTowerShotActor) this.target).shootYOffset = (startHeight) + (endHeight - startHeight) * percent;
        }

        public float getEndHeight() {
            return endHeight;
        }

        public void setEndHeight(float endHeight) {
            this.endHeight = endHeight;
        }
    }
}
