/*
 * Builds a panel showing the player's four resource counts (skin, salt, wool, diamond) as
 * side-by-side cards. Below them sits a light description box with wrapped text and a button that
 * leads to the local symbol panel. The counts are read once from
 * `WorldScreen.instance.gameInfo.resources` when the panel is filled, so they do not update while
 * it is open. Opening the panel starts the Bomi music when sound is enabled. Leaving through
 * either the close button or the description button goes through `onExitClicked`, which restores
 * the game screen's normal listeners and switches back to background music.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.AbstractPanel;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

public class TreasurePanel extends AbstractPanel {
    private String defaultStyle = SkinStyle.DEFAULT.name().toLowerCase();
    /**
     * Raw-typed container field; `fillPanel` works on the `Stack` it is given instead.
     */
    Container contentContainer = new Container<>();
    private float contentWidthScaled = 700;
    private float contentHeightScaled = 530;


    /**
     * `initPanel` runs after `super()`, so the 700×530 field initializers have already been
     * applied when it reads the content size.
     */
    public TreasurePanel(float stageWidth, float stageHeight) {
        super(stageWidth, stageHeight);
        initPanel(contentWidthScaled, contentHeightScaled);
        if (GameMusicManager.isSoundEnabled()) {
            // Paired with `playBackGroundMusic` in `onExitClicked`, which switches the music back
            // when the panel closes.
            GameMusicManager.playBomiMusic();
        }
    }

    @Override
    protected void fillPanel(Stack container) {
        Button close = makeExitBtn();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                onExitClicked();
            }
        });
        // Wraps the close button in a square container whose side is the button's width, pinned to
        // the top-left with a 5-pixel inset.
        container.add(new Container<>(close).size(close.getWidth()).padTop(5).padLeft(5).align(Align.topLeft));

        MyGameLabel title = new MyGameLabel(UIAssetManager.resourceBundle.get("trasure"), SkinStyle.DEFAULT);
        container.add(new Container<>(title).align(Align.top).padTop(22));

        // Snapshot of the player's resources; each count below is turned into label text once.
        Resources resources = WorldScreen.instance.gameInfo.resources;
        HorizontalGroup horizontalGroup = new HorizontalGroup();
        horizontalGroup.pad(10);
        Image skin = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("skin")));
        MyGameLabel skinText = new MyGameLabel(UIAssetManager.resourceBundle.get("skin"), SkinStyle.DEFAULT);
        MyGameLabel skinTextC = new MyGameLabel("" + resources.getSkin(), SkinStyle.DEFAULT);


        Image wool = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("wool")));
        MyGameLabel woolText = new MyGameLabel(UIAssetManager.resourceBundle.get("wool"), SkinStyle.DEFAULT);
        MyGameLabel woolTextC = new MyGameLabel("" + resources.getWool(), SkinStyle.DEFAULT);

        Image salt = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("salt")));
        MyGameLabel saltText = new MyGameLabel(UIAssetManager.resourceBundle.get("salt"), SkinStyle.DEFAULT);
        MyGameLabel saltTextC = new MyGameLabel("" + resources.getSalt(), SkinStyle.DEFAULT);


        Image diamond = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("diamond")));
        MyGameLabel diamondText = new MyGameLabel(UIAssetManager.resourceBundle.get("diamond"), SkinStyle.DEFAULT);
        MyGameLabel diamondTextC = new MyGameLabel("" + resources.getDiamond(), SkinStyle.DEFAULT);

        // Each card needs its own background `Image` because a libGDX actor can belong to only one
        // parent group.
        Image imageBgSkin = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
        imageBgSkin.setSize(150, 180);
        imageBgSkin.setPosition(0, 0, Align.bottomLeft);

        Image imageBgSalt = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
        imageBgSalt.setSize(150, 180);
        imageBgSalt.setPosition(0, 0, Align.bottomLeft);

        Image imageBgWool = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
        imageBgWool.setSize(150, 180);
        imageBgWool.setPosition(0, 0, Align.bottomLeft);

        Image imageBgDiamond = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
        imageBgDiamond.setSize(150, 180);
        imageBgDiamond.setPosition(0, 0, Align.bottomLeft);

        // Each card is a fixed 150×180 group: the background fills it, and a 170-high vertical
        // stack of icon, name and count sits over it from the bottom, leaving 10 pixels at the
        // top.
        Group skinAllGroup = new Group();
        skinAllGroup.setSize(150, 180);
        skinAllGroup.addActor(imageBgSkin);

        VerticalGroup skinGroup = new VerticalGroup();
        skinGroup.addActor(skin);
        skinGroup.addActor(skinText);
        skinGroup.addActor(skinTextC);
        skinGroup.setSize(150, 170);
        skinGroup.setOrigin(Align.bottom);
        skinGroup.setPosition(0, 0, Align.bottomLeft);
        skinAllGroup.addActor(skinGroup);


        Group saltAllGroup = new Group();
        saltAllGroup.setSize(150, 180);
        saltAllGroup.addActor(imageBgSalt);

        VerticalGroup saltGroup = new VerticalGroup();
        saltGroup.addActor(salt);
        saltGroup.addActor(saltText);
        saltGroup.addActor(saltTextC);
        saltGroup.setSize(150, 170);
        saltGroup.setOrigin(Align.bottom);
        saltGroup.setPosition(0, 0, Align.bottomLeft);
        saltAllGroup.addActor(saltGroup);


        Group woolAllGroup = new Group();
        woolAllGroup.setSize(150, 180);
        woolAllGroup.addActor(imageBgWool);

        VerticalGroup woolGroup = new VerticalGroup();
        woolGroup.addActor(wool);
        woolGroup.addActor(woolText);
        woolGroup.addActor(woolTextC);
        woolGroup.setSize(150, 170);
        woolGroup.setOrigin(Align.bottom);
        woolGroup.setPosition(0, 0, Align.bottomLeft);
        woolAllGroup.addActor(woolGroup);


        Group diamondAllGroup = new Group();
        diamondAllGroup.setSize(150, 180);
        diamondAllGroup.addActor(imageBgDiamond);

        VerticalGroup diamondGroup = new VerticalGroup();
        diamondGroup.addActor(diamond);
        diamondGroup.addActor(diamondText);
        diamondGroup.addActor(diamondTextC);
        diamondGroup.setSize(150, 170);
        diamondGroup.setOrigin(Align.bottom);
        diamondGroup.setPosition(0, 0, Align.bottomLeft);
        diamondAllGroup.addActor(diamondGroup);


        // Four 150-wide cards with 7-pixel gaps take 621 pixels in a row.
        horizontalGroup.space(7);

        // The order of these calls sets the left-to-right order on screen: skin, salt, wool,
        // diamond.
        horizontalGroup.addActor(skinAllGroup);
        horizontalGroup.addActor(saltAllGroup);
        horizontalGroup.addActor(woolAllGroup);
        horizontalGroup.addActor(diamondAllGroup);

        Group descGroup = new Group();
        descGroup.setSize(640, 220);
        descGroup.setPosition(10, 10);

        Image descImage = new Image(UIAssetManager.getGraphics().createPatch("text"));
        descImage.setSize(640, 220);
        descImage.setColor(new Color(0xf6f6f3ff));
        descGroup.addActor(descImage);

        VerticalGroup verticalGroupDesc = new VerticalGroup().space(5);
        verticalGroupDesc.setSize(600, 185);
        // Anchoring the 600-wide stack by its bottom centre at x 320 centres it in the 640-wide
        // box, leaving 20 pixels on each side.
        verticalGroupDesc.setPosition(320, 10, Align.bottom);
        descGroup.addActor(verticalGroupDesc);

        // Empty 15×15 actor that acts as a spacer between the description lines and the button.
        Group temp = new Group();
        temp.setSize(15, 15);
        // The localized description is split into lines that fit 580 pixels in the `NORMALS`
        // style, and each line becomes its own black label, because a `VerticalGroup` does not
        // wrap text.
        for (String treasureDesc : CommonUtil.splitTextByWidth(UIAssetManager.resourceBundle.get("trasureDesc"), 580, SkinStyle.NORMALS)) {
            verticalGroupDesc.addActor(new MyGameLabel(treasureDesc, SkinStyle.NORMALS, new Color(0, 0, 0, 1)));
        }
        MyGameTextButton myGameTextButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("general.buyBomiM"), SkinStyle.DEFAULT);
        myGameTextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This panel is closed before the local symbol panel is shown.
                super.clicked(event, x, y);
                onExitClicked();
                GameSoundEffectManager.play("sound/click.mp3");
                UIStage.instance.showLocalSymbolPanel();
            }
        });

        verticalGroupDesc.addActor(temp);
        verticalGroupDesc.addActor(myGameTextButton);
        container.add(new Container<>(horizontalGroup).width(640).align(Align.top).padTop(80));
        container.add(new Container<>(descGroup).width(640).align(Align.bottom).padBottom(20));
    }

    /**
     * Only delegates to the superclass; removal behaviour is unchanged.
     */
    @Override
    public boolean remove() {
        return super.remove();
    }

    /**
     * Shared exit path for both buttons. It restores the game screen's input listeners, runs the
     * superclass exit handling through `closeMainPanel` and resumes background music if sound is
     * on.
     */
    @Override
    protected void onExitClicked() {
        UIStage.instance.gameScreen.normalListenerActive();
        closeMainPanel();
        if (GameMusicManager.isSoundEnabled())
            GameMusicManager.playBackGroundMusic();

    }

    /**
     * Calls the superclass `onExitClicked` explicitly, because calling `onExitClicked` itself
     * would re-enter this class's override.
     */
    private void closeMainPanel() {
        super.onExitClicked();
        UIStage.instance.gameScreen.normalListenerActive();
    }

}
