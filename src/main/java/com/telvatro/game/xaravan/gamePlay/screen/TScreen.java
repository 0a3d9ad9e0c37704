/*
 * Base screen for a Spine-driven transition overlay. fadeIn plays the "Close" animation over the
 * screen, shows an ad caption, an optional info line and an animated loading dots label, then runs
 * a callback after 0.88 seconds. fadeOut clears those labels, plays "Open", calls fadeOutComplete
 * at 0.35 seconds and stops drawing the skeleton at 0.8 seconds. A splash ad found in
 * LoadStage.adsUserInfo can replace the skeleton's "Plate" image. All timing runs as scene2d
 * actions on a private stage, which render acts every frame.
 */
package com.telvatro.game.xaravan.gamePlay.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.LongMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.AdType;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanDetialsResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanModel;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;

public abstract class TScreen implements Screen {
    Skeleton skeleton = null;
    PlanModel splashPlanModel = null;
    /**
     * While true, render updates and draws the transition skeleton; fadeIn sets it and fadeOut
     * clears it after the open animation.
     */
    protected boolean ff = true;
    Stage tStage = new Stage();
    protected MyGameLabel info;
    protected MyGameLabel loadText;
    /**
     * A zero-size group used only to carry the timed actions of fadeIn and fadeOut on the private
     * stage.
     */
    protected Group gAction = new Group();
    SkeletonRenderer skeletonRenderer;
    SpriteBatch batch;
    Animation close;
    Animation open;
    AnimationState animationState;
    private Group groupT;

    public TScreen() {

        gAction.setSize(0, 0);
        tStage.addActor(gAction);
        skeletonRenderer = new SkeletonRenderer();
        // The skeleton is drawn with premultiplied alpha through the same alpha shader that is set
        // on both batches below.
        skeletonRenderer.setPremultipliedAlpha(true);
        batch = new SpriteBatch();
        ShaderProgram shader = GamePlayAsset.getInstance().getManager().get("shadertut/alpha.vert");
        batch.setShader(shader);
        tStage.getBatch().setShader(shader);

        skeleton = new Skeleton(UIAssetManager.tranJson);

        // Called before the animations are looked up so the ad image, if found, is in place before
        // the first Close plays.
        refreshAds();

        close = UIAssetManager.tranJson.findAnimation("Close");
        // Overrides the animation durations, which the fadeIn and fadeOut delays below are timed
        // against: Close 0.8 s and Open 0.7 s.
        close.setDuration(.8f);
        open = UIAssetManager.tranJson.findAnimation("Open");
        open.setDuration(.7f);
        animationState = new AnimationState(UIAssetManager.playerAnimationData);

        skeleton.setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
    }

    /**
     * Runs only while no splash ad has been found, so once an ad replaces the plate, later calls
     * leave it unchanged.
     */
    void refreshAds() {
        if (splashPlanModel == null) {
            // The loop keeps overwriting the match, so if several entries are splash ads the last
            // one iterated wins.
            for (LongMap.Entry<PlanModel> entry : LoadStage.adsUserInfo) {
                if (entry.value.getType() == AdType.splash)
                    splashPlanModel = entry.value;
            }
            if (splashPlanModel != null) {
                long adId = splashPlanModel.getId();
                Sprite splash = null;
                // If the ad atlas is not in the local asset manager, the error is reported to the
                // server and the skeleton keeps its default plate.
                try {

                    String address = "/contents/ads/ad_f_" + adId + "/atlas.pack";
                    TextureAtlas atlas = (TextureAtlas) GamePlayAsset.getInstance().getLocalManager().get(address);
                    splash = atlas.createSprite("PlateAds");
                } catch (Exception e) {
                    CommonUtil.sendErrorToServer(e, "failed to load splash");
                }
                if (splash != null) {
                    // The new region copies position, size, scale and rotation from the old one,
                    // so the ad image fills exactly where the default plate was drawn.
                    Attachment oldAttachment = skeleton.getAttachment("Plate", "Plate");
                    if (oldAttachment instanceof RegionAttachment) {
                        RegionAttachment oldRegion = (RegionAttachment) oldAttachment;
                        RegionAttachment attachment = new RegionAttachment("newPlate");
                        attachment.setRegion(splash);
                        attachment.setX(oldRegion.getX());
                        attachment.setY(oldRegion.getY());
                        attachment.setHeight(oldRegion.getHeight());
                        attachment.setWidth(oldRegion.getWidth());
                        attachment.setScaleX(oldRegion.getScaleX());
                        attachment.setScaleY(oldRegion.getScaleY());
                        attachment.setRotation(oldRegion.getRotation());
                        // Recomputes the region's vertex offsets from the values just copied;
                        // without it the new attachment would not use them.
                        attachment.updateOffset();
                        skeleton.findSlot("Plate").setAttachment(attachment);
                    }
                }
            }
        }
    }

