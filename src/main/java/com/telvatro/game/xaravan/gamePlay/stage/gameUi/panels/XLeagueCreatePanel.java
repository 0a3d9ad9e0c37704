/*
 * Builds a screen for setting up a new league: a form of name, description, player count, entry
 * gold, town hall range and round length, shown beside a live preview of how the pooled entry gold
 * would be paid out as prizes. fillPanel lays out the back and help buttons and the title, then
 * fillCreateLeague builds the form. Every selector change calls refreshInfo, which recomputes the
 * preview into the shared tableInfo and updates the price on the create button. The create button
 * checks the fields and local gold, opens the troop selection panel, takes the gold and sends the
 * request from that panel's callback, and gives the gold back on failure.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.telvatro.common.CommonUtil;
import com.telvatro.common.model.SelectItem;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.models.CampDefence;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.CreateTournamentRequest;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.ui.SelectComponent;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.GameTextArea;
import com.telvatro.tool.component.GameTextFieldFa;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTable;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Panel with a minimum size of 1200 by 680; it keeps the parent league panel only so it can update
 * it after a league is created.
 */
public class XLeagueCreatePanel extends AbstractPanel {
    /**
     * Single preview table that is reused: refreshInfo clears and refills it on each selector
     * change rather than building a new one.
     */
    MyGameTable tableInfo = new MyGameTable();
    /**
     * Maps a player count to its number of groups. refreshInfo subtracts and divides by the
     * looked-up value, so each count offered in the count selector needs an entry here, or
     * unboxing the null result fails. The map is filled inside fillCreateLeague before the first
     * refreshInfo call.
     */
    HashMap<Integer, Integer> mapGroupCount = new HashMap<>();
    /**
     * Parent league panel; it may be null, and the success path checks for that before touching
     * it.
     */
    private XLeaguePanel xLeaguePanel;

    public XLeagueCreatePanel(float stageWidth, float stageHeight, XLeaguePanel xLeaguePanel) {
        super(stageWidth, stageHeight);
        this.xLeaguePanel = xLeaguePanel;
        initPanel(1200, 680);
    }

