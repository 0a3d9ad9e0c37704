/*
 * Exercises the clan panel against TestServer for the one signed-up player, who stays the same
 * across both tests. Clans are created through the panel. Other players act only through direct
 * GameService calls with their own sessions. Outcomes are checked both on the panel's widgets and
 * on the server through clanInfo. Each UI step taps a localized button and then waits until the
 * game state or the panel shows the result.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.telvatro.chat.ClanMessageHandler;
import com.telvatro.chat.common.MessageType;
import com.telvatro.game.xaravan.HeadlessGame;
import com.telvatro.game.xaravan.gamePlay.logic.models.LoginResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanInfoRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanInfoResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanType;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.CreateClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.CreateClanResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.JoinClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.SearchClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.SearchClanResponse;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.server.TestServer;
import com.telvatro.tool.component.GameTextField;
import com.telvatro.tool.component.MyGameTable;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.telvatro.game.xaravan.HeadlessGame.all;
import static com.telvatro.game.xaravan.HeadlessGame.await;
import static com.telvatro.game.xaravan.HeadlessGame.button;
import static com.telvatro.game.xaravan.HeadlessGame.click;
import static com.telvatro.game.xaravan.HeadlessGame.onGame;
import static com.telvatro.game.xaravan.HeadlessGame.tap;
import static com.telvatro.game.xaravan.HeadlessGame.text;
import static com.telvatro.game.xaravan.HeadlessGame.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// the clan panel as the clan building opens it, for the signed-up player of the headless desktop game
public class ClanPanelTest {

    /**
     * Runs once before both tests; village returns the cached player on repeat calls, so sign-up
     * happens at most once per JVM.
     */
    @BeforeClass
    public static void inTheVillage() throws Exception {
        HeadlessGame.village();
    }

    // create in the panel; a second player finds and joins the clan; the leader promotes, then kicks them; the leader leaves
    @Test
    public void createJoinPromoteKickAndLeave() throws Exception {
        String name = "Ravens";
        create(openPanel(), name);
        // await returns the first non-null id, so this both waits for the create reply and yields
        // the new clan's id.
        int clanId = await(() -> LoadStage.gameInfo.clanInfo.getId());
        assertEquals(name, LoadStage.gameInfo.clanInfo.getName());
        // The creator has member type 1, both in the local clanInfo and on the server.
        assertEquals(1, (int) LoadStage.gameInfo.clanInfo.getMemberType());
        assertEquals(1, memberType(clanId, LoadStage.gameInfo.userInfo.getUserId()));
        // the clan chat's first fetch keeps the history: her joining the clan she made
        await(() -> ClanMessageHandler.getInstance().getMessages().stream().anyMatch(message -> message.getTy() == MessageType.CLAN_JOIN
                && Long.valueOf(clanId).equals(message.getcId()) && message.getuId() == LoadStage.gameInfo.userInfo.getUserId()));

        // The second player never uses the UI: searching by name and joining go straight through
        // GameService with their session id.
        LoginResponse second = TestServer.signup();
        SearchClanRequest search = new SearchClanRequest();
        search.setSessionId(second.getSessionId());
        search.setName(name);
        JoinClanRequest join = new JoinClanRequest();
        join.setSessionId(second.getSessionId());
        // get(0) takes the first clan the name search returns and throws if the list is empty.
        join.setClanId(TestServer.<SearchClanResponse>call(cb -> GameService.searchClan(search, cb)).getClans().get(0).getId());
        assertTrue(TestServer.<Boolean>call(cb -> GameService.joinClan(join, cb)));

        ClanPanel leader = openPanel();
        String member = second.getUserName();
        // row is looked up again inside each probe, so the tap waits until the member's row and
        // its promote button exist.
        tap(() -> button(row(leader, member), text("clan.promote")));
        // Once promoted, the row shows the label for member type 3, the value the server is then
        // asked to confirm.
        await(() -> hasLabel(row(leader, member), text("clan.memberType.3")));
        assertEquals(3, memberType(clanId, second.getUserId()));

        tap(() -> button(row(leader, member), text("clan.kick")));
        tap(() -> button(ui(), text("Yes")));
        // Waits until the kicked member's row is gone while the leader's own name is still shown,
        // that is, until the panel has redrawn.
        await(() -> row(leader, member) == null && hasLabel(leader, LoadStage.gameInfo.userInfo.getUserName()));
        assertEquals(0, memberType(clanId, second.getUserId()));

        tap(() -> button(leader, text("clan.leave")));
        tap(() -> button(ui(), text("Yes")));
        // After the last member leaves, the clan id returns to null, the panel offers creation
        // again, and the name search below comes back empty.
        await(() -> LoadStage.gameInfo.clanInfo.getId() == null && button(leader, text("clan.create")) != null);
        assertTrue(TestServer.<SearchClanResponse>call(cb -> GameService.searchClan(search, cb)).getClans().isEmpty());
    }

    // a taken clan name: the panel shows the server's reason and the player stays without a clan
    @Test
    public void takenClanNameShowsTheServersMessage() throws Exception {
        // Another player takes the name first, so the same name sent from the panel has to be
        // refused.
        LoginResponse other = TestServer.signup();
        CreateClanRequest taken = new CreateClanRequest();
        taken.setSessionId(other.getSessionId());
        taken.setName("Lions");
        taken.setType(ClanType.OPEN);
        TestServer.<CreateClanResponse>call(cb -> GameService.createClan(taken, cb));

        create(openPanel(), taken.getName());
        // The exact text comes from TestServer's reply, not from the resource bundle.
        await(() -> hasLabel(ui(), "a clan of that name exists"));
        assertNull(LoadStage.gameInfo.clanInfo.getId());
    }

    /**
     * Any open ClanPanel is removed first, so get(0) returns the one just opened rather than one
     * left by an earlier step.
     */
    private static ClanPanel openPanel() throws Exception {
        return onGame(() -> {
            for (ClanPanel open : all(UIStage.instance.getRoot(), ClanPanel.class))
                open.remove();
            UIStage.instance.onClanCasteClicked();
            return all(UIStage.instance.getRoot(), ClanPanel.class).get(0);
        });
    }

    // the panel's create form, filled with the name and sent
    private static void create(ClanPanel panel, String name) throws Exception {
        tap(() -> button(panel, text("clan.create")));
        // The name is set and create is clicked in one game-thread job, so no frame runs between
        // them; the name goes into the panel's first GameTextField.
        onGame(() -> {
            all(panel, GameTextField.class).get(0).setText(name);
            return click(button(panel, text("clan.create")));
        });
    }

    // the member's type in the clan as the stand-in server has it (0: not a member)
    private static int memberType(int clanId, long userId) throws Exception {
        // Asks with the leader's session from UserData, so it works for any user id, including one
        // just kicked.
        ClanInfoRequest request = new ClanInfoRequest();
        request.setSessionId(UserData.getSessionId());
        request.setClanId(clanId);
        for (ClanInfoResponse.Member member : TestServer.<ClanInfoResponse>call(cb -> GameService.clanInfo(request, cb)).getMembers())
            if (member.getUserId() == userId)
                return member.getMemberType();
        // 0 when the user is not among the returned members, as after the kick.
        return 0;
    }

    // the member row showing that name
    private static MyGameTable row(Actor panel, String name) {
        // Only a table's direct children are checked, and the first table with a Label matching
        // the name exactly wins; null means no row yet, which the probes treat as not found.
        for (MyGameTable table : all(panel, MyGameTable.class))
            for (Actor child : table.getChildren())
                if (child instanceof Label && name.equals(((Label) child).getText().toString()))
                    return table;
        return null;
    }

    /**
     * True only for a Label whose whole text equals the given text, at any depth under root.
     */
    private static boolean hasLabel(Actor root, String text) {
        for (Label label : all(root, Label.class))
            if (text.equals(label.getText().toString()))
                return true;
        return false;
    }
}
