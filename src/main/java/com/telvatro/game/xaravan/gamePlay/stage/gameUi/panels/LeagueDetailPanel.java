/*
 * Shows a tournament's details and its prize table in a panel that sits on top of an
 * `XLeaguePanel`. The member count is parsed from the model's type and mapped to a finalist group
 * count. From those two values and the registration cost, the panel derives the prize for each
 * finalist place and for every non-finalist. The panel also wraps a generated rules description
 * and the model's own description into right-aligned rows of `tableInfo`, which is laid over a
 * background patch. On close, the panel asks the owning league panel for a brief update and then
 * restores world-screen input.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentModel;
import com.telvatro.game.xaravan.gamePlay.logic.models.tournament.TournamentRound;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTable;

import java.util.HashMap;

public class LeagueDetailPanel extends AbstractPanel {
    private float contentHeightScaled;
    private float contentWidthScaled;
    MyGameTable tableInfo = new MyGameTable();
    /**
     * Keyed by member count, with the number of finalist groups as the value. It is filled in
     * `fillCreateLeague` before `refreshInfo` reads it.
     */
    HashMap<Integer, Integer> mapGroupCount = new HashMap<>();

    private final TournamentModel leagueDataModel;
    private XLeaguePanel xLeaguePanel;


    public LeagueDetailPanel(TournamentModel leagueDataModel, float stageWidth, float stageHeight, XLeaguePanel xLeaguePanel) {
        super(stageWidth, stageHeight);
        this.leagueDataModel = leagueDataModel;
        this.xLeaguePanel = xLeaguePanel;
        // `initPanel` comes last because building the content reads `leagueDataModel` and
        // `xLeaguePanel`.
        initPanel(580, 680);

    }

    @Override
    protected void initPanel(float pnlMinWidth, float pnlMinHeight) {
        // Delegates to the longer base overload, passing the "mainPanel" patch and the "innerGray"
        // patch as the panel's two drawables.
        initPanel(pnlMinWidth, pnlMinHeight, true, true, 70, 7, 7, 7,
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
    }

    @Override
    protected void onExitClicked() {
        super.onExitClicked();
        // The owning league panel is asked to refresh before world input is reactivated.
        xLeaguePanel.doBriefUpdateCall();
        WorldScreen.instance.normalListenerActive();
    }

    @Override
    protected void fillPanel(Stack container) {
        //==========EXIT BUTTON===================
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container<Button>(close).size(close.getWidth()).padTop(5).padLeft(7).align(Align.topLeft));
        //==========END EXIT BUTTON================

        //==========HEADER=============
        MyGameLabel title = new MyGameLabel(leagueDataModel.getName(), SkinStyle.DEFAULT);
        // The 60 right padding shifts the centred title left of the panel's centre line.
        container.add(new Container<MyGameLabel>(title).height(64).width(title.getWidth()).padTop(5).padRight(60).align(Align.top));
        //-----CONTENT---------
        fillCreateLeague(container);

    }

    private void fillCreateLeague(Stack container) {
        // member count -> finalist group count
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

        refreshInfo(container);
    }


    private void refreshInfo(Stack container) {
        // Clearing first stops repeated refreshes from appending a second copy of every row.
        tableInfo.clear();
        Image bg = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")));
        container.add(new Container<Image>(bg).size(530, 560).padTop(90).padRight(25).align(Align.topRight));

        int nip = leagueDataModel.getRegCost();
        // The type must be a decimal integer that is also a key of `mapGroupCount`. Otherwise
        // `parseInt` throws here, or the unboxing of `groupCount` throws below.
        int count = Integer.parseInt(leagueDataModel.getType());
        String nipT = " " + UIAssetManager.resourceBundle.get("uiStage.resourceBar.gold");

        int diff = leagueDataModel.getMaxTH() - leagueDataModel.getMinTH();
        String str = "";
        // The compound assignment adds `getMinTH() + i` as a number before appending the comma.
        // For a minimum of 3 and a maximum of 5, the result is "3,4,5"; when the two are equal,
        // the result is just the maximum.
        for (int i = 0; i < diff; i++) {
            str += leagueDataModel.getMinTH() + i + ",";
        }
        str += leagueDataModel.getMaxTH();

        MyGameLabel gameLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("clan.membersCount") + " " + count + UIAssetManager.resourceBundle.get("leagueDescTH") + " "
                + UIAssetManager.resourceBundle.get("bundle.entity.townHall") + " " + str, SkinStyle.NORMALS, Color.BLUE.cpy());
        tableInfo.add(gameLabel).right();
        tableInfo.row();
        //nipMinForLeague =  Min NIP  for create Tournament
        MyGameLabel nipLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("nipMinForLeague") + " " + nip, SkinStyle.NORMAL, Color.YELLOW.cpy());
        tableInfo.add(nipLabel).padBottom(5).right();
        //Reward-system==========
        Integer groupCount = mapGroupCount.get(count);
        // Worked example for 12 members, cost 100 and 4 groups: 8 non-finalists and a pool of
        // 1200.
        Integer loserCount = count - groupCount;
        int totalNip = count * nip;
        // Each non-finalist gets half the cost, using integer division (101 gives 50). In the
        // example, that is 50 each, or 400 in total.
        int other = nip / 2;
        //nipGiftForEveryLoser
        int giftNipOther = other * loserCount;
        //Finalist
        int giftNipFinalistTotal = (int) ((totalNip * 0.9) - giftNipOther);
        // 65% shared by all finalists, 35% as bonus for the top three
        float finalistha = giftNipFinalistTotal * 0.65f;
        float nahaii = giftNipFinalistTotal * 0.35f;

        // 65% of 680 is 442, so each finalist gets (int)(442 / 4) = 110. The remaining 238 goes to
        // the podium bonuses.
        int giftNipFinalist = (int) (finalistha / groupCount);
        // Bonuses are 45%, 33% and 22% of 238, truncated to 107, 78 and 52. That makes the podium
        // prizes 217, 188 and 162, and truncation leaves a few coins unpaid.
        int first = (int) (nahaii * 0.45) + giftNipFinalist;
        int secend = (int) (nahaii * 0.33) + giftNipFinalist;
        int theird = (int) (nahaii * 0.22) + giftNipFinalist;


        // The round list needs at least one entry; the first round's limit duration is shown in
        // the rules text.
        String roundDuration = leagueDataModel.getRoundList().get(0).getLimitDuration() + "";
        // `count / groupCount` is the number of members per group, for example 12 / 4 = 3.
        String desc = UIAssetManager.resourceBundle.get("leagueDesc1") + " " + groupCount
                + UIAssetManager.resourceBundle.get("leagueDesc2")
                + " " + (count / groupCount) + UIAssetManager.resourceBundle.get("leagueDesc3")
                + " " + roundDuration + UIAssetManager.resourceBundle.get("leagueDesc4")
                + " " + groupCount + UIAssetManager.resourceBundle.get("leagueDesc5")
                + " " + roundDuration + UIAssetManager.resourceBundle.get("leagueDesc6") + " ";

        for (String string : CommonUtil.splitTextByWidth(desc, 440, SkinStyle.NORMALS)) {
            MyGameLabel stringLD = new MyGameLabel(string, SkinStyle.NORMALS, Color.WHITE.cpy());

            tableInfo.row();
            tableInfo.add(stringLD).right();
        }
        tableInfo.row();
        //first gift
        MyGameLabel firstM = new MyGameLabel(UIAssetManager.resourceBundle.get("oneGift") + " : " + first + nipT, SkinStyle.NORMAL, Color.GOLD.cpy());
        tableInfo.add(firstM).padTop(30).padBottom(5).right();
        //second gift
        tableInfo.row();
        MyGameLabel twoM = new MyGameLabel(UIAssetManager.resourceBundle.get("twoGift") + " : " + secend + nipT, SkinStyle.NORMAL, Color.GOLD.cpy());
        tableInfo.add(twoM).padBottom(5).right();
        //third gift
        tableInfo.row();
        MyGameLabel threeGift = new MyGameLabel(UIAssetManager.resourceBundle.get("threeGift") + " : " + theird + nipT, SkinStyle.NORMAL, Color.GOLD.cpy());
        tableInfo.add(threeGift).padBottom(5).right();
        tableInfo.row();
        // The top three places always get rows. Each further finalist place, up to the eighth,
        // gets a row only while `groupCount` exceeds its index, and each of these shows the flat
        // `giftNipFinalist` prize.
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
        // The row begins with the number of non-finalists, followed by the half-cost prize each
        // one receives.
        MyGameLabel otherGift = new MyGameLabel((count - groupCount) + " " + UIAssetManager.resourceBundle.get("otherGift") + " : " + other + nipT, SkinStyle.NORMAL, Color.RED.cpy());
        tableInfo.add(otherGift).padBottom(5).right();

        tableInfo.row();
        // The model's own description is wrapped to width 440, the same width as the generated
        // rules text.
        for (String string : CommonUtil.splitTextByWidth(leagueDataModel.getDesc(), 440, SkinStyle.NORMALS)) {
            MyGameLabel stringLD = new MyGameLabel(string, SkinStyle.NORMALS, Color.WHITE.cpy());
            tableInfo.row();
            tableInfo.add(stringLD).right();
        }
        // Added after the background image, so the table draws on top of it within the stack.
        container.add(new Container<MyGameTable>(tableInfo).align(Align.topRight).padTop(110).padRight(40));

    }
}
