/*
 * Builds a yes/no dialog panel with a title, a message and two buttons, on top of AbstractPanel.
 * The constructor stores title and text and then calls initPanel with a 600 by 300 content size.
 * fillPanel lays the title, message and buttons into the given Stack and keeps references to both
 * buttons so setOkLbl and setCancelLbl can relabel them later. Subclasses react through
 * onAcceptButton, which does nothing here, and onCancelButton, which closes the dialog through
 * close.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTable;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.List;

public class ConfirmDialog extends AbstractPanel {
    private String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();

    private String title;
    private String text;
    private MyGameTextButton okButton;
    private MyGameTextButton cancelButton;
    /**
     * Content width, also the base for both line-splitting widths used in fillPanel.
     */
    private float contentWidthScaled = 600;
    private float contentHeightScaled = 300;

    public ConfirmDialog(String title, String text, float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);

        // Set before initPanel so they are in place when the panel content is built from them.
        this.title = title;
        this.text = text;

        initPanel(contentWidthScaled, contentHeightScaled);

    }

    @Override
    protected void fillPanel(Stack container) {

        // title
        Label title = new Label(this.title, UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<>(title).align(Align.topRight).padTop(25).padRight(14));

        MyGameLabel content = new MyGameLabel(text, SkinStyle.DEFAULT);
        // The text is first measured against 620 (600 + 20) to decide whether it fits on one line.
        List<String> strings = CommonUtil.splitTextByWidth(text, contentWidthScaled + 20, SkinStyle.NORMAL);
        content.setWrap(true);

        MyGameTable contentTable = new MyGameTable();
        contentTable.row();

        // More than one line: the text is split again at 560 (600 - 40) and each piece becomes its
        // own centred black label on its own row, so text that overflows 620 is broken into
        // narrower lines.
        if (strings.size() > 1) {
            strings = CommonUtil.splitTextByWidth(text, contentWidthScaled - 40, SkinStyle.NORMAL);
            contentTable.padRight(10);
            for (String line : strings) {
                contentTable.add(new MyGameLabel(line, SkinStyle.NORMAL, Color.BLACK)).center();
                contentTable.row();
            }
        } else {
            // Single line: the wrapping label is used with a fixed width of 600.
            contentTable.add(content).width(contentWidthScaled).center();
            contentTable.row();
        }

        container.add(new Container<>(contentTable).align(Align.bottomLeft).width(contentWidthScaled).padBottom(40).padLeft(10).height(100).align(Align.center));

        HorizontalGroup btnContainer = new HorizontalGroup().space(10);

        // Cancel does not play the click sound; it only runs onCancelButton.
        cancelButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("No"), SkinStyle.red);
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onCancelButton();
            }
        });
        btnContainer.addActor(new Container<>(cancelButton).minWidth(150));

        okButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("Yes"), SkinStyle.green);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onAcceptButton();
            }
        });
        btnContainer.addActor(new Container<>(okButton).minWidth(150));

        container.add(new Container<>(btnContainer).align(Align.bottomLeft).padBottom(20).padLeft(20).padRight(20));
    }

    /**
     * okButton is only created in fillPanel, so call this once the panel is built;
     * invalidateHierarchy makes the parents lay out again for the new text width.
     */
    public void setOkLbl(String okLbl) {
        okButton.setText(okLbl);
        okButton.invalidateHierarchy();
    }

    public void setCancelLbl(String cancelLbl) {
        cancelButton.setText(cancelLbl);
        cancelButton.invalidateHierarchy();
    }

    /**
     * Hook for subclasses; the base version does nothing, so Yes leaves the dialog open unless it
     * is overridden.
     */
    protected void onAcceptButton() {
    }

    protected void onCancelButton() {
        close();
    }

    //removes dialog and called when dialog is closed
    protected void close() {
        // The dialog is detached from its parent first, and only then does the inherited
        // onExitClicked run.
        super.remove();
        onExitClicked();
    }
}
