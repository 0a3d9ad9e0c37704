/*
 * Builds a full-screen layout editor in which each building entity of a GameInfo can be moved,
 * taken off the map or put back, and then saved as new positions. The constructor creates three
 * columns: a left tool bar, a zoomable ScrollPane around an EditModeGroundActor in the centre, and
 * a right bar that lists buildings not on the ground, grouped by type and level. Shared state ties
 * them together: editModeModelMap holds one EditModeModel per building, selected holds the current
 * selection, and refreshRight rebuilds rightBarDataMap from editModeModelMap after placements and
 * removals. One DragAndDrop instance is set up again on each touch, either to drag a bar item onto
 * the ground or to move or remove a placed building. Save is enabled only while the right bar is
 * empty and the ground reports a valid world, and many edits also send an empty move request to
 * keep the session alive.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.MoveObjectData;
import com.telvatro.game.xaravan.gamePlay.logic.models.MoveObjectRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.EditModeWorldScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.edit.EntitiesInTypeLevel;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Stage with its own ScalingViewport, so its coordinates follow the UI size from calcUISize
 * rather than screen pixels.
 */
public class EditModeStage extends Stage {

    /**
     * When checked, the camera is locked. toggleLockSp then turns off flick scrolling and zooming,
     * and updatePaintDropListener may allow drag-painting walls or roads.
     */
    private TextButton lockBtn;
    /**
     * In normal mode a tap keeps only the tapped building selected. In select mode, set by the
     * multi-select button, earlier selections stay and a drag moves the whole selection.
     */
    Mode mode = Mode.normal;

    MyGameTextButton multiModeBtn;
    MyGameTextButton removeSelectedBtn;
    MyGameTextButton sameTypeButton;
    MyGameTextButton selectOutVillage, selectInVillage;
    MyGameTextButton paintSelector;
    MyGameTextButton paintDeSelector;
    /**
     * Selected models keyed by entity id. doSelect and doDeselect keep this map up to date, and
     * callers pair them with selectModel or unSelectModel on the ground actor.
     */
    public LongMap<EditModeModel> selected = new LongMap<>();
    private GameInfo gameInfo;
    /**
     * One id from selected, or null when nothing is selected. After a deselect it falls back to
     * whichever id the LongMap iterator returns first.
     */
    public Long selectedId;

    /**
     * Cleared by toggleLockSp while the camera is locked, so zoomEditMode ignores wheel and pinch
     * input.
     */
    private boolean zoomEnabled = true;
    /**
     * A single DragAndDrop shared by every drag setup. Each setup calls clear() first, so sources
     * and targets from an earlier touch don't stay active.
     */
    DragAndDrop dragAndDrop = new DragAndDrop();

    /**
     * Added to the ground actor while either paint button is checked. It turns a finger drag into
     * selecting or deselecting each building the finger passes over.
     */
    InputListener paintListener = new InputListener() {

        // Camera lock state from before the first finger of a paint gesture went down, restored on
        // touch up. It is null between gestures so that extra fingers don't overwrite it.
        Boolean oldCameraLockState = null;
        // Pointers currently down, used as a set. The saved lock state is dropped only when the
        // last one is lifted.
        IntMap<Integer> pointers = new IntMap<>();

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            pointers.put(pointer, pointer);
            if (oldCameraLockState == null) {
                oldCameraLockState = lockBtn.isChecked();
            }
            // Forcing the lock on stops the centre ScrollPane from scrolling or zooming under the
            // finger while painting.
            lockBtn.setChecked(true);
            toggleLockSp();
            findAndDo(x, y);
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            super.touchDragged(event, x, y, pointer);
            findAndDo(x, y);
        }

        private void findAndDo(float x, float y) {
            // Hit test in ground coordinates. A building is a Stack named with its entity id, and
            // the hit may land on its Image child or on the Stack itself. A hit on bare ground
            // leaves find null.
            Actor actor = editModeGroundActor.hit(x, y, false);
            Stack find = null;
            if (actor != null && actor != editModeGroundActor) {
                if (actor instanceof Image && actor.getParent() instanceof Stack) {
                    find = (Stack) actor.getParent();
                }
                if (actor instanceof Stack) {
                    find = (Stack) (actor);
                }
            }
            boolean hasSelectChange = false;
            if (find != null) {
                // The Stack name is the entity id as a decimal string, so it maps straight to the
                // model in idToModel.
                long id = Long.parseLong(find.getName());
                EditModeModel model = editModeGroundActor.idToModel.get(id);

                // The two paint buttons' ChangeListeners keep at most one of them checked, so at
                // most one branch applies.
                if (paintSelector.isChecked() && !paintDeSelector.isChecked()) {
                    if (!model.isSelected()) {
                        doSelect(model);
                        editModeGroundActor.selectModel(model);
                        hasSelectChange = true;
                    }
                } else if (!paintSelector.isChecked() && paintDeSelector.isChecked()) {
                    if (model.isSelected()) {
                        doDeselect(model.getId());
                        editModeGroundActor.unSelectModel(model);
                        hasSelectChange = true;
                    }
                }
            }
            // onSelectedChanged runs only when a building actually changed state, so dragging over
            // already painted buildings does nothing more.
            if (hasSelectChange) {
                onSelectedChanged();
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            // With two fingers down, the first touch up already restores the lock. The saved state
            // is kept until the last finger lifts.
            lockBtn.setChecked(oldCameraLockState);
            pointers.remove(pointer);
            if (pointers.size == 0) {
                oldCameraLockState = null;
            }
            // Reapplies the zoom and flick-scroll settings from the restored lock button.
            toggleLockSp();
        }

    };
    /**
     * Content of the right bar's ScrollPane. Several methods cast rightVg.getParent() to
     * ScrollPane, so rightVg must stay the direct child of the pane made in fillRightBar.
     */
    VerticalGroup rightVg = new VerticalGroup();
    /**
     * Groups of models not on the ground, one entry per type and level, rebuilt by refreshRight.
     * An empty map means every building is placed.
     */
    Map<EntitiesInTypeLevel, List<EditModeModel>> rightBarDataMap = new LinkedHashMap<>();
    /**
     * The right bar group chosen by tapping its tile. A tap on empty ground, or a paint drag,
     * places the next model of this group. refreshRight resets it to null once the group is used
     * up.
     */
    EntitiesInTypeLevel rightSelectedItem;

