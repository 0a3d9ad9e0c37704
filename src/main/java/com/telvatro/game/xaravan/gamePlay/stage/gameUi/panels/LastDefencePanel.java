/*
 * Builds a report panel for the player's recent defences: a close button, a title, an information
 * column on the left and a scaled character picture on the bottom right. The information column
 * layers an inner-panel background, a raid heading, a wrapped raid description, a signed total of
 * cups won or lost across every defence, and a scrollable list with one row per defence. The list
 * and total both come from the `defences` list passed to the constructor. Closing the panel
 * reactivates the world screen's normal input listener.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.logic.models.fight.FightHistoryModel;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTable;

import java.util.List;

public class LastDefencePanel extends AbstractPanel {
    /**
     * Skin style names are lower-case forms of the `SkinStyle` enum names; this one styles the
     * title label.
     */
    String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
    private float panelWidth = 800f;
    private float panelHeight = 600f;

    private List<FightHistoryModel> defences;
    private Image bkHint;
    private VerticalGroup reportGroupList;


    public LastDefencePanel(float stageWidth, float stageHeight, List<FightHistoryModel> defences) {
        super(stageWidth, stageHeight);
        this.defences = defences;
        bkHint = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacter("elder")));
        reportGroupList = new VerticalGroup().align(Align.topLeft);
        // `defences`, `bkHint` and `reportGroupList` are all read by `fillPanel` and its helpers,
        // so they are assigned before `initPanel`, which comes last.
        initPanel(panelWidth, panelHeight);
    }

    @Override
    protected void onExitClicked() {
        super.onExitClicked();
        // Runs after the base exit handling, so world input is restored only once the panel's own
        // exit steps are done.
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
        container.add(new Container<Button>(close).size(close.getWidth()).pad(5).align(Align.topLeft));
        //=========Title===============
        Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("fightReport.lastDefence"), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<Label>(buildingTitle).align(Align.top).padTop(14));
        //===========INITIAL INFO=========================
        //-------------Info------------------
        Stack infoStack = new Stack();
        // The info column starts 80 below the top, is 350 wide and 500 tall (600 - 60 - 40),
        // matching the picture height computed below.
        container.add(new Container<>(infoStack).padTop(60 + 20f).width(330 + 20f).height(panelHeight - 60 - 40f).align(Align.topLeft).padLeft(20));
        fillInfo(infoStack);

        float h = panelHeight - 60 - 40f;
        // The width keeps the picture's aspect ratio at a fixed height of 500; for a 250 x 400
        // image, w = 500 / 400 * 250 = 312.5.
        float w = h / bkHint.getHeight() * bkHint.getWidth();
        Container<Image> imgContainer = new Container<>(bkHint).align(Align.bottomRight).size(w, h);
        imgContainer.setPosition(w, 0);
        imgContainer.padRight(10).padBottom(10);
        container.add(imgContainer);
    }

    private void fillInfo(Stack stack) {
        Image panDescription = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        stack.add(panDescription);
        //-------raid---------
        MyGameTable table = new MyGameTable();
        table.row();
        Label label = new Label(UIAssetManager.resourceBundle.get("fightReport.raid"), UIAssetManager.getSkin(), SkinStyle.NORMAL.name().toLowerCase());
        // `0x3f3f3fff` is RGBA8888, giving an opaque dark grey.
        label.setColor(new Color(0x3f3f3fff));
        table.add(label).center();
        stack.add(new Container<>(table).fillX().height(40).align(Align.topLeft));
        //-------raid info----
        String raidDesc = UIAssetManager.resourceBundle.get("fightReport.raid.info");
        // The description is wrapped into lines no wider than 320, and each line gets its own
        // table row.
        List<String> strings = CommonUtil.splitTextByWidth(raidDesc, 320, SkinStyle.NORMALS);
        MyGameTable tableDesc = new MyGameTable();
        tableDesc.row();
        for (String string : strings) {
            MyGameLabel lblDesc = new MyGameLabel(string, SkinStyle.NORMALS);
            lblDesc.setColor(new Color(0x3f3f3fff));
            tableDesc.add(lblDesc).width(320);
            tableDesc.row();
        }
        stack.add(new Container<>(tableDesc).fillX().height(100).align(Align.topLeft).padTop(30));
        // Net cups over all defences: a positive war result adds `gainCup`; anything else
        // subtracts `loseCup`. For wins of +12 and +5 and a loss of 8, the total is 9; an empty
        // list gives 0.
        int cup = 0;
        for (FightHistoryModel historyModel : defences) {
            if (historyModel.getWarResult() > 0) {
                cup += historyModel.getGainCup();
            } else {
                cup -= historyModel.getLoseCup();
            }
        }
        String cupStr;
        // Only a positive total gets an explicit "+". Negative totals already carry their own "-",
        // and zero prints as "0".
        if (cup > 0) {
            cupStr = "+" + cup;
        } else {
            cupStr = "" + cup;
        }

        Label lblCup = new Label(cupStr, UIAssetManager.getSkin(), SkinStyle.largedefault.name().toLowerCase().toString());
        stack.add(new Container<>(lblCup).align(Align.bottomLeft).padLeft(20).padBottom(20));

        fillDefencesInfo(stack);
    }

    private void fillDefencesInfo(Stack stack) {
        // A style whose five drawables are all null draws no background and no scroll bars,
        // leaving only the rows visible.
        ScrollPane resultPane = new ScrollPane(reportGroupList, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
        // The list area is 320 x 250 and sits 130 below the top of the info column, under the
        // heading and the description.
        stack.add(new Container<>(resultPane).size(330 - 10, 270 - 20).padTop(130).padLeft(15).align(Align.topLeft));
        for (FightHistoryModel defence : defences) {
            Group grp = new Group();
            grp.setSize(320, 30);
            grp.setPosition(25, 0, Align.topLeft);

            MyGameLabel lblName = new MyGameLabel(defence.getOpponent(), SkinStyle.smalldefault);
            lblName.setPosition(0, 0, Align.bottomLeft);
            grp.addActor(lblName);

            String cup;
            // A win shows "+gain". A loss with a positive `loseCup` shows "-lose". A loss with no
            // cups lost shows "0".
            if (defence.getWarResult() > 0) {
                cup = "+" + defence.getGainCup();
            } else if (defence.getLoseCup() > 0) {
                cup = "-" + defence.getLoseCup();
            } else {
                cup = "0";
            }
            // This turns a signed zero such as "+0" (a win with `gainCup` 0) into "0". A plain "0"
            // is untouched, because its substring is empty.
            if (cup.substring(1).equals("0")) {
                cup = "0";
            }
            MyGameLabel lblCup = new MyGameLabel(cup, SkinStyle.smalldefault);
            lblCup.setPosition(320, 0, Align.bottomRight);
            grp.addActor(lblCup);

            // Rows are stacked top-down in the same order as the `defences` list.
            reportGroupList.addActor(grp);
        }
    }
}
