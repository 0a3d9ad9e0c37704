/*
 * Displays a panel for one resource type that estimates how much of that resource hidden storage
 * protects and how much could be looted, with a button that releases that type's collectors. The
 * constructor builds the background, exit button and release button, then calls make. make
 * rebuilds four label rows inside grpContainer from shared game state: the player's Resources, the
 * HiddenStorageTower model percentages and the current values of the collectors on the map. act
 * calls make again every five seconds until cancel or close sets the cancel flag, and a release
 * click calls make immediately.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HiddenStorageTower;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.ExirMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.FoodMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.IronMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.ResourceBaseVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.StoneMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.WoodMakerActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.Map;

public class ResourceBriefGroup extends Group {
    /**
     * Fixed panel size that every layout position is measured from, e.g. grpContainer becomes 330
     * by 150.
     */
    private float width = 350, height = 250;
    /**
     * Captured once when the group is built, but its getters are read again on each make call, so
     * the figures follow whatever state this shared object holds.
     */
    private Resources resources = WorldScreen.instance.gameInfo.resources;
    private Group grpContainer = new Group();
    /**
     * Stops the periodic refresh in act; only cancel sets it, and nothing resets it.
     */
    private boolean cancel = false;
    private MyGameTextButton releaseAll;
    private ResourceType resourceType;
    private Image bg;

    public ResourceBriefGroup(ResourceType resourceType) {
        this.resourceType = resourceType;
        bg = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        // Actions.alpha without a duration sets the alpha on the group's first act, not at
        // construction.
        bg.addAction(Actions.alpha(0.8f));
        clear();

        setSize(width, height);
        bg.setSize(width, height);
        addActor(bg);

        MyGameTextButton btnExit = new MyGameTextButton("x", SkinStyle.red);
        btnExit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                close();
            }
        });
        btnExit.setSize(32,32);
        // Align.center at (0, height) centers the 32 by 32 exit button on the panel's top-left
        // corner, so half of it sits outside the panel.
        btnExit.setPosition(0, height, Align.center);
        addActor(btnExit);

        releaseAll = new MyGameTextButton("", SkinStyle.blue);
        releaseAll.setSize(width - 20, 54);
        // Bottom-centered at y 10 with a height of 54, the button spans y 10 to 64.
        releaseAll.setPosition(getWidth() / 2, 10f, Align.bottom);
        releaseAll.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                GameSoundEffectManager.play("sound/click.mp3");
                // Releasing comes first so that make reads the reduced collector totals when it
                // rebuilds the button text and the rows.
                releaseAll();
                make();
            }
        });
        addActor(releaseAll);
        // The release button's label is empty until this first make call sets it.
        make();
    }

    /**
     * Clears the container and recreates every row label, so repeated calls replace the rows
     * instead of stacking them.
     */
    private void make() {
        grpContainer.clear();

        int collectorsValue = collectorsValue();

        // The resource word comes from the key "bundle." plus the enum constant name, e.g.
        // bundle.food for food.
        releaseAll.setText(UIAssetManager.resourceBundle.get("bundle.release") + " " + collectorsValue + " " + UIAssetManager.resourceBundle.get("bundle." + resourceType.name()));

        grpContainer.setSize(width - 20, height - 100);
        // With its top-left corner at (10, 220) and a height of 150, the container's bottom sits
        // at y 70, just above the release button's top at 64.
        grpContainer.setPosition(10, height - 30, Align.topLeft);

        Integer hiddenStorageCapacity = 0;
        Integer hiddenStorageStealingCapacity = 0;
        // If the tower lookup throws, both percentages stay 0, which makes every hidden value 0
        // and the loot row equal to the current amount plus the collector total.
        try {
            hiddenStorageCapacity = HiddenStorageTower.getInstance().model.getCapacity();
            hiddenStorageStealingCapacity = HiddenStorageTower.getInstance().model.getStealingCapacity();
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyGameLabel one = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.resourceBrief.maxHiddenStore"),
                SkinStyle.NORMALS, Color.BLACK);
        one.setPosition(0, grpContainer.getHeight(), Align.topLeft);
        grpContainer.addActor(one);

        int hiddenStoreCapacity = 0;
        // The tower capacity is a percentage of storage capacity, truncated by integer division,
        // e.g. capacity 1000 at 20 gives 200.
        if (hiddenStorageCapacity > 0) {
            hiddenStoreCapacity = (getCapacityVal() * hiddenStorageCapacity) / 100;
        }
        MyGameLabel oneValue = new MyGameLabel(String.valueOf(hiddenStoreCapacity), SkinStyle.NORMALS,
                Color.BLACK);
        oneValue.setPosition(grpContainer.getWidth(), grpContainer.getHeight(), Align.topRight);
        grpContainer.addActor(oneValue);

        MyGameLabel two = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.resourceBrief.allHiddenStore"),
                SkinStyle.NORMALS, Color.BLACK);
        two.setPosition(0, grpContainer.getHeight() - 40, Align.topLeft);
        grpContainer.addActor(two);

        int hiddenStoreValue;
        // Stock above the protected amount is only partly hidden, e.g. current 500, protected 200,
        // stealing 10 gives 200 + (300 * 10) / 100 = 230.
        if (getCurrentVal() <= hiddenStoreCapacity) {
            hiddenStoreValue = getCurrentVal();
        } else {
            hiddenStoreValue = hiddenStoreCapacity + ((getCurrentVal() - hiddenStoreCapacity) * hiddenStorageStealingCapacity) / 100;
        }
        MyGameLabel twoValue = new MyGameLabel(String.valueOf(hiddenStoreValue), SkinStyle.NORMALS,
                Color.BLACK);
        twoValue.setPosition(grpContainer.getWidth(), grpContainer.getHeight() - 40, Align.topRight);
        grpContainer.addActor(twoValue);


        MyGameLabel three = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.resourceBrief.currentHiddenOfAllCollector"),
                SkinStyle.NORMALS, Color.BLACK);
        three.setPosition(0, grpContainer.getHeight() - 80, Align.topLeft);
        grpContainer.addActor(three);

        // Collector contents are hidden only by the stealing percentage, e.g. 150 collected at 10
        // gives 15.
        int hiddenCollectors = (hiddenStorageStealingCapacity * collectorsValue) / 100;
        MyGameLabel threeValue = new MyGameLabel(String.valueOf(hiddenCollectors), SkinStyle.NORMALS,
                Color.BLACK);
        threeValue.setPosition(grpContainer.getWidth(), grpContainer.getHeight() - 80, Align.topRight);
        grpContainer.addActor(threeValue);

        MyGameLabel four = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.resourceBrief.currentBeLooted"),
                SkinStyle.NORMALS, Color.BLACK);
        four.setPosition(0, grpContainer.getHeight() - 120, Align.topLeft);
        grpContainer.addActor(four);

        // Loot is whatever is neither in storage hiding nor in collector hiding; with the numbers
        // above, (500 - 230) + (150 - 15) = 405.
        int loot = (getCurrentVal() - hiddenStoreValue) + (collectorsValue - hiddenCollectors);
        MyGameLabel fourValue = new MyGameLabel(String.valueOf(loot), SkinStyle.NORMALS,
                Color.BLACK);
        fourValue.setPosition(grpContainer.getWidth(), grpContainer.getHeight() - 120, Align.topRight);
        grpContainer.addActor(fourValue);

        // Adding the container again moves it to the end of this group's children, so it is drawn
        // after the background and buttons.
        addActor(grpContainer);
    }

    /**
     * Maps the resource type to its capacity getter in Resources, using the exir getter for
     * elixir, and returns 0 for any other type.
     */
    private Integer getCapacityVal() {
        Integer capacity;
        switch (resourceType) {
            case food:
                capacity = resources.getCapacity_food();
                break;
            case wood:
                capacity = resources.getCapacity_wood();
                break;
            case stone:
                capacity = resources.getCapacity_stone();
                break;
            case iron:
                capacity = resources.getCapacity_iron();
                break;
            case elixir:
                capacity = resources.getCapacity_exir();
                break;
            default:
                capacity = 0;
                break;
        }
        return capacity;
    }

    /**
     * Uses the same type-to-getter mapping as getCapacityVal, but for the current stored amount.
     */
    private Integer getCurrentVal() {
        Integer curValue;
        switch (resourceType) {
            case food:
                curValue = resources.getCurval_food();
                break;
            case wood:
                curValue = resources.getCurval_wood();
                break;
            case stone:
                curValue = resources.getCurval_stone();
                break;
            case iron:
                curValue = resources.getCurval_iron();
                break;
            case elixir:
                curValue = resources.getCurval_exir();
                break;
            default:
                curValue = 0;
                break;
        }
        return curValue;
    }

    // building type ids of the collectors in mapTypes
    private void releaseAll() {
        // Any resource type without a case here does nothing when clicked.
        switch (resourceType) {
            case food:
                releaseAll(2);
                break;
            case wood:
                releaseAll(4);
                break;
            case stone:
                releaseAll(13);
                break;
            case iron:
                releaseAll(19);
                break;
            case elixir:
                releaseAll(24);
                break;
        }
    }

    private void releaseAll(int type) {
        // Collectors are grouped by building type id, with each type's map keyed by a Long.
        Map<Long, BaseObjectActor> actors = WorldScreen.instance.gamePlayInfo.mapTypes.get(type);
        if (actors != null && actors.size() > 0) {
            // Only the first collector in the map's iteration order is called. The cast requires
            // that entry to be a ResourceBaseVillage.
            ResourceBaseVillage baseObjectActor = (ResourceBaseVillage) actors.values().toArray()[0];
            baseObjectActor.onReleaseAllClick();
        }
    }

    /**
     * Sums getCurrentValue over collectors in normal status whose class matches this panel's
     * resource type. Any other status, or a class that does not match, adds nothing, so the sum is
     * 0 when there are no such collectors.
     */
    private int collectorsValue() {
        int total = 0;
        for (ResourceBaseVillage collector : WorldScreen.instance.gamePlayInfo.getResourceBaseVillageMap().values())
            if (collector.statusEnum == StatusEnum.inNormal) {
                if (resourceType.equals(ResourceType.food) && collector instanceof FoodMakerActor)
                    total += collector.getCurrentValue();
                else if (resourceType.equals(ResourceType.stone) && collector instanceof StoneMakerActor)
                    total += collector.getCurrentValue();
                else if (resourceType.equals(ResourceType.wood) && collector instanceof WoodMakerActor)
                    total += collector.getCurrentValue();
                else if (resourceType.equals(ResourceType.iron) && collector instanceof IronMakerActor)
                    total += collector.getCurrentValue();
                else if (resourceType.equals(ResourceType.elixir) && collector instanceof ExirMakerActor)
                    total += collector.getCurrentValue();
            }

        return total;
    }

    /**
     * Seconds accumulated since the last periodic make call.
     */
    float last;

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!cancel) {
            last += delta;
            // The check is strictly greater than 5, and the reset to 0 drops any time beyond 5, so
            // refreshes come at least five seconds apart.
            if (last > 5) {
                last = 0;
                make();
            }
        }
    }

    public void cancel() {
        cancel = true;
    }

    /**
     * Setting cancel first stops act from rebuilding; clear then removes the children, actions and
     * listeners, and remove detaches the group from its parent.
     */
    public void close() {
        cancel();
        this.clear();
        this.remove();
    }

    public ResourceType getResourceType() {
        return resourceType;
    }
}
