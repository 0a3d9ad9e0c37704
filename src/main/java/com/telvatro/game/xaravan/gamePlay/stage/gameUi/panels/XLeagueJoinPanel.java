/*
 * Builds a panel where the player spreads available troops across their camps as defenders before
 * joining a league for a given cost. The top row shows one tile per troop type that has a positive
 * count and a cell space below 9. The middle row shows one card per camp actor, and the first camp
 * starts selected. The current selection lives in cCamp, cBuilding, cVerticalGroup and cCap.
 * Assignments live in cTroopCamp, keyed by camp id and then troop type. Clicking a troop tile adds
 * one troop to the selected camp, and clicking a row in a camp's list removes one; reInitTroopList
 * redraws that list after each change. Accept flattens every assignment into CampDefence entries
 * in the caller's array, runs the Runnable and closes the panel.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.CampActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.models.CampDefence;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class XLeagueJoinPanel extends AbstractPanel {

    /**
     * Model of the currently selected camp; troop-tile clicks add to this camp.
     */
    Building cBuilding;
    /**
     * Image of the selected camp card, kept so its highlight can be swapped back when another camp
     * is chosen.
     */
    Image cCamp;
    /**
     * Capacity label of the selected camp, shown as "capacity / used".
     */
    MyGameLabel cCap;
    /**
     * List group of the selected camp, which reInitTroopList rebuilds.
     */
    VerticalGroup cVerticalGroup;
    /**
     * Camp id mapped to (troop type mapped to assigned count); every camp gets an empty inner map
     * while the cards are built, so lookups by a shown camp's id find a map.
     */
    HashMap<Long, HashMap<Integer, Integer>> cTroopCamp = new HashMap<>();
    private int cost;
    /**
     * Output list filled on accept; entries are appended without clearing it first.
     */
    Array<CampDefence> array;
    private Runnable runnable;

    public XLeagueJoinPanel(float stageWidth, float stageHeight, Array<CampDefence> array, int cost, Runnable runnable) {
        super(stageWidth, stageHeight);
        this.cost = cost;
        this.array = array;
        this.runnable = runnable;
        initPanel(1100, 680);
    }

    protected void initPanel(float pnlMinWidth, float pnlMinHeight) {
        initPanel(pnlMinWidth, pnlMinHeight, true, true, 70f, 7f, 7f, 7f,
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")));
    }

    protected void onExitClicked() {
        super.onExitClicked();
        WorldScreen.instance.normalListenerActive();
    }

    protected void fillPanel(Stack container) {
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        container.add(new Container<>(close).size(close.getWidth()).padTop(5f).padLeft(7f).align(Align.topLeft));
        // title
        MyGameLabel title = new MyGameLabel(UIAssetManager.resourceBundle.get("selectDeffencrTroop"), SkinStyle.DEFAULT);
        container.add(new Container<>(title).padTop(5f).align(Align.top));
        // content
        fillCreateLeague(container);
    }

    private void fillCreateLeague(Stack container) {
        //color
        Color color = Color.BLACK.cpy();
        // ***********************troops********************************
        HorizontalGroup horizontalGroupST = new HorizontalGroup().space(10);
        for (Troop troop : WorldScreen.instance.gameInfo.troops.values()) {
            // Only types the player owns and whose cell space is under 9 get a tile; larger types
            // can't be assigned here.
            if (troop.getEntity().getCount() > 0 && troop.getCellSpace() < 9) {
                Image img = new Image(UIAssetManager.getGraphics().createPatch("innerYellow"));
                img.setSize(110, 110);
                Group group = new Group();
                group.setSize(110, 110);
                group.addActor(img);
                Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(troop.getType()));
                // A generic sprite stands in when the troop type has no head sprite.
                if (tRegion == null) {
                    tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
                }
                Image tImage = new Image(new SpriteDrawable(tRegion));
                tImage.setSize(100, 100);
                tImage.setPosition(5, 5);
                tImage.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The selected camp is read at click time, so a tile adds to whichever
                        // camp is highlighted at that moment.
                        HashMap<Integer, Integer> integerIntegerHashMap = cTroopCamp.get(cBuilding.getId());
                        int space = 0;
                        for (Map.Entry<Integer, Integer> troopC : integerIntegerHashMap.entrySet()) {
                            int cellSpace = WorldScreen.instance.gameInfo.troops.get(troopC.getKey()).getCellSpace();
                            // Used space is the sum of count times cell space; for example 3
                            // troops of space 2 plus 1 of space 5 give 11.
                            space += troopC.getValue() * cellSpace;
                        }
                        // Adding one more must not exceed the capacity; with capacity 20, used 18
                        // and cell space 3, 21 is rejected, while reaching exactly 20 is allowed.
                        if ((troop.getCellSpace() + space) > cBuilding.getStealingCapacity()) {
                            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalSpace"));
                        } else {
                            Integer count = integerIntegerHashMap.get(troop.getType());
                            Integer countT = 0;
                            // countT sums this type across all camps, so the same owned troops
                            // can't be placed in two camps.
                            for (HashMap<Integer, Integer> integerHashMap : cTroopCamp.values()) {
                                Integer integer = integerHashMap.get(troop.getType());
                                if (integer != null) {
                                    countT += integer;
                                }
                            }
                            // The owned count must exceed what is already assigned; owning 5 with
                            // 5 placed rejects the click.
                            if (WorldScreen.instance.gameInfo.troops.get(troop.getType()).getEntity().getCount() > countT) {
                                if (count == null) {
                                    count = 1;
                                } else {
                                    count = count + 1;
                                }
                                integerIntegerHashMap.put(troop.getType(), count);
                                // The label is updated with the new used space before the list is
                                // rebuilt.
                                cCap.setText(cBuilding.getStealingCapacity() + " / " + (troop.getCellSpace() + space));
                                reInitTroopList(cVerticalGroup, integerIntegerHashMap, cBuilding, cCap);
                            } else {
                                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("countOfTroopIsZero"));
                            }
                        }
                    }
                });
                group.addActor(tImage);
                horizontalGroupST.addActor(group);
            }
        }
        container.add(new Container<>(horizontalGroupST).padTop(90).align(Align.top));

        // **********************camps**********************************
        HorizontalGroup horizontalGroup = new HorizontalGroup().space(10);
        int i = 0;
        for (BaseObjectActor baseObjectActor : WorldScreen.instance.gamePlayInfo.mapTypes.get(7).values()) {
            CampActor campActor = (CampActor) baseObjectActor;
            Group group = new Group();
            group.setSize(220, 330);

            final Building building = (Building) campActor.getModel();
            // Each camp starts with an empty assignment map, so accept produces nothing for camps
            // left empty.
            cTroopCamp.put(building.getId(), new HashMap<>());
            VerticalGroup troopVGroup = new VerticalGroup().space(2);
            troopVGroup.setPosition(110, 280, Align.top);

            MyGameLabel cap = new MyGameLabel(building.getStealingCapacity() + " / 0",
                    SkinStyle.NORMALS, color);
            cap.setPosition(110, 320, Align.top);

            Image img;
            // The first camp gets the yellow highlight and becomes the initial selection; the rest
            // use the blue patch.
            if (i == 0) {
                img = new Image(UIAssetManager.getGraphics().createPatch("yellowB"));
                cCamp = img;
                cBuilding = building;
                cVerticalGroup = troopVGroup;
                cCap = cap;
            } else {
                img = new Image(UIAssetManager.getGraphics().createPatch(UIAssetManager.blueB));
            }
            img.setSize(220, 330);
            img.setPosition(0, 0);
            img.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Selecting another camp swaps the highlights and redirects all selection
                    // fields; clicking the already selected camp changes nothing.
                    if (cCamp != img) {
                        cCamp.setDrawable(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch(UIAssetManager.blueB)));
                        img.setDrawable(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("yellowB")));
                        cCamp = img;
                        cBuilding = building;
                        cVerticalGroup = troopVGroup;
                        cCap = cap;
                    }
                }
            });

            group.addActor(img);
            group.addActor(cap);
            group.addActor(troopVGroup);
            horizontalGroup.addActor(group);
            i++;
        }
        container.add(new Container<>(horizontalGroup).padTop(225).align(Align.top));

        // join
        String desc = MessageFormat.format(UIAssetManager.resourceBundle.get("bundle.tournament.joinConfirmMsg"), cost);

        MyGameLabel descLabel = new MyGameLabel(desc, SkinStyle.NORMALS, color);

        MyGameTextButton accept = new MyGameTextButton(UIAssetManager.resourceBundle.get("joinLeague") + " " + cost, SkinStyle.green);
        accept.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // One CampDefence is added per camp and troop-type pair that has a count.
                for (Map.Entry<Long, HashMap<Integer, Integer>> longHashMapEntry : cTroopCamp.entrySet()) {
                    for (Map.Entry<Integer, Integer> troops : longHashMapEntry.getValue().entrySet()) {
                        CampDefence campDefence = new CampDefence();
                        campDefence.setCamp(longHashMapEntry.getKey());
                        campDefence.setSoldier(troops.getKey());
                        campDefence.setCount(troops.getValue());
                        array.add(campDefence);
                    }
                }
                // The callback runs before the panel closes, so it sees the filled array.
                runnable.run();
                onExitClicked();
            }
        });
        HorizontalGroup horizontalGroup1 = new HorizontalGroup().space(20);
        horizontalGroup1.addActor(new Container<>(accept).size(200, 64));
        horizontalGroup1.addActor(descLabel);

        container.add(new Container<>(horizontalGroup1).padBottom(20).align(Align.bottom));
    }


    /**
     * Rebuilds a camp's list with one row per assigned type, labelled "local name - count";
     * clicking a row removes one troop of that type.
     */
    private void reInitTroopList(VerticalGroup cVerticalGroup, HashMap<Integer, Integer> integerIntegerHashMap, Building cBuilding, MyGameLabel cCap) {
        // Old rows are removed first so the list mirrors the map exactly.
        cVerticalGroup.clear();
        for (final Map.Entry<Integer, Integer> integerIntegerEntry : integerIntegerHashMap.entrySet()) {
            Image img = new Image(UIAssetManager.getGraphics().createPatch("innerGreen"));
            img.setColor(Color.LIGHT_GRAY);
            img.setSize(200, 46);
            Group group = new Group();
            group.setSize(200, 46);
            group.addActor(img);
            MyGameLabel gameLabel = new MyGameLabel(GameCatalog.getInstance().getLocalName(integerIntegerEntry.getKey()) + " - " + String.valueOf(integerIntegerEntry.getValue()),
                    SkinStyle.NORMALS, Color.WHITE);
            gameLabel.setPosition(100, 23, Align.center);
            group.addActor(gameLabel);
            // The camp, list and label are captured per row so that a removal affects the camp
            // that owns the row, even after the selection has moved.
            Building cBuildingLocal = cBuilding;
            VerticalGroup cVerticalGroupLocal = cVerticalGroup;
            MyGameLabel cCapLocal = cCap;
            group.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    HashMap<Integer, Integer> integerIntegerHashMap = cTroopCamp.get(cBuildingLocal.getId());
                    // Space is measured before the decrement, so the label subtracts one cell
                    // space; for example 11 used minus a space-2 troop shows 9.
                    int space = 0;
                    for (Map.Entry<Integer, Integer> troopC : integerIntegerHashMap.entrySet()) {
                        int cellSpace = WorldScreen.instance.gameInfo.troops.get(troopC.getKey()).getCellSpace();
                        space += troopC.getValue() * cellSpace;
                    }
                    // Counts above 1 are decremented in place, and a count of 1 drops the type
                    // from the map.
                    if (integerIntegerEntry.getValue() > 1) {
                        integerIntegerEntry.setValue(integerIntegerEntry.getValue() - 1);
                    } else {
                        integerIntegerHashMap.remove(integerIntegerEntry.getKey());
                    }
                    cCapLocal.setText(cBuildingLocal.getStealingCapacity() + " / " + (space - WorldScreen.instance.gameInfo.troops.get(integerIntegerEntry.getKey()).getCellSpace()));
                    // The list is rebuilt from the camp's current map, so the clicked row
                    // disappears or shows its new count.
                    reInitTroopList(cVerticalGroupLocal, cTroopCamp.get(cBuildingLocal.getId()), cBuildingLocal, cCapLocal);
                }
            });

            cVerticalGroup.addActor(group);
        }
    }

}
