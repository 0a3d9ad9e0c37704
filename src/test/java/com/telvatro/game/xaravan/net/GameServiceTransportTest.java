/*
 * Checks how failures reach a caller of the client transport, in two cases: an error body sent by
 * the server, and no server at all. Both tests go through TestServer.call, which rethrows a
 * GeneralException from the callback's failed path, so the catch blocks can assert on it directly.
 */
package com.telvatro.game.xaravan.net;

import com.badlogic.gdx.Net;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.server.TestServer;
import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

import static com.telvatro.server.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class GameServiceTransportTest {

    // an HTTP 500 {exceptionType, exceptionCode, message} becomes a GeneralException with its code
    @Test
    public void wrongPasswordIsError8086() throws Exception {
        LoginResponse player = TestServer.signup();
        LoginRequest login = new LoginRequest();
        login.setUserName(player.getUserName());
        login.setPassword("not-the-password");
        try {
            // The explicit type argument fixes T for call, since the result is never assigned.
            TestServer.<LoginResponse>call(callback -> GameService.login(login, callback));
            fail("a wrong password logged in");
        } catch (GeneralException e) {
            assertEquals(8086, e.getExceptionCode());
            assertEquals("validationException", e.getExceptionType());
            // httpCode is boxed, so it is compared against Integer.valueOf(500).
            assertEquals(Integer.valueOf(500), e.getHttpCode());
        }
    }

    // nobody listening: the call fails as the client's network errors do
    @Test
    public void refusedConnectionIsReportedAsFailed() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free loopback port, and leaving the try block closes the
        // socket, so nothing listens on that port afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        HttpService httpService = new HttpService();
        httpService.serviceProvider = new ServiceProvider() {
            @Override
            public Net.HttpRequest generateHttpRequest(String httpMethod, String serviceName, String content, int timeoutMillis) {
                // The request is built as usual and then only its URL is pointed at the closed
                // port, keeping the method, body and timeout.
                Net.HttpRequest request = super.generateHttpRequest(httpMethod, serviceName, content, timeoutMillis);
                request.setUrl("http://127.0.0.1:" + closedPort + "/" + serviceName);
                return request;
            }
        };
        try {
            // The empty LoginRequest never reaches a server, so its contents do not matter.
            TestServer.<LoginResponse>call(callback -> httpService.execute(ServiceName.login.getValue(), new LoginRequest(), callback, LoginResponse.class, false));
            fail("a call to a closed port answered");
        } catch (GeneralException e) {
            assertEquals("InternalServerException", e.getExceptionType());
            // No HTTP response arrived, so there is no status code.
            assertEquals(null, e.getHttpCode());
        }
    }
}
