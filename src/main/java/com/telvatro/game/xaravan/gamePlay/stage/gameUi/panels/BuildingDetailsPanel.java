/*
 * Builds an 800x600 pop-up that describes one placed building: its title and level, its image
 * beside a table of its non-zero attributes, a scrollable description text and, in normal screen
 * mode, a strip of the troops linked to that building. fillPanel lays every part into one Stack,
 * placing each with top padding, and delegates to fillInfo, fillDescriptions and fillTroops.
 * fillTroops rebuilds the shared troopHGroup from getRelatedTroops, and each troop tile can open a
 * character panel or send a kill request and then redraw the strip. Closing the panel hands input
 * back to the world screen.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.EntityLvlUIInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.TroopEnum;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.KillSoldierRequest;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTable;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.List;

public class BuildingDetailsPanel extends AbstractPanel {
    /**
     * Holds the troop tiles; fillTroops clears and refills it, so each call rebuilds the same
     * group rather than adding another one.
     */
    HorizontalGroup troopHGroup = new HorizontalGroup();

    private BaseObjectActor objectActor;
    EntityLvl entityLvl;


    /**
     * objectActor and entityLvl are set before initPanel(800, 600); fillPanel and its helpers read
     * both fields.
     */
    public BuildingDetailsPanel(float stageWidth, float stageHeight, BaseObjectActor objectActor) {
        super(stageWidth, stageHeight);
        this.objectActor = objectActor;
        this.entityLvl = new EntityLvl(objectActor.model.getEntity().getType(), objectActor.model.getEntity().getLevel());
        initPanel(800, 600);
    }


    @Override
    protected void onExitClicked() {
        // After the base class handles the exit, the world screen's normal listeners are switched
        // back on.
        super.onExitClicked();
        WorldScreen.instance.normalListenerActive();
    }

    @Override
    protected void fillPanel(Stack container) {
        // Holds the localized name used in the title below.
        EntityLvlUIInfo entityLvlUIInfo = CatalogUtil.getEntityLvlInfo(entityLvl);

        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExitClicked();
            }
        });
        // The Stack gives every child the full panel area, so each part is placed by its
        // Container's alignment and padding; here the close button sits in the top-left corner
        // with 5 pixels of padding.
        container.add(new Container<Button>(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();

        // The title joins the local name, the bundle's word for level and the level number, each
        // separated by a space.
        Label buildingTitle = new Label(
                entityLvlUIInfo.getLocalName()
                        + " "
                        + UIAssetManager.resourceBundle.get("bundle.level") + " "
                        + entityLvl.getEntityLvl(), UIAssetManager.getSkin(), defaultStyle);

        container.add(new Container<Label>(buildingTitle).align(Align.top).padTop(14f));
        {
            Stack infoStack = new Stack();
            // The info area starts 75 pixels down and is 378 tall, so it ends at 453, just above
            // the description area that starts at 458.
            container.add(new Container<Stack>(infoStack).fillX().height(378f).align(Align.topLeft).padTop(75f).padRight(20f).padLeft(20f));
            fillInfo(infoStack);
        }
        {
            Stack descStack = new Stack();
            container.add(new Container<Stack>(descStack).fillX().padTop(458f).height(120f).align(Align.topLeft).padRight(20f).padLeft(20f));
            fillDescriptions(descStack);
        }
        // The troop strip is only built in normal screen mode; its top padding of 330 and height
        // of 120 place it from 330 to 450, inside the lower part of the info area.
        if (WorldScreen.instance.screenModeEnum.equals(ScreenModeEnum.normal)) {
            ScrollPane donatedTroopsSP = new ScrollPane(troopHGroup);
            donatedTroopsSP.setPosition(0, 0, Align.bottomLeft);
            container.add(new Container<ScrollPane>(donatedTroopsSP).fillX().padTop(330f).height(120f).align(Align.topLeft).padRight(20f).padLeft(25f));
            fillTroops();
        }

    }

    private void fillTroops() {
        // Clearing first matters because the kill button calls this method again to redraw the
        // strip.
        troopHGroup.clear();
        GameCatalog catalog = GameCatalog.getInstance();
        troopHGroup.setSize(300, 110);
        Iterable<Troop> relatedTroops = getRelatedTroops();

        for (final Troop troopInfo : relatedTroops) {
            int count = troopInfo.getEntity().getCount();
            // Troops with a count of zero or less get no tile.
            if (count < 1) continue;
            // background
            Group troopInfoGroup = new Group();
            troopInfoGroup.setSize(100, 110);

            Image currentBKImage = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
            currentBKImage.setSize(100, 110);
            currentBKImage.setPosition(0, 0, Align.bottomLeft);

            troopInfoGroup.addActor(currentBKImage);

            // troop image, with a fallback when no sprite exists
            Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacter(catalog.getSysName(troopInfo.getType()));
            if (tRegion == null) {
                tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
            }
            Image tImage = new Image(new SpriteDrawable(tRegion));
            tImage.setSize(90, 100);
            tImage.setPosition(5, 10, Align.bottomLeft);
            troopInfoGroup.addActor(tImage);

            tImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Tapping the troop image opens a character details panel sized to the current
                    // stage, with the shared entry effect applied.
                    CharacterDetailsPanel characterDetailsPanel = new CharacterDetailsPanel(getStage().getWidth(), getStage().getHeight(), troopInfo) {
                    };
                    EffectUtil.addActorEffect(characterDetailsPanel);
                    getStage().addActor(characterDetailsPanel);
                }
            });


            // Level badge: a blue-tinted xp sprite with the troop level on top, stacked in a 35x35
            // box at the tile's bottom-left.
            Image bgXp = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("xp")).tint(new Color(Color.BLUE)));
            MyGameLabel xpLbl = new MyGameLabel(String.valueOf(troopInfo.getEntity().getLevel()), SkinStyle.smalldefault);
            Stack group = new Stack();
            group.setSize(35, 35);
            group.setPosition(0, 0, Align.bottomLeft);
            group.addActor(bgXp);
            group.addActor(xpLbl);
            troopInfoGroup.addActor(group);

            MyGameLabel countLabel = new MyGameLabel("X" + count, SkinStyle.smalldefault);
            // The count label is anchored at y 115, above the top of the 110-tall tile.
            countLabel.setPosition(0, 115, Align.topLeft);
            troopInfoGroup.addActor(countLabel);


            MyGameTextButton btnKillSoldier = new MyGameTextButton("-", SkinStyle.red);
            btnKillSoldier.padBottom(20);
            btnKillSoldier.setSize(40, 40);
            // Anchored by its top-right corner at (105, 115), the button reaches 5 pixels past the
            // 100-wide tile and above it.
            btnKillSoldier.setPosition(105, 115, Align.topRight);
            troopInfoGroup.addActor(btnKillSoldier);

            btnKillSoldier.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");
                    List<BaseCharacter> baseCharacters = WorldScreen.instance.gamePlayInfo.getBaseCharacterMap().get(troopInfo.getType());
                    BaseCharacter campCharacter = null;
                    // Picks the first character of this troop type whose status is inCamp; if none
                    // is found the click does nothing.
                    for (BaseCharacter baseCharacter : baseCharacters) {
                        if (baseCharacter.statusEnum == StatusEnum.inCamp) {
                            campCharacter = baseCharacter;
                            break;
                        }
                    }
                    if (campCharacter != null) {
                        KillSoldierRequest request = new KillSoldierRequest();
                        request.setSessionId(UserData.getSessionId());
                        request.setSoldierType(troopInfo.getType());
                        // The server is told about the removal, the local character is marked
                        // dead, and the strip is rebuilt so the count and tiles reflect the
                        // change.
                        GameService.killSoldier(request, DefaultICallbackService.getInstance());
                        campCharacter.dead(troopInfo.getType());
                        fillTroops();
                    }
                }
            });

            // Inserting at index 0 puts each new tile in front of the earlier ones, so the strip
            // shows troops in reverse iteration order.
            troopHGroup.addActorAt(0, new Container<Group>(troopInfoGroup).padRight(5f));
        }

        addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
            }
        })));
    }

    private void fillInfo(Stack infoStack) {

        Image pnlInfo = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        // The int is read as RGBA, giving the panel background a dark tint.
        pnlInfo.setColor(new Color(0x4C444FFF));
        infoStack.add(pnlInfo);

        // The actor's image group is requested at 350x350 and placed top-left; the attribute table
        // takes the 350 pixels on the right.
        final Group imageGroup = objectActor.getImageGroup(350, 350);
        infoStack.add(new Container<Group>(imageGroup).size(imageGroup.getWidth(), imageGroup.getHeight()).align(Align.topLeft).padTop(30));


        MyGameTable gameTable = new MyGameTable();
        fillBuildingInfo(gameTable, objectActor.model);
        infoStack.add(new Container<MyGameTable>(gameTable).width(350).align(Align.topRight).padTop(30).padRight(20));
    }

    private void fillDescriptions(Stack descContainer) {
        final VerticalGroup vGroupDesc = new VerticalGroup();
        vGroupDesc.setSize(650, 30);

        String desc;
        // The description key is built from the entity code; any exception from the lookup falls
        // back to the building.info.default text.
        try {
            desc = UIAssetManager.resourceBundle.get("building.info." + entityLvl.getEntityCode());
        } catch (Exception e) {
            desc = UIAssetManager.resourceBundle.get("building.info.default");
        }
        Image panDescription = new Image(UIAssetManager.getGraphics().createPatch("innerPanel"));
        descContainer.add(panDescription);

        // The text is split into lines that fit 650 pixels in the NORMALS style, and each line
        // becomes its own label in the vertical group.
        List<String> strings = CommonUtil.splitTextByWidth(desc, 650, SkinStyle.NORMALS);
        for (String string : strings) {
            MyGameLabel label = new MyGameLabel(string, SkinStyle.NORMALS);
            label.setColor(new Color(0x3F3F3FFF));
            vGroupDesc.addActor(label);
        }

        // Only the vertical scroll knob is given a drawable, taken from the dialog nine-patch.
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(null, null,
                null, null, new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialog")));

        ScrollPane scrollPane = new ScrollPane(vGroupDesc, scrollPaneStyle);

        // Fade is turned off so the scroll bar stays visible while the 740x100 viewport shows part
        // of the text.
        scrollPane.setFadeScrollBars(false);
        descContainer.add(new Container<ScrollPane>(scrollPane).align(Align.top).padTop(10).size(740, 100));
    }

    /**
     * Adds one row per attribute whose value is non-zero, with the name on the left, expanding,
     * and the value on the right. Each label key is the attribute name followed by the building
     * type, so power on type 3 looks up power3.
     */
    private void fillBuildingInfo(Table troopInfo, Building building) {
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        if (building.getPower() != 0) {
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.power.name() + building.getType()), UIAssetManager.getSkin(), defaultStyle);
            Label currentValLbl = new Label("" + building.getPower(), UIAssetManager.getSkin(), defaultStyle);
            troopInfo.row();
            troopInfo.add(attributeName).expandX().left();
            troopInfo.add(currentValLbl).right();
        }

        if (building.getSpeed() != 0) {
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.speed.name() + building.getType()), UIAssetManager.getSkin(), defaultStyle);

            String s;
            // For non-resource buildings the speed is shown as 10000 divided by speed, rounded to
            // one decimal: speed 3 gives 1/3*100000 = 33333.33, rounded to 33333, then divided by
            // 10 to give 3333.3. Resource buildings show the raw speed.
            if (!GameCatalog.getInstance().isResource(building.getType())) {
                s = CommonUtil.formatFloat(Math.round(1f / building.getSpeed() * 100000f) / 10f);
            } else {
                s = "" + building.getSpeed();
            }
            Label currentValLbl = new Label(s, UIAssetManager.getSkin(), defaultStyle);
            troopInfo.row();
            troopInfo.add(attributeName).expandX().left();
            troopInfo.add(currentValLbl).right();
        }

        if (building.getArray() != 0) {
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.array.name() + building.getType()), UIAssetManager.getSkin(), defaultStyle);
            Label currentValLbl = new Label("" + building.getArray(), UIAssetManager.getSkin(), defaultStyle);
            troopInfo.row();
            troopInfo.add(attributeName).expandX().left();
            troopInfo.add(currentValLbl).right();
        }

        if (building.getCapacity() != 0) {
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.capacity.name() + building.getType()), UIAssetManager.getSkin(), defaultStyle);
            Label currentValLbl = new Label("" + building.getCapacity(), UIAssetManager.getSkin(), defaultStyle);
            troopInfo.row();
            troopInfo.add(attributeName).expandX().left();
            troopInfo.add(currentValLbl).right();
        }

        if (building.getStrength() != 0) {
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.strength.name() + building.getType()), UIAssetManager.getSkin(), defaultStyle);
            Label currentValLbl = new Label("" + building.getStrength(), UIAssetManager.getSkin(), defaultStyle);
            troopInfo.row();
            troopInfo.add(attributeName).expandX().left();
            troopInfo.add(currentValLbl).right();
        }

        if (building.getStealingCapacity() != 0) {
            Label attributeName = new Label(UIAssetManager.resourceBundle.get(Attribute.stealingCapacity.name() + building.getType()), UIAssetManager.getSkin(), defaultStyle);
            Label currentValLbl = new Label("" + building.getStealingCapacity(), UIAssetManager.getSkin(), defaultStyle);
            troopInfo.row();
            troopInfo.add(attributeName).expandX().left();
            troopInfo.add(currentValLbl).right();
        }
    }


    /**
     * Returns every troop when the model type is 7; otherwise returns the troops whose type
     * belongs to the building's TroopEnum. If the catalog has no TroopEnum for the type, the empty
     * list is returned.
     */
    private Iterable<Troop> getRelatedTroops() {
        List<Troop> list = new ArrayList();
        Iterable<Troop> troops = list;
        // building type 7 shows every troop
        if (objectActor.model.getType() == 7) {
            // Here the live values of the troops map are returned directly instead of a filtered
            // copy.
            troops = WorldScreen.instance.gameInfo.troops.values();
        } else {
            TroopEnum troopEnum = GameCatalog.getTroopEnum(objectActor.model.getType());
            if (troopEnum != null) {
                for (Troop troop : WorldScreen.instance.gameInfo.troops.values()) {
                    boolean inTroopType = GameCatalog.getInstance().isInTroopType(troop.getType(), troopEnum);
                    if (inTroopType) {
                        list.add(troop);
                    }
                }

            }
        }

        return troops;
    }

}
