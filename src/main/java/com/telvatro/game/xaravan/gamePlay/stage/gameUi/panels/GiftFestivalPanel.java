/*
 * Presents the first festival in results. It shows a live countdown to the festival's end, a
 * downloaded header banner, and a row of downloaded prize images with a wait label set in 300-wide
 * slots behind them. fillPanel posts the content build to the render thread, so those actors join
 * the stack after the close button. Tapping a prize plays a growing, fading copy and opens that
 * prize's item panel through UIStage. Each downloaded texture is recorded in imageList and
 * disposed when the panel exits, whether through the close button or when the countdown reaches
 * zero.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;
import com.telvatro.game.xaravan.gamePlay.logic.models.festival.FItemModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.festival.FestivalModel;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.TextureUtil;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class GiftFestivalPanel extends AbstractPanel {

    /**
     * The panel width is the scaled screen width less 250. The height is the full scaled screen
     * height.
     */
    static final float padContentRight = 250;
    int value;
    ArrayList<TextureRegion> imageList = new ArrayList<>();
    /**
     * Only the entry at index 0 is read, so the array must not be empty.
     */
    private Array<FestivalModel> results;
    private float contentWidthScaled;
    private float contentHeightScaled;

    public GiftFestivalPanel(float stageWidth, float stageHeight, Array<FestivalModel> results) {
        super(stageWidth, stageHeight);
        this.results = results;
        this.contentWidthScaled = scaledScreenWidth - padContentRight;
        this.contentHeightScaled = scaledScreenHeight;
        initPanel(contentWidthScaled, contentHeightScaled);

    }

    @Override
    protected void initPanel(float pnlMinWidth, float pnlMinHeight) {
        final NinePatchDrawable mainPnlBackDrw = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel"));
        final NinePatchDrawable innerPnlBackDrw = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray"));

        float pad = 7;
        initPanel(pnlMinWidth, pnlMinHeight, true, true, 67, pad, pad, pad, mainPnlBackDrw, innerPnlBackDrw);
    }

    @Override
    protected void onExitClicked() {
        super.onExitClicked(new Runnable() {
            @Override
            public void run() {

                // Textures are released inside the base exit runnable.
                for (TextureRegion image : imageList)
                    image.getTexture().dispose();
            }
        });
        // Hands input back to the world screen's normal listener.
        WorldScreen.instance.normalListenerActive();
    }

    @Override
    protected void fillPanel(final Stack container) {

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                FestivalModel festivalModel = results.get(0);
                // The end time is converted to local milliseconds. The label divides the
                // difference by 1000 to show whole seconds.
                final long endDate = TimeUtil.convertToLocalDate(festivalModel.getEnd());

                final MyGameLabel remainingTime = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.remainingTime") + " " +
                        TimeUtil.getSplitTimeText(((endDate - TimeUtil.currentTimeMillis()) / 1000)), SkinStyle.DEFAULT, Color.FIREBRICK.cpy());

                // Refreshes once a second. The remaining time is clamped at zero, and at zero the
                // panel closes itself. Example: 90 500 ms left becomes 90 s in the text.
                remainingTime.addAction(repeat(RepeatAction.FOREVER, delay(1, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        long diff = Math.max(endDate - TimeUtil.currentTimeMillis(), 0);
                        remainingTime.setText(UIAssetManager.resourceBundle.get("bundle.remainingTime") + " " + TimeUtil.getSplitTimeText(diff / 1000));
                        if (diff == 0) onExitClicked();
                    }
                }))));
                container.add(new Container<MyGameLabel>(remainingTime).padTop(22).align(Align.top));


                // Starts without a drawable and gets one when its download finishes.
                final Image imageFesHeader = new Image();


                final MyGameLabel gameLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("wait"), SkinStyle.NORMAL, Color.BLUE);
                // This label sits where the header banner appears. The header is added later in
                // the stack, so it covers the label once loaded.
                container.add(new Container<>(gameLabel).padTop(200).padLeft(50).align(Align.top));


                loadImage(imageFesHeader, festivalModel.getImgurl());


                container.add(new Container<>(imageFesHeader).size(900, 169).padTop(100).padLeft(60).align(Align.topLeft));

                final HorizontalGroup horizontalGroup = new HorizontalGroup();
                final HorizontalGroup horizontalGroup2 = new HorizontalGroup();
                // Builds two rows in step, one with the item images and one with a wait label in a
                // 300-wide container for each item.
                for (final FItemModel fItemModel : festivalModel.getItems()) {
                    final Image imageItem = new Image();
                    imageItem.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The copy shares the tapped image's drawable. It is placed at the
                            // stage position of that image's bottom-left corner.
                            Image image = new Image(imageItem.getDrawable());
                            Vector2 vector2 = new Vector2();
                            imageItem.localToStageCoordinates(vector2);
                            image.setPosition(vector2.x, vector2.y);
                            image.setOrigin(Align.center);
                            // The copy grows to 135% and fades out over 0.5 s. The item panel
                            // opens 0.15 s in, and the copy is removed when the parallel part
                            // ends.
                            image.addAction(sequence(parallel(scaleTo(1.35f, 1.35f, 0.5f), alpha(0f, 0.5f),
                                    delay(0.15f, Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            UIStage.instance.showFestivalItemPanel(fItemModel);
                                        }
                                    }))), Actions.removeActor()));
                            UIStage.instance.addActor(image);
                        }
                    });
                    // No completion callback: the image just gains its drawable later on the
                    // render thread.
                    loadImage(imageItem, fItemModel.getImgurl());
                    MyGameLabel gameLabel2 = new MyGameLabel(UIAssetManager.resourceBundle.get("wait"), SkinStyle.NORMALS, Color.BLUE);
                    horizontalGroup2.addActor(new Container<MyGameLabel>(gameLabel2).width(300));
                    horizontalGroup.addActor(imageItem);
                }
                // Row width is 300 per item, so 3 items give 900 and fill the 900-wide group. Its
                // bottom-centre sits at (450, 0).
                horizontalGroup2.setSize(festivalModel.getItems().size * 300, 400);
                horizontalGroup2.setPosition(900 / 2, 0, Align.bottom);
                Group group2 = new Group();
                group2.setSize(900, 400);
                group2.addActor(horizontalGroup2);

                horizontalGroup.setSize(festivalModel.getItems().size * 300, 400);
                horizontalGroup.setPosition(900 / 2, 0, Align.bottom);
                Group group = new Group();
                group.setSize(900, 400);
                group.addActor(horizontalGroup);

                // Both rows sit below the header area: its 100 top padding plus its 169 height
                // gives 269. Labels go in first, so the images draw over them.
                container.add(new Container<>(group2).size(900, 400).padTop(169 + 100).align(Align.top));
                container.add(new Container<>(group).size(900, 400).padTop(169 + 100).align(Align.top));


            }
        });


        // Added synchronously, before the posted content build runs.
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container<Button>(close).size(close.getWidth()).padTop(5).padLeft(5).align(Align.topLeft));

    }

    /**
     * Downloads on a new thread and sets the drawable on the render thread. A download that yields
     * 0 bytes leaves the image empty.
     */
    private void loadImage(final Image imageFesHeader, final String url) {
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

                    // Stops at end of stream or once the buffer is full, because a zero-length
                    // read returns 0. At most 204800 bytes are passed on, and only an exception or
                    // an empty body gives 0.
                    int offset = 0;
                    while (true) {
                        int bytesRead = in.read(out, offset, out.length - offset);
                        if (bytesRead <= 0) break;
                        offset += bytesRead;
                    }
                    return offset;
                } catch (Exception e) {
                    return 0;
                } finally {
                    StreamUtils.closeQuietly(in);
                }
            }

            @Override
            public void run() {
                byte[] bytes = new byte[204800];
                int numBytes = download(bytes, url);
                if (numBytes != 0) {
                    // A decode or copy exception is printed here instead of ending the thread
                    // uncaught.
                    try {
                        Pixmap pixmap = new Pixmap(bytes, 0, numBytes);

                        final int originalWidth = pixmap.getWidth();
                        final int originalHeight = pixmap.getHeight();

                        // Copy into a power-of-two sized pixmap; the region keeps the original size
                        int width = MathUtils.nextPowerOfTwo(pixmap.getWidth());
                        int height = MathUtils.nextPowerOfTwo(pixmap.getHeight());

                        // Example: a 300x150 image is copied into the top-left of a 512x256
                        // pixmap.
                        final Pixmap potPixmap = new Pixmap(width, height, pixmap.getFormat());
                        potPixmap.drawPixmap(pixmap, 0, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight());
                        pixmap.dispose();

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Crops back to the original size, and the pixmap is freed once
                                // the texture has been uploaded.
                                TextureRegion textureRegion = new TextureRegion(new Texture(potPixmap), 0, 0, originalWidth, originalHeight);
                                TextureUtil.putNoneAlphaSupport(textureRegion.getTexture());
                                potPixmap.dispose();
                                // Recorded so the texture can be disposed when the panel exits.
                                imageList.add(textureRegion);
                                imageFesHeader.setDrawable(new TextureRegionDrawable(textureRegion));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Only delegates. Textures are released through onExitClicked, not here.
     */
    @Override
    public boolean remove() {
        return super.remove();
    }
}
