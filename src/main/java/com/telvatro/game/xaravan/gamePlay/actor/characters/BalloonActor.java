/*
 * Implements an airborne balloon troop that fires shots dealing direct and splash damage. A shadow
 * image on `GroundEffectStage` follows the balloon, while the balloon body is drawn raised by
 * `hOffset`. `getFireRunnable` schedules an endless fire loop, and each iteration spawns an
 * anonymous `BallonShotActor` that calls back into `onBallHitTarget` on impact. Death runs a short
 * squash-and-drop animation, deals splash damage at the balloon's own position, and only then
 * hands over to the base `onDead`.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.AirMoveAction;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.GroundEffectStage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledNode;
import com.telvatro.game.xaravan.util.pathFinding.PathUtil;
import com.telvatro.game.xaravan.util.pathFinding.TiledSmoothableGraphPath;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.HashSet;
import java.util.Set;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil.isoBound;

public class BalloonActor extends BaseTroop {

    /**
     * The shadow lives on a separate stage, so `remove` and `positionChanged` must keep it in step
     * by hand.
     */
    private Image shadow = new Image(UIAssetManager.getGameUI().findRegion("shadow"));

    boolean onDead = false;
    /**
     * Both sprites are public because `BallonShotActor` swaps them during its firing animation.
     * `balonshot` may be null between swaps, so it is null-checked before use.
     */
    public Sprite bIdle = DynamicAsset.getInstance().getCombineAtlas().createSprite("balon01");
    public Sprite balonshot = DynamicAsset.getInstance().getCombineAtlas().createSprite("balonshot");
    /**
     * Created once, so its `lastShoot` field persists across retargeting and keeps the fire rate
     * honest.
     */
    private final Runnable fireRunnable = makeFireRunnable();

    public BalloonActor(Vector2 positionVector, Troop troop, CharacterSupport homeActor, Float xO, Float yO) {
        super(positionVector, troop, homeActor, 2.15f, 0f, xO, yO);
        initC();
    }

    private void initC() {
        flip = false;
        hOffset = isoBound.cellHeight * 1.8f;
        float shW = getWidth() / 1.6f;
        // The shadow is flattened by sin40 to match the isometric ground plane.
        shadow.setSize(shW, shW * Constants.sin40);
        GroundEffectStage.instance.addActor(shadow);
        setShadowPosition();
    }

    @Override
    protected void setAttlasPos() {
        super.setAttlasPos();
        bIdle.setBounds(getX(), getY() + getHOffset(), getWidth(), getHeight());

        if (balonshot != null)
            balonshot.setBounds(getX() + getWidth() * 0.59f, getY() + getHOffset() * 1.2f, getWidth() * 0.1f, getHeight() * 0.13f);
    }

    void setShadowPosition() {
        if (shadow != null) {
            shadow.setPosition(getX() + getOriginX(), getY(), Align.bottom);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (bIdle != null && isAlive) {
            // `Sprite.flip` toggles, so the second call undoes the first and leaves `bIdle`
            // unflipped for other callers.
            bIdle.flip(actArrow.flip, false);
            bIdle.draw(batch, parentAlpha);
            bIdle.flip(actArrow.flip, false);

            if (balonshot != null)
                balonshot.draw(batch, parentAlpha);
        }
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        setShadowPosition();
    }

    @Override
    public boolean remove() {
        shadow.remove();
        return super.remove();
    }

    @Override
    public String attSoundKey() {
        return "sound/EXPL.mp3";
    }

    @Override
    public void jump() {
    }

    @Override
    public Runnable getFireRunnable() {
        return fireRunnable;
    }

    private Runnable makeFireRunnable() {
        return new Runnable() {
            long lastShoot = 0;

            @Override
            public void run() {
                if (target != null) {

                    // Waits only the part of the fire interval still left. For example, with
                    // fireSpeed 1.5s and the last shot 0.4s ago, it waits 1.1s. With `lastShoot`
                    // still 0, the elapsed time is huge and the wait is 0.
                    float remainingTimeToNextShoot = Math.max(0, troopModel.getFireSpeed() - ((float) (TimeUtil.currentTimeMillis() - lastShoot)) / 1000f);
                    actArrow = getActArrowByTarget();
                    reInitDelay();
                    // Each repeat fires immediately and then waits for the inherited `delay`
                    // action, which sets the spacing between shots.
                    setCurrentAction((delay(remainingTimeToNextShoot, repeat(RepeatAction.FOREVER,
                            parallel(

                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            elapsedTime = 0;
                                            lastShoot = TimeUtil.currentTimeMillis();

                                            // The target may be cleared between repeats, so it is
                                            // checked again before each spawn.
                                            if (target != null) {

                                                BallonShotActor shootActor = makeShootActor();

                                                getParent().addActor(shootActor);
                                            }
                                        }
                                    }),
                                    delay)))));
                    addAction(getCurrentAction());
                }
            }
        };
    }

    /**
     * Inside the anonymous class, `getX`/`getY` belong to the shot, so splash is centred where the
     * shot lands. `target` is read from the balloon at impact time, not the target captured when
     * the shot was fired.
     */
    private BallonShotActor makeShootActor() {
        return new BallonShotActor(this, target) {
            @Override
            protected void onArrowHitTarget(CharacterSupport enemy) {
                onBallHitTarget(target, getX(), getY());
                if (target != null)
                    target.changeLife(troopModel.getPower() * pow);
            }
        };
    }

    @Override
    public void changeLife(float power) {
        // Once the death sequence has started, further damage is ignored.
        if (!onDead)
            super.changeLife(power);
    }

    @Override
    protected void onDead() {
        onDead = true;
        // Clears the fire loop and any movement before the death animation.
        clearActions();
        setOriginX(getWidth() / 2);
        // Squashes the balloon horizontally to 40% while dropping it by `hOffset` onto the ground.
        // On landing it deals splash damage at its own position, then runs the base death.
        addAction(sequence(
                parallel(
                        scaleTo(0.4f, 1, 0.1f),
                        new AirMoveAction(-hOffset, 0.15f, Interpolation.circleIn)
                ),
                run(new Runnable() {
                    @Override
                    public void run() {
                        onBallHitTarget(target, getX(), getY());
                        BalloonActor.super.onDead();
                    }
                })));
        shadow.addAction(sequence(delay(0.15f),
                parallel(
                        scaleTo(0.1f, 0.1f, 0.15f),
                        alpha(0, 0.15f)
                )));
        GameSoundEffectManager.play("sound/slowertower.mp3");
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        atlasSprite.setOriginCenter();
        atlasSprite.setScale(scaleX, scaleY);
    }

    private void onBallHitTarget(CharacterSupport target, float xT, float yT) {
        if (targets != null) {
            // The Set merges `targets`, `getFavorites()` and map-type 9 entries, so an entity in
            // more than one list is damaged only once.
            Set<CharacterSupport> enemies = new HashSet<CharacterSupport>(targets);
            enemies.addAll(getFavorites());
            enemies.addAll(WorldScreen.instance.gamePlayInfo.mapTypes.get(9).values());
            // splash damage to everything within 2.5 grid units of the impact point
            for (CharacterSupport enemy : enemies) {
                // Distance is measured with y divided by sin40, so the 2.5-grid radius is round in
                // the unprojected world rather than on screen.
                float dst = Vector2.dst(xT, yT / Constants.sin40, enemy.getX() + enemy.getOriginX(), (enemy.getY() + enemy.getOriginY()) / Constants.sin40);
                if (dst <= 2.5f * isoBound.gridVatar) {
                    // Each entity in range takes a third of the troop's power times `pow`. For
                    // example, power 30 and pow 1 give 10 damage.
                    enemy.changeLife(troopModel.getPower() / 3f * pow);
                }
            }
            GameSoundEffectManager.play(attSoundKey());
            WorldScreen.instance.gestureListener.shakeCamera();
        }
    }


    @Override
    protected void initAnimate() {
        initAttackAnimate(0.1f, "");
        initIdleAnimate(0.2f, "");
        initRunAnimate(0.12f, "");
    }

    @Override
    protected TextureAtlas getAtlas(int typ, int level) {
        // Levels 1–3 pick their own atlas, and any other level falls back to level 3; the `level`
        // argument is ignored.
        if (troopModel.getLevel() == 1 || troopModel.getLevel() == 2 || troopModel.getLevel() == 3)
            return super.getAtlas(typ, troopModel.getLevel());
        else
            return super.getAtlas(typ, 3);
    }

    @Override
    public TiledSmoothableGraphPath<FlatTiledNode> findPathByPosition(Position newPosition) {
        Position position = getPosition();
        // Uses the air pathfinder from the current position.
        setPath(PathUtil.getNewPathAir(position, newPosition));
        return getPath();
    }
}
