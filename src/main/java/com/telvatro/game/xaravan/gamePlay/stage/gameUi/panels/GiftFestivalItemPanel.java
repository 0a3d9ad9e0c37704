/*
 * Shows one festival prize as a gift-box reveal. Shortly after the panel fills, a box made of two
 * sprites fades in at the centre of UIStage and its upper sprite slides up. Then the prize image
 * is downloaded on a background thread, turned into a texture on the render thread, and scaled
 * into view. The buy button hands the model to UIStage's purchase flow. The close button, a
 * successful purchase and a failed one all go through onExitClicked, which removes the floating
 * actors and disposes every texture recorded in imageList.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StreamUtils;
import com.telvatro.game.xaravan.gamePlay.logic.models.festival.FItemModel;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.TextureUtil;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class GiftFestivalItemPanel extends AbstractPanel {

    static final float padContentRight = 180;
    static final float padContentTop = 40;
    int value;
    /**
     * Holds each texture region created by loadImage so that exit or showItems can dispose its
     * texture.
     */
    ArrayList<TextureRegion> imageList = new ArrayList<>();
    /**
     * Holds the gift-box sprites and the wait label. It is added straight to UIStage and not to
     * the panel, so it has to be removed separately.
     */
    Group groupGiftT = new Group();
    /**
     * Shared by loadImage and showItems. Like the gift group, it is placed on UIStage rather than
     * inside the panel.
     */
    final Image imageItem = new Image();
    /**
     * The panel's minimum size is the scaled screen less 180 in width and 40 in height. These
     * initializers run after the superclass constructor returns, so they are ready when the
     * constructor passes them to initPanel.
     */
    private float contentWidthScaled = scaledScreenWidth - padContentRight;
    private float contentHeightScaled = scaledScreenHeight - padContentTop;
    private FItemModel fItemModel;

    public GiftFestivalItemPanel(float stageWidth, float stageHeight, FItemModel fItemModel) {
        super(stageWidth, stageHeight);
        this.fItemModel = fItemModel;
        initPanel(contentWidthScaled, contentHeightScaled);
    }

    @Override
    protected void initPanel(float pnlMinWidth, float pnlMinHeight) {
        // Builds the outer and inner nine-patch backgrounds from the graphics atlas. The size is
        // then forwarded to the base initializer with a uniform padding of 7.
        final NinePatchDrawable mainPnlBackDrw = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel"));
        final NinePatchDrawable innerPnlBackDrw = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray"));

        float pad = 7;
        initPanel(pnlMinWidth, pnlMinHeight, true, true, 67, pad, pad, pad, mainPnlBackDrw, innerPnlBackDrw);
    }

    @Override
    protected void onExitClicked() {
        // The box and the prize image live on UIStage and not in the panel, so they are taken off
        // at once rather than with the panel's own exit.
        groupGiftT.remove();
        imageItem.remove();
        onExitClicked(new Runnable() {
            @Override
            public void run() {
                // Textures are freed only inside the exit runnable, after the image has been
                // detached.
                for (TextureRegion image : imageList)
                    image.getTexture().dispose();
                imageItem.remove();
            }
        });
        // Hands input back to the world screen's normal listener.
        WorldScreen.instance.normalListenerActive();
    }

    @Override
    protected void fillPanel(final Stack container) {
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        // Places the close button at the top-left, inset by 5 on both sides.
        container.add(new Container<Button>(close).size(close.getWidth()).padTop(5).padLeft(5).align(Align.topLeft));


        // The reveal starts 0.28 s after fillPanel. The gift group is built at that point and
        // added to UIStage, outside the panel's container.
        addAction(Actions.delay(0.28f, Actions.run(new Runnable() {
            @Override
            public void run() {

                Image imageGiftGoldD = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("giftD")));
                Image imageGiftGoldU = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("giftU")));

                groupGiftT.addActor(imageGiftGoldD);
                groupGiftT.addActor(imageGiftGoldU);

                final MyGameLabel gameLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("wait"), SkinStyle.NORMALS, Color.BLUE);
                groupGiftT.addActor(gameLabel);

                // The group takes the lower sprite's preferred size, so centring it on UIStage
                // centres the box.
                groupGiftT.setSize(imageGiftGoldD.getPrefWidth(), imageGiftGoldD.getPrefHeight());
                groupGiftT.setPosition(UIStage.instance.getWidth() / 2, UIStage.instance.getHeight() / 2, Align.center);
                // The group starts fully transparent and fades in over 0.3 s.
                groupGiftT.getColor().a = 0;
                groupGiftT.addAction(alpha(1f, 0.3f));

                // Timeline: after 0.5 s the lid rises 100 units over 0.3 s, and only then does the
                // download start. showItems runs on the render thread once the texture is set.
                imageGiftGoldU.addAction(delay(0.5f, sequence(Actions.moveBy(0, 100, 0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        loadImage(imageItem, fItemModel.getPrizeImage(), new Runnable() {
                            @Override
                            public void run() {
                                showItems(imageItem);
                            }
                        });
                    }
                }))));
                UIStage.instance.addActor(groupGiftT);
            }
        })));

        MyGameTextButton gameButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.buy"), SkinStyle.green);
        gameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // A purchase that succeeds or fails closes the panel. A cancelled one leaves it
                // open.
                Runnable okRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onExitClicked();
                    }
                };
                Runnable cancelRunnable = new Runnable() {
                    @Override
                    public void run() {

                    }
                };
                Runnable failRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onExitClicked();
                    }
                };

                FItemModel itemModel = fItemModel;
                UIStage.instance.onItemBuyRequest(itemModel, okRunnable, cancelRunnable, failRunnable);
            }
        });

        // The buy button is fixed at 200 by 70 and pinned 25 above the bottom edge.
        container.add(new Container<MyGameTextButton>(gameButton).size(200, 70).padBottom(25).align(Align.bottom));
    }

    /**
     * The panel may have left its stage while the download ran. In that case the prize is never
     * shown, and the textures are disposed and the image detached. Otherwise the image grows from
     * 10% to full size while fading in over 0.6 s.
     */
    private void showItems(final Image imageItem) {
        if (getStage() != null) {
            // The target size is 900 by 400 multiplied by Constants.r. Because the origin is set
            // after sizing, the scale-up centres on the image.
            imageItem.setSize(900 * Constants.r, 400 * Constants.r);
            imageItem.setOrigin(Align.center);
            imageItem.setScale(0.1f);
            imageItem.getColor().a = 0;

            imageItem.setPosition(UIStage.instance.getWidth() / 2, UIStage.instance.getHeight() / 2, Align.center);
            imageItem.addAction(parallel(scaleTo(1f, 1f, 0.6f), alpha(1f, 0.6f)));
            if (getStage() != null) UIStage.instance.addActor(imageItem);
        } else {

            for (TextureRegion image : imageList)
                image.getTexture().dispose();
            imageItem.remove();
        }
    }

    /**
     * Downloads url on a new thread, then posts texture creation to the render thread, because GL
     * textures must be made there. runnable runs on that thread after the drawable is set. If the
     * download yields 0 bytes, nothing is posted and runnable never runs.
     */
    private void loadImage(final Image imageFesHeader, final String url, final Runnable runnable) {
        new Thread(new Runnable() {

            private int download(byte[] out, String url) {
                InputStream in = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setUseCaches(true);
                    conn.connect();

                    in = conn.getInputStream();

                    // Reads until end of stream. Once the buffer is full, read is asked for zero
                    // bytes and returns 0, so any response of 204800 bytes or more returns 0, the
                    // same as a network error.
                    int offset = 0;
                    while (true) {
                        int bytesRead = in.read(out, offset, out.length - offset);
                        if (bytesRead == -1) break;
                        if (bytesRead == 0) return 0;
                        offset += bytesRead;
                    }
                    return offset;
                } catch (Exception e) {
                    return 0;
                } finally {
                    // Runs on success and on exception. `in` may still be null if the connection
                    // failed.
                    StreamUtils.closeQuietly(in);
                }
            }

            @Override
            public void run() {
                byte[] bytes = new byte[204800];
                final int numBytes = download(bytes, url);
                if (numBytes != 0) {
                    Pixmap pixmap = new Pixmap(bytes, 0, numBytes);

                    final int originalWidth = pixmap.getWidth();
                    final int originalHeight = pixmap.getHeight();

                    // Copy into a power-of-two sized pixmap; the region keeps the original size
                    int width = MathUtils.nextPowerOfTwo(pixmap.getWidth());
                    int height = MathUtils.nextPowerOfTwo(pixmap.getHeight());

                    // Example: a 300x150 image is copied into the top-left of a 512x256 pixmap.
                    final Pixmap potPixmap = new Pixmap(width, height, pixmap.getFormat());
                    potPixmap.drawPixmap(pixmap, 0, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight());
                    // The decoded source is no longer needed once its pixels are copied.
                    pixmap.dispose();

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Crops the region back to the original size, for example 300x150 out
                            // of the 512x256 texture.
                            TextureRegion textureRegion = new TextureRegion(new Texture(potPixmap), 0, 0, originalWidth, originalHeight);
                            TextureUtil.putNoneAlphaSupport(textureRegion.getTexture());
                            // The pixmap can be freed once the Texture constructor has uploaded
                            // it.
                            potPixmap.dispose();
                            imageList.add(textureRegion);
                            imageFesHeader.setDrawable(new TextureRegionDrawable(textureRegion));

                            runnable.run();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Only delegates. The textures in imageList are released through onExitClicked or showItems,
     * not here.
     */
    @Override
    public boolean remove() {
        return super.remove();
    }
}
