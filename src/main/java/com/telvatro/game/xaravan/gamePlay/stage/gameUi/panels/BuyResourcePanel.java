/*
 * Shows a modal panel that lists resource amounts to buy with gold, totals their gold price, and
 * offers a buy button or, when gold falls short, the missing amount. A click on the buy button
 * charges the price locally through CatalogUtil.payCost, locks the screen and sends the request
 * through GameService. On success, back on the render thread, it reports any gold change as
 * message 63, adds each bought amount, runs the success callback and unlocks. Every close goes
 * through onExitClicked, which runs the optional cancel callback and removes the panel.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.models.BuyResourceRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.GoldResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerTutorial;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.TutorialListener;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.EffectUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.HashMap;
import java.util.Map;

public class BuyResourcePanel extends BaseMode {

    /**
     * Running total of the gold price, summed from zero by the single makePnl call and read later
     * by buyByNip for the charge.
     */
    int nip = 0;
    /**
     * The empty map is replaced by the constructor argument before any use.
     */
    private Map<ResourceType, Integer> defMap = new HashMap<>();
    private Runnable runnable;
    private Runnable cancelRunnable;

    public BuyResourcePanel(float stageWidth,
                            float stageHeight, Map<ResourceType, Integer> defMap, Runnable runnable, Runnable cancelRunnable) {
        super(stageWidth, stageHeight);
        setVisible(true);
        this.runnable = runnable;
        this.cancelRunnable = cancelRunnable;
        // defMap must be assigned before makePnl runs, because the panel's height, rows and price
        // all come from it.
        this.defMap = defMap;
        // The modal layer is placed before the panel itself.
        placeBar(makeModal(), 1);
        placeBar(makePnl(), 12);

    }

    /**
     * Same as the full constructor, but with no cancel callback, so closing only removes the
     * panel.
     */
    public BuyResourcePanel(float stageWidth,
                            float stageHeight, Map<ResourceType, Integer> defMap, Runnable runnable) {
       this(stageWidth,
               stageHeight, defMap, runnable, null);
    }


    /**
     * A 60x60 red "X" button, kept protected so a subclass can supply another close button.
     */
    protected Button makeExitBtn() {
        MyGameTextButton close = new MyGameTextButton("X", SkinStyle.red);
        close.setSize(60, 60);
        return close;
    }

    private WidgetGroup makePnl() {
        WidgetGroup widgetGroup = new WidgetGroup();
        // Height grows by 80 per resource row plus 200 for the title and button area, for example
        // 3 resources give 400x440, centred in a 1280x720 group.
        widgetGroup.setSize(400, defMap.size() * 80 + 200);
        widgetGroup.setPosition(640, 360, Align.center);

        WidgetGroup retGrp = new WidgetGroup();
        retGrp.setSize(1280, 720);
        retGrp.addActor(widgetGroup);

        Image bg = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("yellowB")));
        bg.setSize(widgetGroup.getWidth(), widgetGroup.getHeight());
        bg.setPosition(0, 0, Align.bottomLeft);
        widgetGroup.addActor(bg);


        Image bgContent = new Image(new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("text")));
        // The inner backing is inset by 10 at the sides and bottom and leaves 70 more at the top
        // for the close button and title.
        bgContent.setSize(widgetGroup.getWidth() - 20, widgetGroup.getHeight() - 80);
        bgContent.setPosition(10, 10, Align.bottomLeft);
        widgetGroup.addActor(bgContent);

        Button exitBtn = makeExitBtn();
        exitBtn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onExitClicked();
            }
        });
        exitBtn.setPosition(5, widgetGroup.getHeight() - 5, Align.topLeft);
        widgetGroup.addActor(exitBtn);

        MyGameLabel title = new MyGameLabel(UIAssetManager.resourceBundle.get("buyByNip"), SkinStyle.NORMAL);
        title.setPosition(widgetGroup.getWidth() - 10, widgetGroup.getHeight() - 10, Align.topRight);

        widgetGroup.addActor(title);

        VerticalGroup verticalGroup = new VerticalGroup();

        for (Map.Entry<ResourceType, Integer> entry : defMap.entrySet()){

            // Each row is 350x80, matching the 80 per entry used for the panel height.
            Group group = new Group();
            group.setSize(350, 80);
            verticalGroup.addActor(group);

            Image res = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(CatalogUtil.findAssetKey(entry.getKey()))));

            res.setSize(70, 70);
            res.setPosition(10, 75, Align.topLeft);

            MyGameLabel value = new MyGameLabel("" + String.valueOf(entry.getValue()), SkinStyle.NORMAL, Color.BLACK);
            value.setPosition(100, 40, Align.left);

            group.addActor(res);
            group.addActor(value);

            // Adds this entry's gold price to the running total.
            nip += CatalogUtil.calcNipRequiredFor(entry.getKey(), entry.getValue());
        }

        verticalGroup.setPosition(200, widgetGroup.getHeight() - 80, Align.top);

        widgetGroup.addActor(verticalGroup);

        // Gold left after the purchase, for example 500 held minus a 320 price gives 180, which
        // shows the button; a 700 price gives -200, which shows that 200 more is needed.
        Integer defNip = CatalogUtil.fetchResourceVal(ResourceType.gold) - nip;


        if(defNip >= 0) {
            Button buyByNip = new MyGameTextButton(""
                    + nip + UIAssetManager.resourceBundle.get("uiStage.resourceBar.gold"), SkinStyle.green);
            buyByNip.setSize(300, 70);
            buyByNip.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Disabling the button on the first click makes later clicks do nothing, so
                    // one purchase request is sent per panel.
                    if(!buyByNip.isDisabled()) {
                        GameSoundEffectManager.play("sound/click.mp3");
                        buyByNip.setDisabled(true);
                        buyByNip();
                        // buyByNip has already closed the panel at its end, so the exit path runs
                        // a second time here.
                        onExitClicked();
                    }
                }
            });
            buyByNip.setPosition(200, 20, Align.bottom);
            widgetGroup.addActor(buyByNip);
        } else{
            MyGameLabel noNip = new MyGameLabel(UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalGold") +
                    " " + Math.abs(defNip), SkinStyle.NORMAL, Color.RED);
            noNip.setPosition(100, 50, Align.left);
            widgetGroup.addActor(noNip);
        }


        return retGrp;
    }

    private void buyByNip() {
        BuyResourceRequest buyResourceRequest = new BuyResourceRequest();
        buyResourceRequest.setSessionId(UserData.getSessionId());
        // Each amount is read by type, so a type absent from defMap is passed as null.
        buyResourceRequest.setFood(defMap.get(ResourceType.food));
        buyResourceRequest.setWood(defMap.get(ResourceType.wood));
        buyResourceRequest.setStone(defMap.get(ResourceType.stone));
        buyResourceRequest.setIron(defMap.get(ResourceType.iron));
        buyResourceRequest.setElixir(defMap.get(ResourceType.elixir));
        buyResourceRequest.setWool(defMap.get(ResourceType.wool));
        buyResourceRequest.setSkin(defMap.get(ResourceType.skin));
        buyResourceRequest.setSalt(defMap.get(ResourceType.salt));
        buyResourceRequest.setDiamond(defMap.get(ResourceType.diamond));

        // Every amount in the Cost is zero except the tenth argument, which carries the total
        // price.
        Cost cost = new Cost(0, 0, 0, 0,0, 0, 0, 0, 0, nip, 0L);
        if(CatalogUtil.payCost(cost)) {
            // The lock dialog stays up until a callback cancels it.
            DialogWindow dialogWindow = UiFactory.lockScreen(getStage());
            // The screen is captured so that a callback can skip its work when the world screen
            // was replaced while the request was pending.
            WorldScreen currentScreen = WorldScreen.instance;
            GameService.buyResource(buyResourceRequest, new ICallbackService<GoldResponse>() {
                @Override
                public void successful(HttpStatus httpStatus, final GoldResponse result) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if(currentScreen == WorldScreen.instance) {
                                // Difference between the gold the server reports and the local
                                // gold, for example 180 against 180 gives 0 and no message is
                                // sent.
                                Integer gold = result.getGold() - LoadStage.gameInfo.resources.getGold();
                                if (gold != 0)
                                    MessageManager.getInstance().dispatchMessage(63, gold);
                                // Each bought amount is applied locally only after the server
                                // confirms the purchase.
                                for (Map.Entry<ResourceType, Integer> entry : defMap.entrySet()) {
                                    CatalogUtil.changeResource(entry.getKey(), entry.getValue());
                                }
                                // The success callback runs before the lock dialog is cancelled.
                                runnable.run();
                                dialogWindow.cancel();
                            }
                        }
                    });

                }

                @Override
                public void failed(GeneralException exception, String place) {
                    // Unlike the success path, this branch runs on whichever thread invokes the
                    // callback, without postRunnable.
                    if(currentScreen == WorldScreen.instance) {
                        exception.printStackTrace();
                        dialogWindow.cancel();
                        // After the local unlock, the shared default handler reports the error,
                        // tagged with this class name.
                        DefaultICallbackService.getInstance().failed(exception,
                                getClass().getName() + " on buyResource");
                    }
                }
            });
        }else{
            // A failed local charge sends no request and only shows the not-enough-resources text
            // as message 65.
            MessageManager.getInstance().dispatchMessage(65,
                    UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
        }
        // The panel closes right after the request is sent or refused, so the callbacks work on
        // the captured dialog and runnable, not on the panel.
        onExitClicked();
    }

    @Override
    protected void onExitClicked() {
        // Also runs after a purchase attempt, because buyByNip ends by calling this method.
        if(cancelRunnable != null)
            cancelRunnable.run();
        GameSoundEffectManager.play("sound/click.mp3");
        // Removes the whole panel, including its modal layer, through the effect helper.
        EffectUtil.removeActorByEffect(this, null);
        if (TutorialListener.isEnableTutorial()){
            // The tutorial pointer is reset only while the tutorial is on.
            PointerTutorial.resetPointerIfHintActive();
        }
    }
}
