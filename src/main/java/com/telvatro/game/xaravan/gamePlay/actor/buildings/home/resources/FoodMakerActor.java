/*
 * Food-producing village building that plays a food sound, shows up to two storage-fill overlays
 * and runs level-dependent looping animations. The constructor creates the SpriteAnimation fields
 * that apply to the building's level, and every later step checks each one for null. act advances
 * one shared clock and stores the current frame of each animation. additionalDraw draws those
 * frames and the fill sprites at bounds that frameArenge keeps in step with the actor's position.
 * applyUiResource caps the collected amount at the free food capacity and sends it out as message
 * 50, which FoodStorageActor also listens for.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class FoodMakerActor extends ResourceBaseVillage implements Attacable {

    /**
     * Each instance starts its animation clock at a random offset, so several of these buildings
     * step through their frames out of phase instead of in lockstep.
     */
    float elapsedTime = CommonUtil.randomNotSafe.nextFloat();

    /**
     * Latest frame picked by act from animation; it stays null while animation is null.
     */
    Sprite currentFrame;
    Sprite currentFrameMorgh1;
    Sprite currentFrameMorgh2;
    Sprite currentFrameMorgh3;
    Sprite currentFrameBoz;

    @Override
    protected int getFillCount() {

        // Level 1 or lower gives one fill overlay; every level above 1 gives two, which
        // createFillStorageSprite and getImageGroup read back through fillCount.
        return getModel().getLevel() > 1 ? 2 : 1 ;
    }

    public FoodMakerActor(Model model) {
        super("sound/food.mp3",model);
        // Levels 3 to 6 add animations step by step: 3 has only morgh1; 4 adds asiab as the main
        // animation; 5 adds morgh2; 6 adds morgh3 and boz. Levels 1 and 2, and any level outside 1
        // to 6, leave every animation null, so nothing animated is drawn.
        if (getModel().getLevel() == 3){
            animation_morgh1 = new SpriteAnimation(0.16f, DynamicAsset.getInstance().getMySprites("morgh1"),
                    Animation.PlayMode.LOOP);
        }else if (getModel().getLevel() == 4){
            animation_morgh1 = new SpriteAnimation(0.16f, DynamicAsset.getInstance().getMySprites("morgh1"),
                    Animation.PlayMode.LOOP);
            animation = new SpriteAnimation(0.08f, DynamicAsset.getInstance().getMySprites("asiab"),
                    Animation.PlayMode.LOOP);
        }else if (getModel().getLevel() == 5){
            animation_morgh1 = new SpriteAnimation(0.16f, DynamicAsset.getInstance().getMySprites("morgh1"),
                    Animation.PlayMode.LOOP);
            animation_morgh2 = new SpriteAnimation(0.17f,DynamicAsset.getInstance().getMySprites("morgh2"),
                    Animation.PlayMode.LOOP);
            animation = new SpriteAnimation(0.08f, DynamicAsset.getInstance().getMySprites("asiab"),
                    Animation.PlayMode.LOOP);
        }else if (getModel().getLevel() == 6){
            animation_morgh1 = new SpriteAnimation(0.16f, DynamicAsset.getInstance().getMySprites("morgh1"),
                    Animation.PlayMode.LOOP);
            animation_morgh2 = new SpriteAnimation(0.17f,DynamicAsset.getInstance().getMySprites("morgh2"),
                    Animation.PlayMode.LOOP);
            animation_morgh3 = new SpriteAnimation(0.15f,DynamicAsset.getInstance().getMySprites("morgh3"),
                    Animation.PlayMode.LOOP);
            animation = new SpriteAnimation(0.08f, DynamicAsset.getInstance().getMySprites("asiab"),
                    Animation.PlayMode.LOOP);
            animation_boz = new SpriteAnimation(0.08f, DynamicAsset.getInstance().getMySprites("boz"),
                    Animation.PlayMode.LOOP);
        }
        // Must run after the animations are created so their key frames get the actor's current
        // position and size.
        frameArenge();
    }

    @Override
    protected void createFillStorageSprite(int i ) {
        // The multiplication happens before string concatenation, so i = 3 gives the key
        // "2A1-6LF60" and not "2A1-6LF320". A missing sprite falls back to the "Unknone" game-play
        // sprite, so the setBounds call always has a sprite to work on.
        fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("2A1-6LF" + i * 20);
        if (fillStorageSprite == null)
            fillStorageSprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        fillStorageSprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
        // The second overlay uses its own key prefix and is built only when two fill overlays are
        // in use. Otherwise fillStorageSprite2 keeps whatever value it had before.
        if (fillCount == 2) {
            fillStorageSprite2 = DynamicAsset.getInstance().getSpriteCombine("2A2-6LF" + i * 20);
            if (fillStorageSprite2 == null)
                fillStorageSprite2 = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
            fillStorageSprite2.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
        }
    }

    @Override
    public Group getImageGroup(float w, float h) {
        // Builds a static picture of the building. Fill overlays always use the "100" key, and the
        // current animation frames are layered over the base group in the order they are added, so
        // later images sit on top.
        Group group = super.getImageGroup(w, h);

        Sprite fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("2A1-6LF" + 100);
        Sprite fillStorageSprite2 = null;
        if (fillCount == 2)
            fillStorageSprite2 = DynamicAsset.getInstance().getSpriteCombine("2A2-6LF" + 100);


        if (fillStorageSprite != null) {
            Sprite mysprite;
            // The sprite is copied so that setColor and resizing do not change the shared sprite.
            // AtlasSprite has its own copy constructor that keeps the atlas region's packing data,
            // and a plain Sprite copy would not.
            if (fillStorageSprite instanceof TextureAtlas.AtlasSprite) {
                mysprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) fillStorageSprite);
            } else {
                mysprite = new Sprite(fillStorageSprite);
            }
            mysprite.setColor(Color.WHITE);
            Image image = new Image(new SpriteDrawable(mysprite));
            image.setSize(group.getWidth(), group.getHeight());
            group.addActor(image);
        }


        if (fillStorageSprite2 != null) {
            Sprite mysprite;
            if (fillStorageSprite2 instanceof TextureAtlas.AtlasSprite) {
                mysprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) fillStorageSprite2);
            } else {
                mysprite = new Sprite(fillStorageSprite2);
            }
            mysprite.setColor(Color.WHITE);
            Image image = new Image(new SpriteDrawable(mysprite));
            image.setSize(group.getWidth(), group.getHeight());
            group.addActor(image);
        }


        // Frames are taken as act last set them, so a group built before the first act gets no
        // animation images.
        if (currentFrame != null) {
            Sprite mysprite;
            if (currentFrame instanceof TextureAtlas.AtlasSprite) {
                mysprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) currentFrame);
            } else {
                mysprite = new Sprite(currentFrame);
            }
            mysprite.setColor(Color.WHITE);
            Image image = new Image(new SpriteDrawable(mysprite));
            image.setSize(group.getWidth(), group.getHeight());
            group.addActor(image);
        }



        if (currentFrameMorgh1 != null) {
            Sprite mysprite;
            if (currentFrameMorgh1 instanceof TextureAtlas.AtlasSprite) {
                mysprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) currentFrameMorgh1);
            } else {
                mysprite = new Sprite(currentFrameMorgh1);
            }
            mysprite.setColor(Color.WHITE);
            Image image = new Image(new SpriteDrawable(mysprite));
            image.setSize(group.getWidth(), group.getHeight());
            group.addActor(image);
        }


        if (currentFrameMorgh2 != null) {
            Sprite mysprite;
            if (currentFrameMorgh2 instanceof TextureAtlas.AtlasSprite) {
                mysprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) currentFrameMorgh2);
            } else {
                mysprite = new Sprite(currentFrameMorgh2);
            }
            mysprite.setColor(Color.WHITE);
            Image image = new Image(new SpriteDrawable(mysprite));
            image.setSize(group.getWidth(), group.getHeight());
            group.addActor(image);
        }


        if (currentFrameMorgh3 != null) {
            Sprite mysprite;
            if (currentFrameMorgh3 instanceof TextureAtlas.AtlasSprite) {
                mysprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) currentFrameMorgh3);
            } else {
                mysprite = new Sprite(currentFrameMorgh3);
            }
            mysprite.setColor(Color.WHITE);
            Image image = new Image(new SpriteDrawable(mysprite));
            image.setSize(group.getWidth(), group.getHeight());
            group.addActor(image);
        }

        if (currentFrameBoz != null) {
            Sprite mysprite;
            if (currentFrameBoz instanceof TextureAtlas.AtlasSprite) {
                mysprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) currentFrameBoz);
            } else {
                mysprite = new Sprite(currentFrameBoz);
            }
            mysprite.setColor(Color.WHITE);
            Image image = new Image(new SpriteDrawable(mysprite));
            image.setSize(group.getWidth(), group.getHeight());
            group.addActor(image);
        }

        return group;
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // Key frames carry absolute bounds and are drawn directly, so they must be moved again
        // each time the actor moves.
        frameArenge();
    }

    /**
     * Sets every key frame of each animation that exists to the actor's x/y and the base sprite's
     * size. Frames are positioned ahead of time rather than at draw time, so a moved actor shows
     * misplaced frames until this runs.
     */
    private void frameArenge() {

        if (animation != null) {
            Sprite[] keyFrames = animation.getKeyFrames();
            for (Sprite f : keyFrames) {
                f.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
            }
        }
        if (animation_morgh2 != null) {
            Sprite[] keyFrames = animation_morgh2.getKeyFrames();
            for (Sprite f : keyFrames) {
                f.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
            }
        }

        if (animation_morgh3 != null) {
            Sprite[] keyFrames = animation_morgh3.getKeyFrames();
            for (Sprite f : keyFrames) {
                f.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
            }
        }

        if (animation_boz != null) {
            Sprite[] keyFrames = animation_boz.getKeyFrames();
            for (Sprite f : keyFrames) {
                f.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
            }
        }

        if (animation_morgh1 != null) {
            Sprite[] keyFrames = animation_morgh1.getKeyFrames();
            for (Sprite f : keyFrames) {
                f.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
            }
        }
    }

    @Override
    protected Sprite getSpriteRelease() {
        return UIAssetManager.getGameUI().createSprite("food");
    }

    @Override
    protected int applyUiResource() {
        // Worked case: capacity 1000, current 900 and a collected value of 250 give spaceLeft 100,
        // so currentVal is cut to 100 and 100 is sent. When current is at or above capacity,
        // currentVal becomes 0 and message 65 carries the "capacity full" bundle text instead.
        int spaceLeft = WorldScreen.instance.gameInfo.resources.getCapacity_food()
                - WorldScreen.instance.gameInfo.resources.getCurval_food();
        if (spaceLeft > 0) {
            if (currentVal > spaceLeft)
                currentVal = spaceLeft;
            MessageManager.getInstance().dispatchMessage(50, new Integer(currentVal));
        } else {
            currentVal = 0;
            MessageManager.getInstance().dispatchMessage(65,
                    UIAssetManager.resourceBundle.get("bundle.capacityFull"));
        }
        // The value returned is the amount actually applied after capping, so the caller sees 0
        // when storage is full.
        return currentVal;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // One clock drives all animations. Their different frame durations (0.08 to 0.17 seconds)
        // keep them from changing frames together.
        elapsedTime += delta;
        if (animation != null)
            currentFrame = animation.getKeyFrame(elapsedTime, true);
        if (animation_morgh1 != null)
            currentFrameMorgh1 = animation_morgh1.getKeyFrame(elapsedTime, true);
        if (animation_morgh2 != null)
            currentFrameMorgh2 = animation_morgh2.getKeyFrame(elapsedTime, true);
        if (animation_morgh3 != null)
            currentFrameMorgh3 = animation_morgh3.getKeyFrame(elapsedTime, true);
        if (animation_boz != null)
            currentFrameBoz = animation_boz.getKeyFrame(elapsedTime, true);


    }

    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        // The main animation frame is drawn first, then the morgh and boz frames, then the fill
        // overlays, and the base class draws last on top of them.
        if (animation != null)
            currentFrame.draw(batch, parentAlpha);

        if (animation_morgh1 != null)
            currentFrameMorgh1.draw(batch, parentAlpha);
        if (animation_morgh2 != null)
            currentFrameMorgh2.draw(batch, parentAlpha);
        if (currentFrameMorgh3 != null)
            currentFrameMorgh3.draw(batch, parentAlpha);

        if (currentFrameBoz != null)
            currentFrameBoz.draw(batch, parentAlpha);

        if (fillStorageSprite != null)
            fillStorageSprite.draw(batch, parentAlpha);
        if (fillStorageSprite2 != null)
            fillStorageSprite2.draw(batch, parentAlpha);

        super.additionalDraw(batch, parentAlpha);
    }

    /**
     * Extra animation layers. Each one stays null unless the constructor's level branch created
     * it.
     */
    public SpriteAnimation animation_morgh1;
    public SpriteAnimation animation_morgh2;
    public  SpriteAnimation animation_morgh3;
    public SpriteAnimation animation_boz;

}
