/*
 * Builds a modal panel where the signed-in user changes their password, using three masked fields,
 * a save button and a red error label. Each field rejects any keystroke that would make its text
 * something other than 0 to 25 letters, digits, underscores or hyphens. Save first runs
 * validateInputs, then locks the screen, disables the button and sends the session id, old
 * password and new password through GameService.changePassword. The callbacks act only if the same
 * WorldScreen is still current: success closes the panel and posts a confirmation, a wrong current
 * password is shown in the label, and other failures go to the default handler.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.logic.models.ChangePasswordRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.GameTextField;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.regex.Pattern;

public class ChangePasswordPanel extends AbstractPanel {

    /**
     * The three inputs are read by validateInputs and by the submit listener; they hold null until
     * fillPanel assigns them.
     */
    GameTextField txtPassword;
    GameTextField txtNewPassword;
    GameTextField txtConfirmPassword;
    /**
     * One error line is shared by every field filter, by validateInputs and by the failure
     * callback, so each new message replaces the previous one.
     */
    protected Label lblErrorMsg;

    public ChangePasswordPanel(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        initPanel(550, 450);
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
        // Pins the close button to the top-left corner of the stack with 5 px padding around it.
        container.add(new Container<Button>(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Label upgradeTitle = new Label(UIAssetManager.resourceBundle.get("setting.changePassword"), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<Label>(upgradeTitle).align(Align.top).padTop(14));

        txtPassword = new GameTextField("", SkinStyle.DEFAULT);
        txtPassword.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // The candidate is the current text with c appended, so the pattern limits the
                // whole result: typing "d" after "abc" tests "abcd" and passes, while a space or a
                // 26th character fails and is dropped. lblErrorMsg is assigned further down in
                // fillPanel, and this filter only runs on later keystrokes.
                boolean matches = Pattern.matches("^[a-zA-Z0-9_-]{0,25}$", txtPassword.getText() + c);
                // Clearing first means any accepted character wipes the earlier message, including
                // an error left by a previous save attempt.
                lblErrorMsg.setText("");
                if (!matches)
                    lblErrorMsg.setText(UIAssetManager.resourceBundle.get("bundle.invalidCharForTextField"));
                return matches;
            }
        });
        // Masks the typed characters with '*'; the real text is still what getText returns and
        // what gets sent.
        txtPassword.setPasswordMode(true);
        txtPassword.setPasswordCharacter('*');

        txtNewPassword = new GameTextField("", SkinStyle.DEFAULT);
        txtNewPassword.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // Applies the same 25-character pattern as the current-password field, checked
                // against the new password's own text.
                boolean matches = Pattern.matches("^[a-zA-Z0-9_-]{0,25}$", txtNewPassword.getText() + c);
                lblErrorMsg.setText("");
                if (!matches)
                    lblErrorMsg.setText(UIAssetManager.resourceBundle.get("bundle.invalidCharForTextField"));
                return matches;
            }
        });
        txtNewPassword.setPasswordMode(true);
        txtNewPassword.setPasswordCharacter('*');

        txtConfirmPassword = new GameTextField("", SkinStyle.DEFAULT);
        txtConfirmPassword.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // Applies the same pattern to the confirmation field, so it cannot hold characters
                // that the new-password field would refuse.
                boolean matches = Pattern.matches("^[a-zA-Z0-9_-]{0,25}$", txtConfirmPassword.getText() + c);
                lblErrorMsg.setText("");
                if (!matches)
                    lblErrorMsg.setText(UIAssetManager.resourceBundle.get("bundle.invalidCharForTextField"));
                return matches;
            }
        });
        txtConfirmPassword.setPasswordMode(true);
        txtConfirmPassword.setPasswordCharacter('*');

        // Created after the three filters that write to it.
        lblErrorMsg = new MyGameLabel("", SkinStyle.smalldefault, Color.RED);

        final Button submit = new MyGameTextButton(UIAssetManager.resourceBundle.get("general.save"), SkinStyle.smalldefault);
        submit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Validation runs first and shows its own error. The disabled check stops a second
                // request while one is pending, because the button is disabled just below before
                // the request goes out.
                if (validateInputs() && !submit.isDisabled()) {

                    // The lock screen blocks other input until one of the callbacks cancels it.
                    final DialogWindow lockScreen = UiFactory.lockScreen(getStage());
                    submit.setDisabled(true);
                    ChangePasswordRequest request = new ChangePasswordRequest();
                    request.setSessionId(UserData.getSessionId());
                    request.setOldPassword(txtPassword.getText());
                    request.setNewPassword(txtNewPassword.getText());
                    // Captures the screen that is current at send time. Both callbacks compare it
                    // with WorldScreen.instance, so a response that arrives after the world screen
                    // was replaced does not touch this panel's widgets.
                    final WorldScreen currentScreen = WorldScreen.instance;
                    GameService.changePassword(request, new ICallbackService<Boolean>() {
                        @Override
                        public void successful(HttpStatus httpStatus, Boolean result) {
                            if (currentScreen == WorldScreen.instance) {
                                lockScreen.cancel();
                                submit.setDisabled(false);
                                onExitClicked();
                                // After closing the panel, dispatches message code 65 through
                                // MessageManager with the saved-password text as its extra info.
                                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.newPasswordSaved"));
                            }
                        }

                        @Override
                        public void failed(GeneralException exception, String place) {
                            if (currentScreen == WorldScreen.instance) {
                                // Only a validationException whose message starts with "password
                                // error" counts as a wrong current password. In that case the lock
                                // is lifted, the button is re-enabled and the panel stays open
                                // with the error shown.
                                if (exception.getExceptionType().equals("validationException") &&
                                        exception.getMessage() != null && exception.getMessage().startsWith("password error")) {
                                    lockScreen.cancel();
                                    submit.setDisabled(false);
                                    lblErrorMsg.setText(UIAssetManager.resourceBundle.get("bundle.invalidCurrentPassword"));
                                } else {
                                    // Any other failure lifts the lock and passes the exception
                                    // and place unchanged to the shared DefaultICallbackService
                                    // handler.
                                    lockScreen.cancel();
                                    DefaultICallbackService.getInstance().failed(exception, place);
                                }
                            }
                        }
                    });
                }
            }
        });

        // The form is one column. padTop 75 leaves room for the title and close button, each
        // caption sits above its 410 by 55 field, the save button follows, and the error label
        // comes last with expand so it takes the space that remains.
        Table layout = new Table().padLeft(15).padTop(75).padRight(15);
        layout.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.currentPassword") + " :", SkinStyle.NORMALS, Color.BLACK)).right().getTable().row()
                .getTable().add(txtPassword).space(5).height(55).width(410).getTable().row()
                .getTable().add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.newPassword") + " :", SkinStyle.NORMALS, Color.BLACK)).right().getTable().row()
                .getTable().add(txtNewPassword).space(5).height(55).width(410).getTable().row()
                .getTable().add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.confirmNewPassword") + " :", SkinStyle.NORMALS, Color.BLACK)).right().getTable().row()
                .getTable().add(txtConfirmPassword).space(5).height(55).width(410).getTable().row()
                .getTable().add(submit).getTable().row()
                .getTable().add(lblErrorMsg).top().expand();

        container.add(layout);


    }

    private boolean validateInputs() {
        boolean result = false;
        // Checks run in a fixed order and only the first one that fails sets the message: an empty
        // field beats length, and length beats mismatch. For example, new "abc12" with confirm
        // "abc123" reports the six-character rule, not the mismatch. The current password is only
        // checked for being filled, not for length.
        if (!isFill(txtPassword.getText()) || !isFill(txtNewPassword.getText()) || !isFill(txtConfirmPassword.getText())) {
            lblErrorMsg.setText(UIAssetManager.resourceBundle.get("bundle.fillAllRegisterInfo"));
        } else if (txtNewPassword.getText().length() < 6 || txtConfirmPassword.getText().length() < 6) {
            lblErrorMsg.setText(UIAssetManager.resourceBundle.get("passwordMustBeSixCharAtLeast"));
        } else if (!txtNewPassword.getText().equals(txtConfirmPassword.getText())) {
            lblErrorMsg.setText(UIAssetManager.resourceBundle.get("passAndconfirmPassNotMatched"));
        } else
            result = true;
        return result;
    }

    private boolean isFill(String str) {
        // Both null and "" count as unfilled.
        return (str != null && !str.isEmpty());
    }
}
