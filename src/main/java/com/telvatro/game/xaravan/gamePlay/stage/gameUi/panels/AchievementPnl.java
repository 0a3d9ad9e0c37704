/*
 * Builds the scrollable achievements panel. fillPanel reads the user's achievement progress from
 * CatalogUtil and the ad plans loaded by LoadStage, and turns each into a card Stack through
 * makeAds, makeReached, makeUnfinished or makeFinished. The cards go into one VerticalGroup in the
 * order ads, reached, unreached, finished, and each one fades and unfolds in after a growing
 * delay. Claiming an achievement prize is left to the subclass through
 * onGetAchievementPrizeClicked. Ad prizes are claimed here, with ad done-state shared through
 * LoadStage maps, a static image cache and a Preferences file keyed by ad id.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.LongMap;
import com.telvatro.common.CommonUtil;
import com.telvatro.common.GamePlatform;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievePnlUiInfoModel;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementModel;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AdModel;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.AchievementGroup;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserAchievement;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.AdType;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.AdUserStatus;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanAdeRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanDetialsResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanModel;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerEnum;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerTutorial;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses only decide what a claimed achievement prize does; layout, ad state and ad prize
 * claiming are handled in this class.
 */
public abstract class AchievementPnl extends AbstractPanel
{
    /**
     * Shared by every panel instance for as long as the class is loaded: maps an ad image URL to
     * one Image actor, so makeAdsModel hands ads with the same URL the same actor instead of a new
     * one.
     */
    private static HashMap<String, Image> adsImage = new HashMap<>();

