/*
 * Opens the Socket.IO chat connection for the logged-in player and reacts to server events.
 * initSocket reads the user from LoadStage.gameInfo, so that must be loaded first, and getInstance
 * returns null until initSocket has run. A joinAccepted event goes to onUserClanRequestAccepted,
 * which writes the new clan into the game info and, if the world screen is showing, pushes a
 * notice to it.
 */
package com.telvatro.tool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanMemberType;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.constants.ServiceConstant;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketService {

    private Socket socket;

    public SocketService() {
    }

    public Socket getInstance() {
        return socket;
    }

    public void initSocket() throws JSONException, UnsupportedEncodingException, URISyntaxException {
        JSONObject data = new JSONObject();
        data.put("userId", LoadStage.gameInfo.userInfo.getUserId());
        data.put("name", LoadStage.gameInfo.userInfo.getNikName());
        // URL-encodes the JSON so its quotes and braces survive as one query value; an unknown
        // charset would raise UnsupportedEncodingException, which initSocket declares.
        String userData = URLEncoder.encode(data.toString(), "UTF-8");
        IO.Options options = new IO.Options();
        // The query carries the encoded user data as tt plus a fixed bb value of 66.
        options.query = "tt=" + userData + "&bb=" + 66;
        socket = IO.socket(ServiceConstant.globalChatServiceUri, options);
        socket.connect();
        registerEvents();
    }

    private void registerEvents() {
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Gdx.app.log("SocketIO", "Connected!");
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Gdx.app.log("SocketIO", "Disconnected!");
            }
        }).on("joinAccepted", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // Expects the first argument to be a JSON object with string id, name and
                    // badge; a missing key throws JSONException, which is reported to the server
                    // and drops the event.
                    JSONObject object = (JSONObject) args[0];
                    String id = object.getString("id");
                    String name = object.getString("name");
                    String badge = object.getString("badge");
                    onUserClanRequestAccepted(id, name, badge);
                } catch (JSONException e) {
                    CommonUtil.sendErrorToServer(e, "error in acept join clan received");
                }
            }
        });


    }

    public void onUserClanRequestAccepted(String id, String name, String badge) {
        Screen screen = (StartGame.game.getScreen());
        GameInfo gameInfo = LoadStage.gameInfo;
        // While an AttackShabikhonScreen runs in attackSelfTest mode, the update goes to
        // LoadStage.beforeTestGameInfo instead of LoadStage.gameInfo.
        if (screen instanceof AttackShabikhonScreen) {
            AttackShabikhonScreen shabikhonScreen = (AttackShabikhonScreen) screen;
            if (shabikhonScreen.screenModeEnum.equals(ScreenModeEnum.attackSelfTest)) {
                gameInfo = LoadStage.beforeTestGameInfo;
            }
        }
        // The id arrives as a string and is parsed to an integer, e.g. "42" becomes 42.
        gameInfo.clanInfo.setId(Integer.valueOf(id));
        gameInfo.clanInfo.setName(name);
        gameInfo.clanInfo.setBadge(badge);
        // Marks the player as an ordinary member using the value of ClanMemberType.MEMBER.
        gameInfo.clanInfo.setMemberType(ClanMemberType.MEMBER.getValue());

        // Only the world screen is notified; any other screen gets the updated data but no push.
        if (screen instanceof WorldScreen) {
            WorldScreen worldScreen = (WorldScreen) screen;
            worldScreen.onPush(PushType.CLAN_REQUEST_ACCEPTED);
        }
    }

    /**
     * Kinds of notice passed to WorldScreen.onPush.
     */
    public enum PushType {
        CLAN_REQUEST_ACCEPTED
    }

}
