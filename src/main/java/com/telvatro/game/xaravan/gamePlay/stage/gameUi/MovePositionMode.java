/*
 * Abstract UI for a positioning mode, built in the constructor. It has a back button top-left, a
 * save button top-right and a full-width scrollable inventory bar along the bottom, each placed
 * through placeBar. The inventory bar shows one count button per actor class from getInventoryMap.
 * Back, save, inventory clicks and bar enter/exit events are handed to abstract hooks for the
 * subclass to act on.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.List;
import java.util.Map;

public abstract class MovePositionMode extends BaseMode {

    /**
     * Sizes are in unscaled units because placeBar scales each bar by ratio; for example, a
     * 100-unit icon spans 50 stage units at ratio 0.5.
     */
    static final float iconWidth = 100;
    static final float iconHeight = 100;
    static final float margin = 12;

    /**
     * Holds the inventory entries and is cleared and refilled by fillInventoryBar.
     */
    HorizontalGroup inventoryBar;
    VerticalGroup topLeft = new VerticalGroup().space(margin).pad(margin).align(Align.topLeft);
    VerticalGroup topRight = new VerticalGroup().space(margin).pad(margin).align(Align.topRight);
    WidgetGroup bottomFull = new WidgetGroup();


    /**
     * The fill methods run before placeBar because placeBar sizes each bar from its preferred
     * size. fillBottom calls getInventoryMap during construction, before subclass fields are
     * initialised.
     */
    public MovePositionMode(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);

        fillTopLeft();
        fillTopRight();
        fillBottom();


        placeBar(topLeft, Align.topLeft);
        placeBar(topRight, Align.topRight);
        placeBar(bottomFull, Align.bottomLeft);
    }

    private void fillTopLeft() {
        MyGameTextButton btn = new MyGameTextButton(UIAssetManager.resourceBundle.get("general.back"), SkinStyle.DEFAULT);
        btn.setTouchable(Touchable.enabled);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Back plays a click sound before delegating; save delegates without one.
                GameSoundEffectManager.play("sound/click.mp3");
                onBackClicked(event, x, y);
            }
        });

        topLeft.addActor(new Container<MyGameTextButton>(btn).size(iconWidth, iconHeight));
    }

    private void fillTopRight() {
        MyGameTextButton btn = new MyGameTextButton(UIAssetManager.resourceBundle.get("general.save"), SkinStyle.DEFAULT);
        btn.setTouchable(Touchable.enabled);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onSaveClicked(event, x, y);
            }
        });

        topRight.addActor(new Container<MyGameTextButton>(btn).size(iconWidth, iconHeight));
    }

    private void fillBottom() {
        // The bar is later scaled by ratio, so dividing here makes it span the screen after
        // scaling. For example, width 1280 at ratio 0.5 gives 2560 units.
        float scaledScreenWidth = getWidth() / ratio;

        Image bg = new Image(UIAssetManager.getGraphics().createPatch("dialog"));
        // Background height is margin + icon + margin = 12 + 100 + 12 = 124 units, one padded row
        // of icons.
        bg.setBounds(0, 0, scaledScreenWidth, margin + iconHeight + margin);
        bottomFull.addActor(bg);


        inventoryBar = new HorizontalGroup();
        inventoryBar.space(margin).pad(margin);

        // Icon-sized placeholder that stays only when getInventoryMap is empty; otherwise
        // fillInventoryBar clears it.
        inventoryBar.addActor(new Container<Image>().size(iconWidth, iconHeight));


        if (!getInventoryMap().isEmpty()) {
            fillInventoryBar();
        }

        // Width is at least the screen width, so short content still fills the bar and only wider
        // content makes the ScrollPane scroll.
        inventoryBar.setBounds(0, 0, Math.max(scaledScreenWidth, inventoryBar.getPrefWidth()), inventoryBar.getPrefHeight());


        final ScrollPane scrollPane = new ScrollPane(inventoryBar);

        // Inset by margin on both sides so the scroll area sits inside the background.
        scrollPane.setBounds(margin, 0, scaledScreenWidth - 2 * margin, scrollPane.getPrefHeight());

        scrollPane.addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Subclass hooks run before the default InputListener handling.
                onEnterBar(event, x, y, pointer, fromActor);
                super.enter(event, x, y, pointer, fromActor);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                onExitBar(event, x, y, pointer, toActor);
                super.exit(event, x, y, pointer, toActor);
            }
        });

        bottomFull.addActor(scrollPane);
    }

    protected void fillInventoryBar() {
        // Rebuilds from scratch, so calling it again refreshes the counts. Classes whose list is
        // empty get no entry.
        inventoryBar.clear();
        for (Map.Entry<Class<? extends BaseObjectActor>, List<Model>> entry : getInventoryMap().entrySet()) {
            int count = entry.getValue().size();
            if (count > 0) {
                final MyGameTextButton btn = new MyGameTextButton(count + "", SkinStyle.DEFAULT);
                btn.setBounds(0, 0, btn.getPrefWidth(), btn.getPrefHeight());
                // This second setBounds overrides the preferred size, so every button is a fixed
                // 100x100 icon.
                btn.setBounds(0,0, iconWidth, iconHeight);

                // Captured in a final local so each listener reports its own class.
                final Class<? extends BaseObjectActor> key = entry.getKey();
                btn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        onItemInInventoryClicked(key);
                    }
                });

                MyGameLabel number = new MyGameLabel(count + "", SkinStyle.smalldefault);
                // The count label takes no touches, so clicks on it reach the button beneath.
                number.setTouchable(Touchable.disabled);
                number.setBounds(0, 0, number.getPrefWidth(), number.getPrefHeight());
                // Pins the label's top-right corner to the button's top-right corner.
                number.setPosition(iconWidth, iconHeight, Align.topRight);

                Group entryGroup = new Group();
                entryGroup.addActor(btn);
                entryGroup.addActor(number);

                entryGroup.setBounds(0,0,btn.getWidth(),btn.getHeight());

                inventoryBar.addActor(entryGroup);
            }
        }
    }

    protected abstract Map<Class<? extends BaseObjectActor>, List<Model>> getInventoryMap();

    public abstract void onBackClicked(InputEvent event, float x, float y);

    public abstract void onSaveClicked(InputEvent event, float x, float y);

    public abstract void onItemInInventoryClicked(Class<? extends BaseObjectActor> obj);

    public abstract void onEnterBar(InputEvent event, float x, float y, int pointer, Actor fromActor);

    public abstract void onExitBar(InputEvent event, float x, float y, int pointer, Actor toActor);
}
