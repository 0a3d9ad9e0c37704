/*
 * Builds a panel for reporting an opponent. The title joins the cheat-report text with the
 * opponent's name, and below it come two instruction lines, a free-text area and a green submit
 * button. Submitting non-blank text passes it to the protected doSendMsg. Blank text instead
 * dispatches message code 65 carrying the instruction text.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.GameTextArea;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

public class CheatReportPanel extends AbstractPanel {

    /**
     * The opponent's name is used only in the title.
     */
    private String opponent;

    public CheatReportPanel(float stageWidth, float stageHeight, long attackId, String opponent) {
        super(stageWidth, stageHeight);
        this.opponent = opponent;
        initPanel(550, 350);
    }

    @Override
    protected void fillPanel(Stack container) {
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container<Button>(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Label upgradeTitle = new Label(UIAssetManager.resourceBundle.get("bundle.cheatReport") + " " + opponent, UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<Label>(upgradeTitle).align(Align.top).padTop(14));

        // pad takes top, left, bottom, right, so the 75 px top padding keeps the rows below the
        // title and close button.
        Table layout = new Table().pad(75, 15, 15, 15);
        layout.add(new MyGameLabel("* " + UIAssetManager.resourceBundle.get("bundle.cheatReportDesc") + " *", SkinStyle.NORMALS, Color.MAROON.cpy())).right();
        layout.row();
        layout.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.userCheatDesc") + " :", SkinStyle.NORMALS, Color.BLACK.cpy())).right();
        layout.row();
        final GameTextArea txtMessage =  new GameTextArea(SkinStyle.DEFAULT);
        // The text area expands and fills, taking whatever height the instruction rows and the
        // button leave.
        layout.add(txtMessage).expand().fill();
        layout.row();
        MyGameTextButton button = new MyGameTextButton(UIAssetManager.resourceBundle.get("submit"), SkinStyle.green);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Null is checked before trim, and text made only of whitespace counts as empty,
                // so "   " leads to the message below rather than a send. The text passed on is
                // untrimmed.
                if (txtMessage.getText() != null && !txtMessage.getText().trim().equals("")) {
                    doSendMsg(txtMessage.getText());
                } else {
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.cheatReportDesc"));
                }
            }
        });
        layout.add(button);
        container.add(layout);
    }

    protected void doSendMsg(String s) {
    }
}