    @Override
    protected void initPanel(float pnlMinWidth, float pnlMinHeight) {
        // Passes the size to the base class's frame setup, together with two nine-patch
        // backgrounds built from the shared graphics atlas; the flags and the 70 and 7 values are
        // interpreted by AbstractPanel.
        initPanel(pnlMinWidth, pnlMinHeight, true, true, 70, 7, 7, 7,
                        new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                        new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
    }

    @Override
    protected void onExitClicked() {
        // After the base close, world-map input listeners are switched back on. Both ways of
        // closing here, the back button and a successful create, go through this method.
        super.onExitClicked();
        WorldScreen.instance.normalListenerActive();
    }

    @Override
    protected void fillPanel(Stack container) {
        // Green button with the back label that only closes the panel through onExitClicked.
        MyGameTextButton createLeague = new MyGameTextButton(UIAssetManager.resourceBundle.get("general.back"), SkinStyle.green);
        createLeague.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onExitClicked();
                super.clicked(event, x, y);
            }
        });
        container.add(new Container<MyGameTextButton>(createLeague).
                height(64).width(createLeague.getWidth()).padTop(5).padLeft(7).align(Align.topLeft));
        MyGameTextButton createHelp = new MyGameTextButton(UIAssetManager.resourceBundle.get("help"), SkinStyle.blue);
        createHelp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Shows the league creation help text in a dialog on this panel's stage.
                UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("help"), UIAssetManager.resourceBundle.get("bundle.tournament.creatNewLeague"), getStage(), null, true);
                super.clicked(event, x, y);
            }
        });
        // Placed at the top right and given the back button's width, so both corner buttons have
        // the same size.
        container.add(new Container<MyGameTextButton>(createHelp).
                height(64).width(createLeague.getWidth()).padTop(5).padRight(7).align(Align.topRight));

        MyGameLabel title = new MyGameLabel(UIAssetManager.resourceBundle.get("createLeague"), SkinStyle.DEFAULT);
        container.add(new Container<MyGameLabel>(title).height(64).width(title.getWidth()).padTop(5).padRight(500).align(Align.top));

        // The form and the first preview are added to the same Stack after the buttons and title.
        fillCreateLeague(container);
    }

    /**
     * Builds the form table, its four selectors and the create button, plus a background on the
     * right for the preview, then draws the first preview. The order matters: refreshInfo, called
     * last, reads all four selectors and sets the button's text, so they must already exist.
     */
    private void fillCreateLeague(Stack container) {
        Table table = new Table();
        MyGameLabel name = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.entity.nickName"), SkinStyle.NORMAL, Color.BLACK.cpy());
        GameTextFieldFa nameText = new GameTextFieldFa("", SkinStyle.DEFAULT);
        nameText.setWidth(350);
        // The name is capped at 16 characters and the description at 78; the create click checks
        // only that both are non-empty.
        nameText.setMaxLength(16);
        table.add(name).left();
        table.add(nameText).width(350).padBottom(12);
        table.row();

        MyGameLabel desc = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.desc"), SkinStyle.NORMAL, Color.BLACK.cpy());
        GameTextArea descText = new GameTextArea("", SkinStyle.DEFAULT);
        descText.setWidth(350);
        descText.setMaxLength(78);
        table.add(desc).left();
        table.add(descText).width(350).padBottom(12);
        table.row();

        MyGameLabel count = new MyGameLabel(UIAssetManager.resourceBundle.get("clan.membersCount"), SkinStyle.NORMAL, Color.BLACK.cpy());
        // Player count options. The chosen value is sent to the server as the tournament type
        // string, unchanged.
        ArrayList<SelectItem> list = new ArrayList<>();
        list.add(new SelectItem("9", UIAssetManager.resourceBundle.get("clan.membersCount") + ":" + "9"));
        list.add(new SelectItem("12", UIAssetManager.resourceBundle.get("clan.membersCount") + ":" + "12"));
        list.add(new SelectItem("15", UIAssetManager.resourceBundle.get("clan.membersCount") + ":" + "15"));
        list.add(new SelectItem("16", UIAssetManager.resourceBundle.get("clan.membersCount") + ":" + "16"));
        list.add(new SelectItem("20", UIAssetManager.resourceBundle.get("clan.membersCount") + ":" + "20"));
        list.add(new SelectItem("24", UIAssetManager.resourceBundle.get("clan.membersCount") + ":" + "24"));
        list.add(new SelectItem("25", UIAssetManager.resourceBundle.get("clan.membersCount") + ":" + "25"));
        list.add(new SelectItem("30", UIAssetManager.resourceBundle.get("clan.membersCount") + ":" + "30"));
        list.add(new SelectItem("35", UIAssetManager.resourceBundle.get("clan.membersCount") + ":" + "35"));
        list.add(new SelectItem("40", UIAssetManager.resourceBundle.get("clan.membersCount") + ":" + "40"));
        // Group count for each player count. Every offered count splits evenly into these groups:
        // for example, 12 players make 4 groups of 3, and 40 players make 8 groups of 5.
        mapGroupCount.put(9, 3);
        mapGroupCount.put(12, 4);
        mapGroupCount.put(15, 5);
        mapGroupCount.put(16, 4);
        mapGroupCount.put(20, 5);
        mapGroupCount.put(24, 6);
        mapGroupCount.put(25, 5);
        mapGroupCount.put(30, 6);
        mapGroupCount.put(35, 7);
        mapGroupCount.put(40, 8);
        mapGroupCount.put(36, 6);
        mapGroupCount.put(42, 6);
        mapGroupCount.put(48, 6);
        mapGroupCount.put(49, 7);
        mapGroupCount.put(56, 7);
        mapGroupCount.put(63, 7);
        mapGroupCount.put(70, 7);
        SelectComponent selectComponentCount = new SelectComponent(list, 350);
        table.add(count).left();
        table.add(selectComponentCount).width(300).padBottom(12);
        table.row();
        MyGameLabel gold = new MyGameLabel(UIAssetManager.resourceBundle.get("nipMinForLeague"), SkinStyle.NORMAL, Color.BLACK.cpy());
        ArrayList<SelectItem> list1 = new ArrayList<>();
        // Entry cost options in gold. The same gold label string, nip, is reused on the create
        // button.
        String nip = UIAssetManager.resourceBundle.get("uiStage.resourceBar.gold");
        list1.add(new SelectItem("4", nip + ":" + "4"));
        list1.add(new SelectItem("10", nip + ":" + "10"));
        list1.add(new SelectItem("24", nip + ":" + "24"));
        list1.add(new SelectItem("50", nip + ":" + "50"));
        list1.add(new SelectItem("100", nip + ":" + "100"));
        list1.add(new SelectItem("200", nip + ":" + "200"));
        list1.add(new SelectItem("300", nip + ":" + "300"));
        list1.add(new SelectItem("500", nip + ":" + "500"));
        SelectComponent selectComponentNip = new SelectComponent(list1, 350);
        table.add(gold).left();
        table.add(selectComponentNip).width(300).padBottom(12);
        table.row();
        String th = UIAssetManager.resourceBundle.get("townHallLeagueLevel");
        Integer thlevel = WorldScreen.instance.gameInfo.getTH().getLevel();
        MyGameLabel minTH = new MyGameLabel(th, SkinStyle.NORMAL, Color.BLACK.cpy());

        ArrayList<SelectItem> list2 = new ArrayList<>();
        // Town hall options carry the codes 0, 1 and 2, not levels. Code 0 shows only the player's
        // current level, 1 that level and the next, and 2 the previous level and this one. For a
        // level 5 player the titles end in 5, in 5,6 and in 4,5. The create click sends the code
        // as limitTH.
        list2.add(new SelectItem("0", th + thlevel));
        list2.add(new SelectItem("1", th + thlevel + "," + (thlevel + 1)));
        list2.add(new SelectItem("2", th + (thlevel - 1) + "," + thlevel));
        final SelectComponent selectComponentMinTH = new SelectComponent(list2, 350);
        table.add(minTH).left();
        table.add(selectComponentMinTH).width(300).padBottom(12);
        table.row();
        MyGameLabel leagueTime = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.leagueTime"), SkinStyle.NORMAL, Color.BLACK.cpy());
        // Round length options 12, 24, 48 and 72, each shown with a unit string appended and sent
        // as limitDuration.
        ArrayList<SelectItem> list3 = new ArrayList<>();
        list3.add(new SelectItem("12", 12 + UIAssetManager.resourceBundle.get("speed24Unit")));
        list3.add(new SelectItem("24", 24 + UIAssetManager.resourceBundle.get("speed24Unit")));
        list3.add(new SelectItem("48", 48 + UIAssetManager.resourceBundle.get("speed24Unit")));
        list3.add(new SelectItem("72", 72 + UIAssetManager.resourceBundle.get("speed24Unit")));
        SelectComponent selectComponentLeagueTime = new SelectComponent(list3, 350);
        table.add(leagueTime).left();
        table.add(selectComponentLeagueTime).width(300).padBottom(16);
        table.row();

        // The initial price of 5 is replaced at once, because refreshInfo runs at the end of this
        // method and sets the text to the selected entry cost.
        final MyGameTextButton create = new MyGameTextButton(UIAssetManager.resourceBundle.get("createLeague") + " " + 5 + " " + nip, SkinStyle.green);
        create.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Both text fields must be non-empty; otherwise only a message is dispatched and
                // nothing is sent.
                if (nameText.getText() != null && !nameText.getText().equals("") && descText.getText() != null && !descText.getText().equals("")) {
                    final CreateTournamentRequest request = new CreateTournamentRequest();
                    request.setSessionId(UserData.getSessionId());
                    request.setName(nameText.getText());
                    request.setDesc(descText.getText());
                    // Selector values are held as strings. The count stays a string as the type,
                    // while town hall, cost and duration are parsed to int; every option value
                    // here is numeric.
                    int th = Integer.parseInt((String) selectComponentMinTH.getValue().getValue());
                    request.setLimitTH(th);
                    String type = (String) selectComponentCount.getValue().getValue();
                    request.setType(type);
                    int joinCost = Integer.parseInt((String) selectComponentNip.getValue().getValue());
                    request.setJoinCost(joinCost);
                    int roundLimitTime = Integer.parseInt((String) selectComponentLeagueTime.getValue().getValue());

                    request.setLimitDuration(roundLimitTime);
                    // Local gold check against the chosen entry cost, which is the same amount
                    // deducted in the callback below.
                    if (CatalogUtil.checkResource(ResourceType.gold, joinCost)) {
                        // Empty troop array passed to the join panel. When the callback runs, this
                        // same array is attached to the request, and on success its troops are
                        // removed from the league panel.
                        final Array<CampDefence> array = new Array<>();
                        UIStage.instance.showXLeagueJoinPanel(array, joinCost, new Runnable() {
                            @Override
                            public void run() {
                                // Gold is deducted locally before the server call, and the failure
                                // path gives it back.
                                CatalogUtil.changeResource(ResourceType.gold, -joinCost);
                                request.setSoldiers(array);
                                // The screen is captured so that both result handlers can skip UI
                                // work if WorldScreen.instance has changed by the time the reply
                                // arrives.
                                final WorldScreen currentScreen = WorldScreen.instance;
                                GameService.createTournament(request, new ICallbackService<Boolean>() {
                                    @Override
                                    public void successful(HttpStatus httpStatus, Boolean result) {
                                        // Success handling is posted to the libGDX render thread
                                        // with Gdx.app.postRunnable, so the scene2d changes run
                                        // there whichever thread delivers the result.
                                        Gdx.app.postRunnable(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (currentScreen == WorldScreen.instance) {
                                                    onExitClicked();
                                                    IntMap<Boolean> map = new IntMap<>();
                                                    // The parent panel is updated only if it exists and
                                                    // is still on a stage. The troops used for the
                                                    // league are removed before its data is refreshed.
                                                    if (xLeaguePanel != null && xLeaguePanel.getStage() != null) {
                                                        xLeaguePanel.removeJoinDefenceTroops(array);
                                                        xLeaguePanel.refreshData();
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void failed(GeneralException exception,String place) {
                                        if (currentScreen == WorldScreen.instance) {
                                            // Each listed validation code dispatches its own
                                            // message under id 65, the id this class uses for
                                            // every user message. Codes 7004 and 7005 also report
                                            // the error to the server. Any other exception type
                                            // goes to the default failure handler.
                                            if (exception.getExceptionType().equals("validationException")) {
                                                if (exception.getExceptionCode() == 7001) {//قبلا یک تورنمت جشن دار ساخته شده
                                                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("oldCreatedTournomentIsOpen"));
                                                } else if (exception.getExceptionCode() == 7002) {//سکه کافی نیست
                                                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.goldNotEnough"));
                                                } else if (exception.getExceptionCode() == 5000) {//حداکثر لیگ دار شما گذاشته شده
                                                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.maxJoinTour"));
                                                } else if (exception.getExceptionCode() == 7004) {//فضای کمی دارید
                                                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalSpace"));
                                                    CommonUtil.sendErrorToServer(exception,place);
                                                } else if (exception.getExceptionCode() == 7005) {//سرباز محایز کردید؟
                                                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("countOfTroopIsZero"));
                                                    CommonUtil.sendErrorToServer(exception,place);
                                                }
                                            } else {
                                                DefaultICallbackService.getInstance().failed(exception,place);
                                            }
                                            // Returns the gold taken before the call. This runs
                                            // after any message, for each failure received while
                                            // the same screen is still shown.
                                            CatalogUtil.changeResource(ResourceType.gold, joinCost);
                                        }
                                    }
                                });

                            }
                        });
                    } else {
                        // Not enough gold: the join panel is never opened and no gold is deducted.
                        MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.goldNotEnough"));
                    }
                } else {
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("leagueNameReq"));
                }
            }
        });
        // The create button spans both form columns.
        table.add(create).colspan(2).width(300).padBottom(10).padTop(10);
        // Each of the four selectors redraws the preview when changed, so the button price and the
        // prize figures follow the current choices.
        selectComponentNip.setChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                refreshInfo(container, selectComponentCount, selectComponentLeagueTime, selectComponentNip, selectComponentMinTH, create);
            }
        });
        selectComponentMinTH.setChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                refreshInfo(container, selectComponentCount, selectComponentLeagueTime, selectComponentNip, selectComponentMinTH, create);
            }
        });
        selectComponentCount.setChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                refreshInfo(container, selectComponentCount, selectComponentLeagueTime, selectComponentNip, selectComponentMinTH, create);
            }
        });
        selectComponentLeagueTime.setChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                refreshInfo(container, selectComponentCount, selectComponentLeagueTime, selectComponentNip, selectComponentMinTH, create);
            }
        });
        // The form goes top-left. A background that ignores touches goes top-right, behind the
        // preview that refreshInfo adds later, since a Stack draws its children in the order they
        // are added.
        container.add(new Container<Table>(table).align(Align.topLeft).padTop(100).padLeft(50));

        Image bg = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")));
        bg.setTouchable(Touchable.disabled);

        container.add(new Container<Image>(bg).size(530, 550).padTop(90).padRight(25).align(Align.topRight));
        refreshInfo(container, selectComponentCount, selectComponentLeagueTime, selectComponentNip, selectComponentMinTH, create);
    }

    /**
     * Rebuilds the preview from the current selections and updates the create button's price. Of
     * the pool, player count times entry cost, 90 percent is paid out. Each non-finalist gets half
     * the entry cost. The rest is split 65 percent evenly among one finalist per group, and 35
     * percent into bonuses of 45, 33 and 22 percent of that part, added to the first three
     * finalists' shares.
     */
    private void refreshInfo(Stack container, SelectComponent selectComponentCount, SelectComponent selectComponentLeagueTime, SelectComponent selectComponentNip, SelectComponent selectComponentMinTH, MyGameTextButton create) {
        tableInfo.clear();
        int nip = Integer.parseInt(selectComponentNip.getValue().getValue().toString());
        int count = Integer.parseInt(selectComponentCount.getValue().getValue().toString());
        String nipT = " " + UIAssetManager.resourceBundle.get("uiStage.resourceBar.gold");
        create.setText(UIAssetManager.resourceBundle.get("createLeague") + " " + nip + " " + nipT);
        MyGameLabel gameLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("clan.membersCount") + " " + count + UIAssetManager.resourceBundle.get("leagueDescTH") + " " + selectComponentMinTH.getValue().getTitle(), SkinStyle.NORMALS, Color.BLUE.cpy());
        tableInfo.add(gameLabel).right();
        tableInfo.row();
        MyGameLabel nipLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("nipMinForLeague") + " " + nip, SkinStyle.NORMAL, Color.YELLOW.cpy());
        tableInfo.add(nipLabel).padBottom(5).right();
        // groupCount is null for any count missing from mapGroupCount, and the next line would
        // then fail while unboxing it.
        Integer groupCount = mapGroupCount.get(count);
        Integer loserCount = count - groupCount;
        // Worked example for 12 players at 10 gold: 4 groups and 8 others give a pool of 120. The
        // others get 5 each, 40 in all. The finalist total is (int)(108 - 40) = 68, which splits
        // into 44.2 and 23.8. Each finalist share is (int)(44.2 / 4) = 11. First place gets 10 +
        // 11 = 21, second 7 + 11 = 18, and third 5 + 11 = 16.
        int totalNip = count * nip;
        // Every offered entry cost is even, so this halving has no remainder; integer division
        // would round an odd cost down.
        int other = (nip / 2);
        int giftNipOther = other * loserCount;
        // The int casts here and below truncate toward zero, so the sum paid can fall slightly
        // short of 90 percent of the pool.
        int giftNipFinalistTotal = (int) (totalNip * 0.9 - giftNipOther);
        float finalistha = giftNipFinalistTotal * 0.65F;
        float nahaii = giftNipFinalistTotal * 0.35F;
        int giftNipFinalist = (int) (finalistha / groupCount);
        int first = (int) (nahaii * .45) + giftNipFinalist;
        int secend = (int) (nahaii * .33) + giftNipFinalist;
        int theird = (int) (nahaii * .22) + giftNipFinalist;
        // The description uses count / groupCount as the number of players per group and includes
        // the round length value twice. It is wrapped to 440 pixels, and each piece gets its own
        // right-aligned row.
        String desc = UIAssetManager.resourceBundle.get("leagueDesc1") + " " + groupCount + UIAssetManager.resourceBundle.get("leagueDesc2") + " " + count / groupCount + UIAssetManager.resourceBundle.get("leagueDesc3") + " " + selectComponentLeagueTime.getValue().getValue() + UIAssetManager.resourceBundle.get("leagueDesc4") + " " + groupCount + UIAssetManager.resourceBundle.get("leagueDesc5") + " " + selectComponentLeagueTime.getValue().getValue() + UIAssetManager.resourceBundle.get("leagueDesc6") + " ";
        for (String string : CommonUtil.splitTextByWidth(desc, 440, SkinStyle.NORMALS)) {
            MyGameLabel stringLD = new MyGameLabel(string, SkinStyle.NORMALS, Color.WHITE.cpy());
            tableInfo.row();
            tableInfo.add(stringLD).right();
        }
        tableInfo.row();
        MyGameLabel firstM = new MyGameLabel(UIAssetManager.resourceBundle.get("oneGift") + " : " + first + nipT, SkinStyle.NORMAL, Color.GOLD.cpy());
        tableInfo.add(firstM).padTop(30).padBottom(5).right();
        tableInfo.row();
        MyGameLabel twoM = new MyGameLabel(UIAssetManager.resourceBundle.get("twoGift") + " : " + secend + nipT, SkinStyle.NORMAL, Color.GOLD.cpy());
        tableInfo.add(twoM).padBottom(5).right();
        tableInfo.row();
        MyGameLabel threeGift = new MyGameLabel(UIAssetManager.resourceBundle.get("threeGift") + " : " + theird + nipT, SkinStyle.NORMAL, Color.GOLD.cpy());
        tableInfo.add(threeGift).padBottom(5).right();
        tableInfo.row();
        // Places four to eight appear only up to groupCount and get just the finalist share, with
        // no bonus. With 12 players only the fourth row appears; with 40 players in 8 groups all
        // five rows appear.
        if (groupCount > 3) {
            MyGameLabel fourGift = new MyGameLabel(UIAssetManager.resourceBundle.get("fourGift") + " : " + giftNipFinalist + nipT, SkinStyle.NORMAL, Color.GOLDENROD.cpy());
            tableInfo.add(fourGift).padBottom(5).right();
            tableInfo.row();
            if (groupCount > 4) {
                MyGameLabel fiveGift = new MyGameLabel(UIAssetManager.resourceBundle.get("fiveGift") + " : " + giftNipFinalist + nipT, SkinStyle.NORMAL, Color.GOLDENROD.cpy());
                tableInfo.add(fiveGift).padBottom(5).right();
                tableInfo.row();
                if (groupCount > 5) {
                    MyGameLabel sixGift = new MyGameLabel(UIAssetManager.resourceBundle.get("sixGift") + " : " + giftNipFinalist + nipT, SkinStyle.NORMAL, Color.GOLDENROD.cpy());
                    tableInfo.add(sixGift).padBottom(5).right();
                    tableInfo.row();
                    if (groupCount > 6) {
                        MyGameLabel sevenGift = new MyGameLabel(UIAssetManager.resourceBundle.get("sevenGift") + " : " + giftNipFinalist + nipT, SkinStyle.NORMAL, Color.GOLDENROD.cpy());
                        tableInfo.add(sevenGift).padBottom(5).right();
                        tableInfo.row();
                        if (groupCount > 7) {
                            MyGameLabel eightGift = new MyGameLabel(UIAssetManager.resourceBundle.get("eightGift") + " : " + giftNipFinalist + nipT, SkinStyle.NORMAL, Color.GOLDENROD.cpy());
                            tableInfo.add(eightGift).padBottom(5).right();
                            tableInfo.row();
                        }
                    }
                }
            }
        }
        // The number shown equals loserCount, and each of those players gets half the entry cost.
        MyGameLabel otherGift = new MyGameLabel((count - groupCount) + " " + UIAssetManager.resourceBundle.get("otherGift") + " : " + other + nipT, SkinStyle.NORMAL, Color.RED.cpy());
        tableInfo.add(otherGift).padBottom(5).right();
        tableInfo.row();
        // On each refresh, tableInfo is wrapped in a new Container and added to the Stack, above
        // the background added earlier.
        container.add(new Container<MyGameTable>(tableInfo).align(Align.topRight).padTop(110).padRight(40));
    }
}
