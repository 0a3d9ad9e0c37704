/*
 * Abstract full-stage UI layer. The constructor sizes the group to the stage. makeModal builds a
 * backdrop from the "dialog" patch, loading the texture atlas on demand. placeBar anchors a widget
 * group to an edge, corner or the centre and scales it by ratio, and subclasses lay out their bars
 * through it.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public abstract class BaseMode extends Group {

    /**
     * Scale factor placeBar applies to every bar, so bar content is laid out in unscaled units.
     */
    protected float ratio = Constants.r;


    public BaseMode(float stageWidth, float stageHeight) {


        setBounds(0, 0, stageWidth, stageHeight);


    }


    protected WidgetGroup makeModal() {
        return makeModal(true);
    }

    /**
     * Loads the atlas synchronously if it is not loaded. If building the patch still throws, the
     * atlas is loaded once more and the patch rebuilt, and a second failure propagates to the
     * caller.
     */
    protected WidgetGroup makeModal(boolean isTuchable) {
        if (UIAssetManager.manager == null) {
            UIAssetManager.create();
        }
        if (!UIAssetManager.manager.isLoaded("uiLayout/imageofpack.pack")) {
            UIAssetManager.manager.load("uiLayout/imageofpack.pack", TextureAtlas.class);
            UIAssetManager.manager.finishLoadingAsset("uiLayout/imageofpack.pack");
        }
        Image modal;
        try {
            modal = new Image(UIAssetManager.graphics.createPatch("dialog"));
        }
        catch (Exception e) {
            UIAssetManager.manager.load("uiLayout/imageofpack.pack", TextureAtlas.class);
            UIAssetManager.manager.finishLoadingAsset("uiLayout/imageofpack.pack");
            modal = new Image(UIAssetManager.graphics.createPatch("dialog"));
        }
        if (isTuchable) {
            // Only when isTuchable is true does a click on the backdrop close the mode through
            // onExitClicked.
            modal.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onExitClicked();
                }
            });
        }
        // Cancels every click that reaches this group, stopping it from propagating further up the
        // actor tree.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                event.cancel();
            }
        });

        return new Container<Image>(modal).size(2944.0F, 1871.9999F);

    }


    /**
     * Default exit: removes this mode through EffectUtil with a null second argument. Subclasses
     * may override this to add their own handling.
     */
    protected void onExitClicked() {
        EffectUtil.removeActorByEffect(this, null);
    }

    public void placeBar(WidgetGroup widgetGroup, int align) {

        Group group = new Group();
        addActor(group);

        // The widget and its wrapper group take the widget's preferred size, which the alignment
        // and scaling below rely on.
        widgetGroup.setBounds(0, 0, widgetGroup.getPrefWidth(), widgetGroup.getPrefHeight());
        group.addActor(widgetGroup);
        group.setSize(widgetGroup.getPrefWidth(), widgetGroup.getPrefHeight());

        // Picks the anchor point as the right edge, left edge or centre horizontally, and top,
        // bottom or centre vertically. For example, Align.bottom on a 1280x720 mode gives (640,
        // 0), and setPosition puts the group's bottom centre there.
        float x = 0, y = 0;
        if ((align & Align.right) != 0)
            x = getWidth();
        else if ((align & Align.left) == 0) //center
            x = getWidth() / 2;

        if ((align & Align.top) != 0)
            y = getHeight();
        else if ((align & Align.bottom) == 0) //center
            y = getHeight() / 2;
        group.setPosition(x, y, align);
        // Setting the origin to the same alignment keeps the anchored edge in place when the group
        // is scaled by ratio.
        group.setOrigin(align);
        group.setScale(ratio);
    }

}
