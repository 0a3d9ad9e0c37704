/*
 * Builds a purchase tile for one resource: background, item icon and title, plus a slider that
 * sets the amount to buy and a gold cost label. A buy button and a red warning line share the
 * bottom of the tile. Each slider change recomputes the gold cost through CatalogUtil and chooses
 * between the warning (too little free space or gold) and a buy button whose click reports the
 * chosen amount and cost to onItemClicked. Without an effect value no slider is built, and the buy
 * button gets no click listener in this class.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

public class CardItemPnl extends AbstractBuyItem {


    /**
     * Amount currently chosen on the slider, updated by its change listener.
     */
    int value;
    /**
     * Gold needed for value. It stays 0 until the slider's first change.
     */
    int requiredGoldVal;

    /**
     * Free storage left for the resource. A null or non-positive value also keeps the tile out of
     * the menu.
     */
    private Integer resourceEmptySpace;
    Label reqResLabel;
    Label reqGoldLabel;

    public CardItemPnl(Drawable icon, String title, final int currentGold, Integer effect
            , final Integer resourceEmptySpace, final ResourceType resourceType) {

        this.resourceEmptySpace = resourceEmptySpace;

        Image bg = new Image(UIAssetManager.getGraphics().createPatch("innerYellow"));
        bg.setColor(Color.FIREBRICK);
        add(bg);

        Image bgC = new Image(UIAssetManager.getGraphics().createPatch("text"));
        bgC.setColor(new Color(0x3f3f3fff));
        add(new Container<Image>(bgC).fill().align(Align.top)
                .pad(5, 8, 80, 8));

        Image imageItem = new Image(icon);

        float imageW = 110;

        // Keeps the icon's aspect ratio at a fixed width of 110: a 200×100 icon becomes 110×55.
        float imageH = imageItem.getHeight() * imageW / imageItem.getWidth();

        add(new Container<Image>(imageItem).size(imageW, imageH).align(Align.topLeft)
                .pad(15));


        Label lblName = new Label(title, UIAssetManager.getSkin(), SkinStyle.DEFAULT.name().toLowerCase());
        add(new Container<Label>(lblName).align(Align.bottomLeft).pad(10, 13, 85, 10));

        Group groupMain = new Group();

        final Label lblReqs = new Label(UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalSpace"), UIAssetManager.getSkin(), SkinStyle.red.name());

        add(new Container<>(lblReqs).align(Align.bottom).padBottom(22));

        lblReqs.setVisible(false);

        String buyTxt = UIAssetManager.resourceBundle.get("bundle.buy");
        final MyGameTextButton buyBtn = new MyGameTextButton(buyTxt, SkinStyle.green);
        add(new Container<MyGameTextButton>(buyBtn).size(250, 65).align(Align.bottom).padBottom(8));


        Slider progressBar = null;
        if (effect != null) {
            // The range runs from five steps of the effect up to the free space, in steps of the
            // effect. With effect 100 and space 2000 that is 500 to 2000 in steps of 100.
            progressBar = new Slider(effect * 5, resourceEmptySpace, effect, false, UIAssetManager.getSkin());
            progressBar.setTouchable(Touchable.enabled);
            progressBar.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    value = (int) ((Slider) actor).getValue();
                    requiredGoldVal = CatalogUtil.calcNipRequiredFor(resourceType, value);

                    reqGoldLabel.setText("" + requiredGoldVal);
                    reqResLabel.setText("" + value);

                    lblReqs.setVisible(false);
                    buyBtn.setVisible(false);

                    // Out of space takes priority and returns early, so the gold shortfall message
                    // only appears when the amount fits.
                    if (value > resourceEmptySpace || resourceEmptySpace <= 0) {
                        lblReqs.setText(UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalSpace"));
                        lblReqs.setVisible(true);
                        return;
                    }

                    if (currentGold < requiredGoldVal) {
                        String reqVal = UIAssetManager.resourceBundle.get("bundle.youNeedAdditionalGold") + ": " + (requiredGoldVal - currentGold);
                        lblReqs.setText(reqVal);
                        lblReqs.setVisible(true);
                    } else {
                        // Removes the earlier listeners so repeated slider changes don't stack
                        // extra purchase callbacks. The click reads value and requiredGoldVal from
                        // the fields, so it reports the latest choice.
                        buyBtn.clearListeners();
                        buyBtn.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                onItemClicked(value, requiredGoldVal);
                            }
                        });
                        buyBtn.setVisible(true);
                    }
                }
            });
            InputListener stopTouchDown = new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Stopping the event keeps a drag on the slider from reaching ancestor actors.
                    // The slider's own listener was added before this one, so it still handles the
                    // touch.
                    event.stop();
                    return false;
                }
            };
            progressBar.addListener(stopTouchDown);
            progressBar.setSize(350, 20);
            progressBar.setPosition(130, 108, Align.topLeft);
            progressBar.getStyle().knob.setMinHeight(60);
            progressBar.getStyle().background.setMinHeight(50);
            progressBar.getStyle().knobBefore.setMinHeight(35);

            String effectValue = "" + effect * 5;
            MyGameLabel minVal = new MyGameLabel(effectValue, SkinStyle.NORMALS);
            minVal.setPosition(132, 140, Align.left);
            groupMain.addActor(minVal);

            MyGameLabel maxVal = new MyGameLabel("" + resourceEmptySpace, SkinStyle.NORMALS);
            maxVal.setPosition(475, 140, Align.right);
            groupMain.addActor(maxVal);

            reqResLabel = new Label(effectValue, UIAssetManager.getSkin(),
                    SkinStyle.DEFAULT.name().toLowerCase());
            reqResLabel.setColor(Color.GREEN);
            reqResLabel.setPosition(140, 40, Align.left);
            groupMain.addActor(reqResLabel);


            groupMain.addActor(progressBar);
        }

        String style;
        if (currentGold >= requiredGoldVal) {
            style = SkinStyle.DEFAULT.name().toLowerCase();
        } else {
            style = SkinStyle.red.name();
        }
        Image goldIcon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("gold")));
        // Created before the slider's initial setValue below, because the change listener writes
        // to this label.
        reqGoldLabel = new Label("" + requiredGoldVal, UIAssetManager.getSkin(), style);
        goldIcon.setSize(50, 50);
        goldIcon.setPosition(480, 40, Align.right);
        groupMain.addActor(goldIcon);

        reqGoldLabel.setPosition(390, 40, Align.right);
        groupMain.addActor(reqGoldLabel);


        if (progressBar != null) {
            // Starts near the middle of the range. With space 2000 and effect 100 the value is
            // 1900/2 = 950, which the Slider then fits to its step and range. Setting it fires the
            // change listener, which fills in the cost, the labels and the buy button state.
            progressBar.setValue(resourceEmptySpace - effect == 0 ? 0
                    : (resourceEmptySpace - effect) / 2);
            progressBar.setAnimateDuration(.7f);
            progressBar.setAnimateInterpolation(Interpolation.pow3Out);
        }

        add(new Container<Group>(groupMain).align(Align.topRight).width(500).height(150).pad(10));

    }

    /**
     * Empty hook run when the buy button is clicked, with the chosen amount and its gold cost.
     */
    protected void onItemClicked(int value, Integer gold) {

    }

    @Override
    public boolean isAllowedToAddInMenu() {
        // Only lists the tile when there is known, positive free space for the resource.
        return resourceEmptySpace != null && resourceEmptySpace > 0;
    }
}