    public AchievementPnl(float stageWidth, float stageHeight)
    {
        super(stageWidth, stageHeight);
        // Sets the 800 by 600 frame through AbstractPanel, with the mainPanel patch as background
        // and the text patch as the second drawable; the scroll pane added in fillPanel is sized
        // 780 by 519 against this frame.
        initPanel(800, 600, true, true, 67, 7, 7, 7, new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("mainPanel")),
                new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("text")));
    }

    @Override
    protected void fillPanel(final Stack container)
    {
        Button close = makeExitBtn();
        close.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Plays the click sound before handing the close over to onExitClicked.
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                AchievementPnl.this.onExitClicked();
            }
        });
        container.add(new Container<>(close).size(close.getWidth()).pad(5).align(Align.topLeft));

        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Label buildingTitle = new Label(UIAssetManager.resourceBundle.get("bundle.achievements"), UIAssetManager.getSkin(), defaultStyle);
        final Container<Label> buildingsTitleContainer = new Container<>(buildingTitle);
        buildingsTitleContainer.align(Align.top).padTop(14);
        container.add(buildingsTitleContainer);

        // The constructor's slots are background, horizontal bar, horizontal knob, vertical bar
        // and vertical knob, so only the vertical knob gets a drawable (the dialog patch) and the
        // rest stay empty.
        final ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(
                null, null, null, null, new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialog")));
        // Cards are laid out top to bottom in the order the four loops at the end add them, 2
        // pixels apart.
        VerticalGroup achievementList = new VerticalGroup().pad(7).space(2);
        final ScrollPane scrollPane = new ScrollPane(achievementList, scrollPaneStyle);
        container.add(new Container<>(scrollPane).align(Align.bottom).size(780, 519).padBottom(10));

        // Supplies both the achievement groups, each with its achievements in list order, and a
        // map from achievement id to the user's record for it.
        AchievePnlUiInfoModel userAchievementsInfo = CatalogUtil.userAchievementsInfo();

        // Cards are collected per kind first and only added to the list afterwards, so the order
        // is ads, reached, unreached, finished whatever order the groups arrive in.
        List<Stack> ads = new ArrayList<>();
        List<Stack> reached = new ArrayList<>();
        List<Stack> unReached = new ArrayList<>();
        List<Stack> finished = new ArrayList<>();
        // planDetail is used without a null check, so every plan in adsUserInfo needs a detail
        // entry in adsDetailInfo under the same id.
        if (LoadStage.adsUserInfo != null && LoadStage.adsUserInfo.size > 0) {
            for (LongMap.Entry<PlanModel> entry : LoadStage.adsUserInfo) {
                PlanModel planModel = entry.value;
                PlanDetialsResponse planDetail = LoadStage.adsDetailInfo.get(planModel.getId());
                // Splash ads get no card; every other ad becomes a one-star card (current 0 of
                // total 1) whose single star shows the ad's own state.
                if (planDetail.getType() != AdType.splash) {
                    AdModel adModel = makeAdsModel(planModel, planDetail);
                    ads.add(
                            makeAds(adModel, 0, 1));
                }

            }

        }

        // Each group yields at most two cards. An achievement counts as open when the user has a
        // record for it with status 0. The first loop finds the first open one whose value already
        // meets its goal, leaving r at its index or at the group size if none. The second loop
        // finds the first open one at all, leaving index likewise.
        for (Map.Entry<AchievementGroup, List<AchievementModel>> entry : userAchievementsInfo.getAllAchievementMap().entrySet()) {
            AchievementGroup key = entry.getKey();
            List<AchievementModel> dataModelList = entry.getValue();
            AchievementModel currentInGroup = null;
            List<AchievementModel> reachedGroups = new ArrayList<>();
            int r;
            int index;
            for (r = 0; r < dataModelList.size(); r++) {
                AchievementModel achievementModel = dataModelList.get(r);
                UserAchievement userAchievement = userAchievementsInfo.getAchieveIdToUserModelMap().get(achievementModel.getAchievementId());
                if (userAchievement != null) {
                    if (userAchievement.getStatus() == 0) {
                        if (userAchievement.getValue() >= achievementModel.getGoal()) {
                            reachedGroups.add(achievementModel);
                            break;
                        }
                    }
                }

            }
            for (index = 0; index < dataModelList.size(); index++) {
                AchievementModel achievementModel = dataModelList.get(index);
                UserAchievement userAchievement = userAchievementsInfo.getAchieveIdToUserModelMap().get(achievementModel.getAchievementId());
                if (userAchievement != null) {
                    if (userAchievement.getStatus() == 0) {
                        currentInGroup = achievementModel;
                        break;
                    }
                }
            }
            // Example: in a group of three where the first is closed, the second is open at 40 of
            // 100 and the third is open at 100 of 100, index is 1 and r is 2. This gives an
            // unreached card with one filled star and a reached card for the third with two filled
            // stars.
            if (currentInGroup != null) {
                int current = index;
                int total = dataModelList.size();

                // Never null here, since currentInGroup is only chosen when its record exists.
                UserAchievement userAchievement = userAchievementsInfo.getAchieveIdToUserModelMap().get(currentInGroup.getAchievementId());
                // When the first open achievement already meets its goal, it is also the one the
                // first loop found, so a single reached card covers both.
                if (userAchievement.getValue() >= currentInGroup.getGoal()) {
                    reached.add(makeReached(currentInGroup, current, total));
                } else {
                    unReached.add(makeUnfinished(currentInGroup, current, total, userAchievement.getValue()));
                    // reachedGroups holds at most one model, because the first loop breaks on its
                    // first hit.
                    if (!reachedGroups.isEmpty()) {
                        for (AchievementModel reachedGroup : reachedGroups) {
                            reached.add(makeReached(reachedGroup, r, total));
                        }
                    }
                }
            } else {
                // No open achievement means the group is done: the last model supplies the title,
                // and index has run to the group size, so every star is drawn filled.
                AchievementModel last = dataModelList.get(dataModelList.size() - 1);
                int current = index;
                int total = dataModelList.size();
                finished.add(makeFinished(last, current, total));
            }
        }
        final NinePatchDrawable innerGreenD = new NinePatchDrawable(UIAssetManager.graphics.createPatch("innerGreen"));
        final NinePatchDrawable aSpecDrawable = new NinePatchDrawable(UIAssetManager.graphics.createPatch("dialogB"));
        float itemWidth = 750f;
        float itemHeight = 155f;
        // i is shared by all four loops, so delays keep growing down the list. The first ad waits
        // 0.26 s and the next 0.39 s; an unreached or finished card at i = 6 waits 0.6 s, because
        // those loops use 0.1 s steps.
        int i = 2;
        for (final Stack stack : ads) {
            // Scaling needs transform on, and the top origin makes the card unfold downward from
            // its top edge. It starts invisible, then ParallelAction runs its actions in order, so
            // scaleTo(1, 0) sets scaleY to 0 before the timed scaleTo grows it back to 1 over 0.22
            // s while it fades in.
            stack.setOrigin(Align.top);
            stack.setTransform(true);
            AlphaAction action = Actions.alpha(0f);
            stack.addAction(Actions.sequence(action, Actions.delay(.13f * i),
                    Actions.parallel(Actions.scaleTo(1, 0), Actions.scaleTo(1, 1, 0.22f), Actions.alpha(1, .22f)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Once the animation ends the card is back at scale 1, so transform is
                            // switched off again.
                            stack.setTransform(false);
                        }
                    })));
            // Every card is forced to 750 by 155, whatever its content asks for.
            achievementList.addActor(new Container<>(stack).size(itemWidth, itemHeight));
            i++;
        }
        // Reached cards use the same unfold and the same 0.13 s step, continuing from where the ad
        // loop left the counter.
        for (final Stack stack : reached) {
            stack.setOrigin(Align.top);
            stack.setTransform(true);
            AlphaAction action = Actions.alpha(0f);
            stack.addAction(Actions.sequence(action, Actions.delay(.13f * i),
                    Actions.parallel(Actions.scaleTo(1, 0), Actions.scaleTo(1, 1, 0.22f), Actions.alpha(1, .22f)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            stack.setTransform(false);
                        }
                    })));
            achievementList.addActor(new Container<>(stack).size(itemWidth, itemHeight));
            i++;
        }
        // Unreached cards switch to 0.1 s steps, applied to the counter already raised by the ads
        // and reached cards.
        for (final Stack stack : unReached) {
            stack.setOrigin(Align.top);
            stack.setTransform(true);
            AlphaAction action = Actions.alpha(0f);
            stack.addAction(Actions.sequence(action, Actions.delay(.1f * i),
                    Actions.parallel(Actions.scaleTo(1, 0), Actions.scaleTo(1, 1, 0.22f), Actions.alpha(1, .22f)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            stack.setTransform(false);
                        }
                    })));
            achievementList.addActor(new Container<>(stack).size(itemWidth, itemHeight));
            i++;
        }
        // Finished cards come last, using the same 0.1 s step on the still-growing counter.
        for (final Stack stack : finished) {
            stack.setOrigin(Align.top);
            stack.setTransform(true);
            AlphaAction action = Actions.alpha(0f);
            stack.addAction(Actions.sequence(action, Actions.delay(.1f * i),
                    Actions.parallel(Actions.scaleTo(1, 0), Actions.scaleTo(1, 1, 0.22f), Actions.alpha(1, .22f)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            stack.setTransform(false);
                        }
                    })));
            achievementList.addActor(new Container<>(stack).size(itemWidth, itemHeight));
            i++;
        }
    }

    /**
     * Builds one left-aligned row per prize entry, with the icon then the amount, in the map's
     * iteration order. Each ResourceType maps to a sprite name in the game UI atlas (elixir uses
     * the name exir). Any type not listed throws IllegalArgumentException, which aborts building
     * the whole card and the panel fill with it.
     */
    private VerticalGroup makePrizeVg(Map<ResourceType, Long> prizes) {
        VerticalGroup prizesVg = new VerticalGroup().columnAlign(Align.left).pad(3).space(5);

        for (Map.Entry<ResourceType, Long> longEntry : prizes.entrySet()) {
            HorizontalGroup hg = new HorizontalGroup().space(3);
            String resourceKey;
            switch (longEntry.getKey()) {
                case skin:
                    resourceKey = "skin";
                    break;
                case stone:
                    resourceKey = "stone";
                    break;
                case elixir:
                    resourceKey = "exir";
                    break;
                case gold:
                    resourceKey = "gold";
                    break;
                case wood:
                    resourceKey = "wood";
                    break;
                case wool:
                    resourceKey = "wool";
                    break;
                case iron:
                    resourceKey = "iron";
                    break;
                case food:
                    resourceKey = "food";
                    break;
                case salt:
                    resourceKey = "salt";
                    break;
                case diamond:
                    resourceKey = "diamond";
                    break;
                default:
                    throw new IllegalArgumentException("invalid resource key " + longEntry.getKey());
            }
            // The icon is boxed to 30 by 30, whatever the sprite's own size.
            Image resIcon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(resourceKey)));
            hg.addActor(new Container<>(resIcon).size(30, 30));
            // The amount is printed as the raw long value, without formatting.
            hg.addActor(new Label("" + longEntry.getValue(), UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase()));
            prizesVg.addActor(hg);
        }
        return prizesVg;
    }

    /**
     * Card for an open achievement still below its goal. It has a tinted mainPanel background, the
     * title and wrapped description at the top right, and the prizes at the top left. It also
     * shows current filled stars out of total at the bottom right, plus a gold progress bar with a
     * value/goal label at the bottom centre.
     */
    private Stack makeUnfinished(AchievementModel currentInGroup, int current, int total, Long achieveValue) {
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Stack stack = new Stack();
        Image image = new Image(UIAssetManager.graphics.createPatch("mainPanel"));
        // Packed RGBA8888 tint applied to the whole background image.
        image.setColor(new Color(0xc0e5f1ff));
        stack.add(image);
        VerticalGroup verticalGroup = new VerticalGroup().expand().columnAlign(Align.right);
        verticalGroup.addActor(new Container<>(new Label(currentInGroup.getTitle(), UIAssetManager.getSkin(), defaultStyle))
                .align(Align.topRight).padRight(10f));
        {
            VerticalGroup vrDesc = new VerticalGroup().columnAlign(Align.right);
            float availableWidth = 570f;
            SkinStyle smalldefault = SkinStyle.smalldefault;
            // CommonUtil splits the description into lines that fit 570 pixels in the smalldefault
            // style, and each line becomes its own right-aligned label.
            List<String> descParts = CommonUtil.splitTextByWidth(currentInGroup.getDesc(), availableWidth, smalldefault);
            for (String line : descParts) {
                vrDesc.addActor(new Label(line, UIAssetManager.getSkin(), smalldefault.name()));
            }
            verticalGroup.addActor(new Container<>(vrDesc).align(Align.topRight).padRight(10f));
        }
        stack.add(verticalGroup);
        stack.add(new Container<>(makePrizeVg(currentInGroup.getPrizes())).align(Align.topLeft).pad(10));
        SpriteDrawable drawable = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("star"));
        SpriteDrawable drawableKhali = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("starKhali"));
        HorizontalGroup starsHg = new HorizontalGroup();
        // Example: current 1 of total 3 draws one filled star followed by two starKhali stars.
        for (int i = 0; i < total; i++) {
            if (i < current) {
                starsHg.addActor(new Image(drawable));
            } else {
                starsHg.addActor(new Image(drawableKhali));
            }
        }
        stack.add(new Container<>(starsHg).align(Align.bottomRight).pad(10));

        float width = 250f;
        float height = 30f;
        // Fraction of the goal reached. On the path from fillPanel the value is below the goal, so
        // the fill stays shorter than the bar; for example, 30 of 120 gives 0.25.
        float val = (float) achieveValue / (float) currentInGroup.getGoal();
        Stack barContainer = new Stack();
        NinePatch barBorder = UIAssetManager.getGraphics().createPatch("barFrame");
        Image barFrame = new Image(barBorder);
        TextureAtlas.AtlasRegion region = UIAssetManager.getGraphics().findRegion("shadowBar");
        Image barFillImg = new Image(region);
        barFillImg.setColor(new Color(Color.GOLD));
        // The fill is inset by half of each frame edge width, so its full length is 250 minus both
        // insets. With edge widths of 8 and 8 the insets are 4 and 4, and a fraction of 0.25 gives
        // a fill of 242 * 0.25 = 60.5 pixels.
        float padLeft = barBorder.getLeftWidth() / 2f;
        float padRight = barBorder.getRightWidth() / 2f;
        // The fill is added before the frame, and a Stack draws later children on top, so the
        // frame covers the fill's edges.
        barContainer.add(new Container<>(barFillImg).align(Align.left).padLeft(padLeft).padRight(padRight).size((width - padLeft - padRight) * val, height));
        barContainer.add(new Container<>(barFrame).size(width, height));
        stack.add(new Container<>(barContainer).align(Align.bottom).padBottom(10));

        // The red value/goal label shares the bar's bottom spot, so it is drawn over the bar.
        stack.add(new Container<>(new Label(achieveValue + "/" + currentInGroup.getGoal(), UIAssetManager.getSkin(),
                SkinStyle.red.name())).align(Align.bottom).padBottom(10));
        return stack;
    }

    /**
     * Card for an achievement whose goal is met but whose prize is not yet claimed. It has a
     * yellow background and the same text and prize layout as makeUnfinished. Stars before current
     * are filled, the star at current flashes, and a claim button sits at the bottom.
     */
    private Stack makeReached(AchievementModel currentInGroup, int current, int total) {
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Stack stack = new Stack();
        stack.add(new Image(UIAssetManager.graphics.createPatch("innerYellow")));
        VerticalGroup verticalGroup = new VerticalGroup().expand().columnAlign(Align.right);
        verticalGroup.addActor(new Container<>(new Label(currentInGroup.getTitle(), UIAssetManager.getSkin(), defaultStyle))
                .align(Align.topRight).padRight(10f));
        {
            VerticalGroup vrDesc = new VerticalGroup().columnAlign(Align.right);
            float availableWidth = 570f;
            SkinStyle smalldefault = SkinStyle.smalldefault;
            List<String> descParts = CommonUtil.splitTextByWidth(currentInGroup.getDesc(), availableWidth, smalldefault);
            for (String line : descParts) {
                vrDesc.addActor(new Label(line, UIAssetManager.getSkin(), smalldefault.name()));
            }
            verticalGroup.addActor(new Container<>(vrDesc).align(Align.topRight).padRight(10f));
        }
        stack.add(verticalGroup);
        stack.add(new Container<>(makePrizeVg(currentInGroup.getPrizes())).align(Align.topLeft).pad(10));
        SpriteDrawable drawable = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("star"));
        SpriteDrawable drawableKhali = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("starKhali"));
        // The current star is an empty star with a filled star over it whose alpha goes 1 to 0 to
        // 1 once a second, forever, so it seems to flash between filled and empty.
        Group currentStar = new Group();
        currentStar.setTransform(false);
        Image flick = new Image(drawable);
        // A plain Group has no preferred size, so it takes the star image's size to be laid out
        // like the other stars in the HorizontalGroup.
        currentStar.setSize(flick.getWidth(), flick.getHeight());
        flick.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.alpha(0f, .5f), Actions.alpha(1f, .5f))));
        currentStar.addActor(new Image(drawableKhali));
        currentStar.addActor(flick);
        HorizontalGroup starsHg = new HorizontalGroup();
        // Example: current 2 of total 3 draws two filled stars, then the flashing one; a current
        // at or past total never shows the flashing star.
        for (int i = 0; i < total; i++) {
            if (i < current) {
                starsHg.addActor(new Image(drawable));
            } else if (i == current) {
                starsHg.addActor(currentStar);
            } else {
                starsHg.addActor(new Image(drawableKhali));
            }
        }
        stack.add(new Container<>(starsHg).align(Align.bottomRight).pad(10));
        TextButton getPrizeBtn = new TextButton(UIAssetManager.resourceBundle.get("bundle.getAchievementPrize"),
                UIAssetManager.getSkin(), SkinStyle.green.name());
        getPrizeBtn.padBottom(35);
        // Every reached card registers its own button under the same GET_ACHIVMENT key, so
        // PointerTutorial gets one call per reached card.
        PointerTutorial.registerActorsPointer(PointerEnum.GET_ACHIVMENT, getPrizeBtn, false);
        final AchievementModel achievementModel = currentInGroup;
        getPrizeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                // The claim is left entirely to the subclass; this card does not remove itself or
                // change any state on click.
                onGetAchievementPrizeClicked(achievementModel);
            }
        });
        stack.add(new Container<>(getPrizeBtn).align(Align.bottom).size(250, 60).padBottom(10));
        return stack;
    }

    /**
     * Merges a user plan with its detail response into an AdModel: id and status come from the
     * plan, while text, link, package and type come from the details. The only prize is gold,
     * worth the detail's getNip value, so an ad card always shows a single gold row.
     */
    public static AdModel makeAdsModel(PlanModel planModel, PlanDetialsResponse details) {
        AdModel adModel = new AdModel();
        adModel.setAdId(planModel.getId());
        adModel.setStatus(planModel.getStatus());
        adModel.setPackageName(details.getPackageName());
        adModel.setTitle(details.getTitle());
        adModel.setDesc(details.getDescription());
        adModel.setUrl(details.getLink());
        adModel.setType(details.getType());
        Map<ResourceType, Long> typeLongMap = new HashMap<>();
        typeLongMap.put(ResourceType.gold, (long) details.getNip());
        adModel.setPrizes(typeLongMap);
        String imageUrl = details.getImage();
        // Images are cached per URL in adsImage. The first ad with a given URL gets a new, empty
        // 180 by 180 Image at (10, 10), and later ads with that URL reuse the very same actor. No
        // image is set when the URL is null or empty.
        if (imageUrl != null && !imageUrl.equals("")) {
            if (adsImage.get(imageUrl) == null) {
                Image image = new Image();
                image.setSize(180, 180);
                image.setPosition(10, 10);
                adModel.setImage(image);
                adsImage.put(imageUrl, image);
            }else {
                adModel.setImage(adsImage.get(imageUrl));
            }

        }
        return adModel;
    }

    /**
     * Card for one ad plan, laid out like the achievement cards on a blue background with one
     * state star. It ends with either a claim button, or whichever of the install and view buttons
     * apply.
     */
    private Stack makeAds(AdModel currentInGroup, int current, int total) {
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Stack stack = new Stack();
        stack.add(new Image(UIAssetManager.graphics.createPatch("innerBlue")));
        VerticalGroup verticalGroup = new VerticalGroup().expand().columnAlign(Align.right);
        verticalGroup.addActor(new Container<>(new Label(currentInGroup.getTitle(), UIAssetManager.getSkin(), defaultStyle))
                .align(Align.topRight).padRight(10f));
        {
            VerticalGroup vrDesc = new VerticalGroup().columnAlign(Align.right);
            float availableWidth = 570f;
            SkinStyle smalldefault = SkinStyle.smalldefault;
            List<String> descParts = CommonUtil.splitTextByWidth(currentInGroup.getDesc(), availableWidth, smalldefault);
            for (String line : descParts) {
                vrDesc.addActor(new Label(line, UIAssetManager.getSkin(), smalldefault.name()));
            }
            verticalGroup.addActor(new Container<>(vrDesc).align(Align.topRight).padRight(10f));
        }
        stack.add(verticalGroup);
        stack.add(new Container<>(makePrizeVg(currentInGroup.getPrizes())).align(Align.topLeft).pad(10));

        // An ad counts as done if any of three sources says so: the in-memory adsDoneState map
        // (default false), the package callback on Android, or a stored true under the ad id in
        // the userDataAd preferences. These checks can only turn isDone on, never off.
        Boolean isDone = LoadStage.adsDoneState.get(currentInGroup.getAdId(), false);
        if (currentInGroup.getPackageName() != null && !currentInGroup.getPackageName().equals("")) {
            // The package check runs only when the ad names a package, the platform is Android and
            // the game supplies a package callback.
            if (StartGame.game.getPlatform() == GamePlatform.ANDROID && StartGame.game.getGetPackageCallback() != null) {
                if (StartGame.game.getGetPackageCallback().check(currentInGroup.getPackageName())) {
                    isDone = true;
                }
            }
        }
        Preferences userData = Gdx.app.getPreferences("com.telvatro.game.xaravan.userDataAd");
        // getBoolean gives false for a missing key, so only a stored true changes isDone. The view
        // button writes this flag, and a successful claim removes it.
        boolean aBoolean = userData.getBoolean("" + currentInGroup.getAdId());
        if (aBoolean) {
            isDone = aBoolean;
        }


        SpriteDrawable drawable = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("star"));
        SpriteDrawable drawableKhali = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("starKhali"));
        Group currentStar = new Group();
        currentStar.setTransform(false);
        Image flick = new Image(drawable);
        currentStar.setSize(flick.getWidth(), flick.getHeight());
        // The filled star flashes only while the plan is unused, and it is shown only when the ad
        // is done or already used. So a used ad shows a steady filled star, a done but unused ad
        // flashes, and any other ad shows only the empty star.
        if (currentInGroup.getStatus() == AdUserStatus.unuse) {
            flick.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                    Actions.alpha(0f, .5f), Actions.alpha(1f, .5f))));
        }
        currentStar.addActor(new Image(drawableKhali));
        if (isDone || currentInGroup.getStatus() == AdUserStatus.use) {
            currentStar.addActor(flick);
        }
        HorizontalGroup starsHg = new HorizontalGroup();
        // With the values fillPanel passes (current 0, total 1), the row holds nothing but
        // currentStar.
        for (int i = 0; i < total; i++) {
            if (i < current) {
                starsHg.addActor(new Image(drawable));
            } else if (i == current) {
                starsHg.addActor(currentStar);
            } else {
                starsHg.addActor(new Image(drawableKhali));
            }
        }
        stack.add(new Container<>(starsHg).align(Align.bottomRight).pad(10));

        // The claim button appears only for an ad that is done but still unused.
        if (isDone && currentInGroup.getStatus() == AdUserStatus.unuse) {
            TextButton getPrizeBtn = new TextButton(UIAssetManager.resourceBundle.get("bundle.getAchievementPrize"),
                    UIAssetManager.getSkin(), SkinStyle.green.name());
            getPrizeBtn.padBottom(35);
            final AdModel ad = currentInGroup;
            getPrizeBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");
                    // Looked up at click time, so the status change below lands on the plan object
                    // held in LoadStage.adsUserInfo.
                    PlanModel planModel = LoadStage.adsUserInfo.get(ad.getAdId());
                    PlanAdeRequest request = new PlanAdeRequest();
                    request.setSessionId(UserData.getSessionId());
                    request.setPlanId(ad.getAdId());
                    // The current screen is captured at click time; a failure is passed to the
                    // default handler only if that same WorldScreen instance is still current when
                    // the answer arrives.
                    final WorldScreen currentScreen = WorldScreen.instance;
                    GameService.consiumGiftAds(request, new ICallbackService<Integer>() {
                        @Override
                        public void successful(HttpStatus httpStatus, Integer result) {
                            // On success the stored done flag for this ad is removed and flushed
                            // to disk.
                            Preferences userData = Gdx.app.getPreferences("com.telvatro.game.xaravan.userDataAd");
                            userData.remove("" + ad.getAdId());
                            userData.flush();
                        }

                        @Override
                        public void failed(GeneralException exception, String place) {
                            if (currentScreen == WorldScreen.instance) {
                                DefaultICallbackService.getInstance().failed(exception, place);
                            }
                        }
                    });
                    // The plan status change and the resource changes below sit outside the
                    // callbacks, so they run right after the request is sent, whatever the server
                    // answers.
                    planModel.setStatus(AdUserStatus.use);
                    for (Map.Entry<ResourceType, Long> entry : ad.getPrizes().entrySet()) {
                        // Each prize is clamped to the room left under its resource cap, when
                        // there is one. Example: cap 1000, current 900 and prize 250 add min(100,
                        // 250) = 100; with no cap the full 250 is added.
                        Integer cap = CatalogUtil.fetchResourceCap(entry.getKey());
                        int val = entry.getValue().intValue();
                        if (cap != null) {
                            val = Math.min(cap - CatalogUtil.fetchResourceVal(entry.getKey()), val);
                        }
                        CatalogUtil.changeResource(entry.getKey(), val);
                    }
                    // After the resources change, message 73 is dispatched through MessageManager.
                    // The panel then removes itself and switches the game screen's normal listener
                    // back on.
                    MessageManager.getInstance().dispatchMessage(73);
                    remove();
                    UIStage.instance.gameScreen.normalListenerActive();
                }
            });
            stack.add(new Container<>(getPrizeBtn).align(Align.bottomLeft).size(220, 56).padBottom(10).padLeft(10));
        } else {
            // Without a claim button, Android users get an install button for unused plans whose
            // stored type is download; it opens the store page for the ad's package through a
            // market URL.
            if (StartGame.game.getPlatform() == GamePlatform.ANDROID) {
                AdModel ad = currentInGroup;
                if (LoadStage.adsUserInfo.get(ad.getAdId()).getType() == AdType.download && currentInGroup.getStatus() == AdUserStatus.unuse) {
                    TextButton installBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.install"), SkinStyle.DEFAULT);
                    installBtn.padBottom(35);
                    final String url = "market://details?id=" + currentInGroup.getPackageName();
                    installBtn.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            // The panel is removed and the normal listener restored before the URL
                            // opens. This click does not mark the ad done; on this path,
                            // done-state comes only from the package check or the stored flags the
                            // next time the card is built.
                            remove();
                            UIStage.instance.gameScreen.normalListenerActive();
                            StartGame.game.getGameService().openUrl(url);
                        }
                    });
                    stack.add(new Container<>(installBtn).align(Align.bottomLeft).size(220, 56).padBottom(10).padLeft(10));
                }
            }

            // An unused ad with a link also gets a view button, placed at the same bottom-left
            // spot as the install button.
            if (currentInGroup.getUrl() != null && !currentInGroup.getUrl().equals("")) {
                final AdModel ad = currentInGroup;
                if (currentInGroup.getStatus() == AdUserStatus.unuse) {
                    TextButton installBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.view"), SkinStyle.DEFAULT);
                    installBtn.padBottom(35);
                    final String url = currentInGroup.getUrl();
                    installBtn.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            // Viewing marks the ad done both in memory and in preferences before
                            // opening the link. The next time the panel is built, an ad that is
                            // still unused shows the claim button instead.
                            LoadStage.adsDoneState.put(ad.getAdId(), true);
                            userData.putBoolean("" + ad.getAdId(), true);
                            userData.flush();
                            remove();
                            UIStage.instance.gameScreen.normalListenerActive();
                            StartGame.game.getGameService().openUrl(url);
                        }
                    });
                    stack.add(new Container<>(installBtn).align(Align.bottomLeft).size(220, 56).padBottom(10).padLeft(10));
                }
            }

        }

        return stack;
    }

    /**
     * Card for a group with no open achievement: a green background, the last achievement's title
     * at the top right and a star row, with no prizes or button. fillPanel passes current equal to
     * total, so every star is filled; for example, total 4 and current 4 draw four filled stars.
     */
    private Stack makeFinished(AchievementModel last, int current, int total) {
        String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
        Stack stack = new Stack();
        stack.add(new Image(UIAssetManager.graphics.createPatch("innerGreen")));
        stack.add(new Container<>(new Label(last.getTitle(), UIAssetManager.getSkin(), defaultStyle))
                .align(Align.topRight).pad(10));
        SpriteDrawable drawable = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("star"));
        SpriteDrawable drawableKhali = new SpriteDrawable(UIAssetManager.getGameUI().createSprite("starKhali"));
        HorizontalGroup starsHg = new HorizontalGroup();
        for (int i = 0; i < total; i++) {
            if (i < current) {
                starsHg.addActor(new Image(drawable));
            } else {
                starsHg.addActor(new Image(drawableKhali));
            }
        }
        stack.add(new Container<>(starsHg).align(Align.bottomRight).pad(10));
        return stack;
    }

    /**
     * Call when "get prize" button clicked
     *
     * @param currentInGroup
     */
    protected abstract void onGetAchievementPrizeClicked(AchievementModel currentInGroup);
}
