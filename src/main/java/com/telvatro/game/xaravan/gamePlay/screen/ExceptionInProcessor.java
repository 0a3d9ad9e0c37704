/*
 * Wraps another InputProcessor, forwards every input event to it inside a try/catch and logs any
 * exception through CommonUtil, returning false for that event instead of letting it escape. Back
 * and Escape are handled here instead of being forwarded: they open a ConfirmExitDialog on the
 * current screen's UI stage. On a WorldScreen, input is narrowed to the UI while the dialog is
 * open and widened again when its exit callback runs. HomeWorldScreen and UserVisitScreen install
 * it around their InputMultiplexer.
 */
package com.telvatro.game.xaravan.gamePlay.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.ConfirmExitDialog;

public class ExceptionInProcessor implements InputProcessor {

    /**
     * Set once in the constructor; every forwarded event goes here, so a null listener makes each
     * non-Back event fail, get logged and return false.
     */
    private InputProcessor screenListener = null;

    /**
     * Tags the log entry with the handler name, such as "keyDown", so the failing event type shows
     * in the log.
     */
    protected void doLog(Exception ex, String mthod) {
        CommonUtil.doLog(ex, mthod);
    }

    public ExceptionInProcessor(InputProcessor listener) {
        this.screenListener = listener;
    }

    public InputProcessor getScreenListener() {
        return screenListener;
    }

    @Override
    public boolean keyDown(int keyCode) {
        boolean retValue;

        // Back and Escape are always consumed, so the wrapped listener never receives them.
        try {
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {

                Screen screen = StartGame.game.getScreen();

                // The current screen must be a DefaultScreen; any other screen throws
                // ClassCastException, which the catch below logs, and the key returns false.
                Stage uiStage = ((DefaultScreen) screen).getUiStage();
                boolean exist = false;
                // Scans every actor on the UI stage so that repeated Back presses open at most one
                // exit dialog.
                for (Actor actor : uiStage.getActors()) {
                    if (actor instanceof ConfirmExitDialog) {
                        exist = true;
                    }
                }

                if (!exist) {
                    // Routes input to the UI only while the dialog is shown; the override below
                    // restores the normal routing when exit is clicked.
                    if (screen instanceof WorldScreen) {
                        ((WorldScreen) screen).uiListenerActive();
                    }
                    ConfirmExitDialog confirmExit = new ConfirmExitDialog(uiStage.getWidth(), uiStage.getHeight()) {
                        @Override
                        protected void onExitClicked() {
                            super.onExitClicked();
                            if (screen instanceof WorldScreen) {
                                ((WorldScreen) screen).normalListenerActive();
                            }
                        }
                    };
                    uiStage.addActor(confirmExit);
                }

                retValue = true;

            } else {
                // Every other key is forwarded, and its handled flag is returned unchanged.
                retValue = screenListener.keyDown(keyCode);
            }
        } catch (Exception ex) {
            retValue = false;
            doLog(ex, "keyDown");
            throwException(ex);
        }
        return retValue;
    }

    private void throwException(Exception ex) {

    }

    @Override
    public boolean keyUp(int keyCode) {
        boolean retValue;

        try {
            retValue = screenListener.keyUp(keyCode);
        } catch (Exception ex) {
            retValue = false;
            doLog(ex, "keyUp");
            throwException(ex);
        }
        return retValue;
    }

    @Override
    public boolean keyTyped(char character) {
        boolean retValue;

        try {
            retValue = screenListener.keyTyped(character);
        } catch (Exception ex) {
            retValue = false;
            doLog(ex, "keyTyped");
            throwException(ex);
        }
        return retValue;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        boolean retValue;


        try {
            retValue = screenListener.touchDown(screenX, screenY, pointer, button);
        } catch (Exception ex) {
            retValue = false;
            doLog(ex, "touchDown");
            throwException(ex);
        }
        return retValue;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        boolean retValue;

        try {
            retValue = screenListener.touchUp(x, y, pointer, button);
        } catch (Exception ex) {
            // Matches on the toString prefix, so only an exception whose class is exactly
            // IndexOutOfBoundsException is silenced without logging; subclasses such as
            // ArrayIndexOutOfBoundsException have a different prefix and are still logged.
            if (!ex.toString().startsWith("java.lang.IndexOutOfBoundsException")) {
                doLog(ex, "touchUp");
                throwException(ex);
            }
            retValue = false;
        }
        return retValue;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        boolean retValue;

        try {
            retValue = screenListener.touchDragged(x, y, pointer);
        } catch (Exception ex) {
            retValue = false;
            doLog(ex, "touchDragged");
            throwException(ex);
        }
        return retValue;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        boolean retValue;
        try {
            retValue = screenListener.mouseMoved(screenX, screenY);
        } catch (Exception ex) {
            retValue = false;
            doLog(ex, "mouseMoved");
            throwException(ex);
        }
        return retValue;
    }

    @Override
    public boolean scrolled(float amountX, float amount) {
        boolean retValue;
        try {
            retValue = screenListener.scrolled(amountX, amount);
        } catch (Exception ex) {
            retValue = false;
            doLog(ex, "scrolled");
            throwException(ex);
        }
        return retValue;
    }
}
