/*
 * Runs the game in a 1280×720 LWJGL3 window. It builds the same StartGame as Android, with null
 * for the Google service and the last argument, and DesktopGameService as its GameService. That
 * service checks the version over HTTP and turns the response, a network failure or a cancellation
 * into a call on one ResultListener.
 */
package com.telvatro.game.xaravan;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.telvatro.common.GamePlatform;
import com.telvatro.game.xaravan.chat.AndroidChat;
import com.telvatro.game.xaravan.util.constants.ServiceConstant;
import com.telvatro.tool.GameService;
import com.telvatro.tool.payment.MarketUtil;
import com.telvatro.tool.payment.standin.UnpaidPaymentService;
import com.telvatro.tool.versioning.ResultListener;
import com.telvatro.tool.versioning.VersionInfo;

public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Xaravan");
        config.setWindowedMode(1280, 720);
        new Lwjgl3Application(createGame(), config);
    }

    // the game with the desktop's services: no Google services and no package checks here
    public static StartGame createGame() {
        // Sets the market before the game is built, as the Android launcher does.
        MarketUtil.setCurrentMarket(MarketUtil.Markets.Bazar);
        return new StartGame(GamePlatform.DESKTOP, new UnpaidPaymentService(), null, new DesktopGameService(), new AndroidChat(), null);
    }

    // the desktop has no score app, toasts or purchase analytics
    static class DesktopGameService implements GameService {
        @Override
        public void sendScore(int score) {
        }

        @Override
        public void check(final ResultListener listener) {
            // A plain GET with a 20-second timeout.
            Net.HttpRequest request = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.GET)
                    .url(ServiceConstant.versionUri).timeout(20000).build();
            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    try {
                        // A status other than 200 is turned into an exception, so it ends in the
                        // same error call as a body that fails to parse.
                        if (httpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK)
                            throw new IllegalStateException(httpResponse.getResultAsString());
                        VersionInfo versionInfo = new Json(JsonWriter.OutputType.json).fromJson(VersionInfo.class, httpResponse.getResultAsString());
                        // Status 0 calls onValid; any other status hands the parsed VersionInfo to
                        // invalidState.
                        if (versionInfo.getStatus() == 0)
                            listener.onValid();
                        else
                            listener.invalidState(versionInfo);
                    } catch (Exception e) {
                        // Catches any exception, including JSON parsing errors, and reports it as
                        // error.
                        listener.error();
                    }
                }

                @Override
                public void failed(Throwable t) {
                    listener.error();
                }

                @Override
                public void cancelled() {
                    listener.error();
                }
            });
        }

        @Override
        public long timeInMillis() {
            // Derived from nanoTime, so it counts from an arbitrary origin: 5,000,000,000 ns gives
            // 5000. Only the difference between two calls carries meaning, not the value as a
            // date.
            return System.nanoTime() / 1000000;
        }

        @Override
        public void openUrl(String s) {
            Gdx.net.openURI(s);
        }

        @Override
        public void showHint(String s) {
            // Hints only go to the log under the tag "hint".
            Gdx.app.log("hint", s);
        }

        @Override
        public void payment(Integer total, String TopInfo, String details, String imagLink, Long orderId) {
        }
    }
}
