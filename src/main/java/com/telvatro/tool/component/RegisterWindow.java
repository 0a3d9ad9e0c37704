/*
 * Builds a modal registration panel with a user-name field, two masked password fields, exit and
 * register buttons, and a red error label. Each field filters typed characters. The register
 * button runs validateInputs and calls the abstract onSubmit only when every check passes, while
 * exit calls onCancel. On a frame after construction the user-name field takes keyboard focus and
 * opens the on-screen keyboard. showLoading must run before removeLoading.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.regex.Pattern;

public abstract class RegisterWindow extends BaseMode {
    protected GameTextField txtUserName, txtPassword;
    protected Label lblErrorMsg;
    protected MyGameTextButton btnSubmit, closeButton;
    private GameTextField txtConfirmPassword;
    /**
     * Non-null only from showLoading until removeLoading.
     */
    private Dialog dlgLoading;

    public RegisterWindow(float width, float height) {
        super(width, height);
        placeBar(makeModal(), Align.center);
        // Shrinks the inherited ratio by 10% before any of this window's layout is built.
        ratio *= 0.9f;
        setVisible(true);
        MyGameTable mainTable = createDataEntryTable();

        NinePatchDrawable bg = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel"));
        mainTable.background(bg);
        // The button row and error label are appended to the entry table as rows spanning both
        // columns.
        mainTable.add(createSubmitTable()).center().space(5).colspan(2);

        lblErrorMsg = new Label("", UIAssetManager.getSkin(), SkinStyle.red.name());
        mainTable.row();
        mainTable.add(lblErrorMsg).center().space(5).colspan(2);

        placeBar(mainTable, Align.top);

    }

    /**
     * True only for non-null, non-empty text that neither contains the localized "required" string
     * nor equals the localized "incorrect" string, so a field showing either of those texts counts
     * as unfilled.
     */
    private boolean isFill(String txt) {
        return (txt != null && !txt.isEmpty() && !txt.contains(UIAssetManager.resourceBundle.get("required")) && !txt.equals(UIAssetManager.resourceBundle.get("incorrect")));
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, writing its message to
     * lblErrorMsg: all fields filled, user name starts with a letter, user name at least 4
     * characters, both passwords at least 6, passwords equal. For example "1abc" fails the
     * first-letter check and "ab1" fails the length check.
     */
    private boolean validateInputs() {
        boolean result = true;
        if (isFill(txtUserName.getText()) &&
                isFill(txtPassword.getText()) &&
                isFill(txtConfirmPassword.getText())) {
            // Needs a letter followed by at least one more allowed character, so a one-letter name
            // fails here before the length check.
            if (txtUserName.getText().matches("^[a-zA-Z][a-zA-Z0-9_-]+") == false) {
                lblErrorMsg.setText(UIAssetManager.resourceBundle.get("bundle.userMustStartWithLetter"));
                result = false;
            } else if (txtUserName.getText().length() < 4 ||
                    txtUserName.getText().length() < 4) {
                lblErrorMsg.setText(UIAssetManager.resourceBundle.get("bundle.userMustBeAtLeast"));
                result = false;
            } else {
                // Both passwords are measured here, so the length message shows before the
                // mismatch message.
                if (txtPassword.getText().length() < 6 ||
                        txtConfirmPassword.getText().length() < 6) {
                    lblErrorMsg.setText(UIAssetManager.resourceBundle.get("passwordMustBeSixCharAtLeast"));
                    result = false;
                } else {
                    if (!txtPassword.getText().equals(txtConfirmPassword.getText())) {
                        lblErrorMsg.setText(UIAssetManager.resourceBundle.get("passAndconfirmPassNotMatched"));
                        result = false;
                    }
                }
            }

        } else {
            lblErrorMsg.setText(UIAssetManager.resourceBundle.get("bundle.fillAllRegisterInfo"));
            result = false;
        }
        return result;
    }

    private MyGameTable createDataEntryTable() {
        MyGameTable table = new MyGameTable();
        table.setTouchable(Touchable.enabled);
        MyGameLabel lblUserName = new MyGameLabel(UIAssetManager.resourceBundle.get("userName"), SkinStyle.DEFAULT);
        MyGameLabel lblPassword = new MyGameLabel(UIAssetManager.resourceBundle.get("pass") , SkinStyle.DEFAULT);
        MyGameLabel lblConfirmPassword = new MyGameLabel(UIAssetManager.resourceBundle.get("confirmPass"), SkinStyle.DEFAULT);
        txtUserName = new GameTextField("", SkinStyle.DEFAULT);
        txtUserName.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                String text = txtUserName.getText() + c;
                // User names are capped at 18 characters while passwords allow 25. The test runs
                // on the current text with c appended, so a 19th character is rejected and the
                // invalid-character message shows.
                boolean filter = Pattern.matches("^[a-zA-Z0-9_-]{0,18}$", text);
                // Any accepted keystroke clears a previous error, including one left by
                // validateInputs.
                lblErrorMsg.setText("");
                if (!filter) {
                    lblErrorMsg.setText(UIAssetManager.resourceBundle.get("bundle.invalidCharForTextField"));
                }
                return filter;
            }
        });
        final GameTextField textField = txtUserName;
        // Deferred to a later frame because the field is not yet in any table at this point, so
        // getStage() would return null; the runnable runs only after the constructor has finished.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                textField.getStage().setKeyboardFocus(textField);
                textField.getOnscreenKeyboard().show(true);
            }
        });

        txtPassword = new GameTextField("", SkinStyle.DEFAULT);
        txtPassword.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                String text = txtPassword.getText() + c;
                // Both password fields share the same 25-character whitelist.
                boolean filter = Pattern.matches("^[a-zA-Z0-9_-]{0,25}$", text);
                lblErrorMsg.setText("");
                if (!filter) {
                    lblErrorMsg.setText(UIAssetManager.resourceBundle.get("bundle.invalidCharForTextField"));
                }
                return filter;
            }
        });
        txtPassword.setPasswordMode(true);
        txtPassword.setPasswordCharacter('*');

        txtConfirmPassword = new GameTextField("", SkinStyle.DEFAULT);
        txtConfirmPassword.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                String text = txtConfirmPassword.getText() + c;
                boolean filter = Pattern.matches("^[a-zA-Z0-9_-]{0,25}$", text);
                lblErrorMsg.setText("");
                if (!filter) {
                    lblErrorMsg.setText(UIAssetManager.resourceBundle.get("bundle.invalidCharForTextField"));
                }
                return filter;
            }
        });
        txtConfirmPassword.setPasswordMode(true);
        txtConfirmPassword.setPasswordCharacter('*');
        table.row();
        // Rows are 55 high, with the 410-wide field right-aligned in the left column and its label
        // left-aligned beside it.
        table.add(txtUserName).space(5).height(55).width(410).right();
        table.add(lblUserName).height(55).left();
        table.row();
        table.add(txtPassword).space(5).height(55).width(410).right();
        table.add(lblPassword).height(55).left();
        table.row();
        table.add(txtConfirmPassword).space(5).height(55).width(410).right();
        table.add(lblConfirmPassword).height(55).left();
        table.row();
        return table;
    }

    private MyGameTable createSubmitTable() {
        MyGameTable table = new MyGameTable();
        table.setTouchable(Touchable.enabled);
        btnSubmit = new MyGameTextButton(UIAssetManager.resourceBundle.get("register"), SkinStyle.green);
        // Submission waits for a full click and passes through validateInputs first; the error is
        // cleared only when validation succeeds.
        btnSubmit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (validateInputs()) {
                    lblErrorMsg.setText("");
                    onSubmit();
                }
            }
        });

        closeButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.exit"), SkinStyle.red);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onCancel();
            }
        });
        table.row();
        table.add(closeButton).width(200).height(70);
        table.add(btnSubmit).width(200).height(70);
        return table;
    }

    @Override
    protected void onExitClicked() {
        super.onExitClicked();
        remove();
    }

    /**
     * Creates a fresh dialog on each call and shows it on this window's stage, then makes it fill
     * its parent.
     */
    protected void showLoading() {
        dlgLoading = new Dialog("", UIAssetManager.getSkin(), SkinStyle.dialog.name());
        dlgLoading.text(new Label(UIAssetManager.resourceBundle.get("bundle.loading"),
                UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase()));
        dlgLoading.show(getStage());
        dlgLoading.setFillParent(true);
    }

    /**
     * Must follow showLoading, since it calls remove on dlgLoading directly; it leaves the field
     * null, so a second call needs another showLoading first.
     */
    protected void removeLoading() {
        dlgLoading.remove();
        dlgLoading = null;
    }

    public void setSubmitButtonText(String txt) {
        btnSubmit.setText(txt);
    }

    public void setCancelButtonText(String txt) {
        closeButton.setText(txt);
    }

    public abstract void onSubmit();

    public abstract void onCancel();
}
