/*
 * Builds the league screen. It fetches the player's tournaments and the open tournaments from the
 * game server and keeps them in readyList and userTournaments. From these it rebuilds an inner
 * Stack into a left pane of the player's tournaments grouped by status and a right pane of open
 * ones, each with a join button. refreshData swaps in a loading label and calls doBriefUpdateCall,
 * whose isWaitingForResponse flag lets only one fetch run at a time. Server callbacks either move
 * UI work onto the render thread with Gdx.app.postRunnable or act directly, and they drop results
 * if WorldScreen.instance has changed since the call. Countdown labels and action callbacks call
 * refreshData again, and joining takes gold off locally before the request and adds it back on
 * failure.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.models.CampDefence;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.GoldResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.JoinTournamentRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentListResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentRound;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentStatusEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.ICallBackDialog;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Supplies AbstractPanel's hooks: the panel size and backgrounds in initPanel, the header and
 * content in fillPanel, and extra exit handling in onExitClicked. The inner content is rebuilt on
 * every refresh, while the header built in fillPanel stays in place.
 */
public class XLeaguePanel extends AbstractPanel {

    /**
     * Inner content stack, separate from the outer stack that fillPanel receives under the same
     * parameter name. refreshData, doBriefUpdateCall and the fill methods clear and refill only
     * this one, so the close, create, help, title and refresh buttons survive each rebuild. It
     * stays null until fillPanel assigns it, so refreshData must not run before then.
     */
    Stack container;
    /**
     * Open tournaments from the latest successful fetch. The list is cleared and refilled in one
     * step on the render thread, and fillReadyLeague turns each entry into one row in the right
     * pane. An empty list shows the leagueIsEmpty text instead.
     */
    List<TournamentModel> readyList = new ArrayList<>();
    /**
     * The player's tournaments from the latest successful fetch, sorted into status buckets in
     * fillJoinedLeague. Entries whose status matches none of DONE, IN_REG, START or EXPIRED are
     * not shown.
     */
    List<TournamentModel> userTournaments = new ArrayList<>();
    /**
     * True from the moment doBriefUpdateCall sends a request until its success or failure callback
     * clears it. While it is true, further fetch calls and onLimitTimeEnds do nothing. It is
     * written both inside a postRunnable block and directly in the failed callback, which runs on
     * whatever thread the service uses, so volatile makes each write visible to the other thread.
     */
    private volatile boolean isWaitingForResponse = false;

    /**
     * Passes the stage size to AbstractPanel, then calls the two-argument initPanel below with a
     * minimum size of 1200 by 680.
     */
    public XLeaguePanel(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        initPanel(1200, 680);
    }

