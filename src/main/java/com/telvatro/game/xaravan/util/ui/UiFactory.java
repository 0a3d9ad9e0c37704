/*
 * Builds full-stage DialogWindow instances, adds them to the given Stage, and wires each window's
 * callback to an action: cancelling the window, resetting the HTTP queue and returning to splash,
 * exiting the app, or running caller-supplied Runnables. Titles and default labels come from
 * UIAssetManager.resourceBundle, so that bundle must be loaded before any method here runs.
 */
package com.telvatro.game.xaravan.util.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.ICallBackDialog;

public class UiFactory {

    /**
     * Shared by lockScreen and warningDialog. Their callbacks read this field when they fire
     * rather than capturing their own window, so a later call to either method changes which
     * window an earlier callback cancels.
     */
    static DialogWindow finalDialogWindow=null;

    /**
     * Shows a wait window with no buttons added and returns it so the caller can cancel it when
     * its work ends.
     */
    public static DialogWindow lockScreen(Stage stage){
        finalDialogWindow=new DialogWindow(stage.getWidth(),stage.getHeight(), UIAssetManager.resourceBundle.get("bundle.load"),UIAssetManager.resourceBundle.get("wait"),new ICallBackDialog(){
            @Override
            public void act(Object... objs) {
                finalDialogWindow.cancel();
            }
        });
        stage.addActor(finalDialogWindow);
        return finalDialogWindow;
    }

    public static void showErrorDialog(String error, Stage stage) {
        DialogWindow dialog = new DialogWindow(stage.getWidth(), stage.getHeight(), UIAssetManager.resourceBundle.get("error"), error, new ICallBackDialog() {
            @Override
            public void act(Object... objs) {
                // Resets the shared HTTP queue before returning to splash. showResetDialog and
                // showConnectionLostDialog do the same, while showExpireDialog only returns to
                // splash.
                HttpServiceQueue.getInstance().reset();
                StartGame.game.gotoSplash();
            }
        });
        dialog.addYesButton();
        stage.addActor(dialog);
    }

    public static void showResetDialog(String title, String error, Stage stage) {
        DialogWindow dialog = new DialogWindow(stage.getWidth(), stage.getHeight(), title, error, new ICallBackDialog() {
            @Override
            public void act(Object... objs) {
                HttpServiceQueue.getInstance().reset();
                StartGame.game.gotoSplash();
            }
        });
        dialog.addYesButton();
        stage.addActor(dialog);
    }

    public static void showConnectionLostDialog(String error, Stage stage) {
        DialogWindow dialog = new DialogWindow(stage.getWidth(), stage.getHeight(), UIAssetManager.resourceBundle.get("connectionLost"), error, new ICallBackDialog() {
            @Override
            public void act(Object... objs) {
                HttpServiceQueue.getInstance().reset();
                StartGame.game.gotoSplash();
            }
        });
        dialog.addYesButton();
        stage.addActor(dialog);
    }

    public static void showSlowDialog(Stage stage) {
        // With a null callback, the Yes button triggers no action from this class.
        DialogWindow dialog = new DialogWindow(stage.getWidth(), stage.getHeight(), UIAssetManager.resourceBundle.get("connectionSlow"), UIAssetManager.resourceBundle.get("connectionSlowDesc"), null);
        dialog.addYesButton();
        stage.addActor(dialog);
    }

    public static void showExpireDialog(String error, Stage stage) {
        DialogWindow dialog = new DialogWindow(stage.getWidth(), stage.getHeight(), UIAssetManager.resourceBundle.get("sessionExpire"), error, new ICallBackDialog() {
            @Override
            public void act(Object... objs) {
                StartGame.game.gotoSplash();
            }
        });
        dialog.addYesButton();
        stage.addActor(dialog);
    }

