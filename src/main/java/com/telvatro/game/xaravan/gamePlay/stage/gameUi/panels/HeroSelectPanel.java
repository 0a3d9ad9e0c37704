/*
 * Shows a hero house's roster as a horizontal, scrollable strip of hero portraits and lets the
 * player select one to see its stats, description and actions in a bottom bar. fillPanel matches
 * the catalog's hero types against the player's owned heroes. Clicking an owned portrait toggles
 * the selected troop and rebuilds the details through updateDetailsFor. The left part of the
 * bottom bar is rebuilt by fillStatus and shows the house's active hero plus any running upgrade
 * or recovery. Activate, deactivate and recover change the house locally first and then send a
 * request through GameService, while upgrade opens a separate panel; recover and upgrade both
 * close this panel afterwards.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HeroHouseActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.TroopInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.HeroStateRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.RecoverItem;
import com.telvatro.game.xaravan.gamePlay.logic.models.RecoverRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UpgradeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.RecoverRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.TroopUpgradeRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.GameProgressBar;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTable;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.List;
import java.util.Map;

public class HeroSelectPanel extends AbstractPanel {
    /**
     * The building this panel belongs to. The panel reads its active hero, status and running job,
     * and every action is applied to it before any request is sent.
     */
    private HeroHouseActor houseActor;
    /**
     * Right-hand area of the bottom bar. updateDetailsFor clears and refills it on every selection
     * change, so it holds no state of its own.
     */
    Stack currentDetails;
    /**
     * Left-hand area of the bottom bar. fillStatus clears and rebuilds it, both when the panel is
     * built and after each activate or deactivate.
     */
    Stack houseStatus;
    /**
     * The troop whose portrait is highlighted, or null when nothing is selected. The portrait
     * click listeners toggle it by reference comparison.
     */
    private Troop current;

    public HeroSelectPanel(float stageWidth, float stageHeight, HeroHouseActor houseActor) {
        super(stageWidth, stageHeight);
        this.houseActor = houseActor;

        // Sizes the panel at 990 by 600 and uses the "mainPanel" and "innerPanel" nine-patches as
        // its outer and inner backgrounds.
        initPanel(990, 600, true, true, 67, 7, 7,
                7,
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerPanel")));
    }

    @Override
    protected void onExitClicked() {
        // After the base exit handling, the world screen gets its normal input listener back so
        // map interaction resumes once the panel is gone.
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
        container.add(new Container<>(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        // Skin style names are looked up in lower case, so the enum name is lowered before use;
        // fillCharacterInfo does the same.
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Label label = new Label(UIAssetManager.resourceBundle.get("bundle.heroMenu"), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<>(label).align(Align.top).padTop(14));

        GameCatalog catalog = GameCatalog.getInstance();
        HorizontalGroup hg = new HorizontalGroup().space(2).padTop(0);

        NinePatchDrawable bg = new NinePatchDrawable(new NinePatch(UIAssetManager.getGraphics().createPatch("text"))).tint(Color.DARK_GRAY.cpy());
        // ScrollPaneStyle takes background, horizontal track, horizontal knob, vertical track and
        // vertical knob in that order. Only a horizontal knob is given here, which suits a strip
        // that scrolls sideways.
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(bg, null,
                new NinePatchDrawable(UIAssetManager.graphics.createPatch(
                        "dialog"
                )),
                null, null);
        ScrollPane sp = new ScrollPane(hg, scrollPaneStyle);

        // Indexes the player's owned heroes by type so each catalog type can be looked up in one
        // step. If two owned heroes share a type, the one listed later replaces the earlier one.
        IntMap<Troop> typeToHero = new IntMap<Troop>();
        for (Troop hero : WorldScreen.instance.gameInfo.heros) {
            typeToHero.put(hero.getType(), hero);
        }

        // A single highlight image is shared by every portrait. scene2d lets an actor have only
        // one parent, so adding it to another portrait's Stack moves it there from the previously
        // selected one.
        Image selectedBg = new Image(UIAssetManager.getGraphics().createPatch("yellowB"));

        // Walks every hero type in the catalog, owned or not, so unowned heroes still appear as
        // dark placeholders. King and elder types are skipped.
        for (Integer type : GameCatalog.heros) {
            if (catalog.isKing(type)) {
                continue;
            } else if (catalog.isElder(type)) {
                continue;
            }
            {
                Image bgInfo = new Image(new NinePatch(UIAssetManager.getGraphics().createPatch("text")));
                bgInfo.setColor(new Color(Color.DARK_GRAY));

                Troop troop = null;
                // 143 is the elder's type, which is kept apart from the other heroes
                if (type != 143) {
                    troop = typeToHero.get(type);
                } else {
                    troop = WorldScreen.instance.gameInfo.elder;
                }
                // Stays 0 when the player does not own this hero. Such a portrait is drawn black,
                // shows 0% and gets no click listener.
                Integer percent = 0;
                if (troop != null) {
                    percent = troop.getEntity().getStrengthPercent();
                }

                Stack itemImage = new Stack();
                // Looks the portrait up by the catalog's system name and falls back to the generic
                // "Unknone" sprite when the character has none.
                Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacter(catalog.getSysName(type));
                if (tRegion == null) {
                    tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
                }
                // Tints by strength: 0 gives a black silhouette, 1 to 99 a half-grey,
                // half-transparent look, and exactly 100 leaves the sprite untinted. For example,
                // 60 falls into the middle case.
                if (percent == 0) {
                    tRegion.setColor(Color.BLACK.cpy());
                } else if (percent < 100) {
                    tRegion.setColor(.5f, .5f, .5f, .5f);
                }
                itemImage.add(
                        new Container<>(new Image((new SpriteDrawable(tRegion))))
                                .width(195).height(195).align(Align.topLeft).pad(0, 10, 10, 10)
                );

                // The bar runs from 0 to 100 in steps of 1, so the strength percent can be set on
                // it directly.
                GameProgressBar progressBar = new GameProgressBar(0, 100, 1, Color.GREEN.cpy());
                progressBar.setSize(195, 20);
                progressBar.getProgress().setValue(percent);
                // The top padding of 200 pushes the bar below the 195-high portrait, and the two
                // labels added next sit along the bottom edge over it.
                itemImage.add(new Container<>(progressBar).size(195, 20).align(Align.bottomLeft).pad(10).padTop(200));

                itemImage.add(new Container<>(new MyGameLabel(percent + "%", SkinStyle.NORMALS, Color.MAROON.cpy())).align(Align.bottom).padBottom(10));

                itemImage.add(new Container<>(new MyGameLabel(catalog.getLocalName(type), SkinStyle.DEFAULT)).align(Align.bottom).padBottom(40));

                // Only owned heroes become selectable. troop1 is an effectively final copy so the
                // anonymous listener can capture it.
                if (troop != null) {
                    Troop troop1 = troop;
                    itemImage.addListener(
                            new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    super.clicked(event, x, y);
                                    // Clicking the selected portrait again clears the selection
                                    // and removes the highlight. Clicking another portrait puts
                                    // the highlight behind this portrait at index 0 and selects
                                    // its troop. Either way the details area is rebuilt, and it is
                                    // left empty when the selection becomes null.
                                    if (current == troop1) {
                                        current = null;
                                        itemImage.removeActor(selectedBg);
                                    } else {
                                        itemImage.addActorAt(0, selectedBg);
                                        current = troop1;
                                    }
                                    updateDetailsFor(current);
                                }
                            }
                    );
                }
                hg.addActor(new Container<>(itemImage));
            }
        }

        // The scroll pane's height comes from its preferred height, which follows the portrait
        // strip's content. The 75 top padding keeps it below the title and close button.
        container.add(new Container<>(sp)
                .size(950, sp.getPrefHeight()).pad(75, 20, 20, 20).align(Align.top));

        houseStatus = new Stack();
        fillStatus();

        currentDetails = new Stack();

        // Layers the bottom bar: a gray background, the house status fixed at 230 wide on the
        // left, and the details area padded 244 from the left so it starts just past the status
        // column.
        Stack bottomBar = new Stack(
                new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray"))),
                new Container(houseStatus).width(230).pad(7).fillY().align(Align.left),
                new Container(currentDetails).padLeft(244).fill()
        );

        container.add(new Container<>(bottomBar).pad(20).size(950, 230).align(Align.bottom));
    }

    private void fillStatus() {
        GameCatalog catalog = GameCatalog.getInstance();
        // Clears the previous contents first because this method runs again after each activate or
        // deactivate.
        houseStatus.clear();

        // The shadow bar sprite is flipped and turned a quarter turn so it works as a 5-pixel
        // vertical divider along the status column's right edge.
        Sprite sprite = UIAssetManager.getGameUI().createSprite("shadowBar");
        sprite.flip(false, true);
        sprite.rotate90(true);
        houseStatus.add(new Container<>(new Image(new SpriteDrawable(sprite))).width(5).fillY().align(Align.right));

        // Starts with the localized "no active hero" text and replaces it with the active hero's
        // local name when the house has one.
        String activeHeroName = UIAssetManager.resourceBundle.get("bundle.hero.emptyActiveHero");
        if (houseActor.getActiveHero() != null) {
            activeHeroName = catalog.getLocalName(houseActor.getActiveHero().troopModel.getType());
        }
        Table buildingStatus = new Table().align(Align.topRight).padRight(10);
        buildingStatus
                .add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.hero.activeHero") + ":", SkinStyle.NORMALS, Color.BLACK.cpy())).right()
                .getTable().row().getTable()
                .add(new MyGameLabel(activeHeroName, SkinStyle.NORMALS, Color.BLACK.cpy())).right();

        // The running-operation block is only shown while the house is inActive, meaning busy with
        // a job. In the normal state only the active hero rows appear.
        if (houseActor.statusEnum == StatusEnum.inActive) {
            buildingStatus.row();
            buildingStatus
                    .add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.hero.buildingStatus") + ":", SkinStyle.NORMALS, Color.DARK_GRAY.cpy())).right();

            buildingStatus.row();
            String operation = "";
            // Describes the job by its runnable type. An upgrade shows the word and the hero name
            // followed by the house's time-bar description. A recovery shows only the time-bar
            // description. Any other runnable leaves the text empty.
            if (houseActor.runnable instanceof TroopUpgradeRunnable) {
                TroopUpgradeRunnable runnable = (TroopUpgradeRunnable) houseActor.runnable;
                operation = UIAssetManager.resourceBundle.get("bundle.upgrade") + " " + catalog.getLocalName(runnable.getTroop().getType());
                operation += " )" + houseActor.activeModeTimeBarDesc() + "(";
            } else if (houseActor.runnable instanceof RecoverRunnable) {
                operation = houseActor.activeModeTimeBarDesc();
            }
            buildingStatus.add(new MyGameLabel(operation, SkinStyle.NORMALS, Color.BLACK.cpy()));

            buildingStatus.row();
            // Remaining time is the time bar's maximum minus its current value. It is captured
            // once here, so the finish button charges for the time remaining when the panel was
            // built, not when it is clicked.
            long time = houseActor.timeBar.max - houseActor.timeBar.val;
            buildingStatus
                    .add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.remainingTime") + " :", SkinStyle.NORMALS, Color.BLACK.cpy())).right();
            buildingStatus.row();
            String splitTime = TimeUtil.getSplitTime(time);
            buildingStatus.add(new MyGameLabel(splitTime, SkinStyle.NORMALS, Color.DARK_GRAY.cpy()));
            buildingStatus.row();
            MyGameTextButton forcefinishBtn = new MyGameTextButton(
                    UIAssetManager.resourceBundle.get("bundle.finishProgress"),
                    SkinStyle.greensmall);
            forcefinishBtn.setSize(140,100);
            forcefinishBtn.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameSoundEffectManager.play("sound/click.mp3");

                    // Converts the remaining time into the gold needed to skip it. The house is
                    // only finished early when current gold covers that amount; otherwise a
                    // resource-not-enough message is dispatched with the localized text as its
                    // extra info.
                    int reqGold = CatalogUtil.calcNipRequiredFor(ResourceType.time, (int) time);
                    if (reqGold <= WorldScreen.instance.gameInfo.resources.getGold()) {
                        // The runnable passed to forceFinish closes this panel, unselects the
                        // house and brings its normal buttons back, in that order.
                        houseActor.forceFinish(new Runnable() {
                            @Override
                            public void run() {
                                onExitClicked();
                                houseActor.onUnselect();
                                houseActor.showNormalUiButtons();
                            }
                        } , false);
                    } else {
                        MessageManager.getInstance().dispatchMessage(
                                65,
                                UIAssetManager.resourceBundle.get("bundle.resourceNotEnough")
                        );
                    }
                }
            });
            buildingStatus.add(forcefinishBtn);
        }

        houseStatus.add(buildingStatus);
    }

    private void updateDetailsFor(Troop current) {
        // Old details are always cleared first, so a null selection leaves the area empty.
        currentDetails.clear();
        if (current != null) {
            GameCatalog catalog = GameCatalog.getInstance();
            // Builds the hero's catalog info from its type. Both the stats table and the
            // description text are filled from it.
            TroopInfo troopInfo = CatalogUtil.makeHeroInfo(current.getType());

            MyGameTable gameTable = new MyGameTable();
            fillCharacterInfo(gameTable, troopInfo);
            // The stats column is 200 wide. The action table below is padded left by the same
            // amount so the two sit side by side inside one Stack.
            float cw = 200;

            currentDetails.add(new Container<>(gameTable).width(cw).align(Align.left));

            Stack heroDesc = new Stack();
            fillDescriptions(heroDesc, troopInfo);

            Table actionTbl = new Table();
            actionTbl.add(new MyGameLabel(catalog.getLocalName(current.getType()), SkinStyle.NORMAL, Color.BLACK.cpy())).expandX().right();
            actionTbl.add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.hero.detailHeroName") + ": ", SkinStyle.NORMALS, Color.DARK_GRAY.cpy())).padRight(10);
            actionTbl.row();
            String currentState;
            if (houseActor.getActiveHero() != null && current.getId().equals(houseActor.getActiveHero().troopModel.getId())) {
                currentState = UIAssetManager.resourceBundle.get("bundle.hero.activate");
            } else {
                currentState = UIAssetManager.resourceBundle.get("bundle.hero.deActivate");
            }
            actionTbl.add(
                    new Table().add(new MyGameLabel(currentState, SkinStyle.NORMALS, Color.BLACK.cpy()))
                            .getTable().add(new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.hero.currentState") + ":", SkinStyle.NORMALS, Color.DARK_GRAY.cpy()))
                            .getTable()
            ).colspan(2).right().padRight(10);

            HorizontalGroup hgBtns = new HorizontalGroup();
            // Strength rules: any non-zero strength allows activation. Exactly 100 allows upgrade
            // and anything below 100 allows recovery, but both only while the house is in its
            // normal state and not running a job. For example, strength 0 in a normal house shows
            // recover but not activate.
            boolean canActivate = current.getEntity().getStrengthPercent() != 0;
            boolean canUpgrade = current.getEntity().getStrengthPercent() == 100 && houseActor.statusEnum == StatusEnum.inNormal;
            boolean canRecover = current.getEntity().getStrengthPercent() < 100 && houseActor.statusEnum == StatusEnum.inNormal;

            if (houseActor.getActiveHero() != null && current.getId().equals(houseActor.getActiveHero().troopModel.getId())) {
                MyGameTextButton deActivateHero = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.hero.changeStateTo") + " " + UIAssetManager.resourceBundle.get("bundle.hero.deActivate"), SkinStyle.smalldefault);
                deActivateHero.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        GameSoundEffectManager.play("sound/click.mp3");
                        doDeActivate(current);
                    }
                });
                hgBtns.addActor(deActivateHero);
            } else if (canActivate) {
                MyGameTextButton activateHero = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.hero.changeStateTo") + " " + UIAssetManager.resourceBundle.get("bundle.hero.activate"), SkinStyle.smalldefault);
                activateHero.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        GameSoundEffectManager.play("sound/click.mp3");
                        doActivate(current);
                    }
                });
                hgBtns.addActor(activateHero);
            }

            if (canRecover) {
                MyGameTextButton recoverBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.recover"), SkinStyle.greensmall);
                // Starts from the full cost of the hero's current level, which is what a hero at 0
                // strength is charged.
                Cost cost = CatalogUtil.entityLevelCost(current.getType(), current.getLevel());
                Table resourceTbl = makeResourceTable(cost);

                // For partly weakened heroes each resource is scaled to the missing share and
                // rounded up. For example, strength 40 leaves 60 percent, so a 250 gold cost
                // becomes ceil(60 × 250 / 100) = 150 gold. Entries with a null value are left
                // unscaled.
                if (current.getEntity().getStrengthPercent() > 0 && current.getEntity().getStrengthPercent() < 100) {
                    int remainingPercent = 100 - current.getEntity().getStrengthPercent();
                    final Map<ResourceType, Long> costMap = CatalogUtil.makeCostMap(cost);
                    for (Map.Entry<ResourceType, Long> entry : costMap.entrySet()) {
                        if (entry.getValue() != null
                                && current.getEntity().getStrengthPercent() > 0
                                && current.getEntity().getStrengthPercent() < 100) {
                           entry.setValue( (long) Math.ceil((remainingPercent * entry.getValue()) / 100.) );
                        }
                    }
                    resourceTbl = makeResourceTable(costMap);
                }

                // The cost table is placed inside the recover button so the price shows on the
                // button itself.
                recoverBtn.add(resourceTbl);

                recoverBtn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        GameSoundEffectManager.play("sound/click.mp3");
                        doRecover(current);
                    }
                });
                hgBtns.addActor(recoverBtn);
            }

            if (canUpgrade) {
                MyGameTextButton upgradeB = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.upgrade"), SkinStyle.smalldefault);
                upgradeB.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // Drops any selection held by the stage's move listener before the upgrade
                        // panel opens.
                        UIStage.instance.findMoveListener().undoSelected(false);
                        HeroUpgradePanel upgradePanel = new HeroUpgradePanel(
                                UIStage.instance.getWidth(),
                                UIStage.instance.getHeight(),
                                current) {
                            @Override
                            public void onUpgradeBtnClicked(Troop troop, Attribute upgradeAttribute, Runnable cancelRunnable) {
                                // The hero's attribute map is keyed by the attribute's enum name.
                                // A missing entry counts as level 0, so the next-level cost is
                                // requested for level 1.
                                Integer currentUpgradeLevel = troop.getEntity().getAttribute().get(upgradeAttribute.name());
                                if (currentUpgradeLevel == null) currentUpgradeLevel = 0;
                                final Cost cost = GameCatalog.getInstance().attributeCostOf(troop.getType(), upgradeAttribute, currentUpgradeLevel + 1);
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        doWork(troop, upgradeAttribute, cost);
                                    }
                                };
                                // If the player can pay, the upgrade runs at once. Otherwise the
                                // buy-resource panel opens with the same runnable as its
                                // continuation, and cancelRunnable is used if the purchase is
                                // abandoned.
                                if (CatalogUtil.checkCost(cost))
                                    runnable.run();
                                else
                                    UIStage.instance.showBuyResourcePanel(cost, runnable, cancelRunnable);
                            }

                            // The id and attribute name are captured before CatalogUtil.upgrade
                            // runs, and the request is built from those captured values. The
                            // request is only sent when the local upgrade returns true; a success
                            // reply is ignored.
                            public void doWork(Troop troop, Attribute upgradeAttribute, Cost cost) {
                                final long entityID = troop.getId();
                                final String attribute = upgradeAttribute.name();
                                if (CatalogUtil.upgrade(troop, upgradeAttribute, HeroSelectPanel.this.houseActor, cost)) {
                                    fillTopBarFor(troop);

                                    UpgradeRequest request = new UpgradeRequest();
                                    request.setSessionId(UserData.getSessionId());
                                    request.setEntityId(entityID);
                                    request.setAttribute(attribute);
                                    final WorldScreen currentScreen = WorldScreen.instance;
                                    GameService.upgrade(null, request,
                                            new ICallbackService<String>() {
                                                @Override
                                                public void successful(HttpStatus httpStatus, String result) {
                                                }

                                                @Override
                                                public void failed(GeneralException exception, String place) {
                                                    // A failure is only reported if the same world
                                                    // screen is still showing, so a reply arriving after
                                                    // a screen change does not raise an error on the new
                                                    // screen.
                                                    if (currentScreen == WorldScreen.instance) {
                                                        DefaultICallbackService.getInstance().failed(exception, getClass().getName() + " on upgrade");
                                                    }
                                                }
                                            });
                                }
                                // Whether or not the upgrade went through, the upgrade panel
                                // removes itself, the house is unselected and shows its normal
                                // buttons, and the hero panel closes too.
                                remove();
                                HeroSelectPanel.this.houseActor.onUnselect();
                                HeroSelectPanel.this.houseActor.showNormalUiButtons();
                                HeroSelectPanel.this.onExitClicked();
                            }

                            @Override
                            protected void onExitClicked() {
                                super.onExitClicked();
                            }
                        };
                        EffectUtil.addActorEffect(upgradePanel);
                        UIStage.instance.addActor(upgradePanel);
                    }
                });

                hgBtns.addActor(upgradeB);
            }

            actionTbl.row();
            actionTbl.add(hgBtns).colspan(2);
            actionTbl.row();
            actionTbl.add(heroDesc).colspan(2).padRight(5).padBottom(5).expand().fill();
            currentDetails.add(new Container<>(actionTbl).fill().padLeft(cw).align(Align.topRight));
        }
    }

    /**
     * The hero is handed to the house first. CatalogUtil.recover then fills recoverItems, and a
     * request is only sent when it returns true. The panel closes in every case.
     */
    private void doRecover(Troop current) {
        houseActor.recoverHero(current);
        Array<RecoverItem> recoverItems = new Array<RecoverItem>();
        if (CatalogUtil.recover(houseActor, recoverItems, false)) {
            RecoverRequest request = new RecoverRequest();
            request.setSessionId(UserData.getSessionId());
            request.setRecoverEntity(recoverItems);
            final WorldScreen currentScreen = WorldScreen.instance;
            GameService.recover(request,
                    new ICallbackService<Boolean>() {
                        @Override
                        public void successful(HttpStatus httpStatus, Boolean result) {
                        }

                        @Override
                        public void failed(GeneralException exception, String place) {
                            if (currentScreen == WorldScreen.instance) {
                                DefaultICallbackService.getInstance().failed(exception, getClass().getName() + " on recover Hero");
                            }
                        }
                    });
        }
        houseActor.onUnselect();
        houseActor.showNormalUiButtons();
        onExitClicked();
    }

    /**
     * Local state changes before the server request. State 1 marks the hero active and 0 marks it
     * inactive, matching the two methods here. Afterwards the details and the status column are
     * rebuilt so the button flips and the active hero name updates without closing the panel.
     */
    private void doActivate(Troop current) {
        houseActor.activate(current);
        HeroStateRequest request = new HeroStateRequest();
        request.setSessionId(UserData.getSessionId());
        request.setId(current.getId());
        request.setState(1);
        GameService.changeHeroState(request, DefaultICallbackService.getInstance());
        updateDetailsFor(current);
        fillStatus();
    }

    private void doDeActivate(Troop current) {
        // Passing null to activate leaves the house with no active hero; the request still carries
        // this hero's id so the server knows which hero to mark inactive.
        houseActor.activate(null);
        HeroStateRequest request = new HeroStateRequest();
        request.setSessionId(UserData.getSessionId());
        request.setId(current.getId());
        request.setState(0);
        GameService.changeHeroState(request, DefaultICallbackService.getInstance());
        updateDetailsFor(current);
        fillStatus();
    }

    private Table makeResourceTable(Cost cost) {
        final Map<ResourceType, Long> costMap = CatalogUtil.makeCostMap(cost);
        return makeResourceTable(costMap);
    }

    /**
     * Lists each resource as an amount and an icon. Time entries, null values and values of 0 or
     * below are skipped. An amount is shown red when the player's current stock is below it. For
     * example, holding 100 gold against a cost of 150 gives -50, which is red, while 150 or more
     * gives white.
     */
    private Table makeResourceTable(Map<ResourceType, Long> costMap) {
        Table resourceTbl = new Table().padLeft(5);
        for (Map.Entry<ResourceType, Long> entry : costMap.entrySet()) {
            Color color;
            if (entry.getKey() == ResourceType.time) continue;
            if (entry.getValue() == null) continue;
            if (entry.getValue() <= 0) continue;
            Long value = entry.getValue();
            Long def = CatalogUtil.fetchResourceVal(entry.getKey()) - value;
            if (def >= 0) {
                color = Color.WHITE;
            } else {
                color = Color.RED;
            }
            Image icon = new Image(new SpriteDrawable(
                    UIAssetManager.getGameUI().createSprite(CatalogUtil.findAssetKey(entry.getKey()))));
            resourceTbl.add(new MyGameLabel("" + value, SkinStyle.NORMALS, color.cpy())).right().expandX();
            resourceTbl.add(icon).pad(5).size(25, 25);
        }
        return resourceTbl;
    }

    private void fillDescriptions(Stack descContainer, TroopInfo troopInfo) {
        VerticalGroup vGroupDesc = new VerticalGroup();
        String desc;
        // Reads the per-type description key. If the lookup throws, as a resource bundle does for
        // a missing key, the shared default description is used instead.
        try {
            desc = UIAssetManager.resourceBundle.get("character.info." + troopInfo.getTroop().getType());
        } catch (Exception e) {
            desc = UIAssetManager.resourceBundle.get("character.info.default");
        }
        // Description text is broken into lines no wider than 450 for the given style and stacked
        // vertically, so long text wraps without relying on label wrapping.
        List<String> strings = CommonUtil.splitTextByWidth(desc, 450, SkinStyle.NORMALS);
        for (String string : strings) {
            MyGameLabel label = new MyGameLabel(string, SkinStyle.NORMALS);
            label.setColor(Color.DARK_GRAY.cpy());
            vGroupDesc.addActor(label);
        }

        // Unlike the portrait strip, this pane is given only a vertical scroll knob, at the fifth
        // argument. Fading is turned off so the knob stays visible whenever the text overflows.
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(
                null,
                null,
                null,
                null,
                new NinePatchDrawable(UIAssetManager.graphics.createPatch(
                        "dialog"
                ))
        );
        ScrollPane scrollPane = new ScrollPane(vGroupDesc, scrollPaneStyle);
        scrollPane.setFadeScrollBars(false);

        descContainer.add(scrollPane);
    }

    private void fillCharacterInfo(Table table, TroopInfo troopInfo) {
        String defaultStyle = SkinStyle.NORMALS.name().toLowerCase();
        // Copies the skin's style before changing the font colour, so the shared skin style used
        // by other labels keeps its own colour.
        Label.LabelStyle labelStyle = new Label.LabelStyle(UIAssetManager.getSkin().get(defaultStyle, Label.LabelStyle.class));
        labelStyle.fontColor = Color.DARK_GRAY.cpy();

        Label attributeName;
        Label currentValLbl;

        table.add(new Label(UIAssetManager.resourceBundle.get("bundle.hero.specifications") + ":", labelStyle)).colspan(2).right();
        // Every stat row is added only when its value is non-zero or non-null, so heroes without a
        // stat get no empty row. Most label keys end with the hero type so each hero can have its
        // own wording. The cell-space, target and favourite-target labels share one key for all
        // heroes.
        if (troopInfo.getTroop().getPower() != 0) {
            attributeName = new Label(UIAssetManager.resourceBundle.get("power" + troopInfo.getTroop().getType()), labelStyle);
            currentValLbl = new Label("" + troopInfo.getTroop().getPower(), labelStyle);
            table.row();
            table.add(attributeName).expandX().left();
            table.add(currentValLbl).right();
        }
        if (troopInfo.getTroop().getStrength() != 0) {
            attributeName = new Label(UIAssetManager.resourceBundle.get("strength" + troopInfo.getTroop().getType()), labelStyle);
            currentValLbl = new Label("" + troopInfo.getTroop().getStrength(), labelStyle);
            table.row();
            table.add(attributeName).expandX().left();
            table.add(currentValLbl).right();
        }
        if (troopInfo.getTroop().getFireSpeed() != 0) {
            attributeName = new Label(UIAssetManager.resourceBundle.get("fireSpeed" + troopInfo.getTroop().getType()), labelStyle);
            // Fire speed is multiplied by 1000 and truncated to an int for display. For example,
            // 1.25 shows as 1250.
            currentValLbl = new Label("" + (int) (troopInfo.getTroop().getFireSpeed() * 1000), labelStyle);
            table.row();
            table.add(attributeName).expandX().left();
            table.add(currentValLbl).right();
        }
        if (troopInfo.getTroop().getSpeed() != 0) {
            attributeName = new Label(UIAssetManager.resourceBundle.get("speed" + troopInfo.getTroop().getType()), labelStyle);
            currentValLbl = new Label("" + troopInfo.getTroop().getSpeed(), labelStyle);
            table.row();
            table.add(attributeName).expandX().left();
            table.add(currentValLbl).right();
        }
        if (troopInfo.getTroop().getCellSpace() != 0) {
            attributeName = new Label(UIAssetManager.resourceBundle.get("cellSpace"), labelStyle);
            currentValLbl = new Label("" + troopInfo.getTroop().getCellSpace(), labelStyle);
            table.row();
            table.add(attributeName).expandX().left();
            table.add(currentValLbl).right();
        }
        if (troopInfo.getCostInLvl().getTimeInMill() != 0) {
            attributeName = new Label(UIAssetManager.resourceBundle.get("trainingTime" + troopInfo.getTroop().getType()), labelStyle);
            // The cost's time value is divided by 1000 before being formatted by getSplitTime. For
            // example, 90000 becomes 90.
            currentValLbl = new Label(TimeUtil.getSplitTime(troopInfo.getCostInLvl().getTimeInMill() / 1000), labelStyle);
            table.row();
            table.add(attributeName).expandX().left();
            table.add(currentValLbl).right();
        }
        if (troopInfo.getCostInLvl().getFood() != 0) {
            Image foodIcon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("food")));
            currentValLbl = new Label("" + troopInfo.getCostInLvl().getFood(), labelStyle);
            // The food cost is shown as an icon and number in a nested table so both fit in the
            // single value column.
            MyGameTable nested = new MyGameTable();
            nested.row();
            nested.add(new Container(foodIcon).size(28, 28).padRight(5));
            nested.add(currentValLbl);
            attributeName = new Label(UIAssetManager.resourceBundle.get("trainingCost" + troopInfo.getTroop().getType()), labelStyle);
            table.row();
            table.add(attributeName).expandX().left();
            table.add(nested).right();
        }
        if (troopInfo.getTroop().getTarget() != null) {
            attributeName = new Label(UIAssetManager.resourceBundle.get("targets"), labelStyle);
            currentValLbl = new Label(UIAssetManager.resourceBundle.get("targets." + troopInfo.getTroop().getTarget().name()), labelStyle);
            table.row();
            table.add(attributeName).expandX().left();
            table.add(currentValLbl).right();
        }
        if (troopInfo.getTroop().getFavorite() != null) {
            attributeName = new Label(UIAssetManager.resourceBundle.get("favoriteTarget"), labelStyle);
            // The favourite-target value is lower-cased before it is added to the key, so the
            // bundle keys for it are expected in lower case.
            currentValLbl = new Label(UIAssetManager.resourceBundle.get("favoriteTarget." + troopInfo.getTroop().getFavorite().toLowerCase()), labelStyle);
            table.row();
            table.add(attributeName).expandX().left();
            table.add(currentValLbl).right();
        }
    }
}
