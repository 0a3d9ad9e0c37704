/*
 * Builds a league panel with two areas. On the left are the current user's league summary and a
 * scrollable, cup-ranked list of league members fetched from the server; on the right is a column
 * of every league, sorted by minimum cup and marked passed, current or next, with the next
 * league's bonus shown. fillPanel lays out the fixed frame, fills the league column synchronously
 * and starts the member request. When the response arrives on the render thread, arrangeUsers
 * inserts the local user, sorts, fills the info box and builds animated rows whose click handlers
 * share the single popup held in userMenu. Both server callbacks ignore their result if
 * WorldScreen.instance has changed since the request was sent.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.AttackBounceData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserDataRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.RankMemberInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.rank.TopRankResponse;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.visit.UserVisitStage;
import com.telvatro.game.xaravan.gamePlay.ui.MenuGroup;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTable;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeagueUserPanel extends AbstractPanel {
    /**
     * Subtracted from the scaled screen width to get the content width used by every area of the
     * panel.
     */
    static final float padContentRight = 250f;
    /**
     * At most one popup menu is open at a time; it is null when none is open. Row clicks read its
     * menu id to decide whether to close it or to replace it.
     */
    MenuGroup userMenu;
    private String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
    /**
     * One drawable is shared by the cup icon in every member row and in the info box.
     */
    Drawable cupImp = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("cup_icon"));

    VerticalGroup leagueMembersGroupList = new VerticalGroup().align(Align.topLeft);
    VerticalGroup pastLeagueGroupList = new VerticalGroup().align(Align.topLeft);
    Container contentContainer = new Container();
    Container myInfoContainer = new Container();
    Container leagueContainer = new Container();
    /**
     * Read once when the panel is created. fillAllLeague and fillMyInfo both derive the user's
     * league from this value, not from a fresh read.
     */
    Integer userCup = LoadStage.gameInfo.userInfo.getCup();
    /**
     * Counts the leagues below the user's league. It is set by fillAllLeague and used to scroll
     * the league column.
     */
    int numberOfPast = 0;

    /**
     * Computed after the super constructor returns, so scaledScreenWidth and scaledScreenHeight
     * are already set when initPanel receives these sizes.
     */
    private float contentWidthScaled = scaledScreenWidth - padContentRight;
    private float contentHeightScaled = scaledScreenHeight;


    /**
     * LeagueUserPanel constructor
     *
     * @param sWidth  - stage Width
     * @param sHeight - stage Height
     */
    public LeagueUserPanel(float sWidth, float sHeight) {
        super(sWidth, sHeight);
        // The panel is sized to the content area, not to the raw stage size passed to super.
        initPanel(contentWidthScaled, contentHeightScaled);
    }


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
        // The container is sized to the button's width and pinned to the top-left corner of the
        // stack.
        container.add(new Container<Button>(close).size(close.getWidth()).padTop(5).padLeft(5).align(Align.topLeft));

        Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("league.title"), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<Label>(buildingTitle).align(Align.top).padTop(14));

        //user League Panel
        Image pnlInfo = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        // Color(int) takes an RGBA8888 value; the same tint is used for both inner panels.
        pnlInfo.setColor(new Color(0x4C444FFF));
        // A Stack draws later children above earlier ones, so myInfoContainer, added next with
        // identical bounds, draws on top of this background.
        container.add(new Container<Image>(pnlInfo).width(contentWidthScaled - 270).height(130).align(Align.topLeft).padTop(80).padRight(30).padLeft(30));

        //current user info panel added in fillMyInfo
        container.add(new Container<>(myInfoContainer).width(contentWidthScaled - 270).height(130).align(Align.topLeft).padTop(80).padRight(30).padLeft(30));

        //user League listPanel
        contentContainer.setWidth(contentWidthScaled);
        // A style with all-null drawables gives the scroll pane no background and no visible
        // scrollbars.
        ScrollPane pane1 = new ScrollPane(leagueMembersGroupList, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
        container.add(new Container<>(contentContainer).align(Align.topLeft).padLeft(30).padTop(220));
        // The pane uses the same 30 and 220 offsets as contentContainer and the same width as the
        // info box, so member rows line up under the summary.
        container.add(new Container<ScrollPane>(pane1).size(contentWidthScaled - 270, contentHeightScaled - 260)
                .align(Align.topLeft).padLeft(30).padTop(220));

        //league PastAndFuture
        Image pnlLeagues = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        pnlLeagues.setColor(new Color(0x4C444FFF));
        container.add(new Container<Image>(pnlLeagues).width(200).height(contentHeightScaled - 110).align(Align.topRight).padTop(80).padRight(25));
        // leagueContainer gets the same bounds as the background above.
        container.add(new Container<>(leagueContainer).width(200).height(contentHeightScaled - 110).align(Align.topRight).padTop(80).padRight(25));

        // Declared final so the posted runnable below can capture it.
        final ScrollPane pane2 = new ScrollPane(pastLeagueGroupList, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
        // Slightly inset from the right-column background: 5 px lower and 10 px shorter.
        container.add(new Container<>(pane2).size(200, contentHeightScaled - 120).align(Align.topRight).padRight(20).padTop(85));

        // Must run before the posted runnable reads numberOfPast.
        fillAllLeague();

        // Deferred to the next frame so the pane has laid out its content. Each passed row is 70
        // high plus 5 spacing, so for example 3 passed leagues scroll by 225 and bring the current
        // league near the top.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                pane2.setScrollY(numberOfPast * 75);
            }
        });


        // Asynchronous: the member list and the info box are filled only when the request
        // succeeds.
        getLeagueUsers();


    }

    /**
     * Sorts the catalog's league list in place by minimum cup, then adds one row per league to
     * pastLeagueGroupList. findAttackBounce must return a league for userCup, because its minimum
     * cup is read without a null check.
     */
    private void fillAllLeague() {
        // Reset so a repeated call does not add to the earlier count.
        numberOfPast = 0;
        List<AttackBounceData> leagues = GameCatalog.getInstance().getLeaguesData();
        AttackBounceData userLeague = GameCatalog.getInstance().findAttackBounce(userCup);
        float w = 190;
        Collections.sort(leagues, new Comparator<AttackBounceData>() {
            @Override
            public int compare(AttackBounceData o1, AttackBounceData o2) {
                return Float.compare(o1.getMinCup(), o2.getMinCup());
            }
        });
        for (int i = 0; i < leagues.size(); i++) {
            AttackBounceData league = leagues.get(i);
            boolean nextLeague = false;
            float h = 70;
            // Leagues are 300 cups wide, so the next league starts 300 above the user's. For
            // example, a user league starting at 600 makes the league starting at 900 the next
            // one, and that row grows to 270 high to hold the bonus list.
            if (userLeague.getMinCup() + 300 == league.getMinCup()) {
                h = 270;
                nextLeague = true;
            }
            final Group mainG = new Group();
            mainG.setSize(w, h);
            mainG.setPosition(5, h, Align.topLeft);
            Image img = new Image(UIAssetManager.getGraphics().createPatch("innerGray"));
            img.getColor().a = 0.4f;
            img.setSize(w, h);
            mainG.addActor(img);

            // For example, league 2 at level 3 uses sprite "cup2" and resource key
            // "league.name.23".
            String leagueAsset = "cup" + league.getLeague();
            String leagueName = UIAssetManager.resourceBundle.get("league.name." + league.getLeague() + league.getLeagueLvl());
            Image imgLeague = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(leagueAsset)));
            imgLeague.setSize(60, 60);
            imgLeague.setPosition(5, h - 5, Align.topLeft);
            mainG.addActor(imgLeague);

            MyGameLabel lblName = new MyGameLabel(leagueName, SkinStyle.NORMALS);
            lblName.setPosition(70, h - 5, Align.topLeft);
            mainG.addActor(lblName);

            // Lower leagues get the passed label and are counted; the user's own league gets the
            // current label. The next league cannot match either test, because its minimum is 300
            // higher.
            if (league.getMinCup() < userLeague.getMinCup()) {
                MyGameLabel lblPassed = new MyGameLabel(UIAssetManager.resourceBundle.get("league.passed"), SkinStyle.NORMALS);
                lblPassed.setColor(new Color(Color.GREEN));
                lblPassed.setPosition(mainG.getWidth() / 2, 35, Align.center);
                mainG.addActor(lblPassed);
                numberOfPast++;
            } else if (userLeague.getMinCup() == league.getMinCup()) {
                MyGameLabel lblPassed = new MyGameLabel(UIAssetManager.resourceBundle.get("league.currentLeague"), SkinStyle.NORMALS);
                lblPassed.setColor(new Color(Color.GREEN));
                lblPassed.setPosition(mainG.getWidth() / 2, 35, Align.center);
                mainG.addActor(lblPassed);
            }


            if (nextLeague) {
                MyGameLabel lblPassed = new MyGameLabel(UIAssetManager.resourceBundle.get("league.nextLeague"), SkinStyle.NORMALS);
                lblPassed.setColor(new Color(Color.GREEN));
                // Positions inside the tall row are measured down from its top h, unlike the fixed
                // y of 35 used in 70-high rows.
                lblPassed.setPosition(mainG.getWidth() / 2, h - 50, Align.center);
                mainG.addActor(lblPassed);
                MyGameLabel lblBounce = new MyGameLabel(UIAssetManager.resourceBundle.get("league.maxBonus"), SkinStyle.NORMALS);
                lblBounce.setColor(new Color(Color.WHITE));
                lblBounce.setPosition(mainG.getWidth() / 2, h - 70, Align.top);
                mainG.addActor(lblBounce);


                // LinkedHashMap keeps insertion order, so bonus lines appear as food, wood, stone,
                // iron, elixir.
                LinkedHashMap<ResourceType, Integer> row1 = new LinkedHashMap<ResourceType, Integer>();
                row1.put(ResourceType.food, league.getFood());
                row1.put(ResourceType.wood, league.getWood());
                row1.put(ResourceType.stone, league.getStone());
                row1.put(ResourceType.iron, league.getIron());
                row1.put(ResourceType.elixir, league.getElixir());
                VerticalGroup vGroup = arrangeNextLeagueBonus(row1);
                vGroup.setPosition(50, h - 100, Align.topLeft);
                mainG.addActor(vGroup);

            }

            pastLeagueGroupList.addActor(mainG);
            // Sets the same spacing on every pass; it only needs to be set once.
            pastLeagueGroupList.space(5);
        }
    }

    @Override
    public boolean remove() {
        return super.remove();
    }


    /**
     * arrange users in stack group
     */
    private void arrangeUsers(TopRankResponse result) {
        // Rows match the scroll pane's width.
        float w = contentWidthScaled - 270;
        // The user is inserted before sorting so the user's row lands at its cup rank. fillMyInfo
        // runs afterwards.
        addMeToUsers(result.getRank());
        sortUsers(result.getRank());
        fillMyInfo();

        // Captured after the local user has been added, so the count includes that row.
        int size = result.getRank().size();
        int index = 0;
        for (int i = 0; i < result.getRank().size(); i++) {
            index++;
            final Group mainG = new Group();
            mainG.setSize(w, 70);
            mainG.setPosition(5, 0, Align.bottomLeft);
            final RankMemberInfo userInfo = result.getRank().get(i);
            // index always equals i + 1. This copy is captured by the click handler to place the
            // popup.
            final int finalIndex = index;


            MyGameTable memberTable = new MyGameTable();

            MyGameTable nestedName = new MyGameTable();
            nestedName.row();
            // The rank shown is the position after sorting, for example "1 | " for the highest
            // cup.
            MyGameLabel row = new MyGameLabel(String.valueOf(i + 1 + " | "), SkinStyle.DEFAULT);
            memberTable.add(row).width(35f).align(Align.center).padLeft(10);

            nestedName.row().expandX();
            nestedName.add(new MyGameLabel(userInfo.getUserName(), SkinStyle.NORMAL, Color.BLACK)).expandX().left().padLeft(10).padTop(20);
            final Image imgMenu = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("menu")));
            // This icon's bounds later anchor the popup menu.
            nestedName.add(imgMenu).size(25, 25).padTop(20).padLeft(5);
            nestedName.row();
            nestedName.add(new MyGameLabel(userInfo.getClanName(), SkinStyle.NORMALS, Color.BLACK)).expandX().left().padLeft(10).padBottom(20);
            nestedName.row();
            memberTable.add(nestedName.padLeft(10).padRight(10)).expandX().left();

            MyGameTable nestedAttack = new MyGameTable();
            nestedAttack.row();
            nestedAttack.add(new MyGameLabel(UIAssetManager.resourceBundle.get("rank.tab.top.attackWon"),
                    SkinStyle.NORMALS, Color.BLACK));
            nestedAttack.row();
            // A null value is shown as 0. For the local user this value comes from attackWon, and
            // the defence column's value comes from defenceWon.
            nestedAttack.add(new MyGameLabel(String.valueOf(userInfo.getParam1() == null ? 0 : userInfo.getParam1()),
                    SkinStyle.DEFAULT));

            memberTable.add(nestedAttack.padLeft(10).padRight(10));

            MyGameTable nestedDefence = new MyGameTable();
            nestedDefence.row();
            nestedDefence.add(new MyGameLabel(UIAssetManager.resourceBundle.get("rank.tab.top.defenceWon"),
                    SkinStyle.NORMALS, Color.BLACK));
            nestedDefence.row();
            nestedDefence.add(new MyGameLabel(String.valueOf(userInfo.getParam2() == null ? 0 : userInfo.getParam2()),
                    SkinStyle.DEFAULT));
            memberTable.add(nestedDefence.padLeft(10).padRight(10));


            Image bgCup = new Image(cupImp);
            MyGameLabel cupLbl = new MyGameLabel(String.valueOf(userInfo.getCup()), SkinStyle.DEFAULT);
            // The cup count sits at the bottom of the cup icon because both are layered in a
            // Stack.
            cupLbl.setAlignment(Align.bottom);

            Stack grpCup = new Stack();
            grpCup.addActor(bgCup);
            grpCup.addActor(cupLbl);
            memberTable.add(grpCup).center();
            memberTable.row();


            // Fill-parent makes the table span the 70-high group, so its columns spread across the
            // row.
            memberTable.setFillParent(true);

            mainG.addActor(memberTable);

            final Image img;
            // Only the local user's row gets the green background. User ids are compared with
            // equals, so the local user id must not be null.
            if (LoadStage.gameInfo.userInfo.getUserId().equals(userInfo.getUserId())) {
                img = new Image(UIAssetManager.getGraphics().createPatch("greenB"));
            } else {
                img = new Image(UIAssetManager.getGraphics().createPatch("innerGray"));
            }
            img.getColor().a = 0.4f;
            final Stack stack = new Stack();
            stack.add(img);
            stack.add(mainG);
            // With the origin at the top and transform enabled, scaling Y from 0 to 1 unfolds the
            // row downward. Transform is turned off at the end of the sequence so the finished row
            // draws untransformed.
            stack.setOrigin(Align.top);
            stack.setTransform(true);
            // Rows start hidden, wait 0.1 s per position to stagger the reveal (the fourth row, i
            // = 3, waits 0.2 s), then unfold and fade in over 0.22 s.
            stack.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(0.1f * (i - 1)),
                    Actions.parallel(Actions.scaleTo(1f, 0f), Actions.scaleTo(1f, 1f, 0.22f),
                            Actions.alpha(1f, 0.22f)), Actions.run(new Runnable() {
                        public void run() {
                            stack.setTransform(false);
                        }
                    })));

            // The container fixes each entry at the row width and 70 high in the vertical list.
            final Container<Stack> item = new Container<Stack>(stack).align(Align.topLeft).size(w, 70);
            leagueMembersGroupList.addActor(item);
            leagueMembersGroupList.space(5);
            item.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");
                    if (userMenu != null) {
                        // The id is copied before clearMenu nulls the field. Clicking the row
                        // whose menu is already open only closes it; clicking another row replaces
                        // the menu.
                        String currentMenuId = new String(userMenu.getMenuId());
                        clearMenu();
                        if (currentMenuId.equals(String.valueOf(userInfo.getUserId())))
                            return;
                    }
                    createMenu(userInfo.getUserName(), userInfo.getUserId(), userInfo.getClanId());
                    EffectUtil.addActorEffect(userMenu);
                    // Brings this entry to the front among its siblings so the popup draws above
                    // neighbouring rows.
                    item.toFront();
                    mainG.addActor(userMenu);
                    float xPos = imgMenu.getRight();
                    float yPos = imgMenu.getTop();
                    // Rows with diff 0 or 1, the last two, open the menu upward from 50 below the
                    // icon so it does not run past the list's end. For example, with size 10, row
                    // 9 has diff 1.
                    int diff = size - finalIndex;
                    if (Math.abs(diff) > 1) {
                        userMenu.setPosition(xPos + 50, yPos, Align.topLeft);
                    } else {
                        userMenu.setPosition(xPos + 50, yPos - 50, Align.bottomLeft);
                    }
                }
            });

        }

    }

    /**
     * Sorts by cup, highest first. Cups must be non-null, since compareTo is called on them.
     * Collections.sort is stable, so tied players keep their server order.
     */
    private void sortUsers(List<RankMemberInfo> rank) {
        Collections.sort(rank, new Comparator<RankMemberInfo>() {
            @Override
            public int compare(RankMemberInfo o1, RankMemberInfo o2) {
                return o2.getCup().compareTo(o1.getCup());
            }
        });
    }

    /**
     * Removes the first server entry whose id equals the local user's id, then appends an entry
     * built from local game info. The local row therefore always appears once and shows the
     * client's own values.
     */
    private void addMeToUsers(List<RankMemberInfo> rank) {
        RankMemberInfo removed = null;
        for (RankMemberInfo userInfo : rank) {
            if (userInfo.getUserId().equals(LoadStage.gameInfo.userInfo.getUserId())) {
                removed = userInfo;
                break;
            }
        }
        if (removed != null) {
            rank.remove(removed);
        }
        RankMemberInfo myInfo = new RankMemberInfo();
        myInfo.setCup(LoadStage.gameInfo.userInfo.getCup());
        myInfo.setUserId(LoadStage.gameInfo.userInfo.getUserId());
        myInfo.setUserName(LoadStage.gameInfo.userInfo.getNikName());
        myInfo.setParam1(LoadStage.gameInfo.userInfo.getAttackWon());
        myInfo.setParam2(LoadStage.gameInfo.userInfo.getDefenceWon());

        // Clan fields are set only when a clan id exists, which is what lets createMenu decide
        // whether to offer the clan button.
        if (LoadStage.gameInfo.clanInfo.getId() != null) {
            myInfo.setClanId(LoadStage.gameInfo.clanInfo.getId());
            myInfo.setClanName(LoadStage.gameInfo.clanInfo.getName());
        }
        rank.add(myInfo);
    }


    /**
     * Group.clear drops the menu's children, actions and listeners. Nulling the field tells the
     * next row click that no menu is open.
     */
    private void clearMenu() {
        userMenu.clear();
        userMenu = null;
    }

    /**
     * The visit button is added only for other users, and the clan button only when clanId is
     * non-null. userId must be non-null because its string form becomes the menu id that row
     * clicks compare against.
     */
    public void createMenu(String title, final Long userId, final Integer clanId) {
        // Create RankMenu
        ArrayList<TextButton> lstBtn = new ArrayList<TextButton>();


        if (!LoadStage.gameInfo.userInfo.getUserId().equals(userId)) {
            MyGameTextButton btnVisit = new MyGameTextButton(UIAssetManager.resourceBundle.get("visit"), SkinStyle.smalldefault);
            btnVisit.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");
                    final UserDataRequest userDataRequest = new UserDataRequest();
                    // The session id is read when the button is clicked, not when the menu is
                    // built.
                    userDataRequest.setSessionId(UserData.getSessionId());
                    userDataRequest.setUserId(userId);
                    WorldScreen.instance.fadeIn(null, new Runnable() {
                        @Override
                        public void run() {
                            // Captured so a late response can tell whether the screen has changed
                            // since the visit began.
                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.getUserData(userDataRequest, new ICallbackService<UserGameData>() {
                                @Override
                                public void successful(final HttpStatus httpStatus, final UserGameData result) {
                                    // The response is normalized on the callback thread before the
                                    // screen switch is posted to the render thread.
                                    GameInfo.normalizeInBuy(result);
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The visit starts only if the same WorldScreen is
                                            // still current.
                                            if (currentScreen == WorldScreen.instance) {
                                                StartGame.game.gotoVisit(new GameInfo(result));

                                            }
                                        }
                                    });
                                }

                                @Override
                                public void failed(GeneralException exception, String place) {
                                    if (currentScreen == WorldScreen.instance) {
                                        // On failure, the queue task is finished, the error is
                                        // reported, message 65 is dispatched with the unavailable
                                        // text, and the panel closes.
                                        HttpServiceQueue.getInstance().finishTask();
                                        CommonUtil.sendErrorToServer(exception, getClass().getName() + " on getUserData league visit");
                                        MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("serviceNotAvailable"));
                                        onExitClicked();
                                    }
                                }
                            });
                        }
                    });
                }
            });
            lstBtn.add(btnVisit);

        }

        if (clanId != null) {
            MyGameTextButton btnViewClan = new MyGameTextButton(UIAssetManager.resourceBundle.get("clan.visit"), SkinStyle.smalldefault);
            btnViewClan.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");
                    // The clan panel opens on whichever stage is active: the visit stage's
                    // instance while visiting, otherwise the main UI stage's.
                    if (WorldScreen.instance.getUiStage() instanceof UserVisitStage) {
                        UserVisitStage.instance.showClanPanel(clanId);
                    } else
                        UIStage.instance.showClanPanel(clanId);
                }
            });
            lstBtn.add(btnViewClan);
        }

        userMenu = new MenuGroup(title, lstBtn, 200);
        userMenu.setMenuId(userId.toString());
    }

    /**
     * Rebuilds the summary box from userCup. setActor replaces any earlier content, so calling it
     * again does not stack groups.
     */
    private void fillMyInfo() {
        Group grpMyInfo = new Group();
        grpMyInfo.setSize(myInfoContainer.getWidth(), 120);

        AttackBounceData bounce = GameCatalog.getInstance().findAttackBounce(userCup);

        String leagueAsset = "cup" + bounce.getLeague();
        // The summary uses "league.title." keys, while the league column uses "league.name." keys.
        String leagueName = UIAssetManager.resourceBundle.get("league.title." + bounce.getLeague() + bounce.getLeagueLvl());
        Image imgLeague = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(leagueAsset)));
        imgLeague.setSize(100, 100);
        imgLeague.setPosition(10, 110, Align.topLeft);
        grpMyInfo.addActor(imgLeague);

        MyGameLabel lblName = new MyGameLabel(leagueName, SkinStyle.NORMAL);
        lblName.setPosition(120, 110, Align.topLeft);
        grpMyInfo.addActor(lblName);

        Image cup = new Image(cupImp);
        cup.setPosition(120, 10, Align.bottomLeft);
        cup.setSize(50, 50);
        grpMyInfo.addActor(cup);
        // Shows the 300-wide range, for example 900 - 1199. Math.abs only changes the upper bound
        // when minimum + 299 is negative.
        MyGameLabel lblCupRange = new MyGameLabel(String.valueOf(bounce.getMinCup()) + " - "
                + String.valueOf(Math.abs(bounce.getMinCup() + 299)), SkinStyle.DEFAULT);
        lblCupRange.setPosition(180, 15, Align.bottomLeft);
        grpMyInfo.addActor(lblCupRange);
        // The max-bonus caption appears only for league numbers above 0.
        if (bounce.getLeague() > 0) {
            MyGameLabel lblMaxBonus = new MyGameLabel(UIAssetManager.resourceBundle.get("league.maxBonus"), SkinStyle.NORMALS);
            lblMaxBonus.setPosition(grpMyInfo.getWidth() - 100, 110, Align.topRight);
            grpMyInfo.addActor(lblMaxBonus);
        }

        // The bonuses are split across two lines: food, wood and stone at y 50, then iron and
        // elixir at y 20.
        LinkedHashMap<ResourceType, Integer> row1 = new LinkedHashMap<ResourceType, Integer>();

        row1.put(ResourceType.food, bounce.getFood());
        row1.put(ResourceType.wood, bounce.getWood());
        row1.put(ResourceType.stone, bounce.getStone());
        HorizontalGroup horizontalGroup = arrangeBonus(row1);
        horizontalGroup.setPosition(450, 50, Align.bottomLeft);

        grpMyInfo.addActor(horizontalGroup);

        LinkedHashMap<ResourceType, Integer> row2 = new LinkedHashMap<ResourceType, Integer>();

        row2.put(ResourceType.iron, bounce.getIron());
        row2.put(ResourceType.elixir, bounce.getElixir());

        HorizontalGroup horizontalGroup2 = arrangeBonus(row2);
        horizontalGroup2.setPosition(450, 20, Align.bottomLeft);
        grpMyInfo.addActor(horizontalGroup2);


        grpMyInfo.setPosition(0, 0, Align.bottomLeft);
        myInfoContainer.setActor(grpMyInfo);
    }

    /**
     * Builds one icon-and-amount pair per entry in map order and skips any amount of 0 or less, so
     * for example food 500 and wood 0 shows food only. Values are unboxed, so they must be
     * non-null. A resource type outside the switch throws IllegalArgumentException.
     */
    private HorizontalGroup arrangeBonus(LinkedHashMap<ResourceType, Integer> res) {
        HorizontalGroup horizontalGroup = new HorizontalGroup();
        for (Map.Entry<ResourceType, Integer> entry : res.entrySet()) {
            if (entry.getValue() > 0) {
                HorizontalGroup hg = new HorizontalGroup().space(3);
                String resourceKey;
                switch (entry.getKey()) {
                    case stone:
                        resourceKey = "stone";
                        break;
                    case elixir:
                        // The sprite key for elixir is the string written here, not the enum name.
                        resourceKey = "exir";
                        break;

                    case wood:
                        resourceKey = "wood";
                        break;
                    case iron:
                        resourceKey = "iron";
                        break;
                    case food:
                        resourceKey = "food";
                        break;
                    default:
                        throw new IllegalArgumentException("invalid resource key " + entry.getKey());
                }
                Image resIcon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(resourceKey)));
                hg.addActor(new Container(resIcon).size(28, 28));

                Label label = new Label("" + String.valueOf(entry.getValue()), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
                label.setColor(new Color(Color.WHITE));
                hg.addActor(label);
                horizontalGroup.addActor(hg);
            }
        }
        horizontalGroup.space(20);

        return horizontalGroup;
    }

    /**
     * Same per-entry rules as arrangeBonus, but the pairs are stacked vertically with spacing 5 to
     * fit the narrow next-league row.
     */
    private VerticalGroup arrangeNextLeagueBonus(LinkedHashMap<ResourceType, Integer> res) {
        VerticalGroup vGroup = new VerticalGroup();
        for (Map.Entry<ResourceType, Integer> entry : res.entrySet()) {
            if (entry.getValue() > 0) {
                HorizontalGroup hg = new HorizontalGroup().space(3);
                String resourceKey;
                switch (entry.getKey()) {
                    case stone:
                        resourceKey = "stone";
                        break;
                    case elixir:
                        resourceKey = "exir";
                        break;

                    case wood:
                        resourceKey = "wood";
                        break;
                    case iron:
                        resourceKey = "iron";
                        break;
                    case food:
                        resourceKey = "food";
                        break;
                    default:
                        throw new IllegalArgumentException("invalid resource key " + entry.getKey());
                }
                Image resIcon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(resourceKey)));
                hg.addActor(new Container(resIcon).size(28, 28));

                Label label = new Label("" + String.valueOf(entry.getValue()), UIAssetManager.getSkin(), SkinStyle.NORMALS.name().toLowerCase());
                label.setColor(new Color(Color.WHITE));
                hg.addActor(label);
                vGroup.addActor(hg);
            }
        }
        vGroup.space(5);
        return vGroup;
    }

    /**
     * Requests the league members with the current session. Success is posted to the render
     * thread, where scene2d actors may be changed, and is ignored if the screen has changed.
     * Failure reports the error, dispatches message 65 and closes the panel.
     */
    private void getLeagueUsers() {

        final WorldScreen currentScreen = WorldScreen.instance;
        GameService.getLeague(new SessionRequest(UserData.getSessionId()), new ICallbackService<TopRankResponse>() {
            @Override
            public void successful(final HttpStatus httpStatus, final TopRankResponse result) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The screen is checked again at run time, because the posted runnable
                        // runs a frame later.
                        if (currentScreen == WorldScreen.instance) {
                            arrangeUsers(result);
                        }
                    }
                });
            }

            @Override
            public void failed(GeneralException exception, String place) {
                if (currentScreen == WorldScreen.instance) {
                    CommonUtil.sendErrorToServer(exception, getClass().getName() + " on getLeague");
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("serviceNotAvailable"));
                    onExitClicked();
                }
            }
        });
    }
}
