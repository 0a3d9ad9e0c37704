/*
 * Draws an editable grid of 36 rows by 93 columns and lays building widgets on it for edit mode.
 * Buildings are registered with addBuilding and tracked by id in three maps (model, grid position,
 * stack), which refreshBound and sizeChanged turn into pixel bounds. Row i is drawn at y = (35 -
 * i) * cellWidth, so row 0 is at the top. A drag runs as startMoving, then repeated moveDragHint
 * calls, then movingIsValidTo or canPlaceModelIn to test a target, moveBuilding to commit it, and
 * stopMoving to drop the hints. During a group drag the other selected buildings follow the lead
 * through stored row and column offsets, and clicking a building toggles its selection and fires
 * an EditModeEvent from this actor.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.LongMap;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class EditModeGroundActor extends WidgetGroup {
    /**
     * Used only in draw, to paint the grid between the batch's own draws.
     */
    ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * Checkerboard phase for draw; it is reset at the start of each frame so the pattern does not
     * shift from frame to frame.
     */
    boolean flag = false;
    /**
     * Pixel side of one cell; it stays 10 until the first sizeChanged sets it to height / 36.
     */
    float cellWidth = 10;
    /**
     * These three maps share building ids as keys; addBuilding fills all three and removeBuilding
     * clears all three.
     */
    LongMap<EditModeModel> idToModel = new LongMap<EditModeModel>();
    LongMap<Position> idToPositionMap = new LongMap<Position>();
    LongMap<Stack> idToGroupMap = new LongMap<Stack>();

    /**
     * Both fields are non-null only between startMoving and stopMoving; currentItem is the lead
     * building being dragged.
     */
    Image currentMovingHint = null;
    EditModeModel currentItem = null;

    /**
     * Outline images, and row and column offsets relative to the lead, for the other selected
     * buildings in a group drag, keyed by the same ids.
     */
    LongMap<Image> selectCurrentItems = new LongMap<Image>();
    LongMap<Position> selectCurrentDiffPosition = new LongMap<Position>();

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Kept so the hint's pixel position can be read back into grid indices using the width it
        // was placed with.
        float oldCellWidth = cellWidth;
        // 36 rows fill the height exactly; for example, a height of 720 gives cells of 20 pixels.
        cellWidth = getHeight() / 36;

        Position currentPosition = null;

        if (currentMovingHint != null) {
            currentMovingHint.setSize(currentItem.getCellSpace() * cellWidth, currentItem.getCellSpace() * cellWidth);
            // Going through grid indices keeps the hint on the same cell when the scale changes.
            currentPosition = calcIndexPosition(currentMovingHint.getX(), currentMovingHint.getY(), currentItem.getCellSpace(), oldCellWidth);
            currentMovingHint.setPosition(currentPosition.getJ() * cellWidth, (35 - currentPosition.getI()) * cellWidth);
        }

        for (LongMap.Entry<EditModeModel> entry : idToModel) {
            long id = entry.key;
            EditModeModel model = entry.value;
            Position position = idToPositionMap.get(id);
            // Each stack is laid out again at the new cell width from its stored grid position.
            refreshBound(id, model.getCellSpace(), position);

            Image image = selectCurrentItems.get(id);
            if (image != null) {
                Position diff = selectCurrentDiffPosition.get(id);
                // Followers are placed at the lead hint's grid position plus their offset, not
                // scaled from their own old pixels.
                Position currentItemPos = currentPosition.cpy().addWith(diff.i, diff.j);
                image.setSize(model.getCellSpace() * cellWidth, model.getCellSpace() * cellWidth);
                image.setPosition(currentItemPos.getJ() * cellWidth, (35 - currentItemPos.getI()) * cellWidth);
            }

        }
    }

    /**
     * Makes the stack a square cellCount cells wide, with its bottom-left corner on the position's
     * cell. With cellWidth 10 and position (6, 5), a 2-cell stack goes to (50, 290) and covers
     * rows 5 and 6. The id must have been added first, because the stack lookup is used directly.
     */
    public void refreshBound(long id, int cellCount, Position position) {
        Stack stack = idToGroupMap.get(id);
        stack.setSize(cellCount * cellWidth, cellCount * cellWidth);
        stack.setPosition(position.getJ() * cellWidth, (35 - position.getI()) * cellWidth);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A Batch and a ShapeRenderer cannot draw at the same time, so the batch is ended here and
        // restarted before the children are drawn.
        batch.end();
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
        // The ShapeRenderer gets the batch's matrices plus this actor's offset, so the cells below
        // are drawn in local coordinates.
        shapeRenderer.translate(getX(), getY(), 0);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        flag = false;
        int i;
        int j;

        // The first pass fills every cell column by column: blocked, filled and border cells get
        // fixed colours, and free cells alternate between two colours.
        for (j = 0; j < 93; j++) {
            for (i = 0; i < 36; i++) {
                if (WorldIsometricUtil.cellInfo[i][j].cellType == CellType.block) {
                    shapeRenderer.setColor(Color.GRAY);
                } else if (WorldIsometricUtil.cellInfo[i][j].cellType == CellType.filled) {
                    shapeRenderer.setColor(new Color(0x82b0aaff));
                } else if (WorldIsometricUtil.cellInfo[i][j].cellType == CellType.border) {
                    shapeRenderer.setColor(new Color(0xeda7a7ff));
                } else if (flag) {
                    shapeRenderer.setColor(new Color(0x79d772ff));
                } else {
                    shapeRenderer.setColor(new Color(0x3bc130ff));
                }

                // The phase flips on every cell, special cells included, so the alternating
                // pattern stays aligned around them.
                flag = !flag;
                shapeRenderer.rect(j * cellWidth, (35 - i) * cellWidth, cellWidth, cellWidth);
            }
            // 36 rows is even, so after a column the phase is back where it started; this extra
            // flip makes neighbouring columns start opposite, which gives a checkerboard.
            flag = !flag;
        }

        shapeRenderer.end();
        // The second pass outlines every cell, again choosing the outline colour by cell type.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        for (j = 0; j < 93; j++) {
            for (i = 0; i < 36; i++) {
                if (WorldIsometricUtil.cellInfo[i][j].cellType == CellType.block) {
                    shapeRenderer.setColor(Color.DARK_GRAY);
                } else if (WorldIsometricUtil.cellInfo[i][j].cellType == CellType.filled) {
                    shapeRenderer.setColor(new Color(0x82b0aaff));
                } else if (WorldIsometricUtil.cellInfo[i][j].cellType == CellType.border) {
                    shapeRenderer.setColor(Color.FIREBRICK);
                } else {
                    shapeRenderer.setColor(Color.WHITE);
                }
                shapeRenderer.rect(j * cellWidth, (35 - i) * cellWidth, cellWidth, cellWidth);
            }
        }
        shapeRenderer.end();
        batch.begin();
        // Children (building stacks and drag hints) are drawn after the grid, so they sit on top
        // of it.
        super.draw(batch, parentAlpha);
    }

    /**
     * Registers a building under its id, stacks its background under its image, and attaches
     * listeners. The stack's bounds are set only later, by refreshBound, moveBuilding or
     * sizeChanged.
     */
    public void addBuilding(final Position position, final EditModeModel editModeModel) {
        idToModel.put(editModeModel.getId(), editModeModel);
        idToPositionMap.put(editModeModel.getId(), position);
        final Stack stack = new Stack();
        stack.setName(editModeModel.getId() + "");
        idToGroupMap.put(editModeModel.getId(), stack);

        final Image bg = editModeModel.getBg();
        stack.addActor(bg);
        final Image img = editModeModel.getImg();
        stack.addActor(img);
        addActor(stack);

        // This capture listener runs before the click listener on the same touch. For a building
        // that is already selected it fires a "touch down" event. Returning the base result does
        // not take the touch, so the click listener still sees it.
        stack.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (editModeModel.isSelected()) {
                    EditModeEvent editModeEvent = new EditModeEvent("touch down");
                    editModeEvent.model = editModeModel;
                    editModeEvent.item = stack;
                    editModeEvent.img = img;
                    editModeEvent.bg = bg;
                    // fire belongs to this ground actor, not the stack, so the event targets this
                    // actor and goes up to its ancestors.
                    fire(editModeEvent);
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // A click flips selection: a selected building is unselected and "unselected" is fired;
        // otherwise it is selected and "selected" is fired.
        stack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (editModeModel.isSelected()) {
                    unSelectModel(editModeModel);
                    EditModeEvent editModeEvent = new EditModeEvent("unselected");
                    editModeEvent.model = editModeModel;
                    editModeEvent.item = stack;
                    editModeEvent.img = img;
                    editModeEvent.bg = bg;
                    fire(editModeEvent);
                } else {
                    selectModel(editModeModel);
                    EditModeEvent editModeEvent = new EditModeEvent("selected");
                    editModeEvent.model = editModeModel;
                    editModeEvent.item = stack;
                    editModeEvent.img = img;
                    editModeEvent.bg = bg;
                    fire(editModeEvent);
                }
            }
        });
    }

    /**
     * Writes the lead's new cell into the stored Position in place, so the map keeps the same
     * object, then moves each group follower to that cell plus its offset. Followers move only
     * while the offsets from startMoving exist, so this must run before stopMoving. Example:
     * moving the lead to (10, 60) with a follower offset of (-3, 2) puts the follower at (7, 62).
     */
    public void moveBuilding(Position position, EditModeModel model) {
        idToPositionMap.get(model.getId()).fillWith(position.i, position.j);
        refreshBound(model.getId(), model.getCellSpace(), position);
        if (selectCurrentItems.size > 0) {
            for (LongMap.Entry<Position> positionDiffEntry : selectCurrentDiffPosition) {
                EditModeModel selectedModel = idToModel.get(positionDiffEntry.key);
                Position selectedModelPos = idToPositionMap.get(positionDiffEntry.key);
                int rowIndex = position.i + positionDiffEntry.value.i;
                int baseJ = position.j;
                selectedModelPos.fillWith(rowIndex, positionDiffEntry.value.j + baseJ);
                refreshBound(selectedModel.getId(), selectedModel.getCellSpace(), selectedModelPos);
            }
        }
    }

    /**
     * Drops the id from all three maps and detaches its stack; an unknown id changes nothing.
     */
    public void removeBuilding(long id) {
        idToModel.remove(id);
        idToPositionMap.remove(id);
        Group group = idToGroupMap.get(id);
        if (group != null) {
            group.clearChildren();
            group.remove();
        }
        idToGroupMap.remove(id);
    }

    public Position calcIndexPosition(float x, float y, int cellCount) {
        return calcIndexPosition(x, y, cellCount, cellWidth);
    }

    /**
     * Treats (x, y) as the centre of a square footprint cellCount cells wide and returns its
     * bottom-left cell, the same cell refreshBound uses. With cellWidth 10, height 360, cellCount
     * 2, x 60 and y 300: halfWidth is 10 and i = (360 - 300 - 10) / 10 = 5, so the top row is 5
     * and the result row is 5 + 2 - 1 = 6. j = (60 - 10) / 10 = 5, giving (6, 5).
     */
    public Position calcIndexPosition(float x, float y, int cellCount, float cellWidth) {
        float halfWidth = cellCount * cellWidth / 2;
        float i = (getHeight() - y - halfWidth) / cellWidth;
        float j = (x - halfWidth) / cellWidth;
        int i1 = Math.round(i) + cellCount - 1;
        int round = Math.round(j);
        return new Position(i1, round);
    }

    /**
     * For a group drag, builds an occupancy grid of ids and fails on the first cell that is
     * outside the allowed area or already taken. It places the lead at currentPos first, then each
     * follower at currentPos plus its offset, then every other building at its stored cell. Moving
     * buildings are left out of the last pass so their old cells do not block their new ones.
     */
    public boolean movingIsValidTo(Position currentPos, EditModeModel model) {
        if (selectCurrentItems.size > 0) {
            Long[][] world = new Long[36][93];
            int cellSpace = model.getCellSpace();
            int i;
            for (i = 0; i < cellSpace; i++) {
                for (int j = 0; j < cellSpace; j++) {
                    // The footprint grows upward in rows and rightward in columns from the
                    // bottom-left cell.
                    int index_i = (currentPos.i - i);
                    int index_j = (currentPos.j + j);
                    // Checking the box before writing keeps every index inside the 36 x 93 array.
                    if (!checkIfIsInBox(index_i, index_j, model.getType())) {
                        return false;
                    } else {
                        world[index_i][index_j] = model.getId();
                    }
                }
            }
            int itemCellSpace;
            for (LongMap.Entry<Position> positionDiffEntry : selectCurrentDiffPosition) {
                EditModeModel itemModel = idToModel.get(positionDiffEntry.key);
                Position diff = positionDiffEntry.value;
                Position itemPos = currentPos.cpy().addWith(diff.i, diff.j);
                itemCellSpace = itemModel.getCellSpace();
                for (i = 0; i < itemCellSpace; i++) {
                    for (int j = 0; j < itemCellSpace; j++) {
                        int index_i = (itemPos.i - i);
                        int index_j = (itemPos.j + j);
                        if (!checkIfIsInBox(index_i, index_j, itemModel.getType())) {
                            return false;
                        } else {
                            Long cell = world[index_i][index_j];
                            if (cell != null) {
                                return false;
                            } else {
                                world[index_i][index_j] = itemModel.getId();
                            }
                        }
                    }
                }
            }

            for (LongMap.Entry<EditModeModel> entry : idToModel) {
                long id = entry.key;
                if (model.getId() != id && !selectCurrentItems.containsKey(id)) {
                    itemCellSpace = entry.value.getCellSpace();
                    Position position = idToPositionMap.get(id);
                    for (i = 0; i < itemCellSpace; i++) {
                        for (int j = 0; j < itemCellSpace; j++) {
                            int index_i = (position.i - i);
                            int index_j = (position.j + j);
                            if (!checkIfIsInBox(index_i, index_j, entry.value.getType())) {
                                return false;
                            } else {
                                Long cell = world[index_i][index_j];
                                if (cell != null) {
                                    return false;
                                } else {
                                    world[index_i][index_j] = id;
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } else {
            return canPlaceModelIn(currentPos, model);
        }
    }

    /**
     * Checks a single building: it places the model at currentPos, then every other building at
     * its stored cell, and returns false on any out-of-area cell or overlap. A stored building
     * that already lies outside the area also makes the result false.
     */
    public boolean canPlaceModelIn(Position currentPos, EditModeModel model) {
        Long[][] world = new Long[36][93];
        int cellSpace = model.getCellSpace();
        int i;
        for (i = 0; i < cellSpace; i++) {
            for (int j = 0; j < cellSpace; j++) {
                int index_i = (currentPos.i - i);
                int index_j = (currentPos.j + j);
                if (!checkIfIsInBox(index_i, index_j, model.getType())) {
                    return false;
                } else {
                    world[index_i][index_j] = model.getId();
                }
            }
        }

        for (LongMap.Entry<EditModeModel> entry : idToModel) {
            long id = entry.key;
            // The model's own stored cell is skipped, so its old spot never blocks its new one.
            if (model.getId() != id) {
                cellSpace = entry.value.getCellSpace();
                Position position = idToPositionMap.get(id);
                for (i = 0; i < cellSpace; i++) {
                    for (int j = 0; j < cellSpace; j++) {
                        int index_i = (position.i - i);
                        int index_j = (position.j + j);
                        if (!checkIfIsInBox(index_i, index_j, entry.value.getType())) {
                            return false;
                        } else {
                            Long cell = world[index_i][index_j];
                            if (cell != null) {
                                return false;
                            } else {
                                world[index_i][index_j] = id;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    // keeps the outer border and the gap between the two areas free; some types are bound to one side
    private boolean checkIfIsInBox(int index_i, int index_j, int type) {
        // Allowed cells are rows 1..34 and columns 1..91 minus 35..57. Because that gap covers
        // column 46, only-out types end up in columns 1..34 and only-in types in 58..91. For
        // example, column 40 fails for every type, and column 60 fails for an only-out type.
        return 1 <= index_i && index_i <= 34 && 1 <= index_j && index_j <= 91 && !(34 < index_j && index_j < 58) &&
                (!GameCatalog.getInstance().isOnlyOutVillage(type) || 46 >= index_j) && (!GameCatalog.getInstance().isOnlyInVillage(type) || 46 <= index_j);
    }

    /**
     * Checks the whole stored layout: every building must lie in the allowed area and no two may
     * share a cell; an empty layout passes.
     */
    public boolean isWordValid() {
        Long[][] world = new Long[36][93];
        for (LongMap.Entry<EditModeModel> entry : idToModel) {
            int cellSpace = entry.value.getCellSpace();
            int type = entry.value.getType();
            long id = entry.key;
            Position position = idToPositionMap.get(id);
            for (int i = 0; i < cellSpace; i++) {
                for (int j = 0; j < cellSpace; j++) {
                    int index_i = (position.i - i);
                    int index_j = (position.j + j);
                    if (!checkIfIsInBox(index_i, index_j, type)) {
                        return false;
                    } else {
                        Long cell = world[index_i][index_j];
                        if (cell != null)
                            return false;
                        world[index_i][index_j] = id;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Clears any earlier drag first, then adds an outline hint sized to the footprint. The hint
     * has no position until moveDragHint or sizeChanged places it.
     */
    public void startMoving(EditModeModel editModeModel) {
        stopMoving();
        currentItem = editModeModel;
        currentMovingHint = new Image(new NinePatchDrawable(UIAssetManager.graphics.createPatch("barFrame")));
        currentMovingHint.setSize(editModeModel.getCellSpace() * cellWidth, editModeModel.getCellSpace() * cellWidth);
        addActor(currentMovingHint);
    }

    /**
     * In a group drag, every selected building except the lead gets an offset from the lead's
     * stored cell and its own outline hint. Example: with the lead at (10, 50) and another
     * building at (7, 52), the stored offset is (-3, 2).
     */
    public void startMoving(EditModeModel model, LongMap<EditModeModel> selected) {
        startMoving(model);
        Position currentMovingPosition = idToPositionMap.get(model.getId()).cpy();

        for (LongMap.Entry<EditModeModel> entry : selected) {
            // The lead may be in the selection map too; it is skipped so it gets no follower hint
            // or offset.
            if (model.getId() != entry.key) {
                EditModeModel editModeModel = entry.value;
                Position position = idToPositionMap.get(entry.key);
                Position diff = new Position(position.i - currentMovingPosition.i, position.j - currentMovingPosition.j);
                selectCurrentDiffPosition.put(entry.key, diff);
                Image selectMovingHint = new Image(new NinePatchDrawable(UIAssetManager.graphics.createPatch("barFrame")));
                selectMovingHint.setSize(editModeModel.getCellSpace() * cellWidth, editModeModel.getCellSpace() * cellWidth);
                selectCurrentItems.put(entry.key, selectMovingHint);
                addActor(selectMovingHint);
            }
        }

    }

    /**
     * Centres the lead hint on (x, y) and snaps its corner to the cell grid. With cellWidth 10 and
     * a 20-pixel hint at x = 57, (57 - 10) / 10 = 4.7 rounds to 5, so the left edge goes to 50. A
     * drag must be active, because the hint is used directly.
     */
    public void moveDragHint(float x, float y) {
        float magnateX = Math.round((x - currentMovingHint.getWidth() / 2) / cellWidth) * cellWidth;
        float magnateY = Math.round((y - currentMovingHint.getHeight() / 2) / cellWidth) * cellWidth;
        currentMovingHint.setPosition(magnateX, magnateY);

        if (selectCurrentItems.size > 0) {
            for (LongMap.Entry<Image> item : selectCurrentItems) {
                Image selectedItem = item.value;
                Position selectDiffPosition = selectCurrentDiffPosition.get(item.key);
                float diffX = selectDiffPosition.j * cellWidth;
                // Rows grow downward on screen, so a positive row offset moves a follower down,
                // which is why y is negated.
                float diffY = selectDiffPosition.i * -1 * cellWidth;
                selectedItem.setPosition(magnateX + diffX, magnateY + diffY);
            }
        }

    }

    /**
     * Removes the lead and follower hints and forgets the group offsets. With no drag active it
     * only resets the fields, which lets startMoving call it first.
     */
    public void stopMoving() {
        if (currentMovingHint != null) {
            currentMovingHint.remove();
        }

        currentMovingHint = null;
        currentItem = null;

        if (selectCurrentItems.size > 0) {
            for (LongMap.Entry<Image> entry : selectCurrentItems) {
                entry.value.remove();
            }
            selectCurrentItems.clear();
            selectCurrentDiffPosition.clear();
        }
    }

    /**
     * Marks the model selected and pulses its background between orange and white, a quarter
     * second each way, until unSelectModel clears the actions.
     */
    public void selectModel(EditModeModel model) {
        model.getBg().addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.color(Color.ORANGE.cpy(), 0.25f),
                Actions.color(Color.WHITE.cpy(), 0.25f)
        )));
        model.setSelected(true);
    }

    /**
     * Stops the pulse and restores a white tint; clearActions also removes any other actions on
     * the background.
     */
    public void unSelectModel(EditModeModel model) {
        model.getBg().clearActions();
        model.getBg().setColor(Color.WHITE.cpy());
        model.setSelected(false);
    }

    /**
     * Brings each model's pulse in line with its selected flag, treating any action on the
     * background as a sign that the pulse is running, so flags set directly through setSelected
     * get the matching look.
     */
    public void updateSelects() {
        for (EditModeModel model : idToModel.values()) {
            if (model.isSelected()) {
                if (!model.getBg().hasActions()) {
                    selectModel(model);
                }
            } else {
                if (model.getBg().hasActions()) {
                    unSelectModel(model);
                }
            }
        }

    }

    /**
     * Event fired from the ground actor for building input. In the code shown, the event string is
     * "touch down", "selected" or "unselected", and the fields carry the building's stack, images
     * and model.
     */
    public static class EditModeEvent extends Event {
        Image bg;
        Image img;
        Stack item;
        EditModeModel model;
        private String event;

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public EditModeEvent(String event) {
            this.event = event;
        }

        public EditModeEvent() {
        }
    }

}