    public static void confirmExitDialog(String error, Stage stage) {
        DialogWindow dialog = new DialogWindow(stage.getWidth(), stage.getHeight(), UIAssetManager.resourceBundle.get("bundle.warning"), error, new ICallBackDialog() {
            @Override
            public void act(Object... objs) {
                // Confirming ends the whole application, not just the dialog.
                Gdx.app.exit();
            }
        });
        dialog.addYesButton();
        stage.addActor(dialog);
    }

    /**
     * Every shorter overload ends in the seven-argument form. By default the OK label is the
     * bundle's Yeah entry, onCancel is null and closeModal is false.
     */
    public static void confirmDialog(String title, String error, Stage stage, final Runnable onOk) {
        confirmDialog(title, error, stage, onOk, UIAssetManager.resourceBundle.get("Yeah"), null, false);
    }

    public static void confirmDialog(String title, String error, Stage stage, final Runnable onOk, boolean closeModal) {
        confirmDialog(title, error, stage, onOk, UIAssetManager.resourceBundle.get("Yeah"), null, closeModal);
    }

    public static void confirmDialog(String title, String error, Stage stage, final Runnable onOk, final Runnable onCancel) {
        confirmDialog(title, error, stage, onOk, onCancel, false);
    }

    public static void confirmDialog(String title, String error, Stage stage, final Runnable onOk, final Runnable onCancel, boolean closeModal) {
        confirmDialog(title, error, stage, onOk, UIAssetManager.resourceBundle.get("Yeah"), onCancel, closeModal);
    }

    /**
     * The callback is set after construction because it refers to dialog, which cannot be
     * referenced before it is assigned. The first callback argument picks the branch: Integer 1 is
     * OK, Integer 0 is cancel, and any other value or no argument does nothing.
     */
    public static void confirmDialog(String title, String error, Stage stage, final Runnable onOk, String okLbl, final Runnable onCancel, boolean closeModal) {
        DialogWindow dialog = new DialogWindow(stage.getWidth(), stage.getHeight(), title, error, null, closeModal);
        dialog.setCallBackDialog(new ICallBackDialog() {
            @Override
            public void act(Object... objs) {
                if (objs != null && objs.length > 0) {
                    if (new Integer(1).equals(objs[0])) {
                        if (onOk != null) {
                            // OK closes the window only when closeModal is true, while cancel
                            // always closes it before onCancel runs. For example, confirmDialog(t,
                            // e, s, ok) leaves the window open after ok runs.
                            if (closeModal)
                                dialog.cancel();
                            onOk.run();
                        }
                    } else if (new Integer(0).equals(objs[0])) {

                        if (onCancel != null) {
                            dialog.cancel();
                            onCancel.run();
                        }
                    }
                }
            }
        });
        // Buttons are added only for the actions supplied, so a null onCancel means no close
        // button and only the OK branch can fire. A null okLbl falls back to addYesButton() with
        // no label.
        if (onOk != null) {
            if (okLbl != null)
                dialog.addYesButton(okLbl);
            else
                dialog.addYesButton();
        }
        if (onCancel != null) {
            dialog.addCloseButton();
        }
        stage.addActor(dialog);
    }


    /**
     * A null title falls back to the bundle's warning text. A click cancels the stored window
     * first, then calls callback with no arguments if one was given.
     */
    public static void warningDialog(String title, String error, Stage stage,final ICallBackDialog callback) {
        String warning =UIAssetManager.resourceBundle.get("bundle.warning");
        if(title!=null) {
            warning=title;
        }
        finalDialogWindow = new DialogWindow(stage.getWidth(),stage.getHeight(), warning,error,new ICallBackDialog(){
            @Override
            public void act(Object... objs) {
                finalDialogWindow.cancel();
                if(callback!=null)
                callback.act();
            }
        });
        finalDialogWindow.addYesButton();
        stage.addActor(finalDialogWindow);

    }

    /**
     * Switches the whole game to its exception screen instead of showing a dialog on stage.
     */
    public static void unSupportedException(Stage stage) {
        StartGame.game.gotoExceptionScreen();
    }
}
