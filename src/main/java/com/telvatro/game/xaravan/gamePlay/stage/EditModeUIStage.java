/*
 * Builds an edit-mode overlay stage with a left control panel, a hidden camera toggle and a right
 * scrolling menu of placeable models. The left panel has an exit button and a remove-all button;
 * exit shows a confirm dialog and hands a runnable that returns to the game with the same
 * GameInfo. The menu is built from editModeModelMaps and lists one entry per type and level group
 * that still has models not on the ground. Tapping an entry without dragging highlights it and
 * stores that group's list in selectedModelList. removeAll takes every model's actors off the
 * scene, marks each one as off the ground and rebuilds the menu so the counts come back.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.listeners.GamePlayGestureEditModeListener;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditModeUIStage extends Stage {

    /**
     * The camera toggle starts hidden. Its style switches between green and red to follow the
     * static camera flag.
     */
    final MyGameTextButton cameraLock = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.drawMode"), SkinStyle.green);
    VerticalGroup verticalGroup = new VerticalGroup();
    /**
     * This is the background image of the highlighted menu entry, kept so it can be reset to
     * innerBlue when another entry is picked.
     */
    Image selectedImage;

    /**
     * The outer key is the type and the inner key is the level, the same pair addItem passes to
     * DynamicAsset.getSprite. Each list holds the models of that type and level.
     */
    Map<Integer, Map<Integer, List<EditModeModel>>> editModeModelMaps = new HashMap<Integer, Map<Integer, List<EditModeModel>>>();
    /**
     * This is the list of the entry last tapped, the same list instance held in editModeModelMaps.
     */
    List<EditModeModel> selectedModelList;

    /**
     * Both builders read the stage's width and height as they are when the stage is constructed.
     */
    public EditModeUIStage(final GameInfo gameInfo) {
        initEventButtons(gameInfo);
        initActors(gameInfo);
    }

    private void initEventButtons(final GameInfo gameInfo) {
        Group group = new Group();
        // No position is set, so this panel stays at the origin on the left edge, 120 units wide.
        group.setSize(120, getHeight());
        Image imageBg = new Image(new SpriteDrawable(UIAssetManager.getGraphics().createSprite("fillBar")));
        imageBg.setSize(120, getHeight());
        imageBg.getColor().a = 0.7f;
        group.addActor(imageBg);

        MyGameTextButton buttonExit = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.exit"), SkinStyle.red);
        buttonExit.setSize(110, 60);
        buttonExit.setPosition(5, 5);
        buttonExit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("bundle.exit"), UIAssetManager.resourceBundle.get("bundle.exitConfirm"),
                        EditModeUIStage.this, new Runnable() {
                            @Override
                            public void run() {
                                StartGame.game.backToGame(gameInfo);
                            }
                        });
            }
        });
        group.addActor(buttonExit);

        MyGameTextButton buttonRemoveAll = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.removeAll"), SkinStyle.red);
        buttonRemoveAll.setSize(110, 60);
        // It is anchored by its top-left corner 5 units below the top, mirroring the exit button
        // at the bottom.
        buttonRemoveAll.setPosition(5, getHeight() - 5, Align.topLeft);
        buttonRemoveAll.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                removeAll();
            }
        });
        group.addActor(buttonRemoveAll);


        addActor(group);

        cameraLock.setPosition(getWidth() / 2f, getHeight() - 10, Align.top);
        cameraLock.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The flag is static, so it is shared with the gesture listener. Red means the
                // camera is active and green means it is locked; the skin style is looked up by
                // the lower-cased enum name.
                GamePlayGestureEditModeListener.cameraActive = !GamePlayGestureEditModeListener.cameraActive;
                if (GamePlayGestureEditModeListener.cameraActive) {
                    cameraLock.setStyle(cameraLock.getSkin().get(SkinStyle.red.toString().toLowerCase(), TextButton.TextButtonStyle.class));
                } else {
                    cameraLock.setStyle(cameraLock.getSkin().get(SkinStyle.green.toString().toLowerCase(), TextButton.TextButtonStyle.class));
                }
                super.clicked(event, x, y);
            }
        });
        addActor(cameraLock);
        cameraLock.setVisible(false);
    }

    private void initActors(GameInfo gameInfo) {
        Group group = new Group();
        group.setSize(120, getHeight());
        Image imageBg = new Image(new SpriteDrawable(UIAssetManager.getGraphics().createSprite("fillBar")));
        imageBg.setSize(120, getHeight());
        imageBg.getColor().a = 0.7f;
        group.addActor(imageBg);

        // The scroll pane wraps verticalGroup, which addToMenu refills whenever the menu is
        // rebuilt.
        final ScrollPane scrollPane = new ScrollPane(verticalGroup);
        scrollPane.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                if (selectedModelList != null) {
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                super.exit(event, x, y, pointer, toActor);
                if (selectedModelList != null) {
                }
            }
        });
        scrollPane.setScrollbarsOnTop(true);
        scrollPane.setSize(120, getHeight());
        group.addActor(scrollPane);
        addToMenu();
        // The menu panel is placed flush to the right edge at x = width - 120.
        group.setPosition(getWidth() - 120, 0);
        addActor(group);
    }

    private void addToMenu() {
        // The group is cleared first so that a rebuild does not stack duplicate entries.
        verticalGroup.clear();
        for (Map.Entry<Integer, Map<Integer, List<EditModeModel>>> integerMapEntry : editModeModelMaps.entrySet()) {
            for (Map.Entry<Integer, List<EditModeModel>> integerListEntry : integerMapEntry.getValue().entrySet()) {
                // Only models that are not on the ground are counted. For example, a list of 3
                // with 1 on the ground shows 2, and a list with all 3 on the ground gets no entry.
                int count = 0;
                for (EditModeModel editModeModel : integerListEntry.getValue()) {
                    if (!editModeModel.isOnGround()) count++;
                }
                if (count > 0)
                    verticalGroup.addActor(addItem(integerMapEntry.getKey(), count, integerListEntry.getKey(), integerListEntry.getValue()));
            }
        }
    }

    private Actor addItem(final Integer type, Integer count, Integer level, final List<EditModeModel> editModeModel) {
        Group group = new Group();
        group.setSize(120, 120);
        // This image is final so the touch listener can swap its drawable to highlight the entry.
        final Image imagebg = new Image(new NinePatchDrawable(UIAssetManager.graphics.createPatch("innerBlue")));
        imagebg.setSize(110, 110);
        imagebg.setPosition(5, 5);
        group.addActor(imagebg);

        Sprite main = DynamicAsset.getInstance().getSprite(type, level, "main");
        Image image = new Image(new SpriteDrawable(main));
        image.setSize(100, 100);
        image.setPosition(5, 5);
        group.addActor(image);

        MyGameLabel countLabel = new MyGameLabel(count.toString(), SkinStyle.DEFAULT);
        // The count sits in the top-right corner of the 100x100 icon.
        countLabel.setPosition(100, 100, Align.topRight);
        group.addActor(countLabel);

        group.addListener(new DragListener() {

            @Override
            public void dragStart(InputEvent event, float x, float y, int pointer) {
                super.dragStart(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A plain tap changes the selection but a drag does not. This is checked before
                // the super call because DragListener's touchUp ends the drag and clears the
                // dragging state.
                if (!isDragging()) {
                    if (selectedImage != null)
                        selectedImage.setDrawable(new NinePatchDrawable(UIAssetManager.graphics.createPatch("innerBlue")));
                    imagebg.setDrawable(new NinePatchDrawable(UIAssetManager.graphics.createPatch("innerYellow")));
                    selectedImage = imagebg;
                    selectedModelList = editModeModel;
                }
                // The super call is still needed so DragListener finishes its drag and resets its
                // pointer tracking.
                super.touchUp(event, x, y, pointer, button);
            }
        });
        return group;
    }

    private void removeAll() {
        for (Map<Integer, List<EditModeModel>> integerListMap : editModeModelMaps.values()) {
            for (List<EditModeModel> editModeModels : integerListMap.values()) {
                for (EditModeModel editModeModel : editModeModels) {
                    // Each model's image and background are detached from their parents, and the
                    // model is marked off the ground so addToMenu counts it again.
                    editModeModel.getImg().remove();
                    editModeModel.getBg().remove();
                    editModeModel.setOnGround(false);
                }
            }
        }
        addToMenu();
    }
}
