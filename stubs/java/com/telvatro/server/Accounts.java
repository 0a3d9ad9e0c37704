// Stand-in for the Xaravan game server: accounts and sessions (signup, login, loginsession, Google sign-in and the
// binding of a Google email, password, nicknames, logout, username sync) and the error log. New accounts get
// server/starter-village.json; one more account (server/seed-village.json) is there from the start so that a raid
// finds an opponent. An account made by Google sign-in is named by its user id and has no password until it is
// given a username.
package com.telvatro.server;

import com.badlogic.gdx.utils.JsonReader;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.models.*;
import com.telvatro.tool.versioning.VersionInfo;

import java.nio.charset.StandardCharsets;
import java.util.*;

public class Accounts {
    static final long SEED_USER_ID = 1000;
    static final String SEED_USER_NAME = "Kaveh";
    static final String SEED_PASSWORD = "kaveh-seed";
    static final int MIN_USERNAME = 4;
    // syncwithgoogleaccount: the email is bound to another player (SettingsPanel; for the card calls 6001 means another thing)
    static final int GOOGLE_EMAIL_TAKEN = 6001;

    private final GameServer server;
    private final Map<Long, Account> byId = new LinkedHashMap<>();
    private long nextUserId = SEED_USER_ID + 1;
    final List<ErrorLogRequest> errorLog = new ArrayList<>();

    Accounts(GameServer server) {
        this.server = server;
        server.open("signup", SignUpRequest.class, (me, request) -> signup(request));
        server.open("login", LoginRequest.class, (me, request) -> login(request));
        server.open("loginsession", SessionRequest.class, (me, request) -> loginSession(request));
        server.open("googleaccount", LoginWithGoogleRequest.class, (me, request) -> {
            String email = googleEmail(request.getTokenId(), request.getEmail());
            Account account = byGoogleEmail(email);
            if (account == null)
                bindGoogle(account = create(null, null), email);
            return open(account, account.mainSessionId == null);
        });
        server.on("syncwithgoogleaccount", SyncWithGoogleRequest.class, (me, request) -> {
            String email = googleEmail(request.getTokenId(), request.getEmail());
            Account bound = byGoogleEmail(email);
            if (bound != null && bound != me)
                throw ServerError.invalid(GOOGLE_EMAIL_TAKEN, "this Google account belongs to another player");
            bindGoogle(me, email);
            return true;
        });
        server.on("changepassword", ChangePasswordRequest.class, (me, request) -> {
            if (!me.password.equals(request.getOldPassword()))
                throw ServerError.invalid(0, "password error");
            me.password = require(request.getNewPassword(), "new password");
            return true;
        });
        server.on("addnikname", NikNameRequest.class, (me, request) -> {
            me.village.info.setNikName(require(request.getNikName(), "nickname"));
            me.village.achieve("enterNickname", "allias", 1);
            return true;
        });
        server.on("changenikname", NikNameRequest.class, (me, request) -> {
            String nikName = require(request.getNikName(), "nickname");
            me.village.pay(new Cost(0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0));
            me.village.info.setNikName(nikName);
            return true;
        });
        server.on("logout", SessionRequest.class, (me, request) -> {
            me.sessionId = null;
            me.mainSessionId = null;
            return true;
        });
        server.open("getstatus", LoginResponse.class, (me, request) -> request != null && find(request.getSessionId()) != null);
        server.on("syncwithusername", SyncWithUsernameRequest.class, (me, request) -> {
            Account other = byName(request.getUserName());
            if (other != null && other.password == null)
                throw ServerError.invalid(ServerError.NO_USER_PASS, "this account has no username and password");
            if (other == null || !other.password.equals(request.getPassword()))
                throw ServerError.invalid(ServerError.INVALID_USER_PASS, "invalid username or password");
            return open(other, request.getSessionId() == null);
        });
        server.on("addusernametogoogle", SyncWithUsernameRequest.class, (me, request) -> {
            if (me.userName != null && me.password != null)
                throw ServerError.invalid(ServerError.HAS_USER_OR_NO_GOLD, "this account already has a username");
            if (request.getUserName() != null && byName(request.getUserName().trim()) != null) // the code SettingsPanel checks
                throw ServerError.invalid(ServerError.NAME_EXISTS_OR_OLD, "username already exists");
            checkName(request.getUserName());
            me.userName = request.getUserName();
            me.password = request.getPassword();
            me.village.info.setUserName(me.userName);
            return true;
        });
        server.open("errorlog", ErrorLogRequest.class, (me, request) -> {
            if (request != null) {
                errorLog.add(request);
                if (errorLog.size() > 200)
                    errorLog.remove(0);
                System.out.println("client error " + request.getUserId() + " " + request.getFunction() + ": " + request.getLog());
            }
            return true;
        });
        server.open("GETVERSION", Object.class, (me, request) ->
                GameServer.json().fromJson(VersionInfo.class, "{\"status\":0,\"validVersion\":\"1\",\"lastVersion\":\"1\"}"));
    }