    /**
     * Attached by updatePaintDropListener only while the camera is locked and a wall or road group
     * is chosen. Dragging across the ground then lays one piece per accepted cell.
     */
    InputListener paintDropListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Returning true claims the touch, which makes the ground actor receive the
            // touchDragged events that follow.
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            super.touchDragged(event, x, y, pointer);
            Actor actor = editModeGroundActor.hit(x, y, false);
            // Only bare ground counts. A hit on an existing building places nothing.
            if (actor == editModeGroundActor) {
                List<EditModeModel> remainingList = rightBarDataMap.get(rightSelectedItem);
                if (remainingList != null) {
                    // Takes the first remaining model, and refreshRight then rebuilds the list
                    // without it. Example: with 3 road pieces left, three accepted cells use them
                    // all. The group then leaves rightBarDataMap, rightSelectedItem becomes null,
                    // get returns null, and further drags do nothing.
                    EditModeModel model = remainingList.get(0);
                    // The cell index depends on the model's cell space. Drag events over a spot
                    // that canPlaceModelIn refuses are simply ignored.
                    Position currentPos = editModeGroundActor.calcIndexPosition(x, y, model.getCellSpace());
                    if (editModeGroundActor.canPlaceModelIn(currentPos, model)) {
                        editModeGroundActor.addBuilding(currentPos, model);
                        renewAndCheckSession();
                        editModeGroundActor.refreshBound(model.getId(), model.getCellSpace(), currentPos);
                        editModeGroundActor.stopMoving();
                        // Marking the model as on the ground is what keeps it out of the list at
                        // the next refreshRight.
                        model.setOnGround(true);
                        refreshRight();
                    }
                }
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
        }
    };

    /**
     * Every building model, grouped by type and then by level. Only fillRightBar adds entries, so
     * this is the full set of editable buildings whether placed or not.
     */
    public Map<Integer, Map<Integer, List<EditModeModel>>> editModeModelMap = new HashMap<>();


    /**
     * checkSavable enables this only when rightBarDataMap is empty and the ground is valid.
     */
    MyGameTextButton saveButton;
    /**
     * True for the 120 seconds after a keep-alive request, during which renewAndCheckSession sends
     * nothing.
     */
    boolean inIgnoreActivityDelay = false;

    final Vector2 uiSize;
    EditModeGroundActor editModeGroundActor;
    Container<Stack> worldContainer;
    /**
     * The centre ScrollPane wrapping worldContainer. Its flick scrolling follows the camera lock.
     */
    ScrollPane sp;

    /**
     * Builds the three-column layout, loads each building of gameInfo into models and onto the
     * ground, then wires the edit listeners. calcUISize is called inside super(...) because fields
     * can't be used before the superclass constructor runs. Order matters here.
     * editModeGroundActor is created before fillRightBar, which places buildings on it.
     * fillRightBar runs before gotoNormalMode, which needs the right ScrollPane to already be
     * rightVg's parent.
     */
    public EditModeStage(GameInfo gameInfo) {
        super(new ScalingViewport(Scaling.stretch, calcUISize().x, calcUISize().y));
        // Every batch draw on this stage goes through the alpha shader taken from the game-play
        // asset manager, so that asset must be loaded before the stage is built.
        ShaderProgram alphaShader = (ShaderProgram) GamePlayAsset.getInstance().getManager().get("shadertut/alpha.vert");
        getBatch().setShader(alphaShader);
        this.gameInfo = gameInfo;
        uiSize = calcUISize();
        Table layout = new Table();
        layout.setFillParent(true);

        Sprite bar_bg = UIAssetManager.getGraphics().createSprite("fillBar");
        bar_bg.setAlpha(0.7f);

        // The same bar background sprite is used for both the left and right bars.
        Stack leftBar = new Stack(new Image(new SpriteDrawable(bar_bg)));
        fillLeftBar(leftBar);
        // A fixed 170-unit left bar, a centre cell that takes the remaining space, and a fixed
        // 150-unit right bar.
        layout.add(leftBar).expandY().fillY().width(170);

        Stack center = new Stack();
        final Stack world = new Stack();
        editModeGroundActor = new EditModeGroundActor();
        world.add(editModeGroundActor);
        worldContainer = new Container<>(world);
        // Starts at zoom 1, where the world is exactly as tall as the stage.
        zoomEditMode(world, 1);
        sp = new ScrollPane(worldContainer) {
            @Override
            public void layout() {
                // A zoom changes the world's size and so the scroll limits. Percentages saved
                // before super.layout() are put back afterwards, so the view stays at the same
                // relative place. visualScroll jumps there without the smooth-scroll animation.
                float scrollPercentX = getScrollPercentX();
                float scrollPercentY = getScrollPercentY();
                super.layout();
                // A NaN percentage is skipped, so only real positions are restored.
                if (!Float.isNaN(scrollPercentY)) {
                    setScrollPercentY(scrollPercentY);
                    visualScrollY(getScrollY());
                }
                if (!Float.isNaN(scrollPercentX)) {
                    setScrollPercentX(scrollPercentX);
                    visualScrollX(getScrollX());
                }
            }
        };
        sp.addCaptureListener(new InputListener() {
            @Override
            public boolean scrolled(InputEvent event, float x, float y, float amountX, float amount) {
                // Cancelling stops the ScrollPane from scrolling by the wheel; the wheel zooms
                // instead.
                event.cancel();
                // Current zoom is world height divided by stage height. Example: at zoom 2, one
                // notch with amount 1 gives 2 × 0.85 = 1.7, and amount -1 gives 2.3. zoomEditMode
                // clamps the result to 1..3.
                float currantZoom = world.getHeight() / getHeight();
                zoomEditMode(world, currantZoom * (1 - amount * .15f));
                return super.scrolled(event, x, y, amountX, amount);
            }
        });
        sp.addListener(new ActorGestureListener() {
            // Midpoint of the two fingers at the previous pinch event. It is reset on touch down,
            // so a new pinch doesn't jump from an old point.
            Vector2 last = null;
            float lastAmount = 0;

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                last = null;
                lastAmount = 0;
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void pinch(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                super.pinch(event, initialPointer1, initialPointer2, pointer1, pointer2);
                // Two-finger pan: the pane is shifted by how far the finger midpoint moved. X is
                // subtracted and Y added because scroll Y grows downward while stage Y grows
                // upward, so the content follows the fingers.
                Vector2 newPoint = new Vector2(pointer1).add(pointer2).scl(0.5f);
                if (last != null) {
                    float deltaX = (newPoint.x - last.x);
                    float deltaY = (newPoint.y - last.y);
                    sp.setScrollX(sp.getScrollX() - deltaX);
                    sp.setScrollY(sp.getScrollY() + deltaY);
                }
                last = newPoint;
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                super.zoom(event, initialDistance, distance);
                // zoom reports the total change since the gesture began, and lastAmount turns it
                // into a step. Example: with an initial distance of 200, distances of 220 and then
                // 240 each give a step of 20 and v = 0.1, so the zoom is multiplied by 1.1 twice.
                float amount = distance - initialDistance;
                float addVal = amount - lastAmount;
                lastAmount = amount;
                float currantZoom = world.getHeight() / getHeight();
                float v = addVal / initialDistance;
                zoomEditMode(world, (1 + v) * currantZoom);
            }
        });
        sp.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                // Gives the pane scroll focus when the pointer enters, so wheel events reach the
                // capture listener above.
                setScrollFocus(sp);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Hit test with touchability respected. Only a tap on bare ground, not on a
                // building Stack, leads to the placement and deselection below.
                Actor actor = sp.hit(x, y, true);
                if(actor == editModeGroundActor){
                    if (rightSelectedItem != null) {
                        // refreshRight clears rightSelectedItem whenever its group is gone, so the
                        // list looked up here exists and holds at least one model.
                        EditModeModel editModeModel = rightBarDataMap.get(rightSelectedItem).get(0);
                        // Click coordinates are in the pane's space. The ground actor is scrolled
                        // and sized inside the pane, so they are converted first.
                        Vector2 v = sp.localToDescendantCoordinates(editModeGroundActor, new Vector2(x, y));
                        Position position = editModeGroundActor.calcIndexPosition(v.x, v.y, editModeModel.getCellSpace());
                        if (editModeGroundActor.canPlaceModelIn(position, editModeModel)) {
                            editModeGroundActor.addBuilding(position, editModeModel);
                            renewAndCheckSession();
                            editModeGroundActor.refreshBound(editModeModel.getId(), editModeModel.getCellSpace(), position);
                            editModeModel.setOnGround(true);
                            refreshRight();
                        }
                    }
                    // Tapping empty ground clears the selection, except while painting, where only
                    // paintListener changes it.
                    if (!isPainting()) {
                        deselectAllExcept(null);
                        onSelectedChanged();
                    }
                }
            }
        });
        center.add(sp);
        layout.add(center).expand().fill();


        Stack rightBar = new Stack(new Image(new SpriteDrawable(bar_bg)));
        fillRightBar(rightBar);
        layout.add(rightBar).expandY().fillY().width(150);
        addActor(layout);

        gotoNormalMode();
    }


    /**
     * Returns the list for a type and level in editModeModelMap, creating the inner map and the
     * list on first use so callers can add without null checks.
     */
    private List<EditModeModel> fetchTypeLevelList(int type, int level) {
        Map<Integer, List<EditModeModel>> editModeModelM1 = editModeModelMap.get(type);
        if (editModeModelM1 == null) {
            editModeModelM1 = new HashMap<>();
            editModeModelMap.put(type, editModeModelM1);
        }
        List<EditModeModel> editModeModels = editModeModelM1.get(level);
        if (editModeModels == null) {
            editModeModels = new ArrayList<>();
            editModeModelM1.put(level, editModeModels);
        }
        return editModeModels;
    }

    /**
     * Attaches the listeners for events from the ground actor and from the right bar. The ground
     * actor fires EditModeEvents named touch down, selected and unselected. While painting, the
     * ground's own selection toggle is undone at once, so only paintListener changes the
     * selection.
     */
    private void gotoNormalMode() {
        mode = Mode.normal;
        editModeGroundActor.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof EditModeGroundActor.EditModeEvent) {
                    EditModeGroundActor.EditModeEvent editModeEvent = (EditModeGroundActor.EditModeEvent) event;
                    // A touch on a building prepares a drag that can move it, or take it off the
                    // ground if it is dropped on the right bar.
                    if ("touch down".equals(editModeEvent.getEvent())) {
                        if (!isPainting()) {
                            moveOrRemoveDragging((EditModeGroundActor.EditModeEvent) event);
                        }
                    } else
                        if ("unselected".equals(editModeEvent.getEvent())) {
                            dragAndDrop.clear();
                            if (!isPainting()) {
                                doDeselect(editModeEvent.model.getId());
                                onSelectedChanged();
                            } else {
                                // Painting is on, so the tap's deselection on the ground is
                                // reversed.
                                editModeGroundActor.selectModel(editModeEvent.model);
                            }
                    } else if ("selected".equals(editModeEvent.getEvent())) {
                            dragAndDrop.clear();
                            if (!isPainting()) {
                                doSelect(editModeEvent.model);
                                // In normal mode a tap keeps only the tapped building selected. In
                                // select mode earlier selections stay.
                                HashSet<Long> currentSet = new HashSet<>();
                                currentSet.add(editModeEvent.model.getId());
                                if (mode == Mode.normal) {
                                    deselectAllExcept(currentSet);
                                }
                                onSelectedChanged();
                            } else {
                                editModeGroundActor.unSelectModel(editModeEvent.model);
                            }
                        }
                }
                // Returning false leaves the event unhandled, so other listeners on the ground
                // actor still see it.
                return false;
            }
        });
        refreshRight();
        // A capture listener on the right ScrollPane sees the addEvent that a bar tile fires on
        // rightVg before it reaches rightVg itself.
        rightVg.getParent().addCaptureListener(new InputListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof EditModeGroundActor.EditModeEvent) {
                    EditModeGroundActor.EditModeEvent editModeEvent = (EditModeGroundActor.EditModeEvent) event;
                    if ("addEvent".equals(editModeEvent.getEvent())) {
                        addToWorldDragging(editModeEvent.img, editModeEvent.bg, editModeEvent.model);
                    }
                }
                return super.handle(event);
            }
        });
    }

    /**
     * Sets up dragging a model from the right bar. The source is the tile's icon, and there are
     * two targets. The ground places the model where canPlaceModelIn accepts it. The right bar
     * scrolls the list while the pointer is over it. addItem passes the same image as source and
     * icon.
     */
    private void addToWorldDragging(final Image source, final Image icon, final EditModeModel model) {
        dragAndDrop.clear();
        // One-element arrays let the anonymous source and target share the start point and scroll
        // offset.
        final float[] initialY = new float[1];
        final float[] initialScrollY = new float[1];
        dragAndDrop.addSource(new DragAndDrop.Source(source) {
            @Override
            public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                // The pointer Y and the scroll amount at drag start, both in the right pane's
                // space, are the base for the bar target's scrolling.
                initialY[0] = (source.localToAscendantCoordinates(rightVg.getParent(), new Vector2(x, y)).y);
                ScrollPane rightSp = (ScrollPane) rightVg.getParent();
                initialScrollY[0] = rightSp.getScrollY();
                // Smooth scrolling is off during the drag so that setScrollY moves the list at
                // once; dragStop turns it back on.
                rightSp.setSmoothScrolling(false);
                DragAndDrop.Payload payload = new DragAndDrop.Payload();
                // Any non-null object works here; the targets don't read the payload's content.
                payload.setObject("payloadObj");
                // The dragged picture is a copy of the icon, so the tile itself stays in the bar.
                Image image = new Image(icon.getDrawable(), Scaling.fillX);
                image.setSize(icon.getWidth(), icon.getHeight());
                payload.setDragActor(image);
                dragAndDrop.setDragActorPosition(image.getWidth() / 2, 0);
                // Tells the ground which model is being dragged. stopMoving ends this in drop and
                // in dragStop.
                editModeGroundActor.startMoving(model);
                editModeGroundActor.sizeChanged();
                return payload;
            }

            @Override
            public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
                super.dragStop(event, x, y, pointer, payload, target);
                editModeGroundActor.stopMoving();
                ((ScrollPane) rightVg.getParent()).setSmoothScrolling(true);
            }
        });
        dragAndDrop.addTarget(new DragAndDrop.Target(editModeGroundActor) {
            // Returning whether the cell fits lets DragAndDrop show the drag as valid or invalid
            // while it hovers.
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                // Keeps wheel input on the centre pane while dragging over the ground.
                setScrollFocus(sp);
                Position currentPos = editModeGroundActor.calcIndexPosition(x, y, model.getCellSpace());
                editModeGroundActor.moveDragHint(x, y);
                return editModeGroundActor.canPlaceModelIn(currentPos, model);
            }

            // The check is repeated for the drop position. A drop that isn't accepted leaves the
            // model in the bar.
            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                Position currentPos = editModeGroundActor.calcIndexPosition(x, y, model.getCellSpace());
                if (editModeGroundActor.canPlaceModelIn(currentPos, model)) {
                    editModeGroundActor.addBuilding(currentPos, model);
                    renewAndCheckSession();
                    editModeGroundActor.refreshBound(model.getId(), model.getCellSpace(), currentPos);
                    editModeGroundActor.stopMoving();
                    model.setOnGround(true);
                    refreshRight();
                }
            }
        });
        dragAndDrop.addTarget(new DragAndDrop.Target(rightVg.getParent()) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                // Example: the drag started at y 300 with a scroll of 50, so at y 360 the list
                // scroll becomes 110.
                float deltaY = y - initialY[0];
                ScrollPane rightSp = (ScrollPane) rightVg.getParent();
                rightSp.setScrollY(initialScrollY[0] + deltaY);
                return true;
            }

            // Dropping back on the bar does nothing, so the model stays off the ground.
            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {

            }
        });
    }


    /**
     * Sets up dragging a building already on the ground, in response to its touch down. Dropping
     * on the ground moves it, or the whole selection in select mode, when the ground accepts the
     * spot. Dropping on the right bar takes it off the ground. The original image is hidden while
     * its copy is dragged.
     */
    private void moveOrRemoveDragging(final EditModeGroundActor.EditModeEvent editModeEvent) {
        Image source = editModeEvent.img;
        dragAndDrop.clear();
        dragAndDrop.addSource(new DragAndDrop.Source(source) {
            @Override
            public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                DragAndDrop.Payload payload = new DragAndDrop.Payload();
                payload.setObject("payloadObj");
                Image image = new Image(editModeEvent.img.getDrawable(), Scaling.fillX);
                image.setSize(editModeEvent.img.getWidth(), editModeEvent.img.getHeight());
                payload.setDragActor(image);
                // In select mode with something selected, the ground moves all selected buildings
                // together with the touched one. Otherwise only the touched one moves.
                if (mode == Mode.select && selected.size > 0) {
                    editModeGroundActor.startMoving(editModeEvent.model, selected);
                } else {
                    editModeGroundActor.startMoving(editModeEvent.model);
                }
                editModeEvent.img.setVisible(false);
                dragAndDrop.setDragActorPosition(payload.getDragActor().getWidth() / 2, 0);
                return payload;
            }

            @Override
            public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
                super.dragStop(event, x, y, pointer, payload, target);
                editModeEvent.img.setVisible(true);
                editModeGroundActor.stopMoving();
                // Clearing after the drag removes this building as a source, so the next touch
                // down builds a fresh setup.
                dragAndDrop.clear();
            }
        });
        dragAndDrop.addTarget(new DragAndDrop.Target(editModeGroundActor) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                Position currentPos = editModeGroundActor.calcIndexPosition(x, y, editModeEvent.model.getCellSpace());
                editModeGroundActor.moveDragHint(x, y);
                // Uses movingIsValidTo rather than canPlaceModelIn, since this model is already on
                // the ground.
                return editModeGroundActor.movingIsValidTo(currentPos, editModeEvent.model);
            }

            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                Position currentPos = editModeGroundActor.calcIndexPosition(x, y, editModeEvent.model.getCellSpace());
                if (editModeGroundActor.movingIsValidTo(currentPos, editModeEvent.model)) {
                    editModeGroundActor.moveBuilding(currentPos, editModeEvent.model);
                    // A move leaves the bar unchanged, so only the save state is rechecked.
                    checkSavable();
                }
            }
        });
        dragAndDrop.addTarget(new DragAndDrop.Target(rightVg.getParent()) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                return true;
            }

            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                // Only the dragged model leaves the ground. Other selected buildings are just
                // deselected.
                EditModeModel model = editModeEvent.model;
                selected.clear();
                selectedId = null;
                deselectAllExcept(null);
                model.setOnGround(false);
                editModeGroundActor.removeBuilding(model.getId());
                renewAndCheckSession();
                // refreshRight puts the model back into its type and level group in the bar and
                // rechecks saving.
                refreshRight();
                onSelectedChanged();
            }
        });
    }


    /**
     * UI size that keeps the screen's aspect ratio while covering at least 1280×720. Example: a
     * 1920×1080 screen gives 1280×720, and a 2400×1080 screen gives 1600×720.
     */
    private static Vector2 calcUISize() {
        return Scaling.fill.apply(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 1280f, 720f);
    }

    /**
     * Sets the world size for zoom factor zarib, clamped to 1..3, where 1 makes the world as tall
     * as the stage and the width follows from the ground's ratio. Example: a stage height of 720
     * with zarib 1 gives 720 high by about 1860 wide, and zarib 3 gives 2160 by about 5580. Does
     * nothing while the camera is locked.
     */
    private void zoomEditMode(Stack world, float zarib) {
        if (zoomEnabled) {
            if (zarib < 1) {
                zarib = 1;
            } else if (zarib > 3) {
                zarib = 3;
            }
            // height-to-width ratio of the ground
            float ratio = 0.38709676f;
            float newH = getHeight() * zarib;
            worldContainer.size(newH / ratio, newH);
            // Invalidating up the hierarchy makes the ScrollPane lay out again, and its overridden
            // layout keeps the scroll percentages.
            world.invalidateHierarchy();
        }
    }

    /**
     * Builds the left tool bar: camera lock, multi-select, paint select and deselect, and the
     * selection buttons at the top, with help, save and exit at the bottom. Three VerticalGroups
     * in one Stack are aligned top, centre and bottom.
     */
    private void fillLeftBar(Stack stack) {
        VerticalGroup top = new VerticalGroup().space(5);
        VerticalGroup middle = new VerticalGroup();
        VerticalGroup bottom = new VerticalGroup();
        stack.add(new Container<>(top).align(Align.top));
        stack.add(new Container<>(middle).align(Align.center));
        stack.add(new Container<>(bottom).align(Align.bottom));

        // A copy of the red button style whose checked state uses the green patch, so toggle
        // buttons show whether they are on.
        TextButton.TextButtonStyle checkBtnStyle = new TextButton.TextButtonStyle(UIAssetManager.getSkin().get(SkinStyle.red.name(), TextButton.TextButtonStyle.class));
        checkBtnStyle.checked = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("greenB"));

        lockBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.cameraLock"), SkinStyle.red);
        lockBtn.setStyle(checkBtnStyle);
        lockBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                toggleLockSp();
                // Locking or unlocking may start or stop wall and road painting.
                updatePaintDropListener();
            }
        });
        top.addActor(new Container<>(lockBtn).size(140, 60));

        multiModeBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.multiSelectMode"), SkinStyle.red);
        multiModeBtn.setStyle(checkBtnStyle);
        multiModeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Multi-select turns select mode on or off. The group selection buttons and paint
                // buttons are enabled only in that mode, and any painting ends either way.
                boolean isInMultiMode = multiModeBtn.isChecked();
                selectInVillage.setDisabled(!isInMultiMode);
                selectOutVillage.setDisabled(!isInMultiMode);
                // Same-type selection also needs at least one selected building.
                sameTypeButton.setDisabled(!isInMultiMode || selected.size <= 0);
                // Unchecking a paint button fires its ChangeListener, which detaches
                // paintListener.
                paintSelector.setChecked(false);
                paintSelector.setDisabled(!isInMultiMode);
                paintDeSelector.setChecked(false);
                paintDeSelector.setDisabled(!isInMultiMode);
                if (isInMultiMode) {
                    mode = Mode.select;
                } else {
                    mode = Mode.normal;
                }

                // Entering or leaving multi-select keeps only selectedId selected, or nothing when
                // it is null.
                HashSet<Long> currentSet = null;
                if (selectedId != null) {
                    currentSet = new HashSet<>();
                    currentSet.add(selectedId);
                }
                deselectAllExcept(currentSet);
                onSelectedChanged();
            }
        });
        top.addActor(new Container<>(multiModeBtn).size(140, 60));

        Drawable line = new TextureRegionDrawable(UIAssetManager.getGameUI().findRegion("shadowBar"));
        top.addActor(new Container<>(new Image(line)).pad(5).width(140));
        // Shows which paint mode is active; it is empty when none is.
        final MyGameLabel paintDesc = new MyGameLabel("", SkinStyle.NORMALS, Color.BLACK);
        paintSelector = new MyGameTextButton("+", SkinStyle.red);
        paintSelector.setStyle(checkBtnStyle);
        paintSelector.setDisabled(true);
        paintDeSelector = new MyGameTextButton("-", SkinStyle.red);
        paintDeSelector.setStyle(checkBtnStyle);
        paintDeSelector.setDisabled(true);
        top.addActor(
                new Table().add(paintDeSelector).size(60, 50).getTable()
                        .add(paintSelector).size(60, 50).getTable()
        );
        top.addActor(paintDesc);
        // Guards the two paint ChangeListeners. While one unchecks the other, the other's listener
        // skips its work instead of clearing the hint and detaching paintListener.
        final boolean[] isChanging = {false};
        paintSelector.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!isChanging[0]) {
                    if (paintDeSelector.isChecked()) {
                        isChanging[0] = true;
                        paintDeSelector.setChecked(false);
                        isChanging[0] = false;
                    }
                    if (paintSelector.isChecked()) {
                        paintDesc.setText(UIAssetManager.resourceBundle.get("bundle.paintSelectMode"));
                        // The same paintListener serves both paint modes and reads which button is
                        // checked on every touch.
                        editModeGroundActor.addListener(paintListener);
                    } else {
                        paintDesc.setText("");
                        editModeGroundActor.removeListener(paintListener);
                        // Reapplies the lock button's state, which paintListener may have forced
                        // on.
                        toggleLockSp();
                    }
                }
            }
        });
        paintDeSelector.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!isChanging[0]) {
                    if (paintSelector.isChecked()) {
                        isChanging[0] = true;
                        paintSelector.setChecked(false);
                        isChanging[0] = false;
                    }
                    if (paintDeSelector.isChecked()) {
                        paintDesc.setText(UIAssetManager.resourceBundle.get("bundle.paintDeSelectMode"));
                        editModeGroundActor.addListener(paintListener);
                    } else {
                        paintDesc.setText("");
                        editModeGroundActor.removeListener(paintListener);
                        toggleLockSp();
                    }
                }
            }
        });
        top.addActor(new Container<>(new Image(line)).pad(5).width(140));

        removeSelectedBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.remove"), SkinStyle.smalldefault);
        removeSelectedBtn.setDisabled(true);
        removeSelectedBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A disabled TextButton still passes clicks to added listeners, so the flag is
                // checked here.
                if (!removeSelectedBtn.isDisabled()) {
                    // Each selected building on the ground is deselected, marked as off the ground
                    // and removed from the ground actor. The single refreshRight afterwards moves
                    // them all into the bar.
                    for (Iterator<Map<Integer, List<EditModeModel>>> iterator = editModeModelMap.values().iterator(); iterator.hasNext(); ) {
                        Map<Integer, List<EditModeModel>> lvlMap = iterator.next();
                        for (Iterator<List<EditModeModel>> iterator1 = lvlMap.values().iterator(); iterator1.hasNext(); ) {
                            List<EditModeModel> modelList = iterator1.next();
                            for (Iterator<EditModeModel> iterator2 = modelList.iterator(); iterator2.hasNext(); ) {
                                EditModeModel editModeModel = iterator2.next();
                                if (editModeModel.isOnGround()) {
                                    if (editModeModel.isSelected()) {
                                        doDeselect(editModeModel.getId());
                                        editModeGroundActor.unSelectModel(editModeModel);
                                        editModeModel.setOnGround(false);
                                        editModeGroundActor.removeBuilding(editModeModel.getId());
                                    }
                                }
                            }
                        }
                    }
                    refreshRight();
                    onSelectedChanged();
                }
            }
        });
        top.addActor(new Container<>(removeSelectedBtn).size(110, 60));
        sameTypeButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.selectSameType"), SkinStyle.smalldefault);
        sameTypeButton.setDisabled(true);
        sameTypeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if(!sameTypeButton.isDisabled()) {
                    HashSet<Integer> selectedTypes = new HashSet<>();
                    // The labeled continue moves on to the next type as soon as one selected model
                    // of the current type is found.
                    typeLoop:
                    for (Map<Integer, List<EditModeModel>> lvlToListMap : editModeModelMap.values()) {
                        for (List<EditModeModel> modelList : lvlToListMap.values()) {
                            for (EditModeModel model : modelList) {
                                if (model.isSelected()) {
                                    selectedTypes.add(model.getType());
                                    continue typeLoop;
                                }
                            }
                        }
                    }
                    for (Integer selectedType : selectedTypes) {
                        // Every type here came from editModeModelMap, so the lookup finds an
                        // entry. Only buildings on the ground are added to the selection.
                        for (List<EditModeModel> modelList : editModeModelMap.get(selectedType).values()) {
                            for (EditModeModel model : modelList) {
                                if (model.isOnGround()) {
                                    if (!model.isSelected()) {
                                        doSelect(model);
                                        editModeGroundActor.selectModel(model);
                                    }
                                }
                            }
                        }
                    }
                    onSelectedChanged();
                }
            }
        });
        top.addActor(new Container<>(sameTypeButton).size(110, 60));
        selectOutVillage = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.selectOutVillage"), SkinStyle.smalldefault);
        selectOutVillage.setDisabled(true);
        selectOutVillage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if(!selectOutVillage.isDisabled()) {
                    for (Map<Integer, List<EditModeModel>> lvlmap : editModeModelMap.values()) {
                        for (List<EditModeModel> models : lvlmap.values()) {
                            for (EditModeModel model : models) {
                                if (model.isOnGround()) {
                                    if (!model.isSelected()) {
                                        Position position = editModeGroundActor.idToPositionMap.get(model.getId());
                                        // Buildings with j below 46 are selected. One with j
                                        // exactly 46 is picked by neither this button nor the
                                        // next.
                                        if(position.j < 46) {
                                            doSelect(model);
                                            editModeGroundActor.selectModel(model);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    onSelectedChanged();
                }
            }
        });
        top.addActor(new Container<>(selectOutVillage).size(110, 60));
        selectInVillage = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.selectInVillage"), SkinStyle.smalldefault);
        selectInVillage.setDisabled(true);
        selectInVillage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if(!selectInVillage.isDisabled()) {
                    for (Map<Integer, List<EditModeModel>> lvlmap : editModeModelMap.values()) {
                        for (List<EditModeModel> models : lvlmap.values()) {
                            for (EditModeModel model : models) {
                                if (model.isOnGround()) {
                                    if (!model.isSelected()) {
                                        Position position = editModeGroundActor.idToPositionMap.get(model.getId());
                                        // Mirror of the previous button: only buildings with j
                                        // above 46 are selected.
                                        if(position.j > 46) {
                                            doSelect(model);
                                            editModeGroundActor.selectModel(model);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    onSelectedChanged();
                }
            }
        });
        top.addActor(new Container<>(selectInVillage).size(110, 60));

        // bottom
        MyGameTextButton helpBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("help"), SkinStyle.blue);
        helpBtn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Opens the help address held in the resource bundle through the game service.
                StartGame.game.getGameService().openUrl(UIAssetManager.resourceBundle.get("help.editmode"));
            }
        });
        bottom.addActor(new Container<>(helpBtn).size(120, 60));
        bottom.addActor(new Container<>(new Image(line)).pad(5).width(140));
        saveButton = new MyGameTextButton(UIAssetManager.resourceBundle.get("general.save"), SkinStyle.green);
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (!saveButton.isDisabled()) {
                    // Compares each placed building's edited position with its entity's stored
                    // one. Changes are written into the entity and collected for the request.
                    Map<Long, Position> positionMap = new HashMap<>();
                    for (LongMap.Entry<Position> entry : editModeGroundActor.idToPositionMap) {
                        long id = entry.key;
                        Position newPos = entry.value;
                        BaseEntity baseEntity = gameInfo.entities.get(id);
                        if (!newPos.equals(baseEntity.getPosition())) {
                            // An entity without a position takes the edited Position object
                            // itself. Otherwise its existing Position is updated in place.
                            if (baseEntity.getPosition() == null) {
                                baseEntity.setPosition(newPos);
                            } else {
                                baseEntity.getPosition().i = newPos.i;
                                baseEntity.getPosition().j = newPos.j;
                            }
                            positionMap.put(id, newPos);
                        }
                    }
                    // Only changed buildings are sent; with no changes the request carries an
                    // empty list.
                    MoveObjectRequest request = new MoveObjectRequest();
                    request.setSessionId(UserData.getSessionId());
                    Array<MoveObjectData> moveObjectData = new Array<>();
                    for (Map.Entry<Long, Position> entry : positionMap.entrySet()) {
                        MoveObjectData moveDataItem = new MoveObjectData();
                        moveDataItem.setId(entry.getKey());
                        moveDataItem.setPosition(entry.getValue());
                        moveObjectData.add(moveDataItem);
                    }
                    request.setObjects(moveObjectData);
                    // Results go to the default handler only if WorldScreen.instance is still the
                    // screen that was current when saving.
                    final WorldScreen currentScreen = WorldScreen.instance;
                    GameService.move(request, new ICallbackService<Boolean>() {
                        @Override
                        public void successful(HttpStatus httpStatus, Boolean result) {
                            if (currentScreen == WorldScreen.instance)
                                DefaultICallbackService.getInstance().successful(httpStatus, result);
                        }

                        @Override
                        public void failed(GeneralException exception, String place) {
                            if (currentScreen == WorldScreen.instance)
                                DefaultICallbackService.getInstance().failed(exception, place);
                        }
                    }, false);
                    // Returns to the game right away, without waiting for the server reply;
                    // gameInfo already holds the new positions.
                    StartGame.game.backToGame(gameInfo);
                }
            }
        });
        bottom.addActor(new Container<>(saveButton).size(120, 60));
        MyGameTextButton buttonExit = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.exit"), SkinStyle.red);
        buttonExit.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Exit asks for confirmation and returns without sending anything. Until save,
                // edits exist only in the models and the ground actor, because fillRightBar worked
                // on copies of the positions.
                UiFactory.confirmDialog(UIAssetManager.resourceBundle.get("bundle.exit"),
                        UIAssetManager.resourceBundle.get("bundle.exitConfirm"),
                        EditModeWorldScreen.instance.getUiStage(), new Runnable() {
                            @Override
                            public void run() {
                                StartGame.game.backToGame(gameInfo);
                            }
                        }, true);
            }
        });
        bottom.addActor(new Container<>(buttonExit).size(120, 60));
    }

    /**
     * Deselects every selected model except the ids in excepts, both in selected and on the ground
     * actor; null keeps none. Callers follow with onSelectedChanged when the buttons must be
     * updated.
     */
    private void deselectAllExcept(Set<Long> excepts) {
        for (Map<Integer, List<EditModeModel>> lvlToListMap : editModeModelMap.values()) {
            for (List<EditModeModel> modelList : lvlToListMap.values()) {
                for (EditModeModel model : modelList) {
                    if (model.isSelected()) {
                        if (excepts == null || !excepts.contains(model.getId())) {
                            doDeselect(model.getId());
                            editModeGroundActor.unSelectModel(model);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the lock button. Checked disables zooming and flick scrolling of the centre pane;
     * unchecked enables both.
     */
    private void toggleLockSp() {
        boolean disabled = lockBtn.isChecked();
        zoomEnabled = !disabled;
        sp.setFlickScroll(!disabled);
    }

    /**
     * Creates the right bar's ScrollPane around rightVg and turns each building entity of gameInfo
     * into an EditModeModel. The model is placed on the ground when canPlaceModelIn accepts its
     * saved position; otherwise it starts off the ground and refreshRight later lists it in the
     * bar.
     */
    private void fillRightBar(Stack rightBar) {
        ScrollPane right_sp = new ScrollPane(rightVg);
        rightBar.add(right_sp);
        for (LongMap.Entry<BaseEntity> entity : gameInfo.entities) {
            long id = entity.key;
            BaseEntity baseEntity = entity.value;
            int type = baseEntity.getType();
            int level = baseEntity.getLevel();
            Position position;
            if (baseEntity.getPosition() == null) {
                position = null;
            } else {
                // A copy, so edits on the ground don't touch the entity before save.
                position = baseEntity.getPosition().cpy();
            }
            GameCatalog catalog = GameCatalog.getInstance();
            // if level == 0 then fix it to 1
            if (level == 0) {
                level = 1;
            }
            // if prize then always take 0
            if (catalog.isPrize(type)) {
                // Runs after the level fix, so every prize lands in the level 0 group whatever its
                // stored level.
                level = 0;
            }

            // Only types with a building actor become models. Troops and heroes are skipped
            // silently, and other skipped types are logged to the console.
            if (catalog.hasBuildingActor(type)) {
                EditModeModel editModeModel = makeEditModeModel(level, type, catalog.getCellCount(type), id);
                List<EditModeModel> list = fetchTypeLevelList(type, level);
                list.add(editModeModel);
                if (position != null && editModeGroundActor.canPlaceModelIn(position, editModeModel)) {
                    editModeModel.setOnGround(true);
                    editModeGroundActor.addBuilding(position, editModeModel);
                } else {
                    editModeModel.setOnGround(false);
                    editModeGroundActor.removeBuilding(editModeModel.getId());
                }
            } else if (!catalog.isTroop(type) && !catalog.isHero(type))
                System.out.println("excluded From EditMode:\t" + type);
        }
    }

    /**
     * Rebuilds rightBarDataMap from models not on the ground, then redraws the bar tiles and
     * rechecks saving. Example: three level-2 walls with one placed give a tile with count 2, and
     * when all three are placed the group disappears.
     */
    private void refreshRight() {
        rightBarDataMap.clear();
        for (Map.Entry<Integer, Map<Integer, List<EditModeModel>>> typeToLevelMap : editModeModelMap.entrySet()) {
            for (Map.Entry<Integer, List<EditModeModel>> lvlToListEntry : typeToLevelMap.getValue().entrySet()) {
                List<EditModeModel> typeLevelEntryList = new ArrayList<>();
                for (EditModeModel editModeModel : lvlToListEntry.getValue()) {
                    if (!editModeModel.isOnGround())
                        typeLevelEntryList.add(editModeModel);
                }
                // A new key is made for each group, so finding rightSelectedItem again relies on
                // EntitiesInTypeLevel equality rather than identity.
                EntitiesInTypeLevel entitiesInTypeLevel = new EntitiesInTypeLevel(typeToLevelMap.getKey(), lvlToListEntry.getKey());
                if (!typeLevelEntryList.isEmpty()) {
                    rightBarDataMap.put(entitiesInTypeLevel, typeLevelEntryList);
                }
            }
        }
        // Drops the chosen group once it has no models left, so a lookup of
        // rightBarDataMap.get(rightSelectedItem) with a non-null key finds a list.
        if (!rightBarDataMap.containsKey(rightSelectedItem)) {
            rightSelectedItem = null;
        }
        rightVg.clearChildren();
        for (Map.Entry<EntitiesInTypeLevel, List<EditModeModel>> entry : rightBarDataMap.entrySet()) {
            rightVg.addActor(addItem(entry.getKey(), entry.getValue()));
        }
        checkSavable();
    }


    /**
     * Builds one bar tile: a highlighted background when this group is chosen, the group's main
     * sprite, and the count of models left. Touching the icon prepares a drag of the group's first
     * model, and a click toggles the group as the chosen one.
     */
    private Actor addItem(final EntitiesInTypeLevel entitiesInTypeLevel, final List<EditModeModel> modelList) {
        final NinePatchDrawable deselectedDrawable = new NinePatchDrawable(UIAssetManager.graphics.createPatch("innerBlue"));
        final NinePatchDrawable selectedDrawable = new NinePatchDrawable(UIAssetManager.graphics.createPatch("innerYellow"));
        final Image imagebg = new Image();
        if (rightSelectedItem != null && rightSelectedItem.equals(entitiesInTypeLevel)) {
            imagebg.setDrawable(selectedDrawable);
        } else {
            imagebg.setDrawable(deselectedDrawable);
        }
        Sprite main = DynamicAsset.getInstance().getSprite(entitiesInTypeLevel.getType(), entitiesInTypeLevel.getLevel(), "main");
        // Falls back to the Unknone sprite when this type and level has no main sprite.
        if (main == null) {
            main = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        }
        final Image image = new Image(new SpriteDrawable(main), Scaling.fillX);
        final MyGameLabel countLabel = new MyGameLabel(modelList.size() + "", SkinStyle.DEFAULT);
        Stack stack = new Stack(
                new Container<>(imagebg).size(110).pad(5),
                new Container<>(new Container<Actor>(image)).size(100),
                new Container<>(countLabel).align(Align.topRight).padTop(5)
        );
        // A capture listener on the icon's container runs before listeners on the icon. The drag
        // source is therefore attached to the icon before this same touch reaches it.
        image.getParent().addCaptureListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                EditModeModel editModeModel = modelList.get(0);
                EditModeGroundActor.EditModeEvent ev = new EditModeGroundActor.EditModeEvent("addEvent");
                ev.img = image;
                ev.bg = image;
                ev.model = editModeModel;
                // Fired on rightVg, this event is caught by the capture listener that
                // gotoNormalMode put on the right ScrollPane.
                rightVg.fire(ev);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                boolean isSelected;
                // The tile's state is read from which drawable it shows. Both drawables are
                // created per tile, so an identity comparison is enough.
                if (imagebg.getDrawable() == selectedDrawable) {
                    isSelected = true;
                } else {
                    isSelected = false;
                }
                if (isSelected) {
                    rightSelectedItem = null;
                } else {
                    rightSelectedItem = entitiesInTypeLevel;
                }
                // The tiles are rebuilt to show the new highlight, and then wall and road painting
                // is switched on or off.
                refreshRight();
                updatePaintDropListener();
            }

        });
        return stack;
    }

    /**
     * Keeps paintDropListener attached exactly when a group is chosen, the camera is locked, and
     * the group is a wall or road type. Removing it first means it is never attached twice.
     */
    private void updatePaintDropListener() {
        editModeGroundActor.removeListener(paintDropListener);
        if (rightSelectedItem != null &&
                lockBtn.isChecked()) {
            GameCatalog catalog = GameCatalog.getInstance();
            if (catalog.isWall(rightSelectedItem.getType()) ||
                    catalog.isRoad(rightSelectedItem.getType())) {
                editModeGroundActor.addListener(paintDropListener);
            }
        }
    }

    /**
     * Creates the model for one entity, with a frame background and its main sprite, falling back
     * to Unknone. Callers set whether it is on the ground.
     */
    private EditModeModel makeEditModeModel(int level, int type, int cellSpace, Long id) {
        Image imagebg = new Image(new NinePatchDrawable(UIAssetManager.graphics.createPatch("barFrame")));
        Sprite main = DynamicAsset.getInstance().getSprite(type, level, "main");
        if (main == null) {
            main = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        }
        Image image = new Image(new SpriteDrawable(main), Scaling.fillX);
        EditModeModel editModeModel = new EditModeModel();
        editModeModel.setBg(imagebg);
        editModeModel.setImg(image);
        editModeModel.setLevel(level);
        editModeModel.setType(type);
        editModeModel.setCellSpace(cellSpace);
        editModeModel.setId(id);
        return editModeModel;
    }

    /**
     * Adds the model to the selection and makes it the selectedId.
     */
    private void doSelect(EditModeModel model) {
        selected.put(model.getId(), model);
        selectedId = model.getId();
    }

    /**
     * Removes the id from the selection. selectedId moves to some remaining entry, or to null when
     * none is left; an id not in the map only recomputes selectedId.
     */
    private void doDeselect(long id) {
        selected.remove(id);
        selectedId = selected.size > 0 ? selected.values().next().getId() : null;
    }

    /**
     * Counts as activity for the keep-alive and updates two buttons: remove needs a selection, and
     * same-type also needs select mode.
     */
    private void onSelectedChanged() {
        renewAndCheckSession();
        removeSelectedBtn.setDisabled(!(selected.size > 0));
        sameTypeButton.setDisabled(!(mode == Mode.select && selected.size > 0));
    }

    /**
     * Saving needs every building on the ground, meaning the bar is empty, and the ground actor
     * must report a valid world. Otherwise the button is disabled and not touchable.
     */
    private void checkSavable() {
        if (rightBarDataMap.isEmpty() && editModeGroundActor.isWordValid()) {
            saveButton.setDisabled(false);
            saveButton.setTouchable(Touchable.enabled);
        } else {
            saveButton.setDisabled(true);
            saveButton.setTouchable(Touchable.disabled);
        }
    }


    /**
     * Keep-alive: sends a move request with no objects at most once per 120 seconds of stage time.
     * The flag is cleared by a delayed action, so it only resets while this stage is being acted.
     * Example: edits at 0 s, 30 s and 130 s send requests at 0 s and 130 s.
     */
    private void renewAndCheckSession() {
        if (!inIgnoreActivityDelay) {
            MoveObjectRequest request = new MoveObjectRequest();
            request.setSessionId(UserData.getSessionId());
            request.setObjects(new Array<MoveObjectData>());
            GameService.move(request, DefaultICallbackService.getInstance(), false);
            int keepAliveDelay = 120;
            addAction(Actions.delay(keepAliveDelay, Actions.run(new Runnable() {
                @Override
                public void run() {
                    inIgnoreActivityDelay = false;
                }
            })));
            inIgnoreActivityDelay = true;
        }
    }

    /**
     * True while either paint button is checked.
     */
    private boolean isPainting() {
        return paintSelector.isChecked() || paintDeSelector.isChecked();
    }

    /**
     * normal and select decide how taps and drags treat the selection.
     */
    @SuppressWarnings("WeakerAccess")
    enum Mode {
        normal, paint, select
    }

}
