/*
 * A shared singleton callback for requests whose Boolean result needs no handling. Success is
 * ignored, and failures are shown as dialogs on the current screen's UI stage. Expired sessions,
 * lost network and client sync errors each get their own dialog. Any other failure is reported to
 * the server and shown as an unsupported error.
 */
package com.telvatro.game.xaravan.net;

import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.screen.DefaultScreen;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;

public class DefaultICallbackService implements ICallbackService<Boolean> {
    private static DefaultICallbackService ourInstance = new DefaultICallbackService();

    public static DefaultICallbackService getInstance() {
        return ourInstance;
    }

    private DefaultICallbackService() {
    }

    @Override
    public void successful(HttpStatus httpStatus, Boolean obj) {

    }

    @Override
    public void failed(GeneralException generalException, String services) {
        // The current screen must be a DefaultScreen, or this cast throws ClassCastException.
        Stage stage = ((DefaultScreen) StartGame.game.getScreen()).getUiStage();
        if (!checkCommonException(generalException, services)) {
            CommonUtil.sendErrorToServer(generalException, services);
            UiFactory.showErrorDialog(UIAssetManager.resourceBundle.get("bundle.unSupportedException"), stage);
        }
    }

    /**
     * Returns true when the exception got its own dialog here, so failed skips the generic report.
     * The checks run in order, so an expired-session type wins over a timeout message. Messages
     * match by prefix, for example the "TIME OUT" that HttpService sets for status -1.
     */
    public boolean checkCommonException(GeneralException generalException, String serviceName) {
        Stage stage = ((DefaultScreen) StartGame.game.getScreen()).getUiStage();
        if (generalException.getExceptionType().equals("sessionExpireException")) {
            UiFactory.showExpireDialog(UIAssetManager.resourceBundle.get("bundle.expireSession"), stage);
            return true;

        } else if (generalException.getMessage().startsWith("Connection timed out: connect") ||
                generalException.getMessage().startsWith("TIME OUT")
                || generalException.getMessage().startsWith("Network is unreachable")
                || generalException.getMessage().startsWith("failed to connect")) {
            // Network-loss messages reuse the expire dialog, with the network-lost text.
            UiFactory.showExpireDialog(UIAssetManager.resourceBundle.get("bundle.networkLost"), stage);
            return true;

        } else if (generalException.getExceptionType().equals("clientSyncException")) {
            // Unlike the two cases above, sync errors are also reported to the server.
            CommonUtil.sendErrorToServer(generalException, serviceName);
            UiFactory.showErrorDialog(UIAssetManager.resourceBundle.get("bundle.syncError"), stage);
            return true;

        }
        return false;
    }
}
