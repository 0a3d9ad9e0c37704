/*
 * Modal message dialog laid out in a 1280 by 720 virtual area: a firebrick header, the body split
 * into lines at most 960 wide, and a gray patch behind them, all centered at 640, 360. Callers may
 * then add an OK button at the bottom center and an X at the top left; each reports ON_OK or
 * ON_CANCEL through result. With a callback set, the callback decides what happens and must remove
 * the dialog itself, for example through cancel; without one, either button just removes it.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.List;

@SuppressWarnings("unused")
public class DialogWindow extends BaseMode {
    /**
     * Button codes passed as the only argument to ICallBackDialog.act.
     */
    public static final int ON_CANCEL = 0;
    public static final int ON_OK = 1;
    /**
     * Holds the button from the latest addYesButton call; null until then.
     */
    private MyGameTextButton okButton;


    protected int containerAlign = Align.center;
    protected final float scaledScreenWidth;
    protected final float scaledScreenHeight;
    private ICallBackDialog callBackDialog;

    public DialogWindow(final float stageWidth, final float stageHeight, String header, String text, ICallBackDialog iCallBackDialog) {
        super(stageWidth, stageHeight);
        scaledScreenWidth = stageWidth / ratio;
        scaledScreenHeight = stageHeight / ratio;

        // Always passes false to makeModal; the other constructor forwards modalShow in this slot,
        // the argument AbstractPanel names closeOnClickModal.
        placeBar(makeModal(false), Align.center);
        callBackDialog = iCallBackDialog;
        setContent(header, text);
    }

    public DialogWindow(final float stageWidth, final float stageHeight, String header, String text, ICallBackDialog iCallBackDialog, boolean modalShow) {
        super(stageWidth, stageHeight);
        scaledScreenWidth = stageWidth / ratio;
        scaledScreenHeight = stageHeight / ratio;

        placeBar(makeModal(modalShow), Align.center);
        callBackDialog = iCallBackDialog;
        setContent(header, text);
    }

    public void setCallBackDialog(ICallBackDialog callBackDialog) {
        this.callBackDialog = callBackDialog;
    }

    private void setContent(String header, String text) {
        WidgetGroup widgetGroup = new WidgetGroup();
        widgetGroup.setSize(1280, 720);
        // Splits the body so each line fits 960 units in the NORMALS style; each piece becomes its
        // own label.
        List<String> strings = CommonUtil.splitTextByWidth(text, 960f, SkinStyle.NORMALS);
        VerticalGroup group = new VerticalGroup().space(5);
        MyGameLabel headerLabel = new MyGameLabel(header, SkinStyle.NORMAL, Color.FIREBRICK.cpy());
        group.addActor(headerLabel);
        Group group1 = new Group();
        // A 20 by 20 empty group adds a gap between header and body, on top of the group's 5 unit
        // spacing.
        group1.setSize(20, 20);
        group.addActor(group1);
        for (String txt : strings) {
            MyGameLabel label = new MyGameLabel(txt, SkinStyle.NORMALS, Color.BLACK);
            group.addActor(label);
        }

        Image bg = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
        // The background is 200 wider and 100 taller than the text, e.g. 600 by 300 of text gets
        // an 800 by 400 patch, centered on the same point.
        bg.setSize(group.getPrefWidth() + 200, group.getPrefHeight() + 100);
        bg.setPosition(640, 360, Align.center);
        widgetGroup.addActor(bg);

        // Sizing the group to its preferred size makes the center alignment below use the real
        // text extent.
        group.setSize(group.getPrefWidth(), group.getPrefHeight());
        group.setPosition(640, 360, Align.center);
        widgetGroup.addActor(group);
        // The layer is placed with bottom-left alignment, the same frame the button layers use, so
        // all layers share one coordinate system.
        placeBar(widgetGroup, Align.bottomLeft);

    }

    public void addYesButton() {
        addYesButton(UIAssetManager.resourceBundle.get("Yeah"));
    }

    public void addYesButton(String btnLabel) {
        WidgetGroup widgetGroup = new WidgetGroup();
        widgetGroup.setSize(1280, 720);
        okButton = new MyGameTextButton(btnLabel, SkinStyle.smalldefault);
        okButton.setSize(250, 70);
        // The button sits at the origin of a wrapper sized to it, and the wrapper's bottom center
        // then goes to 640, 40.
        okButton.setPosition(0, 0, Align.bottomLeft);
        WidgetGroup group = new WidgetGroup();
        group.addActor(okButton);
        group.setSize(okButton.getWidth(), okButton.getHeight());
        group.setPosition(640, 40, Align.bottom);
        widgetGroup.addActor(group);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                result(ON_OK);
            }
        });
        placeBar(widgetGroup, Align.bottomLeft);
    }

    public void addCloseButton() {
        WidgetGroup widgetGroup = new WidgetGroup();
        widgetGroup.setSize(1280, 720);
        final MyGameTextButton close = new MyGameTextButton("X", SkinStyle.red);
        close.setSize(62f, 62f);
        WidgetGroup group = new WidgetGroup();
        group.addActor(close);
        group.setSize(close.getWidth(), close.getHeight());
        // Places the top-left corner at 50, 670, which is 50 in from both the left edge and the
        // top of the 720 high area.
        group.setPosition(50, 670, Align.topLeft);
        widgetGroup.addActor(group);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                result(ON_CANCEL);
            }
        });
        placeBar(widgetGroup, Align.bottomLeft);
    }


    /**
     * Passes btn as the only argument; with no callback, the dialog removes itself for either
     * code.
     */
    protected void result(int btn) {
        if (callBackDialog != null) {
            callBackDialog.act(btn);
        } else {
            cancel();
        }
    }

    public void cancel() {
        // Detaches the dialog from its parent; a callback should call this to close the dialog.
        remove();
    }
}
