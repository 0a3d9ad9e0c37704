// Stand-in for the Xaravan game server: an error the client handles, sent as HTTP 500 {exceptionType, exceptionCode, message}.
package com.telvatro.server;

public class ServerError extends RuntimeException {
    public static final String VALIDATION = "validationException";
    public static final String SESSION_EXPIRED = "sessionExpireException";
    public static final String CLIENT_SYNC = "clientSyncException";

    // codes the client reads (see gamePlay/logic/models/GeneralException callers)
    public static final int UNDER_ATTACK = 2001;
    public static final int NO_ENERGY = 3137;
    public static final int MAX_TOURNAMENTS = 5000;
    public static final int GOOGLE_INVALID = 6000;
    public static final int CARD_NOT_IN_POOL = 6001;
    public static final int INVALID_USER_PASS = 6006;
    public static final int NO_USER_PASS = 6009;
    public static final int NAME_EXISTS_OR_OLD = 7001;
    public static final int HAS_USER_OR_NO_GOLD = 7002;
    public static final int ZERO_TROOPS = 7005;
    public static final int OPPONENT_ONLINE = 8080;
    public static final int OPPONENT_UNDER_ATTACK = 8081;
    public static final int USERNAME_SHORT = 8083;
    public static final int USERNAME_LETTER = 8084;
    public static final int USERNAME_TAKEN = 8085;
    public static final int WRONG_USER_PASS = 8086;
    public static final int ALREADY_IN_CLAN = 1128;
    public static final int CLAN_FULL = 1014;
    // codes of this stand-in only (shown by the client's generic error path)
    public static final int NOT_ENOUGH = 9001;
    public static final int NOT_FOUND = 9002;
    public static final int NOT_ALLOWED = 9003;
    public static final int NOT_PAID = 9004;

    public final String type;
    public final int code;

    public ServerError(String type, int code, String message) {
        super(message);
        this.type = type;
        this.code = code;
    }

    public static ServerError invalid(int code, String message) {
        return new ServerError(VALIDATION, code, message);
    }

    // the client thought it could, the server says no: the client reloads its state
    public static ServerError sync(int code, String message) {
        return new ServerError(CLIENT_SYNC, code, message);
    }

    public static ServerError notFound(String what) {
        return new ServerError(CLIENT_SYNC, NOT_FOUND, "not found: " + what);
    }

    // the 500 body; its keys are those of the client's GeneralException
    public static class Body {
        String exceptionType;
        int exceptionCode;
        String message;

        Body(ServerError error) {
            exceptionType = error.type;
            exceptionCode = error.code;
            message = error.getMessage();
        }
    }
}
