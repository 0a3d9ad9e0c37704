package com.telvatro.game.xaravan.util.constants;

import java.net.URI;

public class ServiceConstant {
    // the one server setting: -Dxaravan.server=http://host:port/ ; the socket.io chat listens on the next port
    public static final String serverUri = System.getProperty("xaravan.server", "http://127.0.0.1:8080/");

    private static final URI server = URI.create(serverUri);
    public static final String globalChatServiceUri = server.getScheme() + "://" + server.getHost() + ":" + (server.getPort() + 1);
    public static final String chatDispatchServiceUri = serverUri + "Chat-http";
    public static final String versionUri = serverUri + "ver.json";
}
