/*
 * Builds a scene2d panel for clans: a search-and-create view when the player has no clan, a clan
 * view with details and members, a create/edit form and a join-requests list, each swapped into
 * one shared Container. A view that needs server data sends a GameService request and fills itself
 * in an Answer callback, which posts to the render thread and drops the result once
 * WorldScreen.instance has changed; most callbacks also redraw only while the panel is still on a
 * stage. Joining, creating, editing and leaving write to LoadStage.gameInfo.clanInfo, then update
 * the clan building or clan name and dispatch MessageManager messages. Actions are offered only
 * when the panel sits on a UIStage.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.common.model.SelectItem;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ClanActor;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.AcceptClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ChangeClanMembershipRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.Clan;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanInfoRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanInfoResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanMemberType;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanRequests;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanRequestsResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanType;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.ClanWarFrequency;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.CreateClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.CreateClanResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.JoinClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.SearchClanRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.SearchClanResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.UpdateClanRequest;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.NormalMode;
import com.telvatro.game.xaravan.gamePlay.ui.SelectBadgeComponent;
import com.telvatro.game.xaravan.gamePlay.ui.SelectComponent;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.remote.card.ClanStarChallengeRequest;
import com.telvatro.game.xaravan.remote.card.DrawCardResponse;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.GameTextArea;
import com.telvatro.tool.component.GameTextField;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTable;
import com.telvatro.tool.component.MyGameTextButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.socket.client.Socket;

public class ClanPanel extends AbstractPanel {
    private static final float PANEL_WIDTH = 1200;
    private static final float PANEL_HEIGHT = 680;
    /**
     * The content area is 1200 − 60 = 1140 wide, matching the 30-px left and right padding on the
     * content container, and 680 − 110 = 570 high.
     */
    private static final float CONTENT_WIDTH = PANEL_WIDTH - 60;
    private static final float CONTENT_HEIGHT = PANEL_HEIGHT - 110;
    private static final float INFO_WIDTH = 380;
    /**
     * The member list takes what the 380-wide info column and the 20-px gap leave: 1140 − 380 − 20
     * = 740.
     */
    private static final float LIST_WIDTH = CONTENT_WIDTH - INFO_WIDTH - 20;
    /**
     * Fixed height given to every row built by makeRow, in search results, member lists and
     * request lists alike.
     */
    private static final float ROW_HEIGHT = 70;

    /**
     * The lowercase name of SkinStyle.DEFAULT, used as the skin style name for the plain Label
     * title.
     */
    private final String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
    private final Stage stage;
    /**
     * The clan to open first; null means the player's own clan, or the no-clan view if the player
     * has none.
     */
    private final Integer clanId;
    // the home UIStage acts; a visit only shows the clan
    private final boolean canAct;
    /**
     * Captured at construction; callbacks compare it with WorldScreen.instance and do nothing once
     * they differ, so answers that arrive after a screen change are not applied.
     */
    private final WorldScreen currentScreen = WorldScreen.instance;
    /**
     * The single slot every view fills through setActor, so showing one view replaces whatever was
     * shown before.
     */
    private final Container<Actor> content = new Container<>();

    public ClanPanel(Stage stage, Integer clanId) {
        // The panel spans the whole stage while its visible frame is 1200 by 680; stage, clanId
        // and canAct are assigned before initPanel runs.
        super(stage.getWidth(), stage.getHeight());
        this.stage = stage;
        this.clanId = clanId;
        this.canAct = stage instanceof UIStage;
        initPanel(PANEL_WIDTH, PANEL_HEIGHT);
    }

    /**
     * Stacks the close button at top left, the title at top centre and the padded content slot,
     * then picks the first view: the given clan, else the player's own clan, else the
     * search-and-create view.
     */
    @Override
    protected void fillPanel(Stack container) {
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container<Button>(close).size(close.getWidth()).padTop(5).padLeft(5).align(Align.topLeft));

        Label title = new Label(UIAssetManager.resourceBundle.get("clan.clan"), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<Label>(title).align(Align.top).padTop(14));

        content.align(Align.topLeft).fill();
        container.add(content.padTop(80).padLeft(30).padRight(30).padBottom(20));

        Integer id = clanId != null ? clanId : myClanId();
        if (id != null) {
            // fromSearch is false here, so the clan view gets no back button to the search view.
            showClan(id, false);
        } else {
            showNoClan();
        }
    }

    @Override
    protected void onExitClicked() {
        // After the base close, the world screen's normal input listeners are switched back on.
        super.onExitClicked();
        WorldScreen.instance.normalListenerActive();
    }

    public void onClanCardReward(DrawCardResponse drawCardResponse) {
    }

    private Integer myClanId() {
        // Reads the shared clan info; a null id is what the rest of the panel treats as having no
        // clan.
        return LoadStage.gameInfo.clanInfo.getId();
    }

    private int myMemberType() {
        Integer memberType = LoadStage.gameInfo.clanInfo.getMemberType();
        // A missing member type falls back to MEMBER, and makeMemberRow offers no promote, demote
        // or kick buttons to a MEMBER.
        return memberType == null ? ClanMemberType.MEMBER.getValue() : memberType;
    }

    // search and create, for a player with no clan
    private void showNoClan() {
        // Lays out a prompt label, a name field with a search button, a create button for the home
        // stage, and a scrollable results list below, all spanning three columns.
        MyGameTable table = new MyGameTable();
        table.top().left();
        table.add(new MyGameLabel(UIAssetManager.resourceBundle.get("clan.clanNo"), SkinStyle.DEFAULT)).colspan(3).left().padBottom(10);
        table.row();

        final GameTextField txtName = new GameTextField("", SkinStyle.DEFAULT);
        // Same 16-character limit as the name field on the create form.
        txtName.setMaxLength(16);
        table.add(txtName).width(400).left();
        // The list is handed to the search callback, which clears and refills it on each answer.
        final VerticalGroup list = new VerticalGroup().align(Align.topLeft).space(5);
        MyGameTextButton btnSearch = new MyGameTextButton(UIAssetManager.resourceBundle.get("clan.search"), SkinStyle.blue);
        onClick(btnSearch, new Runnable() {
            @Override
            public void run() {
                // The typed name is trimmed before sending; an empty name is still sent as a
                // search.
                search(txtName.getText().trim(), list);
            }
        });
        table.add(btnSearch).padLeft(10).left();
        // Visitors can search and open clans but are not offered the create form.
        if (canAct) {
            MyGameTextButton btnCreate = new MyGameTextButton(UIAssetManager.resourceBundle.get("clan.create"), SkinStyle.green);
            onClick(btnCreate, new Runnable() {
                @Override
                public void run() {
                    showForm(null);
                }
            });
            table.add(btnCreate).padLeft(10).expandX().right();
        }
        table.row();

        // A ScrollPaneStyle with all null drawables gives the pane no background or scrollbar
        // images.
        ScrollPane pane = new ScrollPane(list, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
        // 570 − 120 = 450 high, leaving room above for the prompt and search row.
        table.add(pane).colspan(3).width(CONTENT_WIDTH).height(CONTENT_HEIGHT - 120).padTop(10).left();
        content.setActor(table);
    }

    private void search(String name, final VerticalGroup list) {
        SearchClanRequest request = new SearchClanRequest();
        request.setSessionId(UserData.getSessionId());
        request.setName(name);
        GameService.searchClan(request, new Answer<SearchClanResponse>() {
            @Override
            protected void onAnswer(SearchClanResponse result) {
                // The panel may have been closed while the request was in flight; a null stage
                // means the results are not drawn.
                if (getStage() != null) {
                    fillSearchResult(result.getClans(), list);
                }
            }
        });
    }

    private void fillSearchResult(List<Clan> clans, VerticalGroup list) {
        // Clearing first makes each search replace the previous results instead of appending.
        list.clear();
        // A null or empty answer shows a single no-entry label instead of rows.
        if (clans == null || clans.isEmpty()) {
            list.addActor(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.NoEntryFound"), SkinStyle.NORMAL, Color.BLACK));
            return;
        }
        for (final Clan clan : clans) {
            MyGameTable row = new MyGameTable();
            row.add(SelectBadgeComponent.createBadgeGroup(clan.getBadge(), 60, 60)).size(60).padLeft(10);
            row.add(new MyGameLabel(clan.getName(), SkinStyle.NORMAL, Color.BLACK)).expandX().left().padLeft(10);
            row.add(new MyGameLabel(typeTitle(clan.getType()), SkinStyle.NORMALS, Color.BLACK)).padLeft(10);
            row.add(new MyGameLabel(UIAssetManager.resourceBundle.get("clan.membersCount") + " " + clan.getMemberCount(), SkinStyle.NORMALS, Color.BLACK)).padLeft(10);
            // cupOf turns a null cup into 0, so the label reads the cup text followed by 0 rather
            // than null.
            row.add(new MyGameLabel(UIAssetManager.resourceBundle.get("clan.cupCount") + cupOf(clan.getCup()), SkinStyle.NORMALS, Color.BLACK)).padLeft(10);
            MyGameTextButton btnView = new MyGameTextButton(UIAssetManager.resourceBundle.get("clan.visit"), SkinStyle.smalldefault);
            onClick(btnView, new Runnable() {
                @Override
                public void run() {
                    // fromSearch true adds a back button to the clan view that returns to this
                    // search view, rebuilt with an empty result list.
                    showClan(clan.getId(), true);
                }
            });
            row.add(btnView).padLeft(10).padRight(10);
            list.addActor(makeRow(row, CONTENT_WIDTH, false));
        }
    }

    private void showClan(final Integer id, final boolean fromSearch) {
        // Asks the server for the clan and its members, then fillClan rebuilds the view from the
        // answer.
        ClanInfoRequest request = new ClanInfoRequest();
        request.setSessionId(UserData.getSessionId());
        request.setClanId(id);
        GameService.clanInfo(request, new Answer<ClanInfoResponse>() {
            @Override
            protected void onAnswer(ClanInfoResponse result) {
                if (getStage() != null) {
                    fillClan(result, fromSearch);
                }
            }
        });
    }

    /**
     * Builds the two-column clan view: the left column holds badge, name, details and the action
     * buttons allowed for this player, the right column the member rows.
     */
    private void fillClan(ClanInfoResponse info, boolean fromSearch) {
        final Clan clan = info.getClan();
        // A clan with a null id never counts as the player's own, even when the player has no clan
        // either.
        final boolean mine = clan.getId() != null && clan.getId().equals(myClanId());
        int myType = myMemberType();

        MyGameTable details = new MyGameTable();
        details.top().left();
        details.add(SelectBadgeComponent.createBadgeGroup(clan.getBadge(), 120, 120)).size(120).left();
        details.row();
        details.add(new MyGameLabel(clan.getName(), SkinStyle.DEFAULT)).left().padTop(5);
        details.row();
        addDetail(details, typeTitle(clan.getType()));
        addDetail(details, UIAssetManager.resourceBundle.get("clan.cupCount") + cupOf(clan.getCup()));
        addDetail(details, UIAssetManager.resourceBundle.get("clan.membersCount") + " " + clan.getMemberCount());
        addDetail(details, UIAssetManager.resourceBundle.get("clan.minimumCup") + ": " + clan.getMinimumCup());
        if (clan.getWarFrequency() != null) {
            // The war frequency is stored as an enum constant name; valueOf throws
            // IllegalArgumentException for a name that is not a ClanWarFrequency constant.
            addDetail(details, UIAssetManager.resourceBundle.get("clan.warFrequency") + ": " + ClanWarFrequency.valueOf(clan.getWarFrequency()).getLocalizeTitle());
        }
        if (clan.getLocation() != null) {
            addDetail(details, UIAssetManager.resourceBundle.get("clan.location") + ": " + clan.getLocation());
        }
        if (clan.getDescription() != null) {
            MyGameLabel lblDesc = new MyGameLabel(clan.getDescription(), SkinStyle.NORMALS, Color.BLACK);
            lblDesc.setWrap(true);
            details.add(lblDesc).width(INFO_WIDTH).left().padTop(5);
            details.row();
        }

        // Joining is offered only on the home stage and only to a player with no clan; for an
        // INVITE clan the button reads as a request, since the server may file one instead of
        // joining.
        if (canAct && myClanId() == null) {
            final boolean ask = ClanType.INVITE.name().equals(clan.getType());
            addButton(details, ask ? "clan.join.ask" : "clan.join", SkinStyle.green, new Runnable() {
                @Override
                public void run() {
                    join(clan);
                }
            });
        }
        // Lower member-type values rank higher here: edit needs a value at most CO_LEADER's,
        // requests a value at most ELDER's, while the star award and leave buttons go to every
        // member of their own clan.
        if (canAct && mine) {
            if (myType <= ClanMemberType.CO_LEADER.getValue()) {
                addButton(details, "clan.edit", SkinStyle.blue, new Runnable() {
                    @Override
                    public void run() {
                        showForm(clan);
                    }
                });
            }
            if (myType <= ClanMemberType.ELDER.getValue()) {
                addButton(details, "clan.requests", SkinStyle.blue, new Runnable() {
                    @Override
                    public void run() {
                        showRequests(clan);
                    }
                });
            }
            addButton(details, "clan.starChallengeAward", SkinStyle.green, new Runnable() {
                @Override
                public void run() {
                    claimStarChallengeAward(clan);
                }
            });
            addButton(details, "clan.leave", SkinStyle.red, new Runnable() {
                @Override
                public void run() {
                    // Leaving goes through a confirm dialog; leave runs only when the player
                    // accepts.
                    confirm(UIAssetManager.resourceBundle.get("clan.leave"), UIAssetManager.resourceBundle.get("clan.leave.confirm"), new Runnable() {
                        @Override
                        public void run() {
                            leave();
                        }
                    });
                }
            });
        }
        if (fromSearch) {
            addButton(details, "general.back", SkinStyle.DEFAULT, new Runnable() {
                @Override
                public void run() {
                    showNoClan();
                }
            });
        }

        VerticalGroup members = new VerticalGroup().align(Align.topLeft).space(5);
        // manage is true only for the player's own clan on the home stage, which gates every
        // per-member button.
        for (ClanInfoResponse.Member member : info.getMembers()) {
            members.addActor(makeMemberRow(clan, member, canAct && mine, myType));
        }

        MyGameTable table = new MyGameTable();
        table.top().left();
        ScrollPane detailsPane = new ScrollPane(details, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
        // Info and members sit side by side, 380 and 740 wide with a 20-px gap, both the full 570
        // content height and each scrolling on its own.
        table.add(detailsPane).width(INFO_WIDTH).height(CONTENT_HEIGHT).top().left();
        ScrollPane membersPane = new ScrollPane(members, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
        table.add(membersPane).width(LIST_WIDTH).height(CONTENT_HEIGHT).top().left().padLeft(20);
        content.setActor(table);
    }

    private Actor makeMemberRow(final Clan clan, final ClanInfoResponse.Member member, boolean manage, int myType) {
        // The player's own row is highlighted and never gets promote, demote or kick buttons.
        boolean me = LoadStage.gameInfo.userInfo.getUserId().equals(member.getUserId());
        MyGameTable row = new MyGameTable();
        row.add(new MyGameLabel(member.getNikName(), SkinStyle.NORMAL, Color.BLACK)).expandX().left().padLeft(10);
        row.add(new MyGameLabel(ClanMemberType.getLocalizeValue(member.getMemberType()), SkinStyle.NORMALS, Color.BLACK)).padLeft(10);
        row.add(new MyGameLabel(UIAssetManager.resourceBundle.get("clan.cupCount") + cupOf(member.getCup()), SkinStyle.NORMALS, Color.BLACK)).padLeft(10);
        // leader and co-leader promote and demote lower ranks (never to leader); every rank above member kicks lower ranks
        if (manage && !me && myType < member.getMemberType() && myType != ClanMemberType.MEMBER.getValue()) {
            // Promotion is one step up and stops at co-leader: a member whose type value is one
            // above CO_LEADER's passes since value − 1 equals CO_LEADER, while a co-leader's value
            // − 1 falls below it and fails.
            if (myType <= ClanMemberType.CO_LEADER.getValue() && member.getMemberType() - 1 >= ClanMemberType.CO_LEADER.getValue()) {
                row.add(memberButton("clan.promote", new Runnable() {
                    @Override
                    public void run() {
                        // On success the clan view is reloaded so the new rank appears in the
                        // list.
                        GameService.promoteClanMember(membershipRequest(member), refreshClanCallback(clan));
                    }
                })).padLeft(10);
            }
            // Demotion is offered only while the member still ranks above MEMBER, that is, their
            // type value is below MEMBER's.
            if (myType <= ClanMemberType.CO_LEADER.getValue() && member.getMemberType() < ClanMemberType.MEMBER.getValue()) {
                row.add(memberButton("clan.demote", new Runnable() {
                    @Override
                    public void run() {
                        GameService.demoteClanMember(membershipRequest(member), refreshClanCallback(clan));
                    }
                })).padLeft(10);
            }
            row.add(memberButton("clan.kick", new Runnable() {
                @Override
                public void run() {
                    // Kicking asks for confirmation first, with the member's nickname filled into
                    // the message.
                    confirm(UIAssetManager.resourceBundle.get("clan.kick"), UIAssetManager.resourceBundle.format("clan.kick.confirm", member.getNikName()), new Runnable() {
                        @Override
                        public void run() {
                            GameService.kickOutClanMember(membershipRequest(member), refreshClanCallback(clan));
                        }
                    });
                }
            })).padLeft(10);
        }
        // An empty 10-px cell keeps the last button off the row's right edge.
        row.add().width(10);
        return makeRow(row, LIST_WIDTH, me);
    }

    private ChangeClanMembershipRequest membershipRequest(ClanInfoResponse.Member member) {
        // The same request shape serves promote, demote and kick; only the GameService call it is
        // passed to differs.
        ChangeClanMembershipRequest request = new ChangeClanMembershipRequest();
        request.setSessionId(UserData.getSessionId());
        request.setUserId(member.getUserId());
        return request;
    }

    private ICallbackService<Boolean> refreshClanCallback(final Clan clan) {
        // Reloads the clan view after a membership change, without a back button, and only while
        // the panel is still on a stage.
        return new Answer<Boolean>() {
            @Override
            protected void onAnswer(Boolean result) {
                if (getStage() != null) {
                    showClan(clan.getId(), false);
                }
            }
        };
    }

    private void join(final Clan clan) {
        // Asks the server to join; the Boolean answer tells a direct join apart from a filed
        // request.
        JoinClanRequest request = new JoinClanRequest();
        request.setSessionId(UserData.getSessionId());
        request.setClanId(clan.getId());
        GameService.joinClan(request, new Answer<Boolean>() {
            @Override
            protected void onAnswer(Boolean joined) {
                // true: the player is a member now; false: the clan takes requests and got one
                if (Boolean.TRUE.equals(joined)) {
                    // Local clan state is updated even when the panel has closed meanwhile; only
                    // the redraw depends on the stage.
                    onJoined(clan, ClanMemberType.MEMBER);
                    if (getStage() != null) {
                        showClan(clan.getId(), false);
                    }
                } else {
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("clan.join.requestSent"));
                }
            }
        });
    }

    // the player's clan info, clan building, clan name and clan chat follow a join or a create
    private void onJoined(Clan clan, ClanMemberType memberType) {
        // Writes the new clan into the shared clanInfo as the player's own, with the given rank,
        // and clears lastRequestDate.
        Clan clanInfo = LoadStage.gameInfo.clanInfo;
        clanInfo.setId(clan.getId());
        clanInfo.setMemberType(memberType.getValue());
        clanInfo.setLastRequestDate(null);
        copyClanFields(clan, clanInfo);
        ClanActor clanActor = WorldScreen.instance.gamePlayInfo.getClanActor();
        // When the clan building actor exists, joinClan on it is used; otherwise only the clan
        // name in the normal-mode UI is refreshed.
        if (clanActor != null) {
            clanActor.joinClan();
        } else {
            NormalMode.updateClanName();
        }
        MessageManager.getInstance().dispatchMessage(4002);
        MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.format("clan.join.youJoined", clanInfo.getName()));
    }

    /**
     * Copies the displayed clan fields only; id and member type are set by the caller.
     */
    private void copyClanFields(Clan from, Clan to) {
        to.setName(from.getName());
        to.setBadge(from.getBadge());
        to.setType(from.getType());
        to.setCup(from.getCup());
        to.setMemberCount(from.getMemberCount());
        to.setDescription(from.getDescription());
        to.setLocation(from.getLocation());
        to.setMinimumCup(from.getMinimumCup());
        to.setWarFrequency(from.getWarFrequency());
    }

    private void leave() {
        // Asks the server to leave, then updates local state and returns the panel to the
        // search-and-create view.
        GameService.leftClan(new SessionRequest(UserData.getSessionId()), new Answer<Boolean>() {
            @Override
            protected void onAnswer(Boolean result) {
                ClanActor clanActor = WorldScreen.instance.gamePlayInfo.getClanActor();
                if (clanActor != null) {
                    clanActor.leftClan();
                } else {
                    MessageManager.getInstance().dispatchMessage(4003);
                    LoadStage.gameInfo.clanInfo.clear();
                    NormalMode.updateClanName();
                }
                if (getStage() != null) {
                    showNoClan();
                }
            }
        });
    }

    // create (editing == null) or edit the player's clan
    private void showForm(final Clan editing) {
        // Builds the create/edit form in two columns, fields on the left and badge picker on the
        // right, with back and submit buttons below spanning both.
        MyGameTable form = new MyGameTable();
        form.top().left();

        final GameTextField txtName = new GameTextField(editing == null ? "" : editing.getName(), SkinStyle.DEFAULT);
        txtName.setMaxLength(16);
        addField(form, "bundle.entity.nickName", txtName, 56);

        final GameTextArea txtDesc = new GameTextArea(editing == null || editing.getDescription() == null ? "" : editing.getDescription(), SkinStyle.DEFAULT);
        // Descriptions are capped at 128 characters and shown wrapped in the clan view.
        txtDesc.setMaxLength(128);
        addField(form, "bundle.desc", txtDesc, 100);

        List<SelectItem> types = new ArrayList<>();
        for (ClanType type : ClanType.values()) {
            types.add(new SelectItem(type, type.getLocalizeTitle()));
        }
        final SelectComponent selectType = new SelectComponent(types, 350);
        // Preselects the clan's current type by enum name; on create the name is null and nothing
        // is matched.
        selectItem(selectType, types, editing == null ? null : editing.getType());
        addField(form, "clan.type", selectType, 56);

        final GameTextField txtLocation = new GameTextField(editing == null || editing.getLocation() == null ? "" : editing.getLocation(), SkinStyle.DEFAULT);
        // Locations are capped at 32 characters.
        txtLocation.setMaxLength(32);
        addField(form, "clan.location", txtLocation, 56);

        final GameTextField txtMinimumCup = new GameTextField(editing == null ? "0" : String.valueOf(editing.getMinimumCup()), SkinStyle.DEFAULT);
        // Digits only and at most 5 of them, so the later parseInt sees no sign and at most 99999,
        // which cannot overflow an int.
        txtMinimumCup.setMaxLength(5);
        txtMinimumCup.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        addField(form, "clan.minimumCup", txtMinimumCup, 56);

        List<SelectItem> frequencies = new ArrayList<>();
        for (ClanWarFrequency frequency : ClanWarFrequency.values()) {
            frequencies.add(new SelectItem(frequency, frequency.getLocalizeTitle()));
        }
        final SelectComponent selectFrequency = new SelectComponent(frequencies, 350);
        selectItem(selectFrequency, frequencies, editing == null ? null : editing.getWarFrequency());
        addField(form, "clan.warFrequency", selectFrequency, 56);

        final SelectBadgeComponent badge = new SelectBadgeComponent(editing == null ? null : editing.getBadge());
        MyGameTable badgeColumn = new MyGameTable();
        badgeColumn.top();
        badgeColumn.add(new MyGameLabel(UIAssetManager.resourceBundle.get("clan.selectBadge"), SkinStyle.NORMAL, Color.BLACK));
        badgeColumn.row();
        badgeColumn.add(badge).size(badge.getWidth(), badge.getHeight()).padTop(10);

        MyGameTextButton btnBack = new MyGameTextButton(UIAssetManager.resourceBundle.get("general.back"), SkinStyle.DEFAULT);
        onClick(btnBack, new Runnable() {
            @Override
            public void run() {
                // Back returns to the search view on create and reloads the clan view on edit.
                if (editing == null) {
                    showNoClan();
                } else {
                    showClan(editing.getId(), false);
                }
            }
        });
        MyGameTextButton btnSubmit = new MyGameTextButton(UIAssetManager.resourceBundle.get(editing == null ? "clan.create" : "general.save"), SkinStyle.green);
        onClick(btnSubmit, new Runnable() {
            @Override
            public void run() {
                String name = txtName.getText().trim();
                // An empty name, after trimming, is refused locally with a message and nothing is
                // sent.
                if (name.isEmpty()) {
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("clan.nameRequired"));
                    return;
                }
                CreateClanRequest request = new CreateClanRequest();
                request.setName(name);
                request.setDescription(txtDesc.getText().trim());
                request.setType((ClanType) selectType.getValue().getValue());
                request.setBadge(badge.getValue());
                request.setLocation(txtLocation.getText().trim());
                // An empty cup field becomes 0; for example, a field holding 250 gives a minimum
                // cup of 250.
                request.setMinimumCup(txtMinimumCup.getText().isEmpty() ? 0 : Integer.parseInt(txtMinimumCup.getText()));
                request.setWarFrequency((ClanWarFrequency) selectFrequency.getValue().getValue());
                // On create the request itself is sent; on edit its fields are wrapped in an
                // UpdateClanRequest that also carries the edited clan's id.
                if (editing == null) {
                    request.setSessionId(UserData.getSessionId());
                    create(request);
                } else {
                    UpdateClanRequest update = new UpdateClanRequest(request);
                    update.setSessionId(UserData.getSessionId());
                    update.setId(editing.getId());
                    update(update);
                }
            }
        });

        MyGameTable table = new MyGameTable();
        table.top().left();
        table.add(form).top().left();
        table.add(badgeColumn).top().expandX().padLeft(40);
        table.row();
        MyGameTable buttons = new MyGameTable();
        buttons.add(btnBack).width(200).height(60);
        buttons.add(btnSubmit).width(200).height(60).padLeft(20);
        table.add(buttons).colspan(2).padTop(20);
        content.setActor(table);
    }

    private void addField(MyGameTable form, String labelKey, Actor field, float height) {
        // Each field row is a label followed by a 350-wide field of the given height.
        form.add(new MyGameLabel(UIAssetManager.resourceBundle.get(labelKey), SkinStyle.NORMAL, Color.BLACK)).left().padRight(20);
        form.add(field).width(350).height(height).left().padBottom(10);
        form.row();
    }

    private void selectItem(SelectComponent select, List<SelectItem> items, String name) {
        // Matches by enum constant name; a null name matches nothing, and because constant names
        // are unique at most one item is selected.
        for (SelectItem item : items) {
            if (((Enum<?>) item.getValue()).name().equals(name)) {
                select.setValue(item);
            }
        }
    }

    private void create(final CreateClanRequest request) {
        // The server answers with the new clan id; the local Clan is built from that id and the
        // request's fields, starts at one member, and the player is recorded as its LEADER.
        GameService.createClan(request, new Answer<CreateClanResponse>() {
            @Override
            protected void onAnswer(CreateClanResponse result) {
                Clan clan = new Clan();
                clan.setId(result.getClanId());
                clan.setMemberCount(1);
                copyRequestFields(request, clan);
                onJoined(clan, ClanMemberType.LEADER);
                if (getStage() != null) {
                    showClan(clan.getId(), false);
                }
            }
        });
    }

    private void update(final UpdateClanRequest request) {
        GameService.updateClan(request, new Answer<Boolean>() {
            @Override
            protected void onAnswer(Boolean result) {
                // Only the edited fields are copied into clanInfo; the player's clan id and member
                // type stay as they were.
                copyRequestFields(request, LoadStage.gameInfo.clanInfo);
                ClanActor clanActor = WorldScreen.instance.gamePlayInfo.getClanActor();
                if (clanActor != null) {
                    // joinClan on the building actor is called again so the building picks up the
                    // new name and badge; message 4004 follows.
                    clanActor.joinClan();
                } else {
                    NormalMode.updateClanName();
                }
                MessageManager.getInstance().dispatchMessage(4004);
                if (getStage() != null) {
                    showClan(request.getId(), false);
                }
            }
        });
    }

    private void copyRequestFields(CreateClanRequest request, Clan clan) {
        // Enum values are stored as their names, the same form typeTitle and
        // ClanWarFrequency.valueOf read back in the clan view.
        clan.setName(request.getName());
        clan.setDescription(request.getDescription());
        clan.setType(request.getType().name());
        clan.setBadge(request.getBadge());
        clan.setLocation(request.getLocation());
        clan.setMinimumCup(request.getMinimumCup());
        clan.setWarFrequency(request.getWarFrequency().name());
    }

    // the requests to join the player's clan
    private void showRequests(final Clan clan) {
        // The view is shown at once with an empty list, and the requests fill it when the answer
        // arrives.
        MyGameTable table = new MyGameTable();
        table.top().left();
        MyGameTextButton btnBack = new MyGameTextButton(UIAssetManager.resourceBundle.get("general.back"), SkinStyle.DEFAULT);
        onClick(btnBack, new Runnable() {
            @Override
            public void run() {
                showClan(clan.getId(), false);
            }
        });
        table.add(btnBack).width(200).height(60).left();
        table.row();
        final VerticalGroup list = new VerticalGroup().align(Align.topLeft).space(5);
        ScrollPane pane = new ScrollPane(list, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
        table.add(pane).width(CONTENT_WIDTH).height(CONTENT_HEIGHT - 80).padTop(10).left();
        content.setActor(table);

        GameService.getClanRequests(new SessionRequest(UserData.getSessionId()), new Answer<ClanRequestsResponse>() {
            @Override
            protected void onAnswer(ClanRequestsResponse result) {
                if (getStage() != null) {
                    fillRequests(result.getRequests(), list);
                }
            }
        });
    }

    private void fillRequests(List<ClanRequests> requests, final VerticalGroup list) {
        // Clearing first keeps the list from repeating rows; null or no requests shows a single
        // no-entry label.
        list.clear();
        if (requests == null || requests.isEmpty()) {
            list.addActor(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.NoEntryFound"), SkinStyle.NORMAL, Color.BLACK));
            return;
        }
        for (final ClanRequests request : requests) {
            MyGameTable row = new MyGameTable();
            row.add(new MyGameLabel(request.getUserName(), SkinStyle.NORMAL, Color.BLACK)).expandX().left().padLeft(10);
            final MyGameTextButton btnAccept = new MyGameTextButton(UIAssetManager.resourceBundle.get("clan.join.accepted"), SkinStyle.green);
            row.add(btnAccept).width(150).height(50).padRight(10);
            // The row is built before the listener so the accept callback can remove this exact
            // row.
            final Actor item = makeRow(row, CONTENT_WIDTH, false);
            onClick(btnAccept, new Runnable() {
                @Override
                public void run() {
                    // The button is disabled at once so a second click cannot send the same
                    // approval again while the first is pending.
                    btnAccept.setDisabled(true);
                    accept(request, item);
                }
            });
            list.addActor(item);
        }
    }

    // as the clan chat accepts a join request: approve, tell the player over the socket, drop the request from the chat
    private void accept(final ClanRequests request, final Actor item) {
        AcceptClanRequest acceptClanRequest = new AcceptClanRequest();
        acceptClanRequest.setSessionId(UserData.getSessionId());
        acceptClanRequest.setRequestId(request.getRequestId());
        GameService.acceptClanRequest(acceptClanRequest, new Answer<Boolean>() {
            @Override
            protected void onAnswer(Boolean result) {
                // The socket notice and the chat update follow the server's approval, and the row
                // is removed only then.
                sendClanJoinAcceptation(request.getUserId());
                MessageManager.getInstance().dispatchMessage(4005, request.getRequestId());
                item.remove();
            }

            @Override
            public void failed(final GeneralException exception, final String place) {
                // This failed handler replaces Answer's default, posting to the render thread and
                // checking the screen itself before choosing a message.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (currentScreen != WorldScreen.instance) {
                            return;
                        }
                        // Exception code 1128 is handled like a success for the list: message 4005
                        // drops the request from the chat and the row is removed, with its own
                        // notice.
                        if (exception.getExceptionCode() == 1128) {
                            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("clan.join.accept.userHasClan"));
                            MessageManager.getInstance().dispatchMessage(4005, request.getRequestId());
                            item.remove();
                        } else if (exception.getMessage() != null && exception.getMessage().contains("user not have permission to approve")) {
                            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("clan.join.accept.uHaveNotPermission"));
                        } else {
                            showFailure(exception, place);
                        }
                    }
                });
            }
        });
    }

    private void sendClanJoinAcceptation(long userId) {
        // Without a socket the notice is skipped quietly; the approval itself has already gone
        // through on the server.
        Socket socket = StartGame.game.socketService.getInstance();
        if (socket == null) {
            return;
        }
        try {
            Clan clanInfo = LoadStage.gameInfo.clanInfo;
            JSONObject data = new JSONObject();
            data.put("userId", userId);
            data.put("clanId", clanInfo.getId());
            data.put("clanName", clanInfo.getName());
            data.put("clanBadge", clanInfo.getBadge());
            socket.emit("sendClanJoinAcceptation", data);
        } catch (JSONException e) {
            CommonUtil.sendErrorToServer(e, "ClanPanel on sendClanJoinAcceptation");
        }
    }

    private void claimStarChallengeAward(Clan clan) {
        // Requests the clan's star challenge awards and passes the resulting card draw to
        // onClanCardReward.
        ClanStarChallengeRequest request = new ClanStarChallengeRequest();
        request.setSessionId(UserData.getSessionId());
        request.setClanId(clan.getId());
        GameService.giveClanStarChallengeAwards(request, new Answer<DrawCardResponse>() {
            @Override
            protected void onAnswer(DrawCardResponse result) {
                onClanCardReward(result);
            }
        });
    }

    // an answer used on the render thread while this screen is up; a failure shown the panel's way
    private abstract class Answer<T> implements ICallbackService<T> {
        @Override
        public void successful(HttpStatus httpStatus, final T result) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (currentScreen == WorldScreen.instance)
                        onAnswer(result);
                }
            });
        }

        protected abstract void onAnswer(T result);

        @Override
        public void failed(GeneralException exception, String place) {
            // Failures use showFailure, which does its own posting to the render thread and screen
            // check.
            showFailure(exception, place);
        }
    }

    // a refused job shows the server's reason; anything else goes the common way
    private void showFailure(final GeneralException exception, final String place) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (currentScreen != WorldScreen.instance) {
                    return;
                }
                // Validation failures show the server's text up to the first " ::: " separator, so
                // "Name taken ::: detail" shows as "Name taken"; with no separator the whole
                // message is shown.
                if ("validationException".equals(exception.getExceptionType())) {
                    String message = exception.getMessage();
                    int end = message.indexOf(" ::: ");
                    UiFactory.warningDialog(UIAssetManager.resourceBundle.get("notice"), end >= 0 ? message.substring(0, end) : message, stage, null);
                } else if (!DefaultICallbackService.getInstance().checkCommonException(exception, place)) {
                    CommonUtil.sendErrorToServer(exception, getClass().getName() + " on " + place);
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("serviceNotAvailable"));
                }
            }
        });
    }

    private void confirm(String title, String text, final Runnable onAccept) {
        // The dialog spans the whole stage and is added to it above the panel; accepting runs the
        // action first and then closes the dialog.
        ConfirmDialog dialog = new ConfirmDialog(title, text, stage.getWidth(), stage.getHeight()) {
            @Override
            protected void onAcceptButton() {
                onAccept.run();
                super.close();
            }
        };
        EffectUtil.addActorEffect(dialog);
        stage.addActor(dialog);
    }

    private void addDetail(MyGameTable details, String text) {
        // Each detail is one left-aligned small black label on its own row.
        details.add(new MyGameLabel(text, SkinStyle.NORMALS, Color.BLACK)).left().padTop(5);
        details.row();
    }

    private void addButton(MyGameTable details, String key, SkinStyle style, Runnable onClick) {
        // Action buttons in the info column are all 250 by 60 and stacked one per row.
        MyGameTextButton button = new MyGameTextButton(UIAssetManager.resourceBundle.get(key), style);
        onClick(button, onClick);
        details.add(button).width(250).height(60).left().padTop(10);
        details.row();
    }

    private MyGameTextButton memberButton(String key, Runnable onClick) {
        MyGameTextButton button = new MyGameTextButton(UIAssetManager.resourceBundle.get(key), SkinStyle.smalldefault);
        onClick(button, onClick);
        return button;
    }

    /**
     * Every panel button goes through here, so each click plays the click sound before its action
     * runs.
     */
    private void onClick(Actor button, final Runnable onClick) {
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onClick.run();
            }
        });
    }

    private Actor makeRow(MyGameTable row, float width, boolean highlight) {
        // The row background is 40 % opaque, green for the player's own row and gray for all
        // others, and the row is fixed to the given width and ROW_HEIGHT.
        Image bg = new Image(UIAssetManager.getGraphics().createPatch(highlight ? "greenB" : "innerGray"));
        bg.getColor().a = 0.4f;
        Stack stack = new Stack();
        stack.add(bg);
        stack.add(row);
        return new Container<Stack>(stack).align(Align.topLeft).size(width, ROW_HEIGHT);
    }

    private String typeTitle(String type) {
        // A null type gives an empty title; a name that is not a ClanType constant makes valueOf
        // throw IllegalArgumentException.
        return type == null ? "" : ClanType.valueOf(type).getLocalizeTitle();
    }

    private String cupOf(Integer cup) {
        // A null cup is shown as 0.
        return String.valueOf(cup == null ? 0 : cup);
    }
}
