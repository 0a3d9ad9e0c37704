/*
 * Builds a modal login panel with a user-name field, a masked password field, exit and login
 * buttons, and a red error label, all in one table over an inner-panel nine-patch. Each field
 * filters every typed character. The login button, or Enter in the password field, runs one shared
 * check before handing off to the abstract onSubmit, while the exit button calls onCancel.
 * Subclasses supply those two callbacks and can bracket their work with showLoading and
 * removeLoading.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.regex.Pattern;

public abstract class LoginWindow extends BaseMode {
    protected GameTextField txtuserName;
    protected GameTextField txtpassword;
    /**
     * Shared by both field filters and doSubmit; each accepted keystroke clears it, so a message
     * lasts only until the next valid character.
     */
    protected Label lblErrorMsgs;

    /**
     * Non-null only between showLoading and removeLoading.
     */
    Dialog dlgLoading;
    private MyGameTextButton btnSubmit, btnCancel;

    public LoginWindow(float width, float height) {
        super(width, height);
        // The modal backdrop is placed first. The entry table then gets the button row and error
        // label as rows spanning both columns, and is positioned with its top centre at (640,
        // 720).
        placeBar(makeModal(), Align.center);
        setProp();
        Table mainTable = createDataEntryTable();
        NinePatchDrawable bg = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel"));
        mainTable.background(bg);
        mainTable.add(createSubmitTable()).center().top().colspan(2);
        // The filters built above read this label only when a key is typed, which happens after
        // construction, so it is assigned by then.
        lblErrorMsgs = new Label("", UIAssetManager.getSkin(), SkinStyle.red.name());
        mainTable.row();
        mainTable.add(lblErrorMsgs).center().space(5).colspan(2);
        mainTable.setPosition(640, 720, Align.top);
        placeBar(mainTable, Align.top);
    }

    private void setProp() {
        setVisible(true);
    }

    private Table createDataEntryTable() {
        Table table = new Table();
        table.setTouchable(Touchable.enabled);
        table.row();
        MyGameLabel lblUserName = new MyGameLabel(UIAssetManager.resourceBundle.get("userName"), SkinStyle.NORMALS);
        lblUserName.setColor(Color.BLACK);
        MyGameLabel lblPassword = new MyGameLabel(UIAssetManager.resourceBundle.get("pass"), SkinStyle.NORMALS);
        lblPassword.setColor(Color.BLACK);
        txtuserName = new GameTextField("", SkinStyle.DEFAULT);
        txtpassword = new GameTextField("", SkinStyle.DEFAULT);
        txtuserName.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // The filter tests the text as it would be with c appended at the end, and accepts
                // c only if the whole result still has 0 to 25 letters, digits, underscores or
                // hyphens. For example "abc" plus '!' gives "abc!", which fails, so '!' is dropped
                // and the invalid-character message is shown.
                String text = txtuserName.getText() + c;
                boolean filter = Pattern.matches("^[a-zA-Z0-9_-]{0,25}$", text);
                lblErrorMsgs.setText("");
                if (!filter) {
                    lblErrorMsgs.setText(UIAssetManager.resourceBundle.get("bundle.invalidCharForTextField"));
                }
                return filter;
            }


        });
        txtpassword.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                // Either a line feed or a carriage return (13) submits, running the same check as
                // the login button.
                if (c == '\n' || c == (char) 13) {
                    doSubmit();
                }
            }
        });
        txtpassword.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                String text = txtpassword.getText() + c;
                boolean filter = Pattern.matches("^[a-zA-Z0-9_-]{0,25}$", text);
                lblErrorMsgs.setText("");
                if (!filter) {
                    lblErrorMsgs.setText(UIAssetManager.resourceBundle.get("bundle.invalidCharForTextField"));
                }
                return filter;
            }


        });

        txtpassword.setPasswordMode(true);
        txtpassword.setPasswordCharacter('*');
        table.add(txtuserName).space(5).width(470);
        table.add(lblUserName);
        table.row();
        table.add(txtpassword).space(5).width(470);
        table.add(lblPassword);
        table.row();
        return table;
    }

    /**
     * Requires a non-empty user name and a password of at least 6 characters, checked in that
     * order so only the first failure's message shows. On success it hides the on-screen keyboard
     * and clears the error before calling onSubmit.
     */
    private void doSubmit() {
        if (!txtuserName.getText().isEmpty() &&
                !txtuserName.getText().isEmpty()) {
            if (txtpassword.getText().length() >= 6 &&
                    txtpassword.getText().length() >= 6) {
                txtpassword.getOnscreenKeyboard().show(false);
                lblErrorMsgs.setText("");
                onSubmit();
            } else {
                lblErrorMsgs.setText(UIAssetManager.resourceBundle.get("passwordMustBeSixCharAtLeast"));
            }
        } else {
            lblErrorMsgs.setText(UIAssetManager.resourceBundle.get("bundle.fillAllLoginInfo"));
        }
    }

    private MyGameTable createSubmitTable() {
        MyGameTable table = new MyGameTable();
        table.setTouchable(Touchable.enabled);
        btnSubmit = new MyGameTextButton(UIAssetManager.resourceBundle.get("login"), SkinStyle.green);
        // Listens for touchDown, so submitting happens as soon as the button is pressed, while the
        // exit button below waits for a full click.
        btnSubmit.addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                doSubmit();

            }
        });

        btnCancel = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.exit"), SkinStyle.red);
        btnCancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onCancel();
            }
        });
        table.row();
        table.add(btnCancel).width(200).height(70);
        table.add(btnSubmit).width(200).height(70);
        return table;
    }

    /**
     * Creates a new dialog on each call and shows it on this window's stage, so the window must
     * already be on a stage; it is made to fill its parent after show.
     */
    protected void showLoading() {
        dlgLoading = new Dialog("", UIAssetManager.getSkin(), SkinStyle.dialog.name());
        dlgLoading.text(new Label(UIAssetManager.resourceBundle.get("bundle.loading"),
                UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase()));
        dlgLoading.show(getStage());
        dlgLoading.setFillParent(true);
    }

    /**
     * Leaves the stage untouched when no dialog is showing; the field is nulled either way.
     */
    protected void removeLoading() {
        if (dlgLoading != null)
            dlgLoading.remove();
        dlgLoading = null;
    }

    public void setSubmitButtonText(String txt) {
        btnSubmit.setText(txt);
    }

    public void setCancelButtonText(String txt) {
        btnCancel.setText(txt);
    }

    public abstract void onSubmit();

    public abstract void onCancel();
}
