/*
 * Drives a headless game and a test server to check that a clan-join acceptance pushed over
 * socket.io reaches the player's running game. The game is loaded to its home screen with its
 * socket connected. A second account then makes an invite clan, the player asks to join, and the
 * leader accepts through GameService calls answered by TestServer. A separate socket emits the
 * acceptance event, and the test waits until the game's clan info shows the new clan. Finally the
 * player leaves through the clan UI, so later tests in the same JVM start without a clan and with
 * the shared socket still connected.
 */
package com.telvatro.tool;

import com.telvatro.game.xaravan.HeadlessGame;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.AcceptClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanRequestsResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanType;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.CreateClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.CreateClanResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.JoinClanRequest;
import com.telvatro.game.xaravan.gamePlay.screen.HomeWorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.constants.ServiceConstant;
import com.telvatro.server.TestServer;
import io.socket.client.IO;
import io.socket.client.Socket;
import org.json.JSONObject;
import org.junit.Test;

import static com.telvatro.game.xaravan.HeadlessGame.await;
import static com.telvatro.game.xaravan.HeadlessGame.button;
import static com.telvatro.game.xaravan.HeadlessGame.onGame;
import static com.telvatro.game.xaravan.HeadlessGame.tap;
import static com.telvatro.game.xaravan.HeadlessGame.text;
import static com.telvatro.game.xaravan.HeadlessGame.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SocketServiceTest {

    // a clan leader accepts the join request of the player in the headless game and tells her over the socket:
    // the push reaches the socket the loader started, and her running game is in the clan
    @Test
    public void acceptedJoinRequestReachesThePlayersRunningGame() throws Exception {
        HeadlessGame.village();
        // she enters the game as after a log-in
        onGame(() -> {
            StartGame.game.gotoLoading();
            return null;
        });
        // Both conditions are awaited so that the push sent later finds the home screen up and the
        // loader's socket already connected.
        await(() -> StartGame.game.getScreen() instanceof HomeWorldScreen && StartGame.game.socketService.getInstance().connected());

        LoginResponse leader = TestServer.signup();
        CreateClanRequest create = new CreateClanRequest();
        create.setSessionId(leader.getSessionId());
        create.setName("Herons");
        create.setType(ClanType.INVITE);
        int clanId = TestServer.<CreateClanResponse>call(cb -> GameService.createClan(create, cb)).getClanId();
        JoinClanRequest join = new JoinClanRequest();
        join.setSessionId(UserData.getSessionId());
        join.setClanId(clanId);
        // The join call is expected to answer false for this invite clan, so her membership has to
        // come from the acceptance below.
        assertFalse(TestServer.<Boolean>call(cb -> GameService.joinClan(join, cb)));

        AcceptClanRequest accept = new AcceptClanRequest();
        accept.setSessionId(leader.getSessionId());
        // The clan was just made, so its first pending request is the one the player sent above.
        accept.setRequestId(TestServer.<ClanRequestsResponse>call(cb -> GameService.getClanRequests(new SessionRequest(leader.getSessionId()), cb)).getRequests().get(0).getRequestId());
        TestServer.<Boolean>call(cb -> GameService.acceptClanRequest(accept, cb));
        Socket socket = IO.socket(ServiceConstant.globalChatServiceUri);
        JSONObject data = new JSONObject().put("userId", UserData.getUserId()).put("clanId", clanId).put("clanName", create.getName()).put("clanBadge", "");
        // The handler is registered before connect(), so the event is emitted only once this
        // socket has connected.
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("sendClanJoinAcceptation", data));
        socket.connect();
        try {
            // Comparing through Integer.valueOf keeps this false, rather than throwing, while the
            // game's clan id is still null.
            await(() -> Integer.valueOf(clanId).equals(LoadStage.gameInfo.clanInfo.getId()));
            assertEquals(create.getName(), LoadStage.gameInfo.clanInfo.getName());
        } finally {
            // The helper socket is closed even when the wait or the assertion fails, so it does
            // not outlive the test.
            socket.disconnect();
        }

        // she leaves again, for the other tests of this JVM
        onGame(() -> {
            UIStage.instance.onClanCasteClicked();
            return null;
        });
        // Leaving takes two taps: the leave button, then the confirmation.
        tap(() -> button(ui(), text("clan.leave")));
        tap(() -> button(ui(), text("Yes")));
        await(() -> LoadStage.gameInfo.clanInfo.getId() == null);
        // leaving keeps the game's one socket, which public chat and the clan-join push share (a disconnect is asynchronous)
        Thread.sleep(500);
        assertTrue(StartGame.game.socketService.getInstance().connected());
    }
}
