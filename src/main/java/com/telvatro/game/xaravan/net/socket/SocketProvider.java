/*
 * Static entry points for request/reply traffic on the shared socket.io connection. sendToServer
 * serializes a request and emits it, creating the socket on first use. listenOnce registers a
 * one-shot typed reply listener on the shared Emitter. getService creates the single
 * SocketProvider lazily.
 */
package com.telvatro.game.xaravan.net.socket;

import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.tool.SocketService;

import io.socket.client.Socket;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONTokener;

// request/reply calls over the game's socket.io connection (tool/SocketService)
public class SocketProvider {
    private static SocketProvider service;

    private final Emitter emitter = new Emitter();

    public static SocketProvider getService() {
        if (service == null)
            service = new SocketProvider();
        return service;
    }

    public Emitter getEmitter() {
        return emitter;
    }

    public static void sendToServer(String serverEvent, Object request) throws JSONException, UnsupportedEncodingException, URISyntaxException {
        // Converting the JSON text into an org.json value with JSONTokener makes socket.io emit a
        // structured object or array rather than a quoted string.
        Object json = new JSONTokener(CommonUtil.makeJson().toJson(request)).nextValue();
        socket().emit(serverEvent, json);
    }

    public static <T> void listenOnce(Class<T> responseType, String clientEvent, Emitter.Listener<T> listener) {
        // Unlike sendToServer, this uses the current socket instance without creating one.
        getService().emitter.once(StartGame.game.socketService.getInstance(), clientEvent, responseType, listener);
    }

    /**
     * initSocket runs only when no instance exists yet, and its checked exceptions propagate
     * through sendToServer.
     */
    private static Socket socket() throws JSONException, UnsupportedEncodingException, URISyntaxException {
        SocketService socketService = StartGame.game.socketService;
        if (socketService.getInstance() == null)
            socketService.initSocket();
        return socketService.getInstance();
    }
}
