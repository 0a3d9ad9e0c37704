/*
 * Builds the shop card for one purchasable entity from a BuyEntityInfo. It shows the name with its
 * count, each resource cost coloured by whether the player's stock covers it, the build time and a
 * picture tinted by availability. The bottom area takes one of three forms, chosen once in the
 * constructor: Buy and Info buttons, a max-limit message, or a list of unmet requirements.
 * Unavailable cards also get a dimmed overlay that cancels clicks. Subclasses react to purchases
 * through onItemClicked, which receives a callback that re-enables the Buy button.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.BuyEntityInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerEnum;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerTutorial;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.Map;

public class BuyItemPnl extends AbstractBuyItem {
   /**
    * Kept so isAllowedToAddInMenu can read the counts after construction.
    */
   BuyEntityInfo data;
   /**
    * Read once in the constructor and never refreshed, so the card's look and bottom area reflect
    * the state at creation.
    */
   boolean maxLimitReached ;


    public BuyItemPnl(BuyEntityInfo data, Map<Integer, Sprite> assetCache) {
        this.data = data;
        maxLimitReached = data.isMaxLimitReached();


        // Added before every other actor, as the card's background.
        Image image = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
        add(image);

        Image imageC = new Image(UIAssetManager.getGraphics().createPatch("text"));
        imageC.setColor(new Color(1061109759));
        // The bottom padding of 80 keeps this text strip clear of the button row at the foot of
        // the card.
        add(new Container<>(imageC).fill().align(Align.top).pad(5f, 8f, 80f, 8f));
        GameCatalog catalog = GameCatalog.getInstance();

        String buildName = catalog.getLocalName(data.getEntity().getCode());
        // Shows the count alone when there is no maximum: current 2 with max 5 gives "2/5", and
        // current 2 with max null gives "2", before both are wrapped as " (2/5)".
        String buildCountName = data.getCurrentCount() + (data.getMaxCount() != null ? ("/" + data.getMaxCount()) : "");
        buildCountName = " (" + buildCountName + ")";

        Label lblBuildName = new Label(buildName, UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase());
        Label lblBuildCountName = new Label(buildCountName, UIAssetManager.getSkin(), maxLimitReached ? SkinStyle.red.name() : SkinStyle.DEFAULT.name().toLowerCase());
        HorizontalGroup groupNameCount = new HorizontalGroup();
        // The count label is added before the name, so in the horizontal group the count sits to
        // the left of the name.
        groupNameCount.addActor(lblBuildCountName);
        groupNameCount.addActor(lblBuildName);

        add(new Container<>(groupNameCount).align(Align.topRight).pad(20f));

        Table cost = new Table().right();
        String defaultSkin = SkinStyle.DEFAULT.name().toLowerCase();


        // Only positive, non-null, non-time entries get a row; time is shown separately in timeLbl
        // below.
        Map<ResourceType, Long> costMap = CatalogUtil.makeCostMap(data.getCost());
        for (Map.Entry<ResourceType, Long> costEntity : costMap.entrySet()) {
            if (costEntity.getKey() == ResourceType.time || costEntity.getValue() == null || costEntity.getValue() <= 0)
                continue;
            String style = defaultSkin;
            // resources not covered by the player's stock are shown in red
            if (CatalogUtil.fetchResourceVal(costEntity.getKey()).intValue() >= costEntity.getValue()) {
            } else style = SkinStyle.red.name();

            Image imIcon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(CatalogUtil.findAssetKey(costEntity.getKey()))));
            cost.add(new Label("" + costEntity.getValue(), UIAssetManager.getSkin(), style)).right().expandX();
            cost.add(imIcon).pad(5f).padRight(20f).size(30f, 30f).row();

        }

        add(new Container<>(cost).align(Align.right).width(280).pad(50f, 0f, 80f, 20f));

        // Sprites are looked up by entity code; a code missing from the cache falls back to a
        // generic placeholder sprite.
        Sprite region = assetCache.get(data.getEntity().getCode());
        Image imageItemBk = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteGamePlay("g6")));
        Image imageItem;
        Group groupImage = new Group();
        if (region != null)
            imageItem = new Image(new SpriteDrawable(region));
        else
            imageItem = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteGamePlay("Unknone")));
        float imageH = 135f;
        // Keeps the picture's aspect ratio at a fixed height of 135: a 270x180 sprite becomes
        // 202.5x135.
        float imageW = imageH * imageItem.getWidth() / imageItem.getHeight();
        imageItem.setSize(imageW, imageH);
        imageItem.setPosition(0, 0, Align.bottomLeft);

        // The backdrop is scaled to the same width with its own aspect ratio, so its height can
        // differ from imageH.
        imageItemBk.setBounds(0, 0, imageW, imageItemBk.getHeight() * imageW / imageItemBk.getWidth());

        if (!data.isRequirementsAchieved())
            imageItem.setColor(Color.BLACK);
        // Applied after the black tint, so when both conditions hold this colour is the one that
        // remains.
        if (maxLimitReached)
            imageItem.setColor(new Color(1499027967));

        groupImage.addActor(imageItemBk);
        groupImage.addActor(imageItem);
        groupImage.setSize(imageW, imageH);
        add(new Container<>(groupImage).size(imageW, imageH).align(Align.topLeft).pad(15f));


        // The cost time is in milliseconds and is divided to whole seconds before formatting, so
        // 90000 becomes 90.
        Label timeLbl = new Label(TimeUtil.getSplitTime(data.getCost().getTimeInMill() / 1000),
                UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase());
        timeLbl.setAlignment(Align.center);
        Container<Label> timeCont = new Container<>(timeLbl).width(182f).align(Align.bottomLeft).padBottom(75).padLeft(20).padTop(-10);
        add(timeCont);

        // The branches are exclusive: when requirements are unmet and the limit is also reached,
        // the max-limit message wins over the requirement list.
        if (data.isRequirementsAchieved() && !maxLimitReached) {
            String buyRes = UIAssetManager.resourceBundle.get("bundle.buy");
            MyGameTextButton buyButton = new MyGameTextButton(buyRes, SkinStyle.green);
            buyButton.setPosition(160f, 0f);
            buyButton.setSize(240f, 65f);

            buyButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Blocks repeated purchases: the button stays disabled until the subclass runs
                    // the cancel callback.
                    if (!buyButton.isDisabled()) {
                        onItemClicked(data, new Runnable() {
                            @Override
                            public void run() {
                                buyButton.setDisabled(false);
                            }
                        });
                        buyButton.setDisabled(true);
                    }
                }
            });
            // Registers the Buy button itself, not the whole card, as the tutorial pointer target;
            // this happens only for buyable items.
            initPointerMap(data, buyButton);
            String infoRes = UIAssetManager.resourceBundle.get("bundle.info");
            MyGameTextButton infoButton = new MyGameTextButton(infoRes, SkinStyle.DEFAULT);
            // The Info button sits at x 0 with width 140 and Buy starts at x 160, so both fit in
            // the 400-wide container with a 20-unit gap.
            infoButton.setPosition(0f, 0f);
            infoButton.setSize(140f, 65f);
            infoButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    showInfoPanel(data);
                }
            });


            Group horizontalGroup = new Group();
            horizontalGroup.addActor(buyButton);
            horizontalGroup.addActor(infoButton);
            add(new Container<>(horizontalGroup).size(400, 65).align(Align.bottom).padBottom(8f));
        } else if (maxLimitReached) {
            Label lblReqs = new Label(UIAssetManager.resourceBundle.get("bundle.maxUpgradeCountInTHLvlReached"), UIAssetManager.getSkin(), SkinStyle.red.name());
            timeCont = new Container<>(lblReqs).align(Align.bottom).padBottom(22);
            add(timeCont);

        } else {
            String reqVal = "";
            String lvlRes = UIAssetManager.resourceBundle.get("bundle.level") + " ";
            String andRes = UIAssetManager.resourceBundle.get("bundle.and") + " ";
            for (Map.Entry<EntityLvl, Integer> stringIntegerEntry : data.getRequirementStatus().entrySet()) {
                // A requirement is listed when its current level is missing or below the required
                // one; required level 3 with status 2 is listed, status 3 is not.
                if (stringIntegerEntry.getValue() == null || stringIntegerEntry.getValue() < stringIntegerEntry.getKey().getEntityLvl()) {
                    reqVal += andRes + catalog.getLocalName(stringIntegerEntry.getKey().getEntityCode()) + " " + lvlRes + stringIntegerEntry.getKey().getEntityLvl();
                }
            }
            // Each listed requirement is prefixed with the conjunction, so the leading one is
            // dropped to start the text with the first requirement's name.
            if (reqVal.startsWith(andRes)) {
                reqVal = reqVal.substring(andRes.length());
            }
            Label lblReqs = new Label(reqVal, UIAssetManager.getSkin(), SkinStyle.red.name());
            timeCont = new Container<>(lblReqs).align(Align.bottom).padBottom(22);
            add(timeCont);

        }

        // Added last so the overlay lies over the whole card.
        if (!data.isRequirementsAchieved() || maxLimitReached) {
            // dark overlay that swallows clicks on an unavailable item
            Image imageBlock = new Image(UIAssetManager.getGraphics().createPatch("mainPanel"));
            imageBlock.addCaptureListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Cancelling during capture stops the event from propagating further through
                    // the actor hierarchy.
                    event.cancel();
                    super.clicked(event, x, y);
                }


            });
            // Black at 60% alpha lets the card show through, dimmed.
            imageBlock.setColor(0f, 0f, 0f, .6f);

            add(imageBlock);
        }


    }

    /**
     * Maps fixed entity codes to tutorial pointer keys; any code not listed registers nothing.
     */
    private void initPointerMap(BuyEntityInfo buyEntityInfo, Actor buyItemPnl) {
        switch (buyEntityInfo.getEntity().getCode()) {
            case 4:
                PointerTutorial.registerActorsPointer(PointerEnum.WOOD_MAKER_ITEM, buyItemPnl, true);
                break;
            case 5:
                PointerTutorial.registerActorsPointer(PointerEnum.WOOD_STORAGE_ITEM, buyItemPnl, true);
                break;
            case 6:
                PointerTutorial.registerActorsPointer(PointerEnum.SOLDIER_MAKER_ITEM, buyItemPnl, true);
                break;
            case 190:
                PointerTutorial.registerActorsPointer(PointerEnum.WORKER_HOME_ITEM, buyItemPnl, true);
                break;
            case 7:
                PointerTutorial.registerActorsPointer(PointerEnum.CAMP_ITEM, buyItemPnl, true);
                break;
            case 9:
                PointerTutorial.registerActorsPointer(PointerEnum.WALL_ITEM, buyItemPnl, true);
                break;

            case 10:
                PointerTutorial.registerActorsPointer(PointerEnum.ARCHER_TOWER_ITEM, buyItemPnl, true);
                break;

        }

    }

    /**
     * Hook for subclasses; the base version does nothing. The Runnable re-enables the Buy button,
     * so an override should run it when the purchase does not go ahead.
     */
    protected void onItemClicked(BuyEntityInfo data, Runnable cancelRunnable) {
    }

    /**
     * Shows a dialog titled with the localized name, with body text looked up by the key
     * "building.info." plus the code, for example "building.info.7". Its confirm action does
     * nothing.
     */
    protected void showInfoPanel(BuyEntityInfo data) {
        String buildName = GameCatalog.getInstance().getLocalName(data.getEntity().getCode());
        UiFactory.confirmDialog(buildName, UIAssetManager.resourceBundle.get("building.info." + data.getEntity().getCode()), UIStage.instance, null, new Runnable() {
            @Override
            public void run() {

            }
        }, true);
    }

    @Override
    public boolean isAllowedToAddInMenu() {
        // True only when a maximum exists, is nonzero and has not been met: max null gives false,
        // 3 of 5 gives true, and 5 of 5 gives false.
        return data.getMaxCount() != null && data.getMaxCount() != 0 && data.getCurrentCount() < data.getMaxCount();
    }
}