    @Override
    protected void initPanel(float pnlMinWidth, float pnlMinHeight) {
        // Delegates to the fuller AbstractPanel overload with new NinePatchDrawable instances,
        // built on each call from the 'mainPanel' and 'innerGray' patches of the shared graphics
        // atlas. The flag and margin arguments are passed through as they stand.
        initPanel(pnlMinWidth, pnlMinHeight,
                true, true, 70, 7, 7, 7,
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
    }

    @Override
    protected void onExitClicked() {
        super.onExitClicked();
        // Runs after the base class has handled closing, so the world screen gets back its normal
        // input listener once the panel is gone. The close button and a failed refund request both
        // close the panel through this method.
        WorldScreen.instance.normalListenerActive();
    }

    /**
     * Lays out the fixed header inside the outer stack the base class passes in, then adds the
     * inner content stack and starts the first fetch. Stack draws every child over the full area,
     * so each button sits in its own Container whose alignment and padding pin it to a corner or
     * edge.
     */
    @Override
    protected void fillPanel(final Stack container) {
        Button close = makeExitBtn();
        close.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        // Sized to the button's own width so the Container does not stretch it across the stack.
        // It is pinned 5 pixels down and 7 in from the top-left corner.
        container.add(new Container<Button>(close).size(close.getWidth()).padTop(5).padLeft(7).align(Align.topLeft));

        MyGameTextButton createLeague = new MyGameTextButton(UIAssetManager.resourceBundle.get("createLeague"), SkinStyle.green);
        createLeague.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Creating a league needs a town hall of level 6 or more. At level 5 or below only
                // a warning dialog opens, and its callback does nothing. At 6 or above the create
                // panel opens with this panel passed in.
                if (LoadStage.gameInfo.getTH().getLevel() < 6) {
                    UiFactory.warningDialog(UIAssetManager.resourceBundle.get("bundle.hint"),
                            UIAssetManager.resourceBundle.get("bundle.tournament.minThForCreateError")
                            , getStage(), new ICallBackDialog() {
                                @Override
                                public void act(Object... objs) {
                                }
                            });
                } else {
                    UIStage.instance.showCreateLeaguePanel(XLeaguePanel.this);
                }
            }
        });
        // Pinned to the top-right corner, 7 pixels in from the right edge, and 64 pixels high like
        // the other header buttons.
        container.add(new Container<MyGameTextButton>(createLeague).height(64).width(createLeague.getWidth()).padTop(5).padRight(7).align(Align.topRight));

        MyGameTextButton createHelp = new MyGameTextButton(UIAssetManager.resourceBundle.get("help"), SkinStyle.blue);
        // Opens the link stored under the bundle key through the game service. It is handed to the
        // help confirm dialog as that dialog's action instead of running on the click itself.
        final Runnable runnableLink = new Runnable() {
            @Override
            public void run() {
                StartGame.game.getGameService().openUrl(UIAssetManager.resourceBundle.get("bundle.tournament.mainPageLink"));
            }
        };

        createHelp.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("help"),
                        UIAssetManager.resourceBundle.get("bundle.tournament.mainPage"), getStage(), runnableLink,
                        UIAssetManager.resourceBundle.get("bundle.tournament.mainPageClick"), null, true);
                super.clicked(event, x, y);
            }
        });
        // A padRight of 25 plus the create button's width places this button just left of it. With
        // a create button 200 wide, that button covers 7 to 207 pixels from the right edge, and
        // this one ends 225 from it, leaving an 18 pixel gap.
        container.add(new Container<MyGameTextButton>(createHelp).height(64).width(createHelp.getWidth()).padTop(5).padRight(25 + createLeague.getWidth()).align(Align.topRight));

        MyGameLabel title = new MyGameLabel(UIAssetManager.resourceBundle.get("leagueTitle"),
                SkinStyle.DEFAULT);
        // A padRight of 600 removes that much width from the area the title is centred in, so the
        // title sits left of the panel's centre rather than on it.
        container.add(new Container<MyGameLabel>(title).height(64).width(title.getWidth()).padTop(5).padRight(600).align(Align.top));

        MyGameTextButton refresh = new MyGameTextButton(UIAssetManager.resourceBundle.get("general.refresh"), SkinStyle.DEFAULT);
        refresh.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                refreshData();
            }
        });
        // Centred across the top with no width set, so the Container uses the button's preferred
        // width.
        container.add(new Container<MyGameTextButton>(refresh).height(64).padTop(5).padRight(7).align(Align.top));


        // The fill Container stretches the inner stack over the whole outer stack, so the fixed
        // paddings used by the fill methods count from the panel's own edges.
        this.container = new Stack();
        container.add(new Container<Stack>(this.container).fill());
        // Starts the first fetch as soon as the header exists. The inner stack shows the loading
        // label until the response arrives.
        refreshData();
    }

    /**
     * Shows a loading label and asks for fresh data. If a fetch is already in flight,
     * doBriefUpdateCall returns at once, so the loading label stays until that earlier response
     * rebuilds the panes.
     */
    public void refreshData() {
        container.clear();
        container.add(new Container<MyGameLabel>(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.loading") + " ...", SkinStyle.NORMAL, Color.BLACK)));
        doBriefUpdateCall();
    }

    /**
     * Called on every tick of a registration countdown that has reached zero. The flag check makes
     * a tick during a pending fetch do nothing, rather than clearing the inner stack again while
     * the earlier response is still due.
     */
    private void onLimitTimeEnds(TournamentModel model) {
        if (!isWaitingForResponse) {
            refreshData();
        }
    }

    public void doBriefUpdateCall() {
        if (!isWaitingForResponse) {
            // Set before the request goes out, so a second click on refresh or a countdown tick
            // cannot start an overlapping fetch.
            isWaitingForResponse = true;
            // Captured so each callback can tell whether the world screen was replaced while the
            // request was in flight. If it was, the result is dropped.
            final WorldScreen currentScreen = WorldScreen.instance;
            GameService.getTournamentList(new SessionRequest(UserData.getSessionId()), new ICallbackService<TournamentListResponse>() {
                @Override
                public void successful(final HttpStatus httpStatus, final TournamentListResponse result) {
                    // Scene2d actors must be changed on the render thread, so the list copy and
                    // the rebuild are posted there instead of running in the service callback.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (currentScreen == WorldScreen.instance) {
                                isWaitingForResponse = false;
                                // Both lists are replaced, not merged, so a tournament the server
                                // no longer returns disappears on this refresh.
                                readyList.clear();
                                readyList.addAll(result.getReadyList());
                                userTournaments.clear();
                                userTournaments.addAll(result.getUserTournaments());
                                // With no stage, the panel has been closed. The lists still take
                                // the new data, but no actors are built.
                                if (getStage() != null) {
                                    container.clear();
                                    // The left pane of joined tournaments is built first and the
                                    // right pane of open ones second. Both add into the same stack
                                    // and sit side by side because of their opposite corner
                                    // alignments.
                                    fillJoinedLeague(container);
                                    fillReadyLeague(container);
                                }
                            }
                        }
                    });
                }

                @Override
                public void failed(GeneralException exception, String place) {
                    // Runs directly in the service callback, without postRunnable, and hands the
                    // error to the shared default handler. The inner stack keeps what it showed;
                    // when the fetch came from refreshData, that is the loading label.
                    if (currentScreen == WorldScreen.instance) {
                        isWaitingForResponse = false;
                        DefaultICallbackService.getInstance().failed(exception, place);
                    }
                }
            });
        }
    }


    /**
     * Builds the right pane: a tinted background, a title and a scroll pane holding one row per
     * open tournament. All positions are padding from the top-right corner of the inner stack.
     */
    private void fillReadyLeague(Stack container) {
        Image bg = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
        bg.setColor(new Color(0x7b91aaff));

        // The background spans 610 by 562, starting 84 pixels down. The scroll pane below sits
        // inside it at 125 down and 590 by 510, leaving room for the title at 86.
        container.add(new Container<Image>(bg).size(610, 562).padTop(84).padRight(20).align(Align.topRight));

        MyGameLabel title = new MyGameLabel(UIAssetManager.resourceBundle.get("readyLeague"), SkinStyle.DEFAULT);
        container.add(new Container<MyGameLabel>(title).padTop(86).padRight(30).align(Align.topRight));

        VerticalGroup verticalGroup = new VerticalGroup().space(5);

        // With no open tournaments, the scroll pane holds the leagueIsEmpty text instead of rows.
        if (readyList.size() > 0) {
            for (final TournamentModel tournamentModel : readyList) {
                verticalGroup.addActor(addReadyLeague(tournamentModel));
            }
        } else {
            // Splits the text into lines no wider than 330 pixels in the largedefault style, with
            // one label per line stacked in a VerticalGroup.
            List<String> strings = CommonUtil.splitTextByWidth(UIAssetManager.resourceBundle.get("leagueIsEmpty"), 330f, SkinStyle.largedefault);
            VerticalGroup groupTDesc = new VerticalGroup();
            for (String string : strings) {
                MyGameLabel stringLD = new MyGameLabel(string, SkinStyle.largedefault, Color.WHITE.cpy());
                groupTDesc.addActor(stringLD);
            }
            // Gives the group its preferred size so it takes that space inside the outer
            // VerticalGroup.
            groupTDesc.setSize(groupTDesc.getPrefWidth(), groupTDesc.getPrefHeight());

            verticalGroup.addActor(groupTDesc);
        }
        ScrollPane scrollPane = new ScrollPane(verticalGroup);
        container.add(new Container<ScrollPane>(scrollPane).size(590, 510).padTop(125).padRight(30).align(Align.topRight));
    }

    /**
     * Builds the left pane. It sorts the player's tournaments into status buckets, orders the
     * started ones, and adds one fixed-size row per tournament to a single Table in a set section
     * order.
     */
    private void fillJoinedLeague(Stack container) {
        Image bgd = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("text")));
        bgd.setColor(new Color(0x00a3a099));
        container.add(new Container<Image>(bgd).size(570, 550).padTop(91).padLeft(20).align(Align.topLeft));


        List<TournamentModel> startedList = new ArrayList<>();
        List<TournamentModel> waitingList = new ArrayList<>();
        List<TournamentModel> inRegList = new ArrayList<>();
        List<TournamentModel> doneList = new ArrayList<>();
        List<TournamentModel> doneListButNotGetGold = new ArrayList<>();
        List<TournamentModel> expiredList = new ArrayList<>();

        MyGameLabel title = new MyGameLabel(UIAssetManager.resourceBundle.get("joinedLeague"),
                SkinStyle.DEFAULT);
        container.add(new Container<MyGameLabel>(title).padTop(90).padLeft(30).align(Align.topLeft));

        Table userTurItems = new Table().align(Align.top);
        // DONE entries split on getFetchDate. A date sends them to doneList, whose rows show the
        // prize and an info button. No date sends them to the other list, whose rows offer the
        // getAward button. Statuses other than the four cases are skipped.
        for (TournamentModel userTournament : userTournaments) {
            switch (userTournament.getStatus()) {
                case DONE:
                    if (userTournament.getTournamentUserData().getFetchDate() != null) {
                        doneList.add(userTournament);
                    } else {
                        doneListButNotGetGold.add(userTournament);
                    }
                    break;
                case IN_REG:
                    inRegList.add(userTournament);
                    break;
                case START:
                    startedList.add(userTournament);
                    break;
                case EXPIRED:
                    expiredList.add(userTournament);
                    break;
                default:
                    break;
            }
        }
        // Orders started tournaments. When both have a done-match count, those with matches still
        // to play come first, and ties in that test go to the earlier round end. When only one has
        // a count, it comes first; when neither has one, round end decides. For example, A with 1
        // of 3 matches done sorts before B with 3 of 3 done.
        Collections.sort(startedList, new Comparator<TournamentModel>() {
            @Override
            public int compare(TournamentModel o1, TournamentModel o2) {
                // Starts at 1, but every branch below assigns its own value before the return.
                int result = 1;

                Integer userDoneMatches1 = o1.getTournamentUserData().getUserDoneMatches();
                Integer userDoneMatches2 = o2.getTournamentUserData().getUserDoneMatches();
                if (userDoneMatches1 != null && userDoneMatches2 != null) {
                    boolean hasRemaining1 = (o1.getTournamentUserData().getUserTotalMatches() - userDoneMatches1) > 0;
                    boolean hasRemaining2 = (o2.getTournamentUserData().getUserTotalMatches() - userDoneMatches2) > 0;
                    if (hasRemaining1 && hasRemaining2) {
                        result = compareTime(o1, o2);
                    } else if (hasRemaining1)
                        result = -1;
                    else if (hasRemaining2) {
                        result = 1;
                    } else {
                        result = compareTime(o1, o2);
                    }
                } else {
                    if (userDoneMatches1 != null) {
                        result = -1;
                    } else if (userDoneMatches2 != null) {
                        result = 1;
                    } else {
                        result = compareTime(o1, o2);
                    }
                }
                return result;
            }

            // Round end is the current round's start, converted to local milliseconds, plus its
            // limit in hours. The 60L factors make the product long: 600 hours gives 2,160,000,000
            // milliseconds, which is past the int maximum of 2,147,483,647.
            private int compareTime(TournamentModel o1, TournamentModel o2) {
                long start1 = TimeUtil.convertToLocalDate(getCurrentRound(o1).getStartDate());
                long start2 = TimeUtil.convertToLocalDate(getCurrentRound(o2).getStartDate());
                long end1 = (start1 + (getCurrentRound(o1).getLimitDuration() * 60L * 60L * 1000L));
                long end2 = (start2 + (getCurrentRound(o2).getLimitDuration() * 60L * 60L * 1000L));
                return compareInt(end1, end2);
            }

            // Three-way comparison that never subtracts the two values, so times far apart cannot
            // overflow the way first minus second cast to int could.
            private int compareInt(long first, long second) {
                return first < second ? -1 : first > second ? 1 : 0;
            }
        });

        // Section order in the table is: started, in registration, expired, finished with no fetch
        // date, then finished with a fetch date. fillWaiting serves both the registration and the
        // expired lists.
        fillPlaying(startedList, userTurItems);
        fillWaiting(inRegList, userTurItems);
        fillWaiting(expiredList, userTurItems);
        fillDoneButNotGetGold(doneListButNotGetGold, userTurItems);
        fillDone(doneList, userTurItems);

        // The scroll pane sits inside the 570 by 550 background at 125 down and 27 in, sized 540
        // by 510, so rows 530 wide fit within it.
        container.add(new Container<ScrollPane>(new ScrollPane(userTurItems)).size(540, 510).padTop(125).padLeft(27).align(Align.topLeft));
    }

    /**
     * Adds one row per started tournament. Each row is a plain Group, which does no layout, so
     * every child is placed by hand in the row's own coordinates with y counted up from the
     * bottom. A y of 145 in a 150 high row is 5 pixels below its top.
     */
    private void fillPlaying(List<TournamentModel> list, Table userTurItems) {
        for (final TournamentModel tournamentModel : list) {
            Image bg = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("redB")));
            bg.setColor(new Color(0xd06767ff));

            Group group = new Group();
            group.setSize(530, 150);
            group.setPosition(0, 0, Align.bottomLeft);

            group.addActor(new Container<Image>(bg).size(530, 150).align(Align.bottomLeft));

            String stringRound = "";
            // Round number 1 picks the first-round text. Any other number, including rounds beyond
            // 2, picks the second-round text.
            if (getCurrentRound(tournamentModel).getRoundNum() == 1) {
                stringRound = UIAssetManager.resourceBundle.get("bundle.tournamentRound1");
            } else {
                stringRound = UIAssetManager.resourceBundle.get("bundle.tournamentRound2");
            }


            MyGameLabel name = new MyGameLabel(tournamentModel.getName(), SkinStyle.DEFAULT, Color.WHITE.cpy());
            name.setPosition(10, 145, Align.topLeft);
            group.addActor(name);


            MyGameLabel owner = new MyGameLabel(tournamentModel.getCreatorNikeName(), SkinStyle.NORMALS, new Color(0xffe398ff));
            // The owner starts 10 pixels after the name, which itself starts at 10. A name 120
            // pixels wide puts the owner at 140.
            owner.setPosition(20 + name.getPrefWidth(), 140, Align.topLeft);
            group.addActor(owner);

            MyGameTextButton infoB = new MyGameTextButton("i", SkinStyle.blue);
            infoB.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    UIStage.instance.showReadyLeagueDetail(tournamentModel, XLeaguePanel.this);
                }
            });
            infoB.setSize(40, 40);
            // An x of 25 plus both widths leaves 5 pixels between the owner's right edge and the
            // info button, so the button moves with the text lengths.
            infoB.setPosition(25 + name.getPrefWidth() + owner.getPrefWidth(), 145, Align.topLeft);
            group.addActor(infoB);

            MyGameLabel roundNum = new MyGameLabel(stringRound, SkinStyle.NORMALS,
                    Color.WHITE.cpy());

            // Right-aligned at 520, which is 10 pixels inside the 530 pixel row.
            roundNum.setPosition(520, 145, Align.topRight);

            group.addActor(roundNum);

            // Lines are at most 280 pixels wide, so the description stays left of the details
            // button, which starts at x 328.
            List<String> strings = CommonUtil.splitTextByWidth(tournamentModel.getDesc(), 280, SkinStyle.NORMALS);
            VerticalGroup groupTDesc = new VerticalGroup();
            for (String string : strings) {
                MyGameLabel stringLD = new MyGameLabel(string, SkinStyle.NORMALS, Color.WHITE.cpy());
                groupTDesc.addActor(stringLD);
            }
            groupTDesc.setSize(groupTDesc.getPrefWidth(), groupTDesc.getPrefHeight());
            groupTDesc.setPosition(10, 110, Align.topLeft);
            group.addActor(groupTDesc);

            String lbl2;
            // Without a user group, the button shows the visit text. With one, equal done and
            // total counts show the noPlayeInRround text. Otherwise the label shows the
            // roundMatches text followed by the total count, a slash and the done count.
            if (tournamentModel.getTournamentUserData().getUserGroup() != null) {
                int doneMatches = tournamentModel.getTournamentUserData().getUserDoneMatches();
                int totalMatches = tournamentModel.getTournamentUserData().getUserTotalMatches();
                if (totalMatches == doneMatches) {
                    lbl2 = UIAssetManager.resourceBundle.get("bundle.tournament.noPlayeInRround");
                } else {
                    lbl2 = UIAssetManager.resourceBundle.get("bundle.tournament.roundMatches") + ": " + totalMatches + "/" + doneMatches;
                }
            } else {
                lbl2 = UIAssetManager.resourceBundle.get("visit");
            }
            // Whatever its label says, the button opens the user group panel for this tournament.
            MyGameTextButton turDetails = new MyGameTextButton(lbl2, SkinStyle.green);
            turDetails.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    UIStage.instance.showUserGroupPanel(tournamentModel);
                }
            });
            turDetails.setSize(190, 60);
            turDetails.setPosition(328, 110, Align.topLeft);
            group.addActor(turDetails);

            // Bottom strip of icon and value pairs: gold cost, player count, town hall range and,
            // when there is a current round, its countdown.
            HorizontalGroup horizontalGroup = new HorizontalGroup().space(15);

            HorizontalGroup goldHG = new HorizontalGroup().space(4);
            Image imageGold = new Image(UIAssetManager.gameUIAtlas.findRegion("gold"));
            goldHG.addActor(new Container<Image>(imageGold).size(36, 36));
            goldHG.addActor(new MyGameLabel("" + tournamentModel.getRegCost(), SkinStyle.DEFAULT));
            horizontalGroup.addActor(goldHG);

            HorizontalGroup memberHG = new HorizontalGroup().space(5);
            Image imageMember = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugemember"));
            memberHG.addActor(new Container<Image>(imageMember).size(36, 36));

            int count = Integer.parseInt(tournamentModel.getType());
            // Only the current player count is shown here. The waiting and ready rows also show
            // the capacity parsed from getType.
            memberHG.addActor(new MyGameLabel("" + tournamentModel.getUserCount(), SkinStyle.DEFAULT));
            horizontalGroup.addActor(memberHG);

            HorizontalGroup thHG = new HorizontalGroup().space(5);
            Image imageTH = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugetownhal"));
            thHG.addActor(new Container<Image>(imageTH).size(36, 36));
            // Lists every level from min to max, joined by dashes. With min 4 and max 6, diff is
            // 2: the loop adds '4-' and '5-' and the max adds '6', giving '4-5-6'. The int
            // addition happens before the string concatenation because the expression is evaluated
            // left to right. Equal levels give just the max, and a max below min also gives only
            // the max because the loop does not run.
            int diff = tournamentModel.getMaxTH() - tournamentModel.getMinTH();
            String thL = "";
            for (int i = 0; i < diff; i++) {
                thL += tournamentModel.getMinTH() + i + "-";
            }
            thL += tournamentModel.getMaxTH();
            thHG.addActor(new MyGameLabel(thL, SkinStyle.DEFAULT));
            horizontalGroup.addActor(thHG);


            TournamentRound currentRound = getCurrentRound(tournamentModel);
            if (currentRound != null) {
                // End of the current round in local milliseconds: the start plus the limit in
                // hours times 3,600,000. With a 24 hour limit, the end is 86,400,000 milliseconds
                // after the start.
                final long endDate = TimeUtil.convertToLocalDate(currentRound.getStartDate()) + (currentRound.getLimitDuration() * 60L * 60L * 1000L);
                long remainingSec = (endDate - TimeUtil.currentTimeMillis()) / 1000;
                String lbl;
                // A round already past its end shows the proceessNextRound text instead of a time.
                if (remainingSec > 0) {
                    lbl = TimeUtil.getSplitTime(remainingSec);
                } else {
                    lbl = UIAssetManager.resourceBundle.get("bundle.tournament.proceessNextRound");
                }
                final MyGameLabel remainingTime = new MyGameLabel(lbl, SkinStyle.DEFAULT, Color.WHITE.cpy());
                // Repeats forever, recomputing the time left every second, clamped at zero. At
                // zero the label switches to the proceessNextRound text, and clearActions ends the
                // repeat so this branch runs once. A new action then calls refreshData 300 seconds
                // later. Actions run only on actors that are on a stage, so a rebuild of the panes
                // before then drops that pending refresh.
                remainingTime.addAction(Actions.repeat(RepeatAction.FOREVER, (Actions.delay(1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        long diff = Math.max(endDate - TimeUtil.currentTimeMillis(), 0);
                        remainingTime.setText(TimeUtil.getSplitTime(diff / 1000));
                        if (diff == 0) {
                            remainingTime.setText(UIAssetManager.resourceBundle.get("bundle.tournament.proceessNextRound"));
                            remainingTime.clearActions();
                            remainingTime.addAction(Actions.delay(5 * 60, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    refreshData();
                                }
                            })));
                        }
                    }
                })))));

                HorizontalGroup timeHG = new HorizontalGroup().space(5);
                Image imageTime = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugetime"));
                timeHG.addActor(new Container<Image>(imageTime).size(36, 36));
                timeHG.addActor(remainingTime);

                horizontalGroup.addActor(timeHG);
            }

            // Time left until the registration limit, clamped at zero and shown once as a fixed
            // label. Unlike the round countdown, nothing updates it afterwards.
            long remaining = TimeUtil.convertToLocalDate(tournamentModel.getRegisterLimitDate()) - TimeUtil.currentTimeMillis();
            if (remaining < 0) {
                remaining = 0;
            }
            MyGameLabel joinTimeLabel = new MyGameLabel(TimeUtil.getSplitTime(Long.valueOf(remaining / 1000)),
                    SkinStyle.smalldefault, new Color(0xf9f8f8ff));

            joinTimeLabel.setPosition(520, 145, Align.topRight);

            group.addActor(joinTimeLabel);

            horizontalGroup.setPosition(10, 25, Align.bottomLeft);
            group.addActor(horizontalGroup);

            // Each row fills the table's width at a fixed 150 pixel height, with 5 pixels between
            // rows, and then ends the table row.
            userTurItems.add(group).expandX().fill().height(150).space(5).row();
        }
    }

    /**
     * Adds rows for tournaments still in registration and for expired ones. The layout follows the
     * started rows, but the strip shows the first round's length and the total of both rounds.
     * IN_REG entries get a registration countdown, and EXPIRED entries with no fetch date get a
     * refund button.
     */
    private void fillWaiting(List<TournamentModel> list, Table userTurItems) {
        for (final TournamentModel leagueDataModel : list) {
            Image bg = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch(UIAssetManager.blueB)));
            Color bgColor = new Color(0x0078ffff);
            // Expired rows use their own tint over the same patch, so they look different from
            // rows still in registration.
            if (leagueDataModel.getStatus() == TournamentStatusEnum.EXPIRED) {
                bgColor = new Color(0x0f90a1c0);
            }
            bg.setColor(bgColor);

            Group group = new Group();
            group.setSize(530, 150);
            group.setPosition(0, 0, Align.bottomLeft);

            group.addActor(new Container<Image>(bg).size(530, 150).align(Align.bottomLeft));

            MyGameLabel name = new MyGameLabel(leagueDataModel.getName(), SkinStyle.DEFAULT, Color.WHITE.cpy());
            name.setPosition(10, 145, Align.topLeft);
            group.addActor(name);

            MyGameLabel owner = new MyGameLabel(leagueDataModel.getCreatorNikeName(), SkinStyle.NORMALS, new Color(0xffe398ff));
            owner.setPosition(20 + name.getPrefWidth(), 140, Align.topLeft);
            group.addActor(owner);

            MyGameTextButton infoB = new MyGameTextButton("i", SkinStyle.blue);
            infoB.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    UIStage.instance.showReadyLeagueDetail(leagueDataModel, XLeaguePanel.this);
                }
            });
            infoB.setSize(40, 40);
            infoB.setPosition(25 + name.getPrefWidth() + owner.getPrefWidth(), 145, Align.topLeft);
            group.addActor(infoB);

            List<String> strings = CommonUtil.splitTextByWidth(leagueDataModel.getDesc(), 280, SkinStyle.NORMALS);
            VerticalGroup groupTDesc = new VerticalGroup();
            for (String string : strings) {
                MyGameLabel stringLD = new MyGameLabel(string, SkinStyle.NORMALS, Color.WHITE.cpy());
                groupTDesc.addActor(stringLD);
            }
            groupTDesc.setSize(groupTDesc.getPrefWidth(), groupTDesc.getPrefHeight());
            groupTDesc.setPosition(10, 110, Align.topLeft);
            group.addActor(groupTDesc);

            HorizontalGroup horizontalGroup = new HorizontalGroup().space(15);

            HorizontalGroup goldHG = new HorizontalGroup().space(4);
            Image imageGold = new Image(UIAssetManager.gameUIAtlas.findRegion("gold"));
            goldHG.addActor(new Container<Image>(imageGold).size(36, 36));
            goldHG.addActor(new MyGameLabel("" + leagueDataModel.getRegCost(), SkinStyle.DEFAULT));
            horizontalGroup.addActor(goldHG);

            HorizontalGroup memberHG = new HorizontalGroup().space(5);
            Image imageMember = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugemember"));
            memberHG.addActor(new Container<Image>(imageMember).size(36, 36));

            // getType holds the capacity as decimal text, so type '10' with 7 players shows
            // '7/10'. Text that is not a number throws NumberFormatException and stops the pane
            // build.
            int count = Integer.parseInt(leagueDataModel.getType());

            memberHG.addActor(new MyGameLabel(leagueDataModel.getUserCount() + "/" + count, SkinStyle.DEFAULT));
            horizontalGroup.addActor(memberHG);

            HorizontalGroup thHG = new HorizontalGroup().space(5);
            Image imageTH = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugetownhal"));
            thHG.addActor(new Container<Image>(imageTH).size(36, 36));
            int diff = leagueDataModel.getMaxTH() - leagueDataModel.getMinTH();
            String thL = "";
            for (int i = 0; i < diff; i++) {
                thL += leagueDataModel.getMinTH() + i + "-";
            }
            thL += leagueDataModel.getMaxTH();
            thHG.addActor(new MyGameLabel(thL, SkinStyle.DEFAULT));
            horizontalGroup.addActor(thHG);


            // Durations come from the first two entries of the round list, given in hours and
            // turned into seconds. Rounds of 24 and 48 hours give 86,400 seconds for the round and
            // 259,200 for the league. A list with fewer than two rounds throws on get(1).
            String roundDuration = TimeUtil.getSplitTime(leagueDataModel.getRoundList().get(0).getLimitDuration() * 3600L);
            long limitDuration = leagueDataModel.getRoundList().get(0).getLimitDuration();

            String leagueDuration = TimeUtil.getSplitTime((leagueDataModel.getRoundList().get(1).getLimitDuration() + limitDuration) * 3600L);
            HorizontalGroup timeHG = new HorizontalGroup().space(5);
            Image imageTime = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugetime"));
            timeHG.addActor(new Container<Image>(imageTime).size(36, 36));
            timeHG.addActor(new MyGameLabel(roundDuration, SkinStyle.DEFAULT));
            horizontalGroup.addActor(timeHG);

            HorizontalGroup timeTotalHG = new HorizontalGroup().space(5);
            Image imageTimeTotal = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugetduration"));
            timeTotalHG.addActor(new Container<Image>(imageTimeTotal).size(36, 36));
            timeTotalHG.addActor(new MyGameLabel(leagueDuration, SkinStyle.DEFAULT));
            horizontalGroup.addActor(timeTotalHG);

            // The countdown to the registration limit keeps ticking after it reaches zero and then
            // calls onLimitTimeEnds every second. That call refreshes the data unless a fetch is
            // already pending.
            if (leagueDataModel.getStatus() == TournamentStatusEnum.IN_REG) {
                final long endDate = TimeUtil.convertToLocalDate(leagueDataModel.getRegisterLimitDate());
                final MyGameLabel remainingTime = new MyGameLabel(TimeUtil.getSplitTime(Long.valueOf(Math.max(0, endDate - TimeUtil.currentTimeMillis()) / 1000)),
                        SkinStyle.smalldefault, new Color(0xf9f8f8ff));
                remainingTime.addAction(Actions.repeat(RepeatAction.FOREVER, (Actions.delay(1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        long diff = Math.max(endDate - TimeUtil.currentTimeMillis(), 0);
                        remainingTime.setText(TimeUtil.getSplitTime(diff / 1000));
                        if (diff == 0) {
                            onLimitTimeEnds(leagueDataModel);
                        }
                    }
                })))));
                remainingTime.setPosition(520, 145, Align.topRight);
                group.addActor(remainingTime);
            } else if (leagueDataModel.getStatus() == TournamentStatusEnum.EXPIRED) {
                // Only an expired tournament with no fetch date gets the expired text and the
                // refund button. Once a fetch date is set, the row shows neither.
                if (leagueDataModel.getTournamentUserData().getFetchDate() == null) {
                    MyGameLabel remainingTime = new MyGameLabel(
                            UIAssetManager.resourceBundle.get("bundle.tournamentExpired"), SkinStyle.smalldefault, new Color(0xf9f8f8ff));
                    remainingTime.setPosition(520, 145, Align.topRight);
                    group.addActor(remainingTime);

                    String lbl = UIAssetManager.resourceBundle.get("bundle.tournament.refundCost");
                    MyGameTextButton getAward = new MyGameTextButton(lbl, SkinStyle.green);
                    getAward.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);

                            // The request carries only the session and the tournament id.
                            TournamentRequest tournamentRequest = new TournamentRequest();
                            tournamentRequest.setSessionId(UserData.getSessionId());
                            tournamentRequest.setTurId(leagueDataModel.getId());

                            // Captured for the same screen check as in doBriefUpdateCall.
                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.getTournamentPrize(tournamentRequest, new ICallbackService<GoldResponse>() {
                                @Override
                                public void successful(HttpStatus httpStatus, final GoldResponse result) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (currentScreen == WorldScreen.instance) {
                                                // Dispatches message 63 with the returned gold
                                                // amount to whatever listeners are registered for
                                                // it, then refetches the list.
                                                MessageManager.getInstance().dispatchMessage(63, new Integer(result.getGold()));
                                                refreshData();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void failed(GeneralException exception, String place) {
                                    if (currentScreen == WorldScreen.instance) {
                                        // Code 7001 skips the default error handler. For every
                                        // failure the panel then closes through onExitClicked,
                                        // called straight from the service callback without
                                        // postRunnable.
                                        if (exception.getExceptionCode() != 7001) {
                                            DefaultICallbackService.getInstance().failed(exception, place);
                                        }
                                        onExitClicked();
                                    }
                                }
                            });
                        }
                    });
                    getAward.setSize(190, 60);
                    getAward.setPosition(328, 110, Align.topLeft);
                    group.addActor(getAward);
                }
            }

            horizontalGroup.setPosition(10, 25, Align.bottomLeft);
            group.addActor(horizontalGroup);

            userTurItems.add(group).expandX().fill().height(150).space(5).row();
        }
    }

    /**
     * Adds rows for finished tournaments with no fetch date. The getAward button opens the winner
     * view with this panel passed in, while fillDone passes null to the same view.
     */
    private void fillDoneButNotGetGold(List<TournamentModel> list, Table userTurItems) {
        for (final TournamentModel tournamentModel : list) {
            Image bg = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("yellowB")));
            bg.setColor(new Color(0xe3c983ff));

            Group group = new Group();
            group.setSize(530, 150);
            group.setPosition(0, 0, Align.bottomLeft);

            group.addActor(new Container<Image>(bg).size(530, 150).align(Align.bottomLeft));
            String stringRound = "";
            // The finish text takes the right-hand header slot that the round text uses in the
            // started rows.
            stringRound += UIAssetManager.resourceBundle.get("bundle.tournamentFinish");


            MyGameLabel name = new MyGameLabel(tournamentModel.getName(), SkinStyle.DEFAULT, Color.WHITE.cpy());
            name.setPosition(10, 145, Align.topLeft);
            group.addActor(name);

            MyGameLabel owner = new MyGameLabel(tournamentModel.getCreatorNikeName(), SkinStyle.NORMALS, new Color(0xffe398ff));
            owner.setPosition(20 + name.getPrefWidth(), 140, Align.topLeft);
            group.addActor(owner);


            MyGameLabel roundNum = new MyGameLabel(stringRound, SkinStyle.NORMALS, Color.WHITE.cpy());

            roundNum.setPosition(520, 145, Align.topRight);

            group.addActor(roundNum);

            List<String> strings = CommonUtil.splitTextByWidth(tournamentModel.getDesc(), 280, SkinStyle.NORMALS);
            VerticalGroup groupTDesc = new VerticalGroup();
            for (String string : strings) {
                MyGameLabel stringLD = new MyGameLabel(string, SkinStyle.NORMALS, Color.WHITE.cpy());
                groupTDesc.addActor(stringLD);
            }
            groupTDesc.setSize(groupTDesc.getPrefWidth(), groupTDesc.getPrefHeight());
            groupTDesc.setPosition(10, 110, Align.topLeft);
            group.addActor(groupTDesc);

            String lbl = UIAssetManager.resourceBundle.get("bundle.tournament.getAward");
            MyGameTextButton getAward = new MyGameTextButton(lbl, SkinStyle.green);
            getAward.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    UIStage.instance.showXLeagueWiner(XLeaguePanel.this, tournamentModel);
                }
            });
            getAward.setSize(190, 60);
            getAward.setPosition(328, 110, Align.topLeft);
            group.addActor(getAward);

            HorizontalGroup horizontalGroup = new HorizontalGroup().space(15);

            HorizontalGroup goldHG = new HorizontalGroup().space(4);
            Image imageGold = new Image(UIAssetManager.gameUIAtlas.findRegion("gold"));
            goldHG.addActor(new Container<Image>(imageGold).size(36, 36));
            goldHG.addActor(new MyGameLabel("" + tournamentModel.getRegCost(), SkinStyle.DEFAULT));
            horizontalGroup.addActor(goldHG);

            HorizontalGroup memberHG = new HorizontalGroup().space(5);
            Image imageMember = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugemember"));
            memberHG.addActor(new Container<Image>(imageMember).size(36, 36));

            memberHG.addActor(new MyGameLabel("" + tournamentModel.getUserCount(), SkinStyle.DEFAULT));
            horizontalGroup.addActor(memberHG);

            HorizontalGroup thHG = new HorizontalGroup().space(5);
            Image imageTH = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugetownhal"));
            thHG.addActor(new Container<Image>(imageTH).size(36, 36));
            int diff = tournamentModel.getMaxTH() - tournamentModel.getMinTH();
            String thL = "";
            for (int i = 0; i < diff; i++) {
                thL += tournamentModel.getMinTH() + i + "-";
            }
            thL += tournamentModel.getMaxTH();
            thHG.addActor(new MyGameLabel(thL, SkinStyle.DEFAULT));
            horizontalGroup.addActor(thHG);

            // Registration time left, clamped at zero and computed once when the row is built.
            long remaining = TimeUtil.convertToLocalDate(tournamentModel.getRegisterLimitDate()) - TimeUtil.currentTimeMillis();
            if (remaining < 0) {
                remaining = 0;
            }
            MyGameLabel joinTimeLabel = new MyGameLabel(TimeUtil.getSplitTime(Long.valueOf(remaining / 1000)),
                    SkinStyle.smalldefault, new Color(0xf9f8f8ff));

            joinTimeLabel.setPosition(520, 145, Align.topRight);

            group.addActor(joinTimeLabel);

            horizontalGroup.setPosition(10, 25, Align.bottomLeft);
            group.addActor(horizontalGroup);

            userTurItems.add(group).expandX().fill().height(150).space(5).row();
        }
    }

    /**
     * Adds rows for finished tournaments with a fetch date. An info button opens the winner view
     * with no panel passed, a click on the background opens the detail view, and a label shows the
     * prize.
     */
    private void fillDone(List<TournamentModel> list, Table userTurItems) {
        for (final TournamentModel tournamentModel : list) {
            Image bg = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("yellowB")));
            bg.setColor(new Color(0x7d755eff));

            Group group = new Group();
            group.setSize(530, 150);
            group.setPosition(0, 0, Align.bottomLeft);

            group.addActor(new Container<Image>(bg).size(530, 150).align(Align.bottomLeft));



            MyGameTextButton getAward = new MyGameTextButton(UIAssetManager.resourceBundle.get("infoLeague"), SkinStyle.green);
            getAward.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    UIStage.instance.showXLeagueWiner(null, tournamentModel);
                }
            });
            getAward.setSize(190, 60);
            getAward.setPosition(328, 110, Align.topLeft);
            group.addActor(getAward);

            // Only clicks that land on visible background reach this listener. The labels and
            // button drawn over it are its siblings, not its children, so their clicks bubble to
            // the row group instead.
            bg.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    UIStage.instance.showReadyLeagueDetail(tournamentModel, XLeaguePanel.this);
                }
            });

            MyGameLabel name = new MyGameLabel(tournamentModel.getName(), SkinStyle.DEFAULT, Color.WHITE.cpy());
            name.setPosition(10, 145, Align.topLeft);
            group.addActor(name);

            MyGameLabel owner = new MyGameLabel(tournamentModel.getCreatorNikeName(), SkinStyle.NORMALS, new Color(0xffe398ff));
            owner.setPosition(20 + name.getPrefWidth(), 140, Align.topLeft);
            group.addActor(owner);

            List<String> strings = CommonUtil.splitTextByWidth(tournamentModel.getDesc(), 280, SkinStyle.NORMALS);
            VerticalGroup groupTDesc = new VerticalGroup();
            for (String string : strings) {
                MyGameLabel stringLD = new MyGameLabel(string, SkinStyle.NORMALS, Color.WHITE.cpy());
                groupTDesc.addActor(stringLD);
            }
            groupTDesc.setSize(groupTDesc.getPrefWidth(), groupTDesc.getPrefHeight());
            groupTDesc.setPosition(10, 110, Align.topLeft);
            group.addActor(groupTDesc);


            // Prize label pinned to the bottom-right corner, 10 pixels up and 10 in, below the
            // info button.
            MyGameLabel award = new MyGameLabel(
                    UIAssetManager.resourceBundle.get("bundle.tournament.getAward") + ": " + tournamentModel.getTournamentUserData().getUserPrize(),
                    SkinStyle.NORMALS
            );
            award.setPosition(520, 10, Align.bottomRight);
            group.addActor(award);

            HorizontalGroup horizontalGroup = new HorizontalGroup().space(15);

            HorizontalGroup goldHG = new HorizontalGroup().space(4);
            Image imageGold = new Image(UIAssetManager.gameUIAtlas.findRegion("gold"));
            goldHG.addActor(new Container<Image>(imageGold).size(36, 36));
            goldHG.addActor(new MyGameLabel("" + tournamentModel.getRegCost(), SkinStyle.DEFAULT));
            horizontalGroup.addActor(goldHG);

            HorizontalGroup memberHG = new HorizontalGroup().space(5);
            Image imageMember = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugemember"));
            memberHG.addActor(new Container<Image>(imageMember).size(36, 36));

            memberHG.addActor(new MyGameLabel("" + tournamentModel.getUserCount(), SkinStyle.DEFAULT));
            horizontalGroup.addActor(memberHG);

            HorizontalGroup thHG = new HorizontalGroup().space(5);
            Image imageTH = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugetownhal"));
            thHG.addActor(new Container<Image>(imageTH).size(36, 36));
            int diff = tournamentModel.getMaxTH() - tournamentModel.getMinTH();
            String thL = "";
            for (int i = 0; i < diff; i++) {
                thL += tournamentModel.getMinTH() + i + "-";
            }
            thL += tournamentModel.getMaxTH();
            thHG.addActor(new MyGameLabel(thL, SkinStyle.DEFAULT));
            horizontalGroup.addActor(thHG);

            horizontalGroup.setPosition(10, 25, Align.bottomLeft);
            group.addActor(horizontalGroup);

            userTurItems.add(group).expandX().fill().height(150).space(5).row();
        }
    }

    /**
     * Builds one 590 pixel row for an open tournament. A click on the row opens the detail view,
     * and the join button starts the join flow. The row also shows the first-round and total
     * league durations, the capacity, and a live countdown to the registration limit.
     */
    private Group addReadyLeague(final TournamentModel leagueDataModel) {
        Group group = new Group();
        group.setSize(590, 150);
        group.setPosition(0, 0, Align.bottomLeft);

        Image bg = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch(UIAssetManager.blueB)));

        group.addActor(new Container<Image>(bg).size(590, 150).align(Align.bottomLeft));

        // set by the join button so the click does not also open the detail view
        final boolean[] joinClicked = new boolean[1];
        // A one-element array, so the anonymous listeners can change the flag while the local
        // stays final. It goes back to false only when a join request fails. After a join click,
        // row clicks stop opening the detail view until that happens or until the list is rebuilt.
        joinClicked[0] = false;

        // Listener on the whole row group: a click anywhere on the row, including on its labels,
        // bubbles here.
        group.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!joinClicked[0]) {
                    UIStage.instance.showReadyLeagueDetail(leagueDataModel, XLeaguePanel.this);
                }
            }
        });


        MyGameLabel name = new MyGameLabel(leagueDataModel.getName(), SkinStyle.DEFAULT, Color.WHITE.cpy());
        name.setPosition(10, 145, Align.topLeft);
        group.addActor(name);


        MyGameLabel owner = new MyGameLabel(leagueDataModel.getCreatorNikeName(), SkinStyle.NORMALS, new Color(0xefe0b6ff));
        owner.setPosition(20 + name.getPrefWidth(), 140, Align.topLeft);
        group.addActor(owner);

        // Lines are up to 315 pixels wide, wider than the 280 in the joined rows, because the join
        // button here starts further right at x 368.
        List<String> strings = CommonUtil.splitTextByWidth(leagueDataModel.getDesc(), 315, SkinStyle.NORMALS);
        VerticalGroup groupTDesc = new VerticalGroup();
        for (String string : strings) {
            MyGameLabel stringLD = new MyGameLabel(string, SkinStyle.NORMALS, Color.WHITE.cpy());
            groupTDesc.addActor(stringLD);
        }
        groupTDesc.setSize(groupTDesc.getPrefWidth(), groupTDesc.getPrefHeight());
        groupTDesc.setPosition(10, 110, Align.topLeft);
        group.addActor(groupTDesc);

        MyGameTextButton joinLeague = new MyGameTextButton(UIAssetManager.resourceBundle.get("joinLeague") + " " +
                leagueDataModel.getRegCost() + " " + UIAssetManager.resourceBundle.get("uiStage.resourceBar.gold")
                , SkinStyle.green);
        joinLeague.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The button is a child of the row group, so the click reaches this listener
                // before it bubbles up to the group's. Setting the flag first is what keeps the
                // group from opening the detail view for the same click.
                joinClicked[0] = true;

                final int requiredGold = leagueDataModel.getRegCost();
                // Checks local gold first. Without enough gold, no panel opens and message 65
                // carries the shortfall text built below.
                if (CatalogUtil.checkResource(ResourceType.gold, requiredGold)) {
                    // The same Array goes to the join panel, into the request's soldiers, and then
                    // to removeJoinDefenceTroops. Whatever it holds when the confirm runnable runs
                    // is what gets sent and later removed from camp.
                    final Array<CampDefence> array = new Array<CampDefence>();
                    UIStage.instance.showXLeagueJoinPanel(array, requiredGold, new Runnable() {
                        @Override
                        public void run() {
                            joinClicked[0] = true;

                            // Gold is taken off the local total before the request goes out, and
                            // the failure path below adds the same amount back. A cost of 500 goes
                            // to minus 500, then plus 500 if the join fails.
                            CatalogUtil.changeResource(ResourceType.gold, -requiredGold);
                            JoinTournamentRequest request = new JoinTournamentRequest();
                            request.setSessionId(UserData.getSessionId());
                            request.setTurId(leagueDataModel.getId());
                            request.setSoldiers(array);
                            // Captured for the same screen check as in the fetch.
                            final WorldScreen currentScreen = WorldScreen.instance;
                            GameService.joinTournament(request, new ICallbackService<Boolean>() {
                                @Override
                                public void successful(HttpStatus httpStatus, final Boolean result) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (currentScreen == WorldScreen.instance) {
                                                result.booleanValue();
                                                new IntMap<>();
                                                // After a successful join, the sent troops are
                                                // removed from camp and then the list is refetched.
                                                removeJoinDefenceTroops(array);

                                                refreshData();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void failed(GeneralException exception, String place) {
                                    if (currentScreen == WorldScreen.instance) {
                                        // Each known code picks its own bundle text, sent as
                                        // message 65. Codes 7002, 7001 and 7003 are read from
                                        // getHttpCode, while 5000, 7004 and 7005 are read from
                                        // getExceptionCode. The first match wins; 7004 and 7005
                                        // also go to sendErrorToServer, and any other code goes to
                                        // the default handler.
                                        if (exception.getHttpCode().intValue() == 7002) {
                                            MessageManager.getInstance().dispatchMessage(
                                                    65,
                                                    UIAssetManager.resourceBundle.get("leagueIsFull"));
                                        } else if (exception.getHttpCode().intValue() == 7001) {
                                            MessageManager.getInstance().dispatchMessage(
                                                    65,
                                                    UIAssetManager.resourceBundle.get("joinReady"));
                                        } else if (exception.getHttpCode().intValue() == 7003) {
                                            MessageManager.getInstance().dispatchMessage(
                                                    65,
                                                    UIAssetManager.resourceBundle.get("bundle.goldNotEnough"));
                                        } else if (exception.getExceptionCode() == 5000) {
                                            MessageManager.getInstance().dispatchMessage(
                                                    65,
                                                    UIAssetManager.resourceBundle.get("bundle.maxJoinTour"));
                                        } else if (exception.getExceptionCode() == 7004) {
                                            MessageManager.getInstance().dispatchMessage(
                                                    65,
                                                    UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalSpace"));
                                            CommonUtil.sendErrorToServer(exception, place);
                                        } else if (exception.getExceptionCode() == 7005) {
                                            MessageManager.getInstance().dispatchMessage(
                                                    65,
                                                    UIAssetManager.resourceBundle.get("countOfTroopIsZero"));
                                            CommonUtil.sendErrorToServer(exception, place);
                                        } else {
                                            DefaultICallbackService.getInstance().failed(exception, place);
                                        }

                                        // Whatever the code, the deducted gold is returned and the
                                        // flag is cleared, so row clicks open the detail view
                                        // again.
                                        CatalogUtil.changeResource(ResourceType.gold, requiredGold);
                                        joinClicked[0] = false;
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // The shortfall is the cost minus the gold the world screen holds now. A cost
                    // of 500 with 320 gold shows 180.
                    String reqVal = UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalGold") + ": " +
                            (requiredGold - WorldScreen.instance.gameInfo.resources.getGold());
                    MessageManager.getInstance().dispatchMessage(65, reqVal);
                }
            }
        });
        joinLeague.setSize(210, 60);
        // At x 368 and 210 wide, the button's right edge is at 578, which is 12 pixels inside the
        // 590 pixel row.
        joinLeague.setPosition(368, 110, Align.topLeft);
        group.addActor(joinLeague);

        HorizontalGroup horizontalGroup = new HorizontalGroup().space(20);

        HorizontalGroup goldHG = new HorizontalGroup().space(5);
        Image imageGold = new Image(UIAssetManager.gameUIAtlas.findRegion("gold"));
        goldHG.addActor(new Container<Image>(imageGold).size(36, 36));
        goldHG.addActor(new MyGameLabel("" + leagueDataModel.getRegCost(), SkinStyle.DEFAULT));
        horizontalGroup.addActor(goldHG);

        HorizontalGroup memberHG = new HorizontalGroup().space(5);
        Image imageMember = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugemember"));
        memberHG.addActor(new Container<Image>(imageMember).size(36, 36));

        // Capacity is parsed from getType as in the waiting rows, and non-numeric text throws here
        // too.
        int count = Integer.parseInt(leagueDataModel.getType());

        memberHG.addActor(new MyGameLabel(leagueDataModel.getUserCount() + "/" + count, SkinStyle.DEFAULT));
        horizontalGroup.addActor(memberHG);

        HorizontalGroup thHG = new HorizontalGroup().space(5);
        Image imageTH = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugetownhal"));
        thHG.addActor(new Container<Image>(imageTH).size(36, 36));
        int diff = leagueDataModel.getMaxTH() - leagueDataModel.getMinTH();
        String thL = "";
        for (int i = 0; i < diff; i++) {
            thL += leagueDataModel.getMinTH() + i + "-";
        }
        thL += leagueDataModel.getMaxTH();
        thHG.addActor(new MyGameLabel(thL, SkinStyle.DEFAULT));
        horizontalGroup.addActor(thHG);


        // Uses the same first-round and two-round totals as the waiting rows, so this row also
        // needs at least two rounds in the list.
        String roundDuration = TimeUtil.getSplitTime(leagueDataModel.getRoundList().get(0).getLimitDuration() * 3600L);
        long limitDuration = leagueDataModel.getRoundList().get(0).getLimitDuration();

        String leagueDuration = TimeUtil.getSplitTime((leagueDataModel.getRoundList().get(1).getLimitDuration() + limitDuration) * 3600L);

        HorizontalGroup timeHG = new HorizontalGroup().space(5);
        Image imageTime = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugetime"));
        timeHG.addActor(new Container<Image>(imageTime).size(36, 36));
        timeHG.addActor(new MyGameLabel(roundDuration, SkinStyle.DEFAULT));
        horizontalGroup.addActor(timeHG);

        HorizontalGroup timeTotalHG = new HorizontalGroup().space(5);
        Image imageTimeTotal = new Image(UIAssetManager.gameUIAtlas.findRegion("leaugetduration"));
        timeTotalHG.addActor(new Container<Image>(imageTimeTotal).size(36, 36));
        timeTotalHG.addActor(new MyGameLabel(leagueDuration, SkinStyle.DEFAULT));
        horizontalGroup.addActor(timeTotalHG);

        // Registration countdown, updated every second and clamped at zero. At zero it calls
        // onLimitTimeEnds on each tick, as in the waiting rows.
        final long endDate = TimeUtil.convertToLocalDate(leagueDataModel.getRegisterLimitDate());
        final MyGameLabel remainingTime = new MyGameLabel(TimeUtil.getSplitTime(Long.valueOf(Math.max(0, endDate - TimeUtil.currentTimeMillis()) / 1000)),
                SkinStyle.smalldefault, new Color(0xf9f8f8ff));
        remainingTime.addAction(Actions.repeat(RepeatAction.FOREVER, (Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                long diff = Math.max(endDate - TimeUtil.currentTimeMillis(), 0);
                remainingTime.setText(TimeUtil.getSplitTime(diff / 1000));
                if (diff == 0) {
                    onLimitTimeEnds(leagueDataModel);
                }
            }
        })))));


        // Right-aligned at 580, which is 10 pixels inside this row's 590 pixel width.
        remainingTime.setPosition(580, 145, Align.topRight);

        group.addActor(remainingTime);

        horizontalGroup.setPosition(10, 25, Align.bottomLeft);
        group.addActor(horizontalGroup);

        return group;
    }

    /**
     * Takes troops out of camp after a join. For each CampDefence entry it runs e.getCount()
     * times. Each time it scans the character list for that soldier type from the start and calls
     * dead on the first character whose status is inCamp. It is public, and the join success path
     * calls it with the array that was sent.
     */
    public void removeJoinDefenceTroops(Array<CampDefence> array) {
        for (CampDefence e : array) {
            for (int i = 0; i < e.getCount(); i++) {
                List<BaseCharacter> baseCharacters = WorldScreen.instance.gamePlayInfo.getBaseCharacterMap().get(e.getSoldier());
                BaseCharacter campCharacter = null;
                for (BaseCharacter baseCharacter : baseCharacters) {
                    if (baseCharacter.statusEnum == StatusEnum.inCamp) {
                        campCharacter = baseCharacter;
                        break;
                    }
                }
                campCharacter.dead(e.getSoldier());
            }
        }
    }

    /**
     * Finds the round whose id equals the user data's current round value, and falls back to the
     * last round in the list when none matches. With rounds of id 11 and 12, a current value of 12
     * gives the second round, and 99 also gives the second. The current round value must be
     * non-null, and an empty round list throws on get(-1).
     */
    private TournamentRound getCurrentRound(TournamentModel tournamentModel) {
        Iterator<TournamentRound> iterator = tournamentModel.getRoundList().iterator();
        while (iterator.hasNext()) {
            TournamentRound round = iterator.next();
            if (round.getId() == tournamentModel.getTournamentUserData().getCurrentRound().intValue()) {
                return round;
            }
        }
        return tournamentModel.getRoundList().get(tournamentModel.getRoundList().size() - 1);
    }
}
