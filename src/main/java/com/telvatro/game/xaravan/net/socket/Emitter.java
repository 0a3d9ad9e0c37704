/*
 * Wraps socket.io listeners so that a typed Listener gets a single reply, parsed from JSON into
 * the requested class and called on the libGDX render thread via postRunnable. The registered map
 * links each typed listener to its raw socket listener, so off can detach it. An entry lives from
 * once until the reply is delivered, parsing fails, or off removes it. Both the socket thread and
 * the render thread touch the map.
 */
package com.telvatro.game.xaravan.net.socket;

import com.badlogic.gdx.Gdx;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;

import io.socket.client.Socket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// one-shot typed listeners on the socket.io connection; replies are handed over on the render thread
public class Emitter {

    public interface Listener<T> {
        void call(T args);
    }

    /**
     * Keyed by the typed listener, so registering the same listener twice replaces the first
     * mapping, and only the latest raw listener can then be detached by off.
     */
    private final Map<Listener<?>, io.socket.emitter.Emitter.Listener> registered = new ConcurrentHashMap<>();

    <T> void once(Socket socket, final String event, final Class<T> type, final Listener<T> listener) {
        io.socket.emitter.Emitter.Listener socketListener = new io.socket.emitter.Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final T value;
                try {
                    // No argument or a null first argument delivers null. Otherwise the first
                    // argument's string form is parsed as the requested type.
                    value = args.length == 0 || args[0] == null ? null : CommonUtil.makeJson().fromJson(type, String.valueOf(args[0]));
                } catch (Exception e) {
                    // On a parse failure the entry is dropped and the typed listener is never
                    // called.
                    registered.remove(listener);
                    Gdx.app.error("SocketProvider", "bad reply on " + event, e);
                    return;
                }
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // skipped when off() was called meanwhile
                        if (registered.remove(listener) != null)
                            listener.call(value);
                    }
                });
            }
        };
        // The entry goes in before socket.once, so a reply arriving at once still finds it when
        // the posted runnable checks.
        registered.put(listener, socketListener);
        socket.once(event, socketListener);
    }

    public void off(String event, Listener<?> listener) {
        io.socket.emitter.Emitter.Listener socketListener = registered.remove(listener);
        // off detaches from the socket instance current now. If the socket was replaced since
        // once, the raw listener on the old one stays, but removing the entry above still stops
        // the typed listener from being called.
        Socket socket = StartGame.game.socketService.getInstance();
        if (socketListener != null && socket != null)
            socket.off(event, socketListener);
    }
}
