/*
 * Shows the daily gift card reveal. An animated face-down card plays while the draw result is
 * fetched from the server, or while a supplied result waits out a fixed delay. Both paths end in
 * initCartGift, which credits every drawn card to the player, fills cardMap and calls
 * onExitClicked. onExitClicked then drives the reveal step by step: while cardMap has entries it
 * fades out the current cartGroup and builds the next card with showCard. Once cardMap is empty
 * and serviceResRecived is set, it closes the panel; before a response arrives it only shows a
 * wait message.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.ParticleActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementAbleService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.SessionRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.remote.card.CardCodeCount;
import com.telvatro.game.xaravan.remote.card.DrawCardResponse;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;

import java.util.HashMap;
import java.util.Map;

public class GiftCartPanel extends BaseMode {

    /**
     * Card group currently on screen; showCard replaces it with each revealed card, so
     * onExitClicked always fades out the newest one.
     */
    Group cartGroup;
    /**
     * Next frame of the four-frame card-back loop; the runnable resets it to 0 on reaching 4, so
     * indexing d stays within 0..3.
     */
    int frameIndex = 0;
    /**
     * Cards still to reveal, keyed by card code with the drawn count; entries are removed as they
     * are shown.
     */
    Map<Integer, Integer> cardMap = new HashMap<Integer, Integer>();
    /**
     * Set once a draw result is applied or a handled failure code arrives; until then
     * onExitClicked refuses to close the panel.
     */
    private boolean serviceResRecived = false;
    /**
     * Stack holding the placeholder and every revealed card group; each new group is added on top
     * while the previous one fades and removes itself.
     */
    final Stack container = new Stack();
    /**
     * Draw result handed in by the caller; when null, makePnl requests a daily card from the
     * server instead.
     */
    DrawCardResponse resultDrawCard;

    /**
     * The whole panel, including the server request or the reveal timer, is started here, so
     * constructing the panel begins the gift flow.
     */
    public GiftCartPanel(float stageWidth, float stageHeight, DrawCardResponse result) {
        super(stageWidth, stageHeight);
        setVisible(true);
        this.resultDrawCard = result;
        placeBar(makeModal(), Align.bottomLeft | Align.bottom);
        placeBar(makePnl(), Align.center);
    }

    /**
     * Builds the animated placeholder card and starts obtaining the draw result; returns
     * container, which later also receives each revealed card group.
     */
    private WidgetGroup makePnl() {
        final SpriteDrawable[] d = new SpriteDrawable[4];
        d[0] = new SpriteDrawable(DynamicAsset.getInstance().getCartAtlas().createSprite("cart001"));
        d[1] = new SpriteDrawable(DynamicAsset.getInstance().getCartAtlas().createSprite("cart002"));
        d[2] = new SpriteDrawable(DynamicAsset.getInstance().getCartAtlas().createSprite("cart003"));
        d[3] = new SpriteDrawable(DynamicAsset.getInstance().getCartAtlas().createSprite("cart004"));

        final Image currentBKImage = new Image(d[0]);
        currentBKImage.setSize(200, 260);
        currentBKImage.setPosition(0, 0, Align.bottomLeft | Align.bottom);

        // Shows the next of the four frames every 0.2 s, so one full cycle of the card back takes
        // 0.8 s.
        currentBKImage.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.delay(0.2f, Actions.run(new Runnable() {

            @Override
            public void run() {
                if (frameIndex == 4)
                    frameIndex = 0;
                currentBKImage.setDrawable(d[frameIndex++]);
            }
        }))));

        Image tImage = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
        tImage.setSize(199, 259);
        tImage.setPosition(100, 130, Align.center);

        // Tints the patch through five colors at half a second each, 2.5 s per loop.
        tImage.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.color(Color.RED, 0.5f),
                Actions.color(Color.YELLOW, 0.5f),
                Actions.color(Color.GREEN, 0.5f),
                Actions.color(Color.BLUE, 0.5f),
                Actions.color(Color.WHITE, 0.5f))));

        Image potionShine = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("shain")));
        potionShine.setSize(150, 150);
        potionShine.setOrigin(Align.center);
        potionShine.setPosition(100, 140, Align.center);

        Image potion = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("potion")));
        potion.setSize(100, 115);
        potion.setPosition(100, 140, Align.center);

        // Pulses the glow behind the potion between normal size and 1.2 times, about 0.4 s per
        // beat.
        potionShine.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.scaleTo(1f, 1f, 0.2f),
                Actions.scaleTo(1.2f, 1.2f, 0.2f))));

        // Squashes the potion twice, then hops it up 7 units and back down; the moves cancel out,
        // so each loop ends where it started and the potion does not drift.
        potion.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.scaleTo(0.99f, 0.95f, 0.1f),
                Actions.scaleTo(1.0f, 1f, 0.1f),
                Actions.scaleTo(0.98f, 0.95f, 0.1f),
                Actions.scaleTo(1.0f, 1f, 0.1f),
                Actions.parallel(Actions.moveBy(0, 7, 0.2f), Actions.scaleTo(1, 1.2f, 0.2f)),
                Actions.parallel(Actions.moveBy(0, -7, 0.2f), Actions.scaleTo(1, 1f, 0.2f)))));


        Image shine = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("shain")));
        shine.setSize(350, 350);
        shine.setOrigin(Align.center);
        shine.setPosition(100, 140, Align.center);

        // Swings the shine 150 degrees and back instead of spinning it; this and the next two
        // loops run at the same time on the same actor.
        shine.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.rotateBy(150, 2f),
                Actions.rotateBy(-150, 2f))));

        shine.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.scaleTo(1f, 1f, 0.2f),
                Actions.scaleTo(1.2f, 1.2f, 0.2f))));

        shine.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.color(Color.WHITE, 1f), Actions.color(Color.YELLOW, 1f), Actions.color(Color.SKY, 1f))));

        Image shine2 = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("shain")));
        shine2.setSize(350, 350);
        shine2.setOrigin(Align.center);
        shine2.setPosition(100, 140, Align.center);

        // The parallel finishes only when the 24 s rotation does, so the scale and color sequences
        // play once at the start of each 24 s cycle and then hold their last values.
        shine2.addAction(Actions.repeat(RepeatAction.FOREVER,
                Actions.parallel(
                        Actions.sequence(
                                Actions.rotateBy(-150, 12f),
                                Actions.rotateBy(150, 12f)),
                        Actions.sequence(
                                Actions.scaleTo(1f, 1f, 0.2f),
                                Actions.scaleTo(1.3f, 1.3f, 0.22f)),
                        Actions.sequence(
                                Actions.color(Color.YELLOW, 1.2f), Actions.color(Color.WHITE, 1.1f),
                                Actions.color(Color.SKY, 1f)))));


        // Children are drawn in the order added: both shines at the back, then the patch, the card
        // frame, the potion glow and the potion on top.
        cartGroup = new Group();
        cartGroup.setSize(200, 260);
        cartGroup.setOrigin(Align.bottom);
        cartGroup.addActor(shine);
        cartGroup.addActor(shine2);
        cartGroup.addActor(tImage);
        cartGroup.addActor(currentBKImage);
        cartGroup.addActor(potionShine);
        cartGroup.addActor(potion);


        container.addActor(cartGroup);

        // Taken before the request so the response handler can pad the placeholder animation to at
        // least about two seconds.
        final long startServiceTime = System.currentTimeMillis();

        if (resultDrawCard == null) {
            GameService.giveDailyCard(new SessionRequest(UserData.getSessionId()),
                    new ICallbackService<DrawCardResponse>() {

                        @Override
                        public void successful(HttpStatus httpStatus, final DrawCardResponse resultDC) {
                            long endServiceTime = System.currentTimeMillis();

                            // next gift time: six hours from now
                            final String time = TimeUtil.convertToServerDate(TimeUtil.currentTimeMillis() +
                                    6 * 60 * 60 * 1000L);

                            // A slow response is applied at once; a faster one is delayed so the
                            // placeholder always shows for roughly two seconds.
                            if (endServiceTime - startServiceTime > 2000)
                                initCartGift(resultDC, time);
                            else {
                                Timer timer = new Timer();
                                Timer.Task timerTask = new Timer.Task() {

                                    @Override
                                    public void run() {
                                        initCartGift(resultDC, time);
                                    }
                                };
                                // Schedules the rest of the two seconds: a response after 700 ms
                                // waits (2000 + 1 - 700) / 1000 = 1.301 s, for about 2.001 s in
                                // total.
                                timer.scheduleTask(timerTask, (2000 + 1 - (endServiceTime - startServiceTime)) / 1000f);
                            }
                        }

                        @Override
                        public void failed(GeneralException exception, String place) {
                            // Each of the two handled codes shows its own localized text through
                            // message 65. Each also marks the response as received, so
                            // onExitClicked, with cardMap still empty, closes the panel. Any other
                            // failure goes to the default handler and leaves serviceResRecived
                            // false.
                            if (exception.getExceptionCode() == 6001) {
                                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("cardNotInGiftPool"));
                                serviceResRecived = true;
                                onExitClicked();
                            } else if (exception.getExceptionCode() == 6002) {
                                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("cardInTHisFull"));
                                serviceResRecived = true;
                                onExitClicked();
                            } else DefaultICallbackService.getInstance().failed(exception, place);
                        }
                    });
        } else {
            // A supplied result waits a fixed two seconds and passes a null time, so the last-gift
            // timestamp and the gift button state are left untouched.
            Timer timer = new Timer();
            Timer.Task timerTask = new Timer.Task() {

                @Override
                public void run() {
                    initCartGift(resultDrawCard, null);
                }
            };
            timer.scheduleTask(timerTask, 2);
        }

        return container;
    }

    /**
     * Posts its work to the application thread, so the network callback and timer paths both
     * change game state and actors there. tim is the next gift time from the server path, or null.
     */
    private void initCartGift(final DrawCardResponse result, final String tim) {
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                serviceResRecived = true;
                // Only the server path records the next gift time and refreshes the normal mode's
                // gift display.
                if (tim != null) {

                    WorldScreen.instance.gameInfo.userInfo.setLastGiftReceived(tim);
                    ((UIStage) WorldScreen.instance.uiStage).normalMode.giftCartInit();
                }
                Array<CardCodeCount> cards = result.getCards();
                for (CardCodeCount card : cards) {
                    // Records the card for the reveal; if two entries share a code, the map keeps
                    // the later count while the player's count below receives both.
                    cardMap.put(card.getCode(), card.getCount());
                    //add card to player
                    Integer cardType = card.getCode();
                    Troop cardModel = WorldScreen.instance.gameInfo.carts.get(cardType.intValue());
                    // For a card the player does not own yet, a new entity is created with a fresh
                    // id and a count of 0 and added to the game entities. An achievement change
                    // keyed "buy" plus the code is applied with access set to 1, and the model is
                    // read back from carts.
                    if (cardModel == null) {
                        GameCatalog catalog = GameCatalog.getInstance();

                        BaseEntity troop = catalog.makeEntity(cardType);

                        troop.setId(CatalogUtil.makeNewIDFor(troop.getType()));
                        troop.setCount(0);

                        WorldScreen.instance.gameInfo.addToEntities(troop);
                        Map<ValueHolderKey, Long> valueMap = new HashMap<ValueHolderKey, Long>();
                        valueMap.put(ValueHolderKey.access, 1L);
                        AchievementService.applyChange(AchievementAbleService.buy.name() +
                                cardType, valueMap);

                        cardModel = WorldScreen.instance.gameInfo.carts.get(cardType.intValue());
                    }
                    // Adds the drawn count to what the player already holds, for example 3 owned
                    // plus 2 drawn gives 5.
                    cardModel.getEntity().setCount(cardModel.getEntity().getCount() + card.getCount());
                }

                // With cardMap filled and serviceResRecived set, this starts the reveal of the
                // first card.
                onExitClicked();
            }
        });
    }

    /**
     * Builds the face of one revealed card. The background sprite is picked by the card's type
     * class, and the art is "cart" plus the code, falling back to the "Unknone" sprite when the
     * atlas has no region for it.
     */
    private void showCard(int type, int count) {
        final Image currentBKImage = new Image(new SpriteDrawable(
                DynamicAsset.getInstance().getCartAtlas().createSprite("cart00"
                        + GameCatalog.getInstance().getCardsType(type))));
        currentBKImage.setSize(200, 260);
        currentBKImage.setPosition(0, 0, Align.bottomLeft | Align.bottom);

        Sprite tRegion = DynamicAsset.getInstance().getCartAtlas().createSprite("cart" + type);
        if (tRegion == null)
            tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");

        Image tImage = new Image(new SpriteDrawable(tRegion));
        tImage.setSize(170, 208);
        tImage.setPosition(100, 136, Align.center);

        Image shine = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("shain")));
        shine.setSize(350, 350);
        shine.setOrigin(Align.center);
        shine.setPosition(100, 140, Align.center);

        shine.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.rotateBy(150, 2f),
                Actions.rotateBy(-150, 2f))));

        shine.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.scaleTo(1f, 1f, 0.2f),
                Actions.scaleTo(1.2f, 1.2f, 0.2f))));

        shine.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.color(Color.WHITE, 1f), Actions.color(Color.YELLOW, 1f), Actions.color(Color.SKY, 1f))));

        Image shine2 = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("shain")));
        shine2.setSize(350, 350);
        shine2.setOrigin(Align.center);
        shine2.setPosition(100, 140, Align.center);

        shine2.addAction(Actions.repeat(RepeatAction.FOREVER,
                Actions.parallel(
                        Actions.sequence(
                                Actions.rotateBy(-150, 12f),
                                Actions.rotateBy(150, 12f)),
                        Actions.sequence(
                                Actions.scaleTo(1f, 1f, 0.2f),
                                Actions.scaleTo(1.3f, 1.3f, 0.22f)),
                        Actions.sequence(
                                Actions.color(Color.YELLOW, 1.2f), Actions.color(Color.WHITE, 1.1f),
                                Actions.color(Color.SKY, 1f)))));


        cartGroup = new Group();
        cartGroup.setSize(200, 260);
        cartGroup.setOrigin(Align.bottom);
        cartGroup.addActor(shine);
        cartGroup.addActor(shine2);
        cartGroup.addActor(tImage);
        cartGroup.addActor(currentBKImage);

        // Labels show the localized name below the card, the cell count at the lower left and the
        // drawn count above the card, for example "2X".
        MyGameLabel name = new MyGameLabel(GameCatalog.getInstance().getLocalName(type), SkinStyle.DEFAULT);
        name.setPosition(100, -46, Align.bottom);
        cartGroup.addActor(name);

        int cellCount = GameCatalog.getInstance().getCellCount(type);
        MyGameLabel spaceLabel = new MyGameLabel(cellCount + "", SkinStyle.largedefault);
        spaceLabel.setPosition(34, 15, Align.bottom | Align.left);
        cartGroup.addActor(spaceLabel);

        MyGameLabel countLabel = new MyGameLabel(count + "X", SkinStyle.largedefault);
        countLabel.setPosition(100, 270, Align.bottom);
        cartGroup.addActor(countLabel);

        RepeatAction repeatAction = new RepeatAction();
        repeatAction.setCount(RepeatAction.FOREVER);

        // Starts fully transparent and fades in over 0.5 s, matching the 0.5 s fade-out of the
        // previous group so the two cross-fade.
        cartGroup.getColor().a = 0;
        cartGroup.addAction(Actions.fadeIn(0.5f));

        // Clicking the card advances to the next one, or closes the panel, exactly as an exit
        // request does.
        cartGroup.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                onExitClicked();
            }
        });
        container.addActor(cartGroup);

        // Adds a gift particle burst to the UI stage for every revealed card, centred horizontally
        // at 40 percent of the stage height (height / 2.5).
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                ParticleActor particleActor = new ParticleActor("particles/gift");
                particleActor.setScale(17);

                particleActor.setPosition(WorldScreen.instance.uiStage.getWidth() / 2, WorldScreen.instance.uiStage
                        .getHeight() / 2.5f);
                WorldScreen.instance.uiStage.addActor(particleActor);
            }
        });
    }


    /**
     * Acts as "next" while cards remain, as a refusal while the draw result is pending, and as the
     * real exit only when both conditions are cleared.
     */
    @Override
    protected void onExitClicked() {
        if (cardMap.size() > 0) {
            // Drops the group's pending actions, such as an unfinished fade-in, before fading it
            // out and removing it after the same 0.5 s.
            cartGroup.clearActions();
            cartGroup.addAction(Actions.fadeOut(0.5f));
            cartGroup.addAction(Actions.delay(0.5f, Actions.removeActor()));
            // Takes the first key of the HashMap, so cards are revealed in the map's hashing order
            // rather than the order of the response.
            Integer typ = (Integer) cardMap.keySet().toArray()[0];
            showCard(typ, cardMap.remove(typ));
        } else if (!serviceResRecived) {
            // No result yet: the panel stays open and only a localized wait message is sent
            // through message 65.
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("wait"));
        } else {
            // Closing the panel also re-enables the world screen's normal input listeners.
            super.onExitClicked();
            WorldScreen.instance.normalListenerActive();
        }
    }

}
