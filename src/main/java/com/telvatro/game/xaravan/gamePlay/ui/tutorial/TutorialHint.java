/*
 * Builds and shows a modal tutorial dialog: a mirrored character image beside a gray panel that
 * holds a header, word-wrapped paragraphs, an OK button and a cancel button. The public
 * constructor lays out the content once and publishes itself through a static instance.
 * showNewHint then reuses that one dialog for every hint by adding it to the UI stage and swapping
 * in a new header, new text and a new OK action. Clicking OK removes the dialog before any caller
 * listener runs, while cancel turns the tutorial off and calls onExitClicked.
 */
package com.telvatro.game.xaravan.gamePlay.ui.tutorial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.List;

public class TutorialHint extends BaseMode {

    /**
     * Set only by the public constructor, so getInstance returns null until one has been built.
     */
    private static TutorialHint instance;
    /**
     * Holds the buttons, header and text, and its 665x400 area is the coordinate space for their
     * positions in showNewHint.
     */
    WidgetGroup inPanel;
    VerticalGroup verticalGroup;
    MyGameTextButton ok;
    MyGameLabel header;

    private TutorialHint() {
        super(121, 23);
    }

    public static TutorialHint getInstance() {
        return instance;
    }

    public TutorialHint(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);

        placeBar(makeModal(false), 1);
        placeBar(createContent(), 12);
        instance = this;
    }

    protected WidgetGroup createContent() {
        WidgetGroup out = new WidgetGroup();
        out.setSize(1280, 720);
        float width = 450;


        Image guid = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacter("elder")));
        guid.setSize(width, width);
        // The image is anchored by its left edge at x 60 and centered vertically on 360 in the
        // 1280x720 group; scaling by -1 about its center flips it horizontally without moving it.
        guid.setPosition(30 + 30, 360, Align.left);
        guid.setOrigin(Align.center);
        guid.setScaleX(-1);
        out.addActor(guid);

        Image panel = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
        panel.setSize(680, 420);
        // The panel starts 10 past the image's right end (60 + 450 = 510) and reaches 1190, and
        // inPanel is inset 10 further, to 520.
        panel.setPosition(60 + width, 360, Align.left);
        out.addActor(panel);

        inPanel = new WidgetGroup();
        inPanel.setSize(665, 400);
        inPanel.setPosition(70 + width, 360, Align.left);
        out.addActor(inPanel);

        ok = new MyGameTextButton(UIAssetManager.resourceBundle.get("Yeah"), SkinStyle.green);
        ok.setSize(200, 66);
        // x 330 is about half of inPanel's 665 width, so the OK button sits centered at the
        // bottom.
        ok.setPosition(330, 10, Align.bottom);
        inPanel.addActor(ok);

        MyGameTextButton cancel = new MyGameTextButton(UIAssetManager.resourceBundle.get("general.cancel"), SkinStyle.red);
        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                TutorialListener.setEnableTutorial(false);
                onExitClicked();

            }
        });
        cancel.setSize(200, 66);
        cancel.setPosition(10, 10, Align.bottomLeft);
        inPanel.addActor(cancel);


        return out;
    }

    public void showNewHint(EventListener listener, String headerText, String[] text) {
        // Adding an actor that is already on the stage re-parents it, so repeated hints reuse one
        // dialog.
        UIStage.instance.addActor(this);

        if (header != null)
            header.remove();
        header = new MyGameLabel(headerText, SkinStyle.NORMAL, new Color(Color.BLUE));
        header.setPosition(640, 390, Align.topRight);
        inPanel.addActor(header);

        if (verticalGroup != null)
            verticalGroup.remove();
        verticalGroup = new VerticalGroup();
        verticalGroup.space(15);
        for (String paragraph : text) {
            // Each paragraph is split into lines that fit 580 wide and gets its own inner group,
            // so the 15 spacing falls between paragraphs rather than between lines.
            List<String> list = CommonUtil.splitTextByWidth(paragraph, 580, SkinStyle.NORMALS);
            VerticalGroup verticalGroup1 = new VerticalGroup();
            for (String p : list) {
                MyGameLabel myGameLabel = new MyGameLabel(p, SkinStyle.NORMALS, new Color(Color.BLACK));
                verticalGroup1.addActor(myGameLabel);
            }
            verticalGroup.addActor(verticalGroup1);
        }
        verticalGroup.setPosition(330, 340, Align.top);

        inPanel.addActor(verticalGroup);

        // The previous hint's listeners are dropped. The removal listener is added before the
        // caller's, so a caller listener that shows the next hint re-adds the dialog after it has
        // been removed.
        ok.clearListeners();
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                remove();
            }
        });

        if (listener != null)
            ok.addListener(listener);
    }
}
