/*
 * Runs a flame-thrower tower that shows one of several head sprites chosen from its facing angle
 * and sprays a particle flame. When idle, its head turns at random moments. Once defence mode
 * creates the flame effect, runAttackAction keeps the effect emitting and fires a
 * FireGunTowerShootActor at the current enemy every fireSpeed seconds, turning the head toward
 * that enemy. Each change of the head angle goes through placeHeadImage, which swaps the sprite
 * and points the flame emitters the same way. rad, enemy and enemySet are shared with
 * TowerBuildingActor.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.RandomDelayAction;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.splash.actor.Movable;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.tool.MyParticleEffect;

import java.util.ArrayList;
import java.util.List;

public class FireGunTower extends TowerBuildingActor implements Movable, OutVillage {

    Sprite current;
    private MyParticleEffect fireParticle;

    /**
     * Replaced in the constructor by the number of frames in the chosen sprite set.
     */
    private int totalFrame = 16;
    /**
     * Computed once at field initialisation from the initial 16, before the constructor replaces
     * totalFrame, so each frame covers 22.5 degrees of heading.
     */
    private float frameRad = (float) (2 * Math.PI) / totalFrame;

    /**
     * Height of the flame's origin above the tower's y, as a share of the isometric cell's double
     * width.
     */
    float hf = WorldIsometricUtil.isoBound.cellDoubleWidth * .84f;

    /**
     * Millisecond time of the last shot. It starts at 0, so the first attack has no wait.
     */
    long lastShot = 0;

    /**
     * Each shooter this tower spawns is appended here.
     */
    List<FireGunTowerShootActor> shotActors = new ArrayList<>();

    private Array<Sprite> regions;

    public FireGunTower(Model tower) {
        super(tower);
        damageType = DamageTypeEnum.array;
        init();
        // Levels 1 to 3 use one head animation and levels 4 to 5 use another; totalFrame becomes
        // that set's frame count.
        if (model.getLevel() < 4) {
            regions = DynamicAsset.getInstance().getSprites("29A1-3Lanim1");
            totalFrame = regions.size;
        } else if (model.getLevel() < 6) {
            regions = DynamicAsset.getInstance().getSprites("29A4-5Lanim1");
            totalFrame = regions.size;
        }
        // Chooses the first head frame from the starting rad.
        placeHeadImage();


        //head move
        addAction(Actions.repeat(RepeatAction.FOREVER,
                Actions.sequence(
                        new RandomDelayAction(2000, 10000),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The integer division turns 0..623 into a whole number from 0 to
                                // 6, which is passed as the target angle.
                                rotateHeadTo(CommonUtil.randomNotSafe.nextInt(624) / 100);
                            }
                        })
                )
        ));

    }

    @Override
    public Group getImageGroup(float maxW, float maxH) {

        Group group = super.getImageGroup(maxW, maxH);

        Sprite myLevel3;
        // An AtlasSprite is copied as an AtlasSprite so that its atlas offsets and packing data
        // carry over to the icon.
        if (current instanceof TextureAtlas.AtlasSprite)
            myLevel3 = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) current);
        else
            myLevel3 = new Sprite(current);

        // Clears any tint the live sprite carries so that the icon draws with its own colours.
        myLevel3.setColor(Color.WHITE);

        Image level1idle = new Image(new SpriteDrawable(myLevel3));
        level1idle.setSize(group.getWidth(), group.getHeight());
        group.addActor(level1idle);

        return group;
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // The head sprite is drawn in stage coordinates by additionalDraw, so its bounds must
        // follow every move of the actor.
        if (current != null)
            current.setBounds(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public void gotoDefenceMode() {
        super.gotoDefenceMode();
        // A new effect is loaded on each call, and it replaces any previous one.
        fireParticle = new MyParticleEffect();
        fireParticle.load("particles/fireGun");
        fireParticle.scaleEffect(.15f * Constants.r);
        // The flame starts at the tower's horizontal origin and hf above its base.
        fireParticle.setPosition(getX() + getOriginX(), getY() + hf);
    }

    /**
     * @return get relative pos of fire emmit
     */
    @Override
    public float getFireY() {
        return getWidth() / 1.8f;
    }

    @Override
    public void placeHeadImage() {
        int ii = radianToFrameIndex(rad);
        if (ii >= 0 && ii < totalFrame) {
            current = regions.get(ii);
            current.setBounds(getX(), getY(), getWidth(), getHeight());
        } else {
            current = regions.get(ii);
        }

        // Emitters are only re-aimed while an effect exists and is still running.
        if (fireParticle != null && (!fireParticle.isComplete())) {
            // point the flame emitters in the head's direction
            Array<ParticleEmitter> emiters = fireParticle.getEmitters();
            for (ParticleEmitter particleEmitter : emiters) {

                ParticleEmitter.ScaledNumericValue angel = particleEmitter.getAngle();
                // Converts the head radians into the emitter's degrees in reverse direction. For
                // example, rad = π/2 gives v = 360 − 90 = 270.
                float v = 360 - (float) Math.toDegrees(rad);
                angel.setLowMin(v);
                angel.setLowMax(v);
                // The low angle is pinned to v, and the high angle falls anywhere from 45 degrees
                // below v to 45 degrees above it, so the flame fans around the heading.
                angel.setHighMax(v + 45);
                angel.setHighMin(v - 45);

                // Moves the spawn point 12.25·r along the heading so that the flame leaves the
                // muzzle rather than the tower centre.
                Vector2 vector2 = new Vector2(12.25f * Constants.r, 0);
                vector2.setAngle(v);

                particleEmitter.getXOffsetValue().setLowMin(vector2.x);
                particleEmitter.getXOffsetValue().setLowMax(vector2.x);

                // The vertical offset is flattened by sin40 to match the isometric view.
                particleEmitter.getYOffsetValue().setLowMin(vector2.y * Constants.sin40);
                particleEmitter.getYOffsetValue().setLowMax(vector2.y * Constants.sin40);
            }
        }
    }

    /**
     * Adds half a frame so that each frame is centred on its angle. With frameRad ≈ 0.3927, rad
     * 0.2 gives (0.2+0.196)/0.3927 ≈ 1.01, which is frame 1. rad −0.3 gives ≈ −0.27, and adding 16
     * gives 15.73, which is frame 15.
     */
    private int radianToFrameIndex(float h) {
        float b = (frameRad / 2);
        h += b;
        float f = (h) / frameRad;
        while (f < 0)
            f += totalFrame;
        return ((int) f) % totalFrame;
    }


    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        super.additionalDraw(batch, parentAlpha);

        if (current != null)
            current.draw(batch, parentAlpha);

        // Passing the frame's delta time lets the effect advance from this draw call, on top of
        // the head sprite.
        if (fireParticle != null)
            fireParticle.draw(batch, Gdx.graphics.getDeltaTime());

    }

    @Override
    protected void stopDefence() {
        super.stopDefence();
        // Emitters that are no longer continuous let their current particles finish and then stop,
        // instead of being cut off.
        for (ParticleEmitter emitter : fireParticle.getEmitters()) {
            emitter.setContinuous(false);
        }
    }

    @Override
    protected void runAttackAction() {
        // Removes every pending action, including the idle random head turns, before the attack
        // loop is set up.
        clearActions();
        assert enemy != null;

        // Emitters are made continuous so the flame keeps streaming for as long as the attack
        // lasts.
        for (ParticleEmitter emitter : fireParticle.getEmitters()) {
            emitter.setContinuous(true);
        }
        if (fireParticle != null) {
            fireParticle.start();
        }

        // fireSpeed is in seconds. If fireSpeed = 1.5 and the last shot was 500 ms ago, the wait
        // is 1.5 − 0.5 = 1.0 s. Any longer gap is clamped to 0.
        float remainingTimeToNextShoot = Math.max(0, model.getFireSpeed() - (TimeUtil.currentTimeMillis() - lastShot) / 1000f);
        // Each cycle fires once and then waits fireSpeed seconds, so shots keep that spacing for
        // as long as the action runs.
        addAction(Actions.delay(remainingTimeToNextShoot, Actions.repeat(RepeatAction.FOREVER
                , Actions.parallel(Actions.run(new Runnable() {
                    @Override
                    public void run() {

                        if (enemy != null) {
                            //calculate enemy pos
                            float rad = calcRad(enemy.getX() + enemy.getOriginX(), enemy.getY() + enemy.getOriginY());
                            // The turn is added as its own action so that it runs alongside the
                            // firing loop.
                            addAction(getRotateHeadToAction(rad));
                        }

                        //fire a ball
                        FireGunTowerShootActor airArrow = makeNewArrow();
                        shotActors.add(airArrow);
                        // The shooter is added to the tower's parent, so the tower must already be
                        // on the stage.
                        getParent().addActor(airArrow);
                        lastShot = TimeUtil.currentTimeMillis();
                    }
                }), Actions.delay(model.getFireSpeed()))
        )));
    }


    private FireGunTowerShootActor makeNewArrow() {
        return new FireGunTowerShootActor(this, (BaseCharacter) enemy);
    }

}
