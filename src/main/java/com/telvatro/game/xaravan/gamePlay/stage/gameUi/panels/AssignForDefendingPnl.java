/*
 * Lets the player assign troops to defend one camp: it works out how many units of each troop type
 * are still free, shows a grid of troop cards that add one unit per click, and hands the resulting
 * defence list to a subclass on save. The constructor computes the free counts and copies the
 * camp's existing defences into a working list, so the camp's own entries stay untouched. After
 * each pick, the top bar (load against capacity, save button, assigned troops) and the bottom
 * troop grid are rebuilt from scratch. Both read the shared working list and the per-type pick
 * counts. Load is measured in cell space against the camp model's stealing capacity.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.CampActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.models.CampDefence;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Subclasses decide what a save does by implementing onSaveClicked.
 */
public abstract class AssignForDefendingPnl extends AbstractPanel {

    /**
     * Free units per troop type: the player's total of that type minus what every camp, this one
     * included, already defends. Picks made in this panel are not subtracted here; they are
     * tracked in mapTroopTypeToCount.
     */
    private Map<Integer, Integer> unDefendingTroopsInCamps = new HashMap();
    /**
     * Working copy of this camp's defences, holding at most one entry per soldier type added by
     * picks. Its cell-space total is the panel's current load, and it is the list passed to
     * onSaveClicked.
     */
    private List<CampDefence> defences = new ArrayList();

    Stack topBar;
    VerticalGroup verticalGroup;

    /**
     * Units picked per troop type while this panel is open; it is created in fillPanel, so
     * refreshBottom and fillTroops must not run before that.
     */
    private Map<Integer, Integer> mapTroopTypeToCount;
    /**
     * Becomes true on the first accepted pick and enables the save button.
     */
    boolean changed = false;

    private CampActor campActor;

