/*
 * Base for pop-up panels drawn over the game stage. The constructor derives the screen size in
 * unscaled units and dispatches message 5005; a subclass then calls initPanel, which layers a
 * background, a minimum-size spacer and an optional content image in a Stack, lets fillPanel add
 * the subclass widgets on top, and places the stack using containerAlign. Closing plays a click
 * sound and removes the panel through an effect.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public abstract class AbstractPanel extends BaseMode {
    protected Container<Image> imageContainer;

    /**
     * Read by initPanel, so a subclass wanting another alignment must set it before calling
     * initPanel.
     */
    protected int containerAlign = Align.center;

    protected final float scaledScreenWidth;
    protected final float scaledScreenHeight;

    public AbstractPanel(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        setVisible(true);
        // Divides by the ratio inherited from BaseMode, e.g. a 1920 wide stage with ratio 1.5
        // gives 1280.
        scaledScreenWidth = stageWidth / ratio;
        scaledScreenHeight = stageHeight / ratio;
        MessageManager.getInstance().dispatchMessage(5005);
    }

    protected void initPanel(final float pnlMinWidth, final float pnlMinHeight, final boolean modal, final boolean closeOnClickModal, final float padTop, final float padLeft, final float padBottom, final float padRight, Drawable bg, Drawable content) {
        // The overlay is added before the panel container, and closeOnClickModal is passed on to
        // makeModal.
        if (modal) {
            // create modal overlay
            placeBar(makeModal(closeOnClickModal), Align.center);
        }
        Stack container = new Stack();
        Container<Actor> backgroundContainer = new Container<Actor>();
        backgroundContainer.background(bg);
        container.add(backgroundContainer);
        // An empty, untransformed group sized to the minimum; Stack sizes itself from its
        // children, so this keeps the panel at least pnlMinWidth by pnlMinHeight even when the
        // content is smaller.
        Group forMinSize = new Group();
        forMinSize.setTransform(false);
        forMinSize.setSize(pnlMinWidth, pnlMinHeight);
        container.add(forMinSize);
        if (content != null) {
            imageContainer = new Container<Image>(new Image(content));
            container.add(imageContainer.fill().pad(padTop, padRight, padBottom, padLeft));
        }
        // Subclass widgets are added after the background layers, so they draw above them.
        fillPanel(container);
        placeBar(container, containerAlign);
    }

    protected void initPanel(final float pnlMinWidth, final float pnlMinHeight) {
        // Defaults: modal, closing on an overlay click, padding of 67 on top and 7 on the other
        // sides, and the mainPanel and text patches for background and content.
        initPanel(pnlMinWidth, pnlMinHeight, true, true, 67f, 7f, 7f, 7f, new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")), new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("text")));
    }

    protected abstract void fillPanel(final Stack container);

    /**
     * Returns an unattached 62 by 62 red X button; the caller adds it and attaches its listener.
     */
    protected Button makeExitBtn() {
        final MyGameTextButton close = new MyGameTextButton("X", SkinStyle.red);
        close.setSize(62f, 62f);
        return close;
    }

    @Override
    protected void onExitClicked() {
        // Only the no-argument close plays the click sound; the Runnable overload removes the
        // panel silently.
        GameSoundEffectManager.play("sound/click.mp3");
        onExitClicked(null);
    }

    protected void onExitClicked(Runnable runnable) {
        EffectUtil.removeActorByEffect(this, runnable);
    }
}
