/*
 * Shows one tournament's standings in a scrolling list fetched from the server, and lets the
 * current player claim a prize from their own row. The constructor stores the tournament and the
 * optional parent XLeaguePanel, then sizes the panel. fillPanel adds the close button and title
 * and hands off to fillCreateLeague, which creates the list group before refreshData fills it.
 * refreshData shows a loading line and requests the summary. It rebuilds the rows on the render
 * thread only if WorldScreen.instance is still the screen captured when the request started. A
 * successful claim dispatches the gold amount, asks the parent panel to reload, and closes this
 * panel.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.GoldResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentSummaryResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentUserScore;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class showXLeagueWiner extends AbstractPanel {
    private VerticalGroup verticalGroup;
    private TournamentModel tournamentModel;
    /**
     * May be null; then no claim button is offered, not even on the current player's row.
     */
    private XLeaguePanel xLeaguePanel;

    public showXLeagueWiner(float stageWidth, float stageHeight, TournamentModel tournamentModel, XLeaguePanel xLeaguePanel) {
        super(stageWidth, stageHeight);
        this.tournamentModel = tournamentModel;
        this.xLeaguePanel = xLeaguePanel;
        // A minimum size of 790x680 leaves room for the 762x572 list that fillCreateLeague places
        // 85 below the top.
        initPanel(790, 680);
    }

    @Override
    protected void initPanel(float pnlMinWidth, float pnlMinHeight) {
        initPanel(pnlMinWidth, pnlMinHeight, true, true, 70, 7, 7, 7, new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")), new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
    }

    @Override
    protected void onExitClicked() {
        super.onExitClicked();
        WorldScreen.instance.normalListenerActive();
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
        container.add(new Container<>(close).size(close.getWidth()).padTop(5).padLeft(7).align(Align.topLeft));

        MyGameLabel title = new MyGameLabel(tournamentModel.getName(), SkinStyle.DEFAULT);
        container.add(new Container<>(title).height(64).width(title.getWidth()).padTop(5).padRight(60).align(Align.top));

        fillCreateLeague(container);
    }

    private void fillCreateLeague(Stack container) {

        // Must be assigned before refreshData runs, because refreshData clears and fills this
        // group at once.
        this.verticalGroup = new VerticalGroup();

        ScrollPane scrollPane = new ScrollPane(verticalGroup);

        refreshData();

        // The list starts 85 below the top, so it clears the title container (5 padding plus 64
        // height).
        container.addActor(new Container<>(scrollPane).size(762, 572).align(Align.top).padTop(85));

    }

    private void refreshData() {
        verticalGroup.clear();
        // This loading line stays if the request fails, because the failure path only reports the
        // error.
        verticalGroup.addActor(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.loading") + " ...", SkinStyle.NORMALS, Color.BLACK));

        TournamentRequest tournamentRequest = new TournamentRequest();
        tournamentRequest.setSessionId(UserData.getSessionId());
        tournamentRequest.setTurId(tournamentModel.getId());

        // Captured so the callbacks can tell whether the world screen was replaced during the
        // request; if it was, they change nothing.
        final WorldScreen currentScreen = WorldScreen.instance;

        GameService.getTournamentSummary(tournamentRequest, new ICallbackService<TournamentSummaryResponse>() {
            @Override
            public void successful(HttpStatus httpStatus, final TournamentSummaryResponse tournamentSummaryResponse) {
                // postRunnable moves the rebuild onto the render thread, where the scene2d actors
                // are changed.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (currentScreen == WorldScreen.instance) {
                            verticalGroup.clear();
                            // One copy of white is shared by every label built in this pass.
                            Color color = Color.WHITE.cpy();
                            // i counts every entry, including skipped ones with no userId, and it
                            // also sets each row's animation delay.
                            for (int i = 0; i < tournamentSummaryResponse.getUsers().size(); i++) {
                                TournamentUserScore tournamentUserScore = tournamentSummaryResponse.getUsers().get(i);
                                if (tournamentUserScore.getUserId() != null) {
                                    Image img;
                                    // The current player's row gets the greenB patch; every other
                                    // row gets the blueB one.
                                    if (UserData.getUserId().equals(tournamentUserScore.getUserId()))
                                        img = new Image(UIAssetManager.getGraphics().createPatch("greenB"));
                                    else
                                        img = new Image(UIAssetManager.getGraphics().createPatch(UIAssetManager.blueB));

                                    img.setSize(760, 70);

                                    Group group = new Group();
                                    group.setSize(760, 70);
                                    // With the origin on the top edge, the vertical scale-in below
                                    // makes each row grow downward from its top.
                                    group.setOrigin(Align.top);
                                    group.addActor(img);

                                    MyGameLabel nameWinner = new MyGameLabel(tournamentUserScore.getName(), SkinStyle.NORMAL, color);
                                    nameWinner.setPosition(20, 20, Align.bottomLeft);
                                    group.addActor(nameWinner);

                                    MyGameLabel rotbe = new MyGameLabel(tournamentUserScore.getRank() + "", SkinStyle.NORMAL, color);
                                    rotbe.setPosition(500, 20, Align.bottom);
                                    group.addActor(rotbe);
                                    // A claim button appears only on the current player's own row
                                    // and only when a parent panel was given; every other case
                                    // shows the prize as plain text.
                                    if (UserData.getUserId().equals(tournamentUserScore.getUserId()) && xLeaguePanel != null) {

                                        MyGameTextButton getGold = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.tournament.getAward") + ":" + tournamentUserScore.getPrize(), SkinStyle.DEFAULT);
                                        getGold.setPosition(750, 5, Align.bottomRight);
                                        getGold.addListener(new ClickListener() {
                                            @Override
                                            public void clicked(InputEvent event, float x, float y) {
                                                // Each click sends a new prize request for this
                                                // tournament with the current session.
                                                TournamentRequest tournamentRequest = new TournamentRequest();
                                                tournamentRequest.setSessionId(UserData.getSessionId());
                                                tournamentRequest.setTurId(tournamentModel.getId());
                                                final WorldScreen currentScreen = WorldScreen.instance;
                                                GameService.getTournamentPrize(tournamentRequest, new ICallbackService<GoldResponse>() {
                                                    @Override
                                                    public void successful(HttpStatus httpStatus, final GoldResponse goldResponse) {
                                                        Gdx.app.postRunnable(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (currentScreen == WorldScreen.instance) {
                                                                    // Message 63 carries the gold amount from the
                                                                    // response; then the parent list is reloaded and
                                                                    // this panel is closed.
                                                                    MessageManager.getInstance().dispatchMessage(63, new Integer(goldResponse.getGold()));
                                                                    xLeaguePanel.refreshData();
                                                                    onExitClicked();
                                                                }
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void failed(GeneralException exception, String message) {
                                                        // Error code 7001 closes the panel without going to
                                                        // the default error handler; any other code is
                                                        // reported there first, and then the panel closes.
                                                        if (currentScreen == WorldScreen.instance) {
                                                            if (exception.getExceptionCode() != 7001) {
                                                                DefaultICallbackService.getInstance().failed(exception, message);
                                                            }
                                                            onExitClicked();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        // The height is set after positioning. With bottom-right
                                        // alignment only x depended on the size, so the bottom
                                        // stays at y 5 and the button spans 5 to 65 inside the
                                        // 70-high row.
                                        getGold.setHeight(60);
                                        group.addActor(getGold);

                                    } else {
                                        MyGameLabel getGold = new MyGameLabel(tournamentUserScore.getPrize() + UIAssetManager.resourceBundle.get("uiStage.resourceBar.gold"), SkinStyle.NORMAL, color);
                                        getGold.setPosition(740, 20, Align.bottomRight);
                                        group.addActor(getGold);
                                    }

                                    // Rows start hidden and wait 0.05 s per index (row i=4 waits
                                    // 0.2 s). Then, over 0.1 s, they scale vertically from 0 to 1
                                    // while fading in, which gives a top-to-bottom cascade.
                                    group.addAction(sequence(alpha(0), delay(0.05f * i), parallel(scaleTo(1, 0), scaleTo(1, 1, 0.1f), alpha(1, 0.1f))));

                                    // The container fixes each row's layout size at 760x70 inside
                                    // the vertical group.
                                    Container<Group> container = new Container<>(group).align(Align.topLeft).size(760, 70);
                                    verticalGroup.addActor(container);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void failed(GeneralException exception, String message) {
                // Errors go to the default handler only while the world screen is unchanged;
                // otherwise they are dropped.
                if (currentScreen == WorldScreen.instance) {
                    DefaultICallbackService.getInstance().failed(exception, message);
                }
            }
        });
    }
}
