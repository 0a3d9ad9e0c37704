/*
 * Runs a tower whose shots go to the enemies in range that were slowed least recently. Like the
 * fire tower, it picks its head frame from the facing angle and turns its head at random moments
 * while idle. An enemy entering range joins enemySet and starts the attack when there is no
 * current target. The attack runs two repeating actions, both timed by fireSpeed: an aim loop that
 * picks the target and turns the head, and a shot loop that spawns a SlowerTowerShotActor at the
 * current enemy after the remaining cooldown. When the chosen enemy leaves, another one is picked
 * or defence stops.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.RandomDelayAction;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.splash.actor.Movable;
import com.telvatro.game.xaravan.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class SlowerTower extends TowerBuildingActor implements Movable, OutVillage {

    Sprite current;

    private int totalFrame = 16;
    /**
     * Fixed from the initial 16 before the constructor replaces totalFrame, so each frame spans
     * 22.5 degrees.
     */
    private float frameRad = (float) (2 * Math.PI) / totalFrame;


    /**
     * Millisecond time of the last shot. It is used to carry the cooldown over when the attack
     * loop is rebuilt.
     */
    long lastShot = 0;


    CharacterSupport target = null;

    Map<CharacterSupport, Long> enemyToLastShotTime = new HashMap<CharacterSupport, Long>();

    private Array<Sprite> regions;

    public SlowerTower(Model tower) {
        super(tower);
        damageType = DamageTypeEnum.multipleSeq;
        init();

        // Sprite tiers cover levels 1–2, 3–4, 5–6 and 7–8, and totalFrame follows the chosen set's
        // size.
        if (model.getLevel() < 3) {
            regions = DynamicAsset.getInstance().getSprites("16A1-2Lanim");
            totalFrame = regions.size;
        } else if (model.getLevel() < 5) {
            regions = DynamicAsset.getInstance().getSprites("16A3-4Lanim");
            totalFrame = regions.size;
        } else if (model.getLevel() < 7) {
            regions = DynamicAsset.getInstance().getSprites("16A5-6Lanim");
            totalFrame = regions.size;
        } else if (model.getLevel() < 9) {
            regions = DynamicAsset.getInstance().getSprites("16A7-8Lanim");
            totalFrame = regions.size;
        }
        placeHeadImage();


        //head move
        addAction(Actions.repeat(RepeatAction.FOREVER,
                Actions.sequence(
                        new RandomDelayAction(2000, 10000),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Integer division gives a whole number from 0 to 6 as the new
                                // head angle.
                                rotateHeadTo(CommonUtil.randomNotSafe.nextInt(624) / 100);
                            }
                        })
                )
        ));
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // Keeps the stage-space head sprite on top of the actor after each move.
        if (current != null)
            current.setBounds(getX(), getY(), getWidth(), getHeight());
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
    }

    /**
     * Same mapping as the fire tower: half a frame is added so frames are centred on their angle.
     * rad 0 gives f = 0.5, which is frame 0, and negative values wrap by adding totalFrame.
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

    }

    @Override
    public Group getImageGroup(float maxW, float maxH) {

        Group group = super.getImageGroup(maxW, maxH);

        Sprite myLevel3;
        // The live head frame is copied, keeping atlas data for an AtlasSprite, so the icon has
        // its own colour and size and leaves the shared sprite unchanged.
        if (current instanceof TextureAtlas.AtlasSprite)
            myLevel3 = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) current);
        else
            myLevel3 = new Sprite(current);

        myLevel3.setColor(Color.WHITE);

        Image level1idle = new Image(new SpriteDrawable(myLevel3));
        level1idle.setSize(group.getWidth(), group.getHeight());
        group.addActor(level1idle);

        return group;
    }

    /**
     * Every arrival joins the set, but only the first one, when there is no current enemy, starts
     * the attack loop.
     */
    @Override
    protected void enemyMoveToArrayAct(BaseCharacter att) {
        enemySet.add(att);
        if (enemy == null) {
            enemy = att;
            runAttackAction();
        }
    }

    /**
     * Drops the current enemy. If others remain, the first one found without an active speed
     * effect becomes the target. If every remaining enemy is slowed, enemy is not changed here,
     * and the aim loop reselects from enemySet on its next run.
     */
    @Override
    protected void enemySelectedMoveOutArray() {
        enemySet.remove(enemy);
        if (enemySet.size() > 0) {

            //find enemy that not have speed effect
            CharacterSupport cs = null;
            for (CharacterSupport characterSupport : enemySet) {
                if (!characterSupport.getActiveSpeedEffect()) {
                    cs = characterSupport;
                    break;
                }
            }
            if (cs != null)
                enemy = cs;
        } else {
            // With nobody left in range, defence is stopped.
            super.stopDefence();
        }
    }

    @Override
    protected void runAttackAction() {
        // Clears the idle head turns and any earlier attack loops, so only the two loops below
        // run.
        clearActions();
        // Seconds still left from the last shot. For example, fireSpeed 2 with the last shot 0.5 s
        // ago gives 1.5, and anything older gives 0.
        float remainingTimeToNextShoot = Math.max(0, model.getFireSpeed() - (TimeUtil.currentTimeMillis() - lastShot) / 1000f);

        //aim
        addAction(Actions.repeat(RepeatAction.FOREVER, Actions.parallel(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        //choose enemy that not have speed effect


                        CharacterSupport cs = null;
                        // Starting from now, any past slow-hit time qualifies. The loop keeps the
                        // smallest one, and ties go to the later enemy in iteration.
                        long oldestShootTime = TimeUtil.currentTimeMillis();
                        for (CharacterSupport characterSupport : enemySet) {
                            // Every member of enemySet must be a BaseCharacter for this cast to
                            // hold.
                            Long changeSpeedHitTime = ((BaseCharacter) characterSupport).changeSpeedHitTime;
                            // An enemy that has never been slowed wins at once and ends the
                            // search.
                            if (changeSpeedHitTime == null) {
                                //find
                                cs = characterSupport;
                                break;
                            }
                            // For example, with hit times A = 1000 and B = 800, B replaces A
                            // because it was slowed longer ago.
                            if (changeSpeedHitTime <= (oldestShootTime)) {
                                oldestShootTime = changeSpeedHitTime;
                                cs = characterSupport;
                            }
                        }

                        // If the set is empty, the previous enemy is kept.
                        if (cs != null)
                            enemy = cs;


                        if (enemy != null) {
                            //calculate enemy pos
                            float rad = calcRad(enemy.getX() + enemy.getOriginX(), enemy.getY() + enemy.getOriginY());
                            // The head turn runs as its own action while this loop waits out
                            // fireSpeed.
                            addAction(getRotateHeadToAction(rad));
                        }
                    }

                }),
                Actions.delay(model.getFireSpeed()))));


        // Starts firing after the leftover cooldown and then fires every fireSpeed seconds.
        addAction(Actions.delay(remainingTimeToNextShoot, Actions.repeat(RepeatAction.FOREVER
                , Actions.parallel(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // No shot is made and lastShot is left unchanged while there is no enemy.
                        if (enemy != null) {

                            lastShot = TimeUtil.currentTimeMillis();

                            // The shot actor is added to the tower's parent, so the tower must be
                            // on the stage.
                            SlowerTowerShotActor lazerEleActor = new SlowerTowerShotActor(SlowerTower.this, enemy);
                            getParent().addActor(lazerEleActor);

                        }
                    }
                }), Actions.delay(model.getFireSpeed()))
        )));
    }
}