    // the seeded opponent, so that a raid on a fresh server finds someone; his medals, so that the bazaar has some to sell
    void seed() {
        Account seed = new Account(SEED_USER_ID, SEED_USER_NAME, SEED_PASSWORD,
                new Village(SEED_USER_ID, server.catalog, Catalog.read(UserGameData.class, "seed-village.json")));
        seed.village.info.setNikName("Kaveh the Smith");
        byId.put(seed.userId, seed);
        for (String medal : new String[]{"gold", "silver", "silver"})
            server.shop.award(seed, medal);
    }

    Collection<Account> all() {
        return byId.values();
    }

    Account byId(long userId) {
        Account account = byId.get(userId);
        if (account == null)
            throw ServerError.notFound("user " + userId);
        return account;
    }

    Account byName(String userName) {
        if (userName == null)
            return null;
        for (Account account : byId.values())
            if (account.userName != null && account.userName.equalsIgnoreCase(userName.trim()))
                return account;
        return null;
    }

    private Account find(String sessionId) {
        if (sessionId != null)
            for (Account account : byId.values())
                if (sessionId.equals(account.sessionId))
                    return account;
        return null;
    }

    // the caller of a session call; its village is brought up to date first
    Account bySession(String sessionId) {
        Account account = find(sessionId);
        if (account == null)
            throw new ServerError(ServerError.SESSION_EXPIRED, 0, "session expired");
        account.lastCall = GameServer.now();
        account.village.settle(account.lastCall);
        return account;
    }

    private LoginResponse signup(SignUpRequest request) {
        checkName(request.getUserName());
        return open(create(request.getUserName().trim(), require(request.getPassword(), "password")), true);
    }

    // a new account with the starter village; without a username (Google sign-in) it is named by its user id
    private Account create(String userName, String password) {
        long userId = nextUserId++;
        Account account = new Account(userId, userName == null ? String.valueOf(userId) : userName, password,
                new Village(userId, server.catalog, Catalog.read(UserGameData.class, "starter-village.json")));
        byId.put(userId, account);
        return account;
    }

    private LoginResponse login(LoginRequest request) {
        Account account = byName(request.getUserName());
        if (account == null || account.password == null || !account.password.equals(request.getPassword()))
            throw ServerError.invalid(ServerError.WRONG_USER_PASS, "wrong username or password");
        return open(account, account.mainSessionId == null);
    }

    private LoginResponse loginSession(SessionRequest request) {
        String mainSessionId = request == null ? null : request.getSessionId();
        if (mainSessionId == null || mainSessionId.isEmpty())
            throw ServerError.invalid(0, "no device id");
        Account account = null;
        for (Account candidate : byId.values())
            if (mainSessionId.equals(candidate.mainSessionId))
                account = candidate;
        if (account == null)
            throw ServerError.invalid(0, "invalid device id!");
        return open(account, false);
    }

    private LoginResponse open(Account account, boolean newDevice) {
        checkNotUnderAttack(account);
        if (newDevice || account.mainSessionId == null)
            account.mainSessionId = UUID.randomUUID().toString();
        account.sessionId = UUID.randomUUID().toString();
        account.lastCall = GameServer.now();
        LoginResponse response = new LoginResponse();
        response.setMainSessionId(account.mainSessionId);
        response.setSessionId(account.sessionId);
        response.setUserName(account.userName);
        response.setUserId(account.userId);
        response.setServerTime(GameServer.now());
        response.setCatalogVersion(server.catalog.data.getVersion());
        response.setSuspendAttack(server.attacks.hasUnfinished(account));
        return response;
    }

    private Account byGoogleEmail(String email) {
        for (Account account : byId.values())
            if (email.equals(account.googleEmail))
                return account;
        return null;
    }

    // the email the Google id token was issued for (its JWT claims), which must be the one the client sends
    private static String googleEmail(String tokenId, String email) {
        try {
            String claims = new String(Base64.getUrlDecoder().decode(tokenId.split("\\.")[1]), StandardCharsets.UTF_8);
            String issued = new JsonReader().parse(claims).getString("email");
            if (issued.equalsIgnoreCase(email))
                return issued.toLowerCase(Locale.ROOT);
        } catch (RuntimeException e) {
            // no token, or not one: refused below
        }
        throw ServerError.invalid(ServerError.GOOGLE_INVALID, "invalid Google id token");
    }

    // the account's Google email, which the client's Settings shows as its user info's googleId
    private static void bindGoogle(Account account, String email) {
        account.googleEmail = email;
        account.village.info.setGoogleId(email);
    }

    private void checkNotUnderAttack(Account account) {
        if (server.attacks.underAttack(account))
            throw ServerError.invalid(ServerError.UNDER_ATTACK, "your village is under attack");
    }

    private void checkName(String userName) {
        String name = userName == null ? "" : userName.trim();
        if (name.length() < MIN_USERNAME)
            throw ServerError.invalid(ServerError.USERNAME_SHORT, "username must have at least " + MIN_USERNAME + " letters");
        if (!Character.isLetter(name.charAt(0)))
            throw ServerError.invalid(ServerError.USERNAME_LETTER, "username must start with a letter");
        if (byName(name) != null)
            throw ServerError.invalid(ServerError.USERNAME_TAKEN, "username already exists");
    }

    static String require(String value, String what) {
        if (value == null || value.trim().isEmpty())
            throw ServerError.invalid(ServerError.NOT_ALLOWED, what + " is empty");
        return value.trim();
    }
}
