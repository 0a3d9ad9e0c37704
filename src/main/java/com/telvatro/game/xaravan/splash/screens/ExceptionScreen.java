/*
 * Shows a fixed notice screen with bundle texts for the unsupported-exception message, two images,
 * a sprite and a button back to the splash screen. show builds a stretched Stage the size of the
 * window with the alpha shader from GamePlayAsset, routes input to it, adds an ExceptionUi and
 * starts fadeOut. render clears to grey, advances and draws that stage every frame, then calls
 * TScreen's render. hide disposes the stage, so a later show builds a fresh one.
 */
package com.telvatro.game.xaravan.splash.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.MySpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameLanguage;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.DefaultScreen;
import com.telvatro.game.xaravan.gamePlay.screen.TScreen;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.TextureUtil;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.List;

public class ExceptionScreen extends TScreen implements DefaultScreen {
    Stage uiStage;

    @Override
    public void show() {
        // Scaling.stretch maps the stage to the full window size, ignoring aspect ratio.
        uiStage = new Stage(new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), new OrthographicCamera()), new MySpriteBatch());
        ShaderProgram shaderProgram = GamePlayAsset.getInstance().getManager().get("shadertut/alpha.vert");
        uiStage.getBatch().setShader(shaderProgram);

        Gdx.input.setInputProcessor(uiStage);
        uiStage.addActor(new ExceptionUi(uiStage.getWidth(), uiStage.getHeight()));
        fadeOut();
    }


    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        uiStage.act(delta);
        uiStage.getViewport().apply();
        // Stage.draw begins the batch itself, so a batch left open by earlier drawing is ended
        // first.
        if (uiStage.getBatch().isDrawing()) {
            uiStage.getBatch().end();
        }
        uiStage.draw();

        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Disposing on hide means the stage never outlives the visible screen; show must run again
        // before the next render.
        dispose();
    }

    @Override
    public void dispose() {
        // Null check covers dispose running before show has created the stage.
        if (uiStage != null)
            uiStage.dispose();
    }

    @Override
    public Stage getUiStage() {
        return uiStage;
    }

    /**
     * Lays out every element in a 1280x720 design space and hands the finished group to BaseMode's
     * placeBar.
     */
    class ExceptionUi extends BaseMode {
        protected final float scaledScreenWidth;
        protected final float scaledScreenHeight;

        public ExceptionUi(float stageWidth, float stageHeight) {
            super(stageWidth, stageHeight);
            // Stage size divided by the ratio inherited from BaseMode; used to size the background
            // image.
            scaledScreenWidth = stageWidth / ratio;
            scaledScreenHeight = stageHeight / ratio;
            fillContent();
        }

        private void fillContent() {
            // put back ground image
            WidgetGroup widgetGroup = new WidgetGroup() {
                // Fixed preferred size, so any layout that asks for it sees the design size
                // whatever the children measure.
                @Override
                public float getPrefWidth() {
                    return 1280;
                }

                @Override
                public float getPrefHeight() {
                    return 720;
                }
            };
            widgetGroup.setSize(1280, 720);
            UIAssetManager.manager.load("splash/loadingBK.png", Texture.class);
            // finishLoadingAsset blocks until the texture is loaded, so the get calls below can
            // fetch it at once.
            UIAssetManager.manager.finishLoadingAsset("splash/loadingBK.png");

            UIAssetManager.manager.load("splash/loadingParsnip.png", Texture.class);
            UIAssetManager.manager.finishLoadingAsset("splash/loadingParsnip.png");

            GameLanguage language = UserData.getLanguage();
            // Falls back to English when no language is stored, so the bundle lookups below still
            // resolve.
            if (language == null)
                language = GameLanguage.En;

            UIAssetManager.reloadLang(language);

            Texture bg = UIAssetManager.manager.get("splash/loadingBK.png");
            TextureUtil.putNoneAlphaSupport(bg);
            bg.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Image bgImg = new Image(bg);
            bgImg.setSize(scaledScreenWidth, scaledScreenHeight);
            // Centered on (640,360), the middle of the 1280x720 group.
            bgImg.setPosition(640, 360, Align.center);
            widgetGroup.addActor(bgImg);

            Texture bgParsnip = UIAssetManager.manager.get("splash/loadingParsnip.png");
            TextureUtil.putNoneAlphaSupport(bgParsnip);
            bgParsnip.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Height is scaled by the same 0.7 as width, keeping the aspect: a 400x200 texture
            // gives width 280, ratio 2, height 140.
            float bgParsnipWidth = bgParsnip.getWidth() * .7f;
            float ratio_HOnW = (float) bgParsnip.getWidth() / bgParsnip.getHeight();
            float bgParsnipHeight = bgParsnipWidth / ratio_HOnW;
            Image bgImgParsnip = new Image(bgParsnip);
            bgImgParsnip.setSize(bgParsnipWidth, bgParsnipHeight);
            // Top-left corner at (90,700), 20 units below the group's top edge.
            bgImgParsnip.setPosition(90, 700, Align.topLeft);
            widgetGroup.addActor(bgImgParsnip);

            List<String> strings = CommonUtil.splitTextByWidth(UIAssetManager.resourceBundle.get("bundle.unSupportedExceptionDesc"), 457.14285f, SkinStyle.NORMAL);
            VerticalGroup group = new VerticalGroup().align(Align.right);
            // Each line returned by the width split becomes its own black label, stacked
            // right-aligned in the vertical group.
            for (String txt : strings) {
                MyGameLabel label = new MyGameLabel(txt, SkinStyle.NORMAL, new Color(Color.BLACK));
                group.addActor(label);
                label.setAlignment(Align.bottom);
            }
            // Right edge at x=1180, the same right margin used by the header and the button.
            group.setPosition(1180, 520, Align.topRight);

            widgetGroup.addActor(group);

            MyGameLabel headerLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.unSupportedException"), SkinStyle.NORMAL, new Color(Color.RED));
            WidgetGroup headergroup = new WidgetGroup();
            headergroup.addActor(headerLabel);
            // A plain WidgetGroup takes no size from its child, so it is sized to the label for
            // the topRight placement to work.
            headergroup.setSize(headerLabel.getPrefWidth(), headerLabel.getPrefHeight());
            headergroup.setPosition(1180, 670, Align.topRight);
            // Scaling about the right-side origin makes the 1.3x header grow leftward, keeping its
            // right edge at x=1180.
            headergroup.setOrigin(Align.right);
            headergroup.setScale(1.3f);
            widgetGroup.addActor(headergroup);

            Image dist = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteGamePlay("Dist5")));
            WidgetGroup distgroup = new WidgetGroup();
            distgroup.addActor(dist);
            dist.setSize(622, 400);
            distgroup.setSize(622, 400);
            // The sprite covers x 20 to 642 and y 90 to 490.
            distgroup.setPosition(20, 90, Align.bottomLeft);
            widgetGroup.addActor(distgroup);
            widgetGroup.setSize(1280, 720);


            final MyGameTextButton okButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("Yeah"), SkinStyle.green);
            okButton.setSize(250, 80);
            okButton.setPosition(0, 0, Align.bottomLeft);
            WidgetGroup groupB = new WidgetGroup();
            groupB.addActor(okButton);
            // Sized to the button, so anchoring bottomRight at (1180,50) puts the button at x 930
            // to 1180, y 50 to 130.
            groupB.setSize(okButton.getWidth(), okButton.getHeight());
            groupB.setPosition(1180, 50, Align.bottomRight);
            widgetGroup.addActor(groupB);
            okButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Leaves this screen for the splash screen; its hide then disposes this stage.
                    StartGame.game.gotoSplash();
                }
            });

            placeBar(widgetGroup, 1);
        }

    }
}
