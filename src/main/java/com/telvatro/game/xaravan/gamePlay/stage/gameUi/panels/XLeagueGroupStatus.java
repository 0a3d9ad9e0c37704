/*
 * Builds a tournament panel that shows one league group's standings as a ranked table and lets the
 * player browse other groups and switch between rounds. fillPanel works out the time left in the
 * player's current round and, while time remains, opens either the player's own group or the
 * round's first group. showGroup rebuilds the title bar and navigation buttons, then takes the
 * group's details from resultCache or from GameService; make passes them on to fillWith after a
 * one-second delay. fillWith totals each member's match results, scores them with
 * calcUserScoreInGroup, sorts the rows and builds the scrollable table, with attack buttons for
 * opponents in the player's own group.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserGameData;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.GroupDetailResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.GroupDetailsRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.MatchMapRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentMatch;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentRound;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.UserGroup;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XLeagueGroupStatus extends AbstractPanel {
    /**
     * Group details keyed by group id; a hit in showGroup skips the network request and goes
     * straight to make.
     */
    private Map<Integer, GroupDetailResponse> resultCache = new ConcurrentHashMap<>();
    /**
     * Group id of the logged-in player, or null when the tournament data gives the player no
     * group; null disables the "your group" title and the per-opponent attack cells.
     */
    private Integer userGroup;
    /**
     * Holds the "<<", group title and ">>" row; showGroup clears and refills it on every call.
     */
    private HorizontalGroup titleHg;
    /**
     * Receives the round-switch button once any round numbered 2 has groups.
     */
    private Container<Button> roundBtnContainer;
    /**
     * Round whose group list is being browsed; showGroup reassigns it, and the arrow and round
     * buttons read it when clicked, so they follow the latest group shown.
     */
    private TournamentRound viewingRound;
    private TournamentModel tournamentData;
    /**
     * Seconds left before the current round's time limit ends; zero or less means the round is
     * over.
     */
    private Long remTime;
    /**
     * Slot for either a loading label or the finished ScrollPane of standings.
     */
    private Container tableContainer;

    public XLeagueGroupStatus(float stageWidth, float stageHeight, TournamentModel model) {
        super(stageWidth, stageHeight);
        this.tournamentData = model;
        userGroup = tournamentData.getTournamentUserData().getUserGroup();
        // Fixed panel size of 1100 by 600.
        initPanel(1100, 600);
    }

    @Override
    protected void fillPanel(Stack container) {
        // Closing routes through onExitClicked so the panel's own exit handling runs.
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container<>(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        MyGameLabel headerName = new MyGameLabel(tournamentData.getName(), SkinStyle.NORMAL, Color.WHITE.cpy());
        container.add(new Container<>(headerName).padTop(15).padLeft(75).align(Align.topLeft));

        // Opens a dialog with the ranking rules text; nothing here depends on the tournament data.
        final MyGameTextButton createhelp = new MyGameTextButton(UIAssetManager.resourceBundle.get("help"), SkinStyle.blue);
        createhelp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("help"), UIAssetManager.resourceBundle.get("bundle.tournament.ranking"), getStage(), null, true);
                super.clicked(event, x, y);
            }
        });
        container.add(new Container<>(createhelp).height(60).padTop(7).padRight(7).align(Align.topRight));

        // Takes the round whose id matches the player's current round id; if several matched, the
        // last one in the list would win.
        TournamentRound currentRound = null;
        for (TournamentRound round : tournamentData.getRoundList()){
            if (tournamentData.getTournamentUserData().getCurrentRound() == round.getId()){
                currentRound = round;
            }
        }
        // Round end time in milliseconds: the start date converted to local time plus
        // limitDuration hours at 3,600,000 ms each. For example, a 48-hour limit adds 172,800,000
        // ms.
        long endDate = TimeUtil.convertToLocalDate(currentRound.getStartDate()) + currentRound.getLimitDuration() * 3600000L;
        // Dividing by 1000 turns the remaining milliseconds into seconds.
        remTime = (endDate - TimeUtil.currentTimeMillis())/1000;

        // Browsing only happens while the round is still running; after the limit a message about
        // moving to the next round is shown instead.
        if (remTime > 0) {
            int groupToShow;
            // A player with no group sees the first group of the current round.
            if (userGroup == null) {
                groupToShow = currentRound.getGroups().get(0);
            }else {
                groupToShow = userGroup;
            }

            for (TournamentRound round : tournamentData.getRoundList()){
                if (tournamentData.getTournamentUserData().getCurrentRound() == round.getId()){
                    viewingRound = round;
                }
            }

            // Top padding of 75 keeps the table below the close button, header and title row,
            // which share the same Stack.
            tableContainer = new Container<>().pad(75, 15, 15, 15).fill();
            container.add(tableContainer);

            titleHg = new HorizontalGroup().space(20);
            container.add(new Container<>(titleHg).align(Align.top).padTop(14));
            // Right padding of 95 places the round button to the left of the help button in the
            // top-right corner.
            roundBtnContainer = new Container().align(Align.topRight).padTop(7).padRight(95).height(60);
            container.add(roundBtnContainer);

            // showGroup needs tableContainer, titleHg and roundBtnContainer, so it can only run
            // after all three have been created above.
            showGroup(groupToShow);

            // Puts a loading label back into the table slot after showGroup; make fills the real
            // table only after its one-second delay, so this label stays until then.
            tableContainer.clear();
            tableContainer.setActor(new Table().align(Align.center).add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.loading") + " ...", SkinStyle.NORMALS, Color.BLACK)).getTable());
        } else {
            MyGameLabel myGameLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.tournament.proceessNextRound"), SkinStyle.NORMAL, Color.BLACK);
            container.add(new Container<>(myGameLabel).padTop(200).align(Align.top));
        }
    }

    /**
     * Redraws the title bar and round button for the given group id, then either uses the cached
     * details or requests them; the arrow and round buttons call this method again with the next
     * group to show.
     */
    private void showGroup(final int groupToShow) {
        boolean hasRound2 = false;
        // hasRound2 becomes true when any round numbered 2 has groups; viewingRound becomes the
        // last round whose group list contains the requested group, and stays as it was if none
        // does.
        for (final TournamentRound round : tournamentData.getRoundList()){
            if (round.getGroups().size() > 0 && round.getRoundNum() == 2){
                hasRound2 = true;
            }
            if (round.getGroups().contains(groupToShow)){
                viewingRound = round;
            }
        }
        // The button label names the other round: round 2 while viewing round 1, otherwise round
        // 1.
        String nxtRLbl = UIAssetManager.resourceBundle.get("visit") + " ";
        if (viewingRound.getRoundNum() == 1){
            nxtRLbl += UIAssetManager.resourceBundle.get("bundle.tournamentRound2");
        }else {
            nxtRLbl += UIAssetManager.resourceBundle.get("bundle.tournamentRound1");
        }
        // Without groups in a round numbered 2 there is nothing to switch to, so no round button
        // is set.
        if (hasRound2) {
            MyGameTextButton roundBtn = new MyGameTextButton(nxtRLbl, SkinStyle.DEFAULT);
            roundBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Switching uses list positions, not round numbers: from round 1 it opens the
                    // first group of the second listed round, otherwise the first group of the
                    // first listed round.
                    if (viewingRound.getRoundNum() == 1){
                        showGroup(tournamentData.getRoundList().get(1).getGroups().get(0));
                    }else {
                        showGroup(tournamentData.getRoundList().get(0).getGroups().get(0));
                    }
                }
            });
            roundBtnContainer.setActor(roundBtn);
        }
        // Cleared first so repeated calls replace the arrows and title instead of appending to
        // them.
        titleHg.clear();
        // Zero-based position of the group in the viewed round; the arrows step from it and the
        // title shows it plus one.
        final int index = viewingRound.getGroups().indexOf(groupToShow);
        MyGameTextButton next = new MyGameTextButton(">>", SkinStyle.DEFAULT);
        next.setSize(40, 40);
        next.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Steps forward with wrap-around: with four groups, index 3 goes to position 0.
                showGroup(viewingRound.getGroups().get(index + 1 >= viewingRound.getGroups().size() ? 0 : index + 1));
            }
        });
        String title;
        // The player's own group gets the "your group" title; any other group gets the generic
        // group-number title, both followed by the one-based position.
        if (userGroup != null && groupToShow == userGroup){
            title = UIAssetManager.resourceBundle.get("bundle.tournament.yourGroup") + " )" + (index+1) + "(";
        }else {
            title = UIAssetManager.resourceBundle.get("bundle.tournament.groupNo") + " )" + (index+1) + "(";
        }
        MyGameLabel gameLabel = new MyGameLabel(title, SkinStyle.DEFAULT);
        MyGameTextButton back = new MyGameTextButton("<<", SkinStyle.DEFAULT);
        back.setSize(40, 40);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Steps back with wrap-around: with four groups, index 0 goes to position 3.
                showGroup(viewingRound.getGroups().get(index - 1 < 0 ? viewingRound.getGroups().size() - 1 : index - 1));
            }
        });
        titleHg.addActor(new Container<>(back).size(50));
        titleHg.addActor(gameLabel);
        titleHg.addActor(new Container<>(next).size(50));

        // A cache miss shows a loading label and sends a request; a hit builds the table straight
        // away through make.
        GroupDetailResponse response = resultCache.get(groupToShow);
        if (response == null){
            tableContainer.clear();
            tableContainer.setActor(new Table().align(Align.center).add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.loading") + " ...", SkinStyle.NORMAL, Color.BLACK)).getTable());

            GroupDetailsRequest request = new GroupDetailsRequest();
            request.setSessionId(UserData.getSessionId());
            request.setGroupId(groupToShow);
            // Remembers the screen from the time of the request so a reply that arrives after the
            // world screen has been replaced is ignored.
            final WorldScreen currentScreen = WorldScreen.instance;
            GameService.getTournamentDetail(request, new ICallbackService<GroupDetailResponse>() {
                @Override
                public void successful(HttpStatus httpStatus, GroupDetailResponse result) {
                    if (currentScreen == WorldScreen.instance) {
                        make(result);
                    }
                }

                @Override
                public void failed(GeneralException exception, String place) {
                    // Errors are reported only while the same world screen is active and this
                    // panel is still on a stage.
                    if (currentScreen == WorldScreen.instance && getStage()!=null) {
                        DefaultICallbackService.getInstance().failed(exception, place);
                    }
                }
            });
        }else{
            make(response);
        }
    }

    /**
     * Hands a group response to fillWith after a one-second delay run as an action on this panel,
     * so the delay only counts down while the panel is acting.
     */
    void make(final GroupDetailResponse result) {
        addAction(Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                final List<UserGroup> userGroups = result.getUserGroups();
                // Posting defers the table build to the next frame on the application thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the build when the panel has been removed from the stage in the
                        // meantime, for example after the player closed it during the delay.
                        if (getStage() != null) {
                            fillWith(userGroups);
                        }
                    }
                });
            }
        })));
    }

    /**
     * Builds the eight-column standings table: a header row, a divider, then for each member a
     * background row followed by a row of values. Every value row has the operation cell, score,
     * total percent, total stars, wins, done/total matches, nickname and rank, in the same order
     * as the headers.
     */
    private void fillWith(final List<UserGroup> userGroups) {
        Table jadval = new Table().align(Align.top);
        Color titleColor = Color.FIREBRICK.cpy();
        SkinStyle headerStyle = SkinStyle.NORMALS;
        jadval.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.tournament.operation"), headerStyle, titleColor));//attack
        jadval.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.tournament.totalScore"), headerStyle, titleColor));
        jadval.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.tournament.totalPercent"), headerStyle, titleColor));//درصد کل
        jadval.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.tournament.totalStar"), headerStyle, titleColor));//ستاره کل
        jadval.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.tournament.winGames"), headerStyle, titleColor));//بازيهای برده
        jadval.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.tournament.doneGame"), headerStyle, titleColor));//بازيهای انجام شده
        jadval.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.tournament.user"), headerStyle, titleColor));//کاربر
        jadval.add(new MyGameLabel(UIAssetManager.resourceBundle.get("rank.title"), headerStyle, titleColor));//رتبه
        jadval.row();
        // A tinted bar stretched across all eight columns under the header row.
        Drawable line = new TextureRegionDrawable(UIAssetManager.getGameUI().findRegion("shadowBar")).tint(Color.LIGHT_GRAY);
        jadval.add(new Image(line)).expandX().fillX().colspan(8);
        jadval.row();

        // Per-member totals keyed by the UserGroup entry; the score map is filled in a second pass
        // because the score needs the group size.
        Map<UserGroup, Integer> userToTotalStar = new HashMap<>();
        Map<UserGroup, Integer> userToTotalPercent = new HashMap<>();
        Map<UserGroup, Integer> userToTotalTroopPercent = new HashMap<>();
        Map<UserGroup, Integer> userToWinCount = new HashMap<>();
        Map<UserGroup, Integer> userToGameCount = new HashMap<>();
        Map<UserGroup, Long> userToTotalScore = new HashMap<>();
        // Filled only from the logged-in player's own match list, keyed by opponent id, so later
        // rows can find the match against each opponent.
        final Map<Long, TournamentMatch> opponentToMatch = new HashMap<>();
        final List<UserGroup> myGroup = new ArrayList<>();

        // Adds up each member's matches. For example, stars 2, 0 and null with percents 80, 30 and
        // null give 2 stars, 1 win, 2 done matches and 110 percent.
        for (UserGroup userGroup: userGroups){
            int total_percent = 0;
            int total_troop_percent = 0;
            int total_star = 0;
            int winCount = 0;
            int doneMatches = 0;
            for (TournamentMatch match : userGroup.getMatchList()){
                if (userGroup.getUserId().equals(UserData.getUserId())){
                    opponentToMatch.put(match.getOpponent(), match);
                }
                Integer percent = match.getPercent();
                if (percent != null) {
                    total_percent += percent;
                }
                Integer troopPercent = match.getTroopPercent();
                if (troopPercent !=null){
                    total_troop_percent+=troopPercent;
                }
                // A null star counts for neither total nor wins; any positive star count counts as
                // a win.
                Integer star = match.getStar();
                if (star != null){
                    total_star += star;
                    if (star > 0){
                        winCount++;
                    }
                }
                // A match counts as done when it has a percent, whether or not it has stars.
                if (match.getPercent() != null){
                    doneMatches++;
                }
            }
            userToTotalPercent.put(userGroup, total_percent);
            userToTotalTroopPercent.put(userGroup,total_troop_percent);
            userToTotalStar.put(userGroup, total_star);
            userToWinCount.put(userGroup, winCount);
            userToGameCount.put(userGroup, doneMatches);
            myGroup.add(userGroup);
        }

        // Group size feeds the score's scaling, so it must be known before any score is computed.
        int size = myGroup.size();
        for (UserGroup group : myGroup){
            int winCount = userToWinCount.get(group);
            int tStar = userToTotalStar.get(group);
            int tPercent = userToTotalPercent.get(group);
            int totalTroop =userToTotalTroopPercent.get(group);
            int downMatchs = userToGameCount.get(group);
            userToTotalScore.put(group, calcUserScoreInGroup(size, winCount,tStar,tPercent,totalTroop,downMatchs));
        }

        // Orders rows by score, highest first; equal scores fall back to total troop percent,
        // lowest first.
        Collections.sort(myGroup, new Comparator<UserGroup>() {
            @Override
            public int compare(UserGroup o1, UserGroup o2) {
                long score1 = userToTotalScore.get(o1);
                long score2 = userToTotalScore.get(o2);

                // Negating the ascending comparison puts larger scores first.
                int comp = compareInt(score1, score2) * -1;

                if (comp == 0){
                    comp = compareInt(userToTotalTroopPercent.get(o1), userToTotalTroopPercent.get(o2));
                }

                return comp;
            }

            // Compares as long so both the long scores and the unboxed troop totals fit.
            private int compareInt(long left, long right){
                return left < right ? -1 :left > right ? 1 : 0;
            }
        });

        // Filled and empty star sprites shared by every match summary in this table.
        SpriteDrawable drawable = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("star"));
        SpriteDrawable drawableKhali = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("starKhali"));

        // One-based rank, taken from the sorted order.
        int i = 1;
        for (final UserGroup userGroup :  myGroup){
            final long score = userToTotalScore.get(userGroup);
            final int star = userToTotalStar.get(userGroup);
            final int percent = userToTotalPercent.get(userGroup);
            int winCount = userToWinCount.get(userGroup);

            SkinStyle skinStyle = SkinStyle.NORMALS;
            Color itemColor = Color.DARK_GRAY.cpy();

            // Three row kinds: the player's own row, other members of the player's group, and rows
            // of any group that is not the player's.
            if (this.userGroup != null && userGroup.getGroupId() == this.userGroup){
                // The player's own row gets white text, a blue background with no click handler
                // and "---" in place of an attack cell.
                if (userGroup.getUserId().equals(UserData.getUserId())) {
                    itemColor = Color.WHITE.cpy();

                    // Each member takes two table rows: one holding only the background Group,
                    // then the row of values.
                    jadval.row();
                    final Image currentUserBg = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));

                    // Deferred to the first act, when the table is already inside its ScrollPane
                    // and container, so the grandparent width is known.
                    currentUserBg.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Width follows tableContainer, minus 30, and the height of 60 matches
                            // the row height used below.
                            currentUserBg.setSize(jadval.getParent().getParent().getWidth() - 30, 60);
                            currentUserBg.setPosition(0,0, 10);
                            // Sends the background Group behind the table's other children so the
                            // labels draw on top of it.
                            currentUserBg.getParent().toBack();
                        }
                    }));
                    Group gr = new Group();
                    gr.addActor(currentUserBg);
                    jadval.add(gr).align(Align.bottomLeft).colspan(8);
                    jadval.row();
                    jadval.add(new MyGameLabel("---", skinStyle, itemColor)).height(60);
                }else {
                    // Opponents in the player's own group get a clickable yellow background that
                    // opens their attack details.
                    jadval.row();
                    final Image currentUserBg = new Image(UIAssetManager.getGraphics().createPatch("innerYellow"));
                    currentUserBg.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            UIStage.instance.showDetailLeagueUserAttack(userGroup, myGroup);
                        }
                    });
                    currentUserBg.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            currentUserBg.setSize(jadval.getParent().getParent().getWidth() - 30, 60);
                            currentUserBg.setPosition(0,0, 10);
                            currentUserBg.getParent().toBack();
                        }
                    }));
                    Group gr = new Group();
                    gr.addActor(currentUserBg);
                    jadval.add(gr).align(Align.bottomLeft).colspan(8);
                    jadval.row();
                    // The match against this opponent, taken from the player's own match list.
                    final TournamentMatch match = opponentToMatch.get(userGroup.getUserId());
                    // A finished match shows three star slots and its percent; an unplayed one
                    // shows an attack button.
                    if (match.getPercent() != null){
                        Table brif = new Table();
                        // Fills as many slots as the match earned: 2 stars give filled, filled,
                        // empty.
                        for (int j = 0;j<3;j++){
                            if (j < match.getStar()){
                                brif.add(new Image(drawable)).size(30);
                            }else {
                                brif.add(new Image(drawableKhali)).size(30);
                            }
                        }
                        brif.add(new MyGameLabel(match.getPercent() +"%", SkinStyle.NORMALS, Color.BLACK)).spaceLeft(5);
                        jadval.add(brif).height(60);
                    }else {
                        // Attacking first opens the freeze-soldier panel and continues only
                        // through the runnable passed to it.
                        MyGameTextButton attack = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.tournament.attack"), SkinStyle.green);
                        attack.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                UIStage.instance.showXLeagueFreezeSoldierPanel(new Runnable() {
                                    @Override
                                    public void run() {
                                        GameSoundEffectManager.play("sound/click.mp3");

                                        // Locks the screen while the match map loads; the lock is
                                        // cancelled on success below.
                                        final DialogWindow dialogWindow = UiFactory.lockScreen(getStage());
                                        MatchMapRequest request = new MatchMapRequest();
                                        request.setSessionId(UserData.getSessionId());
                                        request.setId(match.getId());
                                        // As in showGroup, the attack starts only if the same
                                        // world screen is still active when the reply arrives.
                                        final WorldScreen currentScreen = WorldScreen.instance;
                                        GameService.getTournamentMatchData(request, new ICallbackService<UserGameData>() {

                                            @Override
                                            public void successful(HttpStatus httpStatus, final UserGameData result) {

                                                // Posting moves the screen change onto the
                                                // application thread.
                                                Gdx.app.postRunnable(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (currentScreen == WorldScreen.instance) {
                                                            dialogWindow.cancel();
                                                            WorldScreen.instance.fadeIn(null, new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The game data is normalized before being wrapped
                                                                    // in GameInfo and opened in tournament attack mode,
                                                                    // after the fade-in.
                                                                    GameInfo.normalizeInBuy(result);
                                                                    StartGame.game.gotoAttack(new GameInfo(result), ScreenModeEnum.attackTournament);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void failed(GeneralException exception, String place) {
                                                // Failures are reported only while the same world
                                                // screen is active.
                                                if (currentScreen == WorldScreen.instance) {
                                                    DefaultICallbackService.getInstance().failed(exception, place);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        // The button sits in a 100 by 50 container inside a cell 60 high, the same
                        // as the other operation cells.
                        jadval.add(new Container(attack).height(50).width(100)).height(60);
                    }
                }
            }else{
                // Members of a group that is not the player's get a clickable yellow background
                // and "---" in the operation column.
                jadval.row();
                final Image currentUserBg = new Image(UIAssetManager.getGraphics().createPatch("innerYellow"));
                currentUserBg.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        UIStage.instance.showDetailLeagueUserAttack(userGroup, myGroup);
                    }
                });
                currentUserBg.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        currentUserBg.setSize(jadval.getParent().getParent().getWidth() - 30, 60);
                        currentUserBg.setPosition(0,0, 10);
                        currentUserBg.getParent().toBack();
                    }
                }));
                Group gr = new Group();
                gr.addActor(currentUserBg);
                jadval.add(gr).align(Align.bottomLeft).colspan(8);
                jadval.row();
                jadval.add(new MyGameLabel("---", skinStyle, itemColor)).height(60);
            }

            // The score, win count, done matches and nickname cells all open the same
            // attack-detail view as the background does.
            MyGameLabel scoreLabel = new MyGameLabel(score+"", skinStyle, itemColor);
            scoreLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    UIStage.instance.showDetailLeagueUserAttack(userGroup, myGroup);
                }
            });
            jadval.add(scoreLabel);


            jadval.add(new MyGameLabel(percent+"", skinStyle, itemColor));
            jadval.add(new MyGameLabel(star+"", skinStyle, itemColor));

            MyGameLabel winCountLabel = new MyGameLabel(winCount+"", skinStyle, itemColor);
            winCountLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    UIStage.instance.showDetailLeagueUserAttack(userGroup, myGroup);
                }
            });
            jadval.add(winCountLabel);


            // Done matches counted again as matches with a percent, shown with the total, for
            // example 2/3.
            int doneMatches = 0;
            for (TournamentMatch match : userGroup.getMatchList()){
                if (match.getPercent() != null){
                    doneMatches++;
                }
            }
            MyGameLabel winAndPlay = new MyGameLabel(doneMatches+"/"+userGroup.getMatchList().size(), skinStyle, itemColor);
            winAndPlay.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    UIStage.instance.showDetailLeagueUserAttack(userGroup,myGroup);
                }
            });
            jadval.add(winAndPlay);
            MyGameLabel gameUserNikeName = new MyGameLabel(userGroup.getUserNikeName(), skinStyle, itemColor);
            gameUserNikeName.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    UIStage.instance.showDetailLeagueUserAttack(userGroup, myGroup);
                }
            });
            jadval.add(gameUserNikeName);
            // Rank follows the sorted order, so ties broken by troop percent still get separate
            // ranks.
            jadval.add(new MyGameLabel(i+"", skinStyle, itemColor));

            i++;
        }

        // Replacing the actor swaps out the loading label.
        tableContainer.setActor(new ScrollPane(jadval));
    }


    /**
     * Wins are the leading part of the score; stars and percent break ties, scaled by the
     * digit count of the group size. Done matches add to the score and troop usage subtracts.
     */
    public static long calcUserScoreInGroup(int usersCountInGroup,int totalWin, int totalStar,int totalPercent,int troopCount, int downMatchs){
        // t is 10 to the power of the group size's digit count minus one: sizes 1 to 9 give 1,
        // sizes 10 to 99 give 10.
        int t = (int) Math.pow(10, (usersCountInGroup + "").length() - 1);
        // Wins are the integer part and (stars × 100 + percent) / (t × 100000) the fraction, which
        // stays below 1 only while stars × 100 + percent is under t × 100000. The sum is scaled by
        // 100000, floored, multiplied by t × 310, and then done matches × 300 minus troop total is
        // added. Example: size 8, 3 wins, 5 stars, 250 percent, 4 done, troop 40 gives t = 1,
        // fraction 750 / 100000, about 300750 after flooring, times 310 about 93232500, plus 1160.
        return (long) Math.floor((totalWin + ((double) (totalStar * 100 + totalPercent) / (t * 100000d))) * 100000d) * (t * 310) + (downMatchs * 300 - troopCount);
    }
}