    /**
     * Returns false without changes when the same animation is already on track 0 and force is
     * false; a null animation reports true but leaves the state untouched.
     */
    boolean setAnimation(Animation animation, boolean force) {
        boolean changed = false;
        Animation old = null;
        final AnimationState.TrackEntry current = animationState.getCurrent(0);
        if (current == null)
            old = null;
        else
            old = current.getAnimation();
        if (!force && old == animation) return changed;
        if (animation == null) {
            changed = true;
        } else {
            // Plays once, not looping, on track 0.
            AnimationState.TrackEntry trackEntry = animationState.setAnimation(0, animation, false);
            if (old != null) trackEntry.setTrackTime(0);
            // Moves the entry's end far past the 0.8 s and 0.7 s durations set in the constructor.
            trackEntry.setAnimationEnd(99999);
            changed = true;
        }
        return changed;
    }

    public void fadeIn(String info, Runnable runnable) {
        refreshAds();

        ff = true;
        String strText = UIAssetManager.resourceBundle.get("ad");
        PlanDetialsResponse planDetials;


        // The caption defaults to the "ad" resource text and becomes the ad's title when details
        // exist; a missing entry makes getTitle fail, so the default stays.
        if (splashPlanModel != null) {
            try {
                planDetials = LoadStage.adsDetailInfo.get(splashPlanModel.getId());
                strText = planDetials.getTitle();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        MyGameLabel tablighShoma = new MyGameLabel(strText, SkinStyle.NORMAL);
        groupT = new Group();
        groupT.addActor(tablighShoma);
        groupT.getColor().a = 0;
        groupT.setSize(tablighShoma.getPrefWidth(), tablighShoma.getPrefHeight());
        groupT.setOrigin(Align.center);
        groupT.setScale(Constants.r * 1.3f);
        groupT.setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 1.42f, Align.center);
        // The caption stays hidden for 0.7 s, close to the end of the 0.8 s Close animation, then
        // fades in over 0.5 s.
        groupT.addAction(Actions.sequence(Actions.delay(.7f), Actions.alpha(0), Actions.fadeIn(.5f)));
        tStage.addActor(groupT);


        // The parameter shadows the info field; the label is made only for a non-null, non-empty
        // string and is stored in the field so fadeOut can remove it.
        if (info != null && !info.equals("")) {
            this.info = new MyGameLabel(info, SkinStyle.NORMAL);
            Group gInfo = new Group();
            gInfo.addActor(this.info);
            gInfo.setSize(this.info.getPrefWidth(), this.info.getPrefHeight());
            gInfo.setOrigin(Align.center);
            gInfo.setScale(Constants.r);
            gInfo.setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, Align.center);
            gInfo.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(.5f)));
            tStage.addActor(gInfo);
        }

            /* Loading ... */
        loadText = new MyGameLabel(".", SkinStyle.NORMAL);
        // Appends a dot every 0.5 s nine times, so "." grows to ten dots over 4.5 s, then resets
        // to "." and repeats forever.
        RepeatAction repeat = Actions.repeat(9, Actions.sequence(Actions.delay(.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                loadText.setText(loadText.getText() + ".");
            }
        })));
        SequenceAction sequence = Actions.sequence(repeat, Actions.run(new Runnable() {
            @Override
            public void run() {
                loadText.setText(".");
            }
        }));
        RepeatAction repeatAction = Actions.repeat(RepeatAction.FOREVER, sequence);
        loadText.addAction(repeatAction);
        Group gLoad = new Group();
        gLoad.addActor(loadText);
        gLoad.setSize(loadText.getPrefWidth(), loadText.getPrefHeight());
        gLoad.setScale(Constants.r * 2.5f);
        gLoad.setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 24, Align.bottom);
        gLoad.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(.5f)));
        tStage.addActor(gLoad);
            /* Loading ... */


        setAnimation(close, false);
        // Runs the callback at 0.88 s, just after the 0.8 s Close animation has played out.
        gAction.addAction(Actions.sequence(Actions.delay(.88f), Actions.run(runnable)));

    }

    public void fadeOut() {
        if (info != null) {
            info.remove();
            info = null;
        }
        // groupT is made in the same fadeIn call as loadText, so removing it here relies on fadeIn
        // having run first.
        if (loadText != null) {
            loadText.setText("");
            loadText.clearActions();
            groupT.remove();
        }
        // Two parallel timelines start here: Open starts at 0.1 s and drawing stops at 0.8 s,
        // matching Open's 0.7 s duration, while fadeOutComplete fires separately at 0.35 s,
        // partway through Open.
        gAction.addAction(Actions.parallel(Actions.sequence(Actions.delay(.1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                setAnimation(open, false);
            }
        }), Actions.delay(.7f), Actions.run(new Runnable() {
            @Override
            public void run() {
                ff = false;
            }
        })), Actions.sequence(Actions.delay(.35f), Actions.run(new Runnable() {
            @Override
            public void run() {
                fadeOutComplete();
            }
        }))));


    }

    /**
     * Hook run during fadeOut; subclasses such as HomeWorldScreen override it.
     */
    protected void fadeOutComplete() {

    }

    @Override
    public void render(float delta) {
        if (ff) {

            animationState.update(delta);
            animationState.apply(skeleton);
            skeleton.updateWorldTransform();

            batch.begin();
            skeletonRenderer.draw(batch, skeleton);
            batch.end();


        }
        // The stage acts even when the skeleton is hidden, so pending timed actions still run.
        tStage.act(delta);
        // Makes sure the skeleton batch is closed before the stage starts drawing.
        if (batch.isDrawing()) batch.end();
        tStage.draw();
    }
}
