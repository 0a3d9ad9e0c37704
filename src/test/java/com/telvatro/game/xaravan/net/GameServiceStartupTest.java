/*
 * Walks a new player through the startup calls in the order the client makes them, each call
 * feeding the next. Signup gives the user name, and login gives the main session id. loginSession
 * trades that for a fresh session and the catalog version, and that session then fetches the
 * catalog and the village. The catalog arrives as text and is parsed into CatalogData so its
 * version can be compared.
 */
package com.telvatro.game.xaravan.net;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.CatalogData;
import com.telvatro.game.xaravan.gamePlay.logic.models.AutoLoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.server.TestServer;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicLong;

import static com.telvatro.server.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class GameServiceStartupTest {

    // a new player: signup, login, loginsession with the main session, the catalog (zlib+base64) and the village
    @Test
    public void newPlayerReachesTheVillage() throws Exception {
        LoginResponse signedUp = TestServer.signup();
        LoginRequest login = new LoginRequest();
        login.setUserName(signedUp.getUserName());
        // "secret" is the password TestServer.signup gives every account.
        login.setPassword("secret");
        LoginResponse loggedIn = call(callback -> GameService.login(login, callback));
        assertEquals(signedUp.getUserId(), loggedIn.getUserId());

        AutoLoginResponse session = call(callback -> GameService.loginSession(new SessionRequest(loggedIn.getMainSessionId()), callback));
        assertEquals(signedUp.getUserId(), session.getUserId());
        // loginSession must issue a new session rather than reuse the one login returned.
        assertNotEquals(loggedIn.getSessionId(), session.getSessionId());

        AtomicLong length = new AtomicLong();
        String catalogJson = call(callback -> GameService.getCatalog(new SessionRequest(session.getSessionId()),
                (current, max) -> length.set(max), callback));
        CatalogData catalog = new Json(JsonWriter.OutputType.json).fromJson(CatalogData.class, catalogJson);
        assertEquals(session.getCatalogVersion(), catalog.getVersion());
        assertTrue("the zipped catalog comes with its Content-Length", length.get() > 0);

        UserGameData village = call(callback -> GameService.getAllUserData(new SessionRequest(session.getSessionId()), null, callback));
        boolean townHall = false;
        for (BaseEntity entity : village.getEntites())
            townHall |= entity.getType() == 1 && entity.getLevel() == 1;
        assertTrue(townHall);
        assertEquals(signedUp.getUserId(), village.getUserInfo().getUserId());
        // A new village starts with 1000 food, the figure the other tests build their resource
        // traces on.
        assertEquals(1000, (int) village.getResources().getCurval_food());
    }
}
