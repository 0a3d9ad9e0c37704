// Stand-in for the Xaravan game server: the global chat over socket.io (netty-socketio) on the HTTP port + 1
// (ServiceConstant.globalChatServiceUri). The handshake query "tt" carries {"userId":..,"name":..} (tool/SocketService);
// sendPMsg {message} is broadcast as sendMsg {id, userId, name, message}; sendClanJoinAcceptation
// {userId, clanId, clanName, clanBadge} reaches that user as joinAccepted {id, name, badge}.
package com.telvatro.server;

import com.badlogic.gdx.utils.*;
import com.corundumstudio.socketio.*;

import java.util.*;
import java.util.concurrent.atomic.AtomicLong;

public class GlobalChat {
    private final SocketIOServer socketServer;
    private final AtomicLong nextId = new AtomicLong(1);

    GlobalChat(int port) {
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(port);
        configuration.setBossThreads(1);
        configuration.setWorkerThreads(1);
        configuration.getSocketConfig().setReuseAddress(true);
        socketServer = new SocketIOServer(configuration);
        socketServer.addEventListener("sendPMsg", Map.class, (client, data, ack) -> {
            Object message = data.get("message");
            if (message == null || String.valueOf(message).isEmpty())
                return;
            Map<String, String> out = new LinkedHashMap<>();
            out.put("id", String.valueOf(nextId.getAndIncrement()));
            out.put("userId", user(client, "userId"));
            out.put("name", user(client, "name"));
            out.put("message", String.valueOf(message));
            socketServer.getBroadcastOperations().sendEvent("sendMsg", out);
        });
        socketServer.addEventListener("sendClanJoinAcceptation", Map.class, (client, data, ack) -> {
            Map<String, String> out = new LinkedHashMap<>();
            out.put("id", String.valueOf(data.get("clanId")));
            out.put("name", data.get("clanName") == null ? "" : String.valueOf(data.get("clanName")));
            out.put("badge", data.get("clanBadge") == null ? "" : String.valueOf(data.get("clanBadge")));
            String userId = String.valueOf(data.get("userId"));
            for (SocketIOClient other : socketServer.getAllClients())
                if (userId.equals(user(other, "userId")))
                    other.sendEvent("joinAccepted", out);
        });
        socketServer.start();
    }

    // a field of the handshake's "tt" query: URL-encoded {"userId":..,"name":..}
    private static String user(SocketIOClient client, String field) {
        try {
            String tt = client.getHandshakeData().getSingleUrlParam("tt");
            JsonValue value = new JsonReader().parse(tt).get(field);
            return value == null || value.isNull() ? "" : value.asString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    void stop() {
        socketServer.stop();
    }
}