    public AssignForDefendingPnl(float stageWidth, float stageHeight, CampActor campActor) {
        super(stageWidth, stageHeight);
        this.campActor = campActor;

        // Start from the player's total count of each troop type.
        for (Troop troop : WorldScreen.instance.gameInfo.troops.values()) {
            unDefendingTroopsInCamps.put(troop.getType(), troop.getEntity().getCount());
        }

        // subtract troops already assigned to defend any camp
        for (Entry<Long, BaseObjectActor> entry : WorldScreen.instance.gamePlayInfo.mapTypes.get(7).entrySet()) {
            // Every actor under key 7 is cast to CampActor; this camp is among them, so its
            // current defences are subtracted too.
            for (CampDefence campDefence : ((CampActor) entry.getValue()).getCampDefences()) {
                Integer count = unDefendingTroopsInCamps.get(campDefence.getSoldier());
                unDefendingTroopsInCamps.put(campDefence.getSoldier(), count - campDefence.getCount());
            }
        }
        // Each entry is copied rather than shared, so the count changes in onTroopSelected touch
        // only this panel's objects.
        for (CampDefence campDefence : this.campActor.getCampDefences()) {
            CampDefence defence = new CampDefence();
            defence.setCount(campDefence.getCount());
            defence.setSoldier(campDefence.getSoldier());
            defence.setCamp(campDefence.getCamp());
            defences.add(defence);
        }

        initPanel(800, 620, true, true, 67, 7, 7, 7,
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("text")).tint(new Color(0xbfa5c5ff)));
        // fillTop dereferences topBar, which is assigned only in fillPanel, so this call has to
        // come after the panel content exists.
        fillTop();
    }

    @Override
    protected void fillPanel(final Stack container) {
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onExitClicked();
            }
        });
        container.add(new Container(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();

        Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("bundle.AssignDefenders"), UIAssetManager.getSkin(), defaultStyle);
        container.add(new Container<Label>(buildingTitle).align(Align.top).padTop(14));

        topBar = new Stack();
        Stack topBarContainer = new Stack(new Image(new NinePatch(UIAssetManager.getGraphics().createPatch("innerGray"), new Color(0x006633ff))), topBar);
        // A top pad of 65 clears the title, and a bottom pad of 320 leaves the lower part of the
        // panel to the troop scroll pane.
        container.add(new Container(topBarContainer).fill().pad(65, 7, 320, 7));

        // Created before refreshBottom, which reads it through fillTroops.
        mapTroopTypeToCount = new HashMap();
        verticalGroup = new VerticalGroup().space(5f).align(Align.left);
        refreshBottom();

        // Only the horizontal scroll knob slot gets a drawable; background, tracks and vertical
        // knob stay null.
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(null, null,
                new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialog")), null, null);
        container.add(new Container(new ScrollPane(verticalGroup, scrollPaneStyle)).align(Align.bottomLeft).width(772).pad(14));

    }

    /**
     * Rebuilds the troop grid as two rows, filling columns top row first, from cards that
     * fillTroops creates fresh on each call.
     */
    private void refreshBottom() {
        HorizontalGroup troops = new HorizontalGroup().align(Align.bottom).space(5f);
        fillTroops(troops);

        HorizontalGroup h1 = new HorizontalGroup().align(Align.bottom).space(5f);
        HorizontalGroup h2 = new HorizontalGroup().align(Align.bottom).space(5f);
        int size = troops.getChildren().size;
        // Adding an actor to another group takes it out of troops, so index 0 is always the next
        // card. With five cards, h1 gets the 1st, 3rd and 5th, and h2 gets the 2nd and 4th.
        for (int i = 0; i < size; i++) {
            if (i % 2 == 0) {
                h1.addActor(troops.getChildren().get(0));
            } else {
                h2.addActor(troops.getChildren().get(0));
            }
        }
        // Drop the previous rows so each refresh replaces the grid instead of appending to it.
        verticalGroup.clear();
        verticalGroup.addActor(h1);
        verticalGroup.addActor(h2);
    }

    /**
     * Builds one card per troop type, showing its image, level badge, info button and remaining
     * count, and decides from the remaining count and free capacity whether the card can be
     * clicked.
     */
    private void fillTroops(HorizontalGroup troops) {
        for (final Troop troop : WorldScreen.instance.gameInfo.troops.values()) {

            final Stack troopItem = new Stack();
            Image bkImg = new Image(UIAssetManager.getGraphics().createPatch("innerYellow")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    Color colorBackUp = batch.getColor();
                    super.draw(batch, parentAlpha);
                    batch.setColor(colorBackUp);
                }
            };
            troopItem.add(new Container(bkImg).size(150, 150).align(Align.bottom));

            final Image image = new Image(findDrawable(troop.getType())) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    Color colorBackUp = batch.getColor();
                    super.draw(batch, parentAlpha);
                    batch.setColor(colorBackUp);
                }
            };
            troopItem.add(new Container(image).size(130, 130).align(Align.center));

            // Remaining is free units minus this panel's picks. For example, with 10 owned, 4
            // defending another camp and 2 here, 4 are free; after two picks it shows X2.
            Integer remainingCount = unDefendingTroopsInCamps.get(troop.getType());
            Integer count = mapTroopTypeToCount.get(troop.getType());
            if (count == null) {
                count = 0;
            }
            remainingCount = remainingCount - count;

            Image bgXp = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp")).tint(new Color(Color.BLUE)));
            MyGameLabel xpLbl = new MyGameLabel(String.valueOf(troop.getLevel()), SkinStyle.DEFAULT);
            Stack group = new Stack();
            group.addActor(bgXp);
            group.addActor(xpLbl);
            troopItem.add(new Container(group).size(40, 40).align(Align.bottomLeft).padLeft(10));

            // A card with nothing left is tinted grey and gets no pick listener; one too large for
            // the free capacity is tinted dark red and also gets no listener.
            if (remainingCount == 0) {
                image.setColor(new Color(0x3f3f3fff));
                bkImg.setColor(new Color(0x3f3f3fff));
                bgXp.setColor(new Color(0x3f3f3fff));
                xpLbl.setColor(new Color(0x3f3f3fff));
            } else if (campActor.model.getStealingCapacity() - getCurrentCount() < troop.getCellSpace()) {
                image.setColor(new Color(0x3f0000ff));
                bkImg.setColor(new Color(0x3f0000ff));
                bgXp.setColor(new Color(0x3f0000ff));
                xpLbl.setColor(new Color(0x3f0000ff));
            } else {
                image.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        GameSoundEffectManager.play("sound/click.mp3");
                        onTroopSelected(troop);
                        // Rebuild the grid so remaining counts and card states reflect the pick.
                        refreshBottom();
                    }
                });
            }

            Image infoButton = new Image(UIAssetManager.getGameUI().findRegion("info_icon"));
            infoButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");
                    // Opens the troop's details as a separate actor on this panel's stage.
                    CharacterDetailsPanel characterDetailsPanel = new CharacterDetailsPanel(getStage().getWidth(), getStage().getHeight(), troop) {
                    };
                    EffectUtil.addActorEffect(characterDetailsPanel);
                    getStage().addActor(characterDetailsPanel);
                }
            });

            troopItem.add(new Container<>(infoButton).size(30, 30).pad(7).align(Align.topRight));

            // Cards with units left are inserted at the front and exhausted ones appended, so
            // available troops come first in the grid.
            if (remainingCount > 0) {
                troops.addActorAt(0, new Container(troopItem).fill());
            } else {
                troops.addActor(new Container(troopItem).fill());
            }

            // The count label stays empty when no units remain.
            String strCount = "";
            if (remainingCount > 0) {
                strCount = "X" + remainingCount;
            }
            MyGameLabel countLabel = new MyGameLabel(strCount, SkinStyle.DEFAULT);
            // The actor name holds the remaining count as text, even when the label text is empty.
            countLabel.setName(remainingCount.toString());
            troopItem.add(new Container(countLabel).align(Align.topLeft).padLeft(15));
        }
    }

    /**
     * Looks up the head sprite by the catalog's system name for the type, falling back to a fixed
     * sprite when none is found.
     */
    private Drawable findDrawable(int troopType) {
        GameCatalog catalog = GameCatalog.getInstance();
        Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacterHead(catalog.getSysName(troopType));
        if (tRegion == null) {
            tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        }
        return new SpriteDrawable(tRegion);
    }

    /**
     * Adds one unit of the troop to the working list, creating an entry with count 0 for a type
     * not yet present, and records the pick.
     */
    private void onTroopSelected(final Troop troop) {
        int totalCap = campActor.model.getStealingCapacity();
        int current = getCurrentCount();
        // Rejects a pick whose cell space exceeds either the total capacity or what is still free.
        if (troop.getCellSpace() > totalCap || troop.getCellSpace() > totalCap - current) {
            return;
        }

        CampDefence find = null;
        for (CampDefence campDefence : defences) {
            if (troop.getType() == campDefence.getSoldier()) {
                find = campDefence;
                break;
            }
        }

        if (find == null) {
            find = new CampDefence();
            find.setCamp(campActor.model.getId());
            find.setCount(0);
            find.setSoldier(troop.getType());
            defences.add(find);
        }
        find.setCount(find.getCount() + 1);

        changed = true;
        // Rebuilds the top bar with the new load and an enabled save button; the caller rebuilds
        // the grid afterwards.
        fillTop();
        Integer count = mapTroopTypeToCount.get(troop.getType());
        if (count == null) {
            count = 0;
        }
        mapTroopTypeToCount.put(troop.getType(), count + 1);
    }

    /**
     * Recreates the top bar: the assigned-troop columns on the left, and on the right a
     * "current/capacity" label above the save button.
     */
    private void fillTop() {
        topBar.clearChildren();

        int totalCap = campActor.model.getStealingCapacity();
        int current = getCurrentCount();
        Table infoTbl = new Table();
        infoTbl.background(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerYellow")));
        infoTbl.pad(10);
        infoTbl.add(new Label(current + "/" + totalCap, UIAssetManager.getSkin(),
                SkinStyle.DEFAULT.name().toLowerCase())).row();

        MyGameTextButton button = new MyGameTextButton(UIAssetManager.resourceBundle.get("general.save"), SkinStyle.green);
        // The listener is attached only once something has changed, so an unchanged panel cannot
        // save.
        button.setDisabled(!changed);
        button.getStyle().disabledFontColor = new Color(Color.GRAY);
        if (changed) {
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    triggerSave();

                }
            });
        }
        infoTbl.add(button).expand().align(Align.bottom);
        // A left pad of 600 pushes the info table to the right, matching the 600-wide troop area
        // added next.
        topBar.add(new Container(infoTbl).fill().pad(0, 600, 0, 0));

        topBar.add(new Container(arrangedCampTroops()).pad(5, 5, 5, 5).fillY().width(600).align(Align.left));
    }

    /**
     * Sums count times cell space over the working list; an unknown troop counts one cell per
     * unit. For example, 3 units of a 2-cell troop plus 4 unknown units give 10.
     */
    private int getCurrentCount() {
        int current = 0;
        for (CampDefence defence : defences) {
            int cs = 1;
            Troop t = WorldScreen.instance.gameInfo.findTroop(defence.getSoldier());
            if (t != null) {
                cs = t.getCellSpace();
            }
            current += defence.getCount() * cs;
        }
        return current;
    }

    /**
     * Lays out the working list in columns of two inside a scroll pane; five entries give three
     * columns (1st and 2nd, 3rd and 4th, 5th alone).
     */
    private WidgetGroup arrangedCampTroops() {
        HorizontalGroup troops = new HorizontalGroup().space(5f).align(Align.top);
        VerticalGroup current = null;
        for (int i = 0; i < defences.size(); i++) {
            CampDefence campDefence = defences.get(i);
            if (i % 2 == 0) {
                current = new VerticalGroup().space(5f);
                troops.addActor(current);
            }

            // The first index is 0, which is even, so a column exists before any entry is added.
            assert current != null;

            Label label = new Label("" + campDefence.getCount(), UIAssetManager.getSkin(),
                    SkinStyle.smalldefault.name());
            label.setAlignment(Align.center);

            current.addActor(new Container<>(new Stack(new Container(new Image(findDrawable(campDefence.getSoldier())))
                    .background(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("innerGray")))
                    .pad(0, 5, 10, 5).size(100).align(Align.left),
                    new Container(label)
                    .width(20)
                    .align(Align.right)
                    .padRight(5)
            )).width(130));
        }
        return new ScrollPane(troops);
    }

    private void triggerSave() {
        onSaveClicked(defences);
    }

    /**
     * Receives the panel's working list itself, with any new entries added by picks.
     */
    protected abstract void onSaveClicked(List<CampDefence> campDefences);

}
