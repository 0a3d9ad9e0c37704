/*
 * Keeps the list of selected buildings for the drag listeners and turns a tap into a selection
 * change. checkObject maps a touch point to a building through the isometric cell grid, and
 * checkState replaces the current selection with the tapped building. select and unSelect build or
 * tear down each SelectPropertyModel's effects and add it to or empty the shared selectedList.
 * Subclasses supply showUiButtons, and every touch release sends a message through the gdx-ai
 * MessageManager.
 */
package com.telvatro.game.xaravan.gamePlay.listeners;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.splash.actor.Movable;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectListener extends DragListener {

    /**
     * Package-visible so MoveListener and its subclasses iterate and clear it directly; its first
     * entry is what getSelected returns.
     */
    List<SelectPropertyModel> selectedList = new ArrayList<SelectPropertyModel>();
    /**
     * When false, tap releases neither select nor revert, and drops keep the models selected.
     */
    public boolean autoUnSelect = true;
    protected final DelayedRemovalArray<ISelectListener> listeners = new DelayedRemovalArray<ISelectListener>(0);

    public SelectListener() {
        super();
        // Sets the first tap square from the camera zoom at construction, so
        // GamePlayGestureListener.instance must already exist.
        setTapSquareSize(WorldIsometricUtil.isoBound.cellHeight * GamePlayGestureListener.instance.camera.zoom);

    }

    public List<SelectPropertyModel> getSelectedList() {
        // Returns the live list, not a copy.
        return selectedList != null ? selectedList : null;
    }

    public SelectPropertyModel getSelected() {
        // First selected model, or null when nothing is selected.
        return selectedList != null && selectedList.size() > 0 ? selectedList.get(0) : null;

    }

    public void clearSelectedList() {
        selectedList.clear();

    }

    public boolean isSelected(BaseObjectActor baseObjectActor) {

        boolean found = false;
        for (SelectPropertyModel selectPropertyModel : selectedList) {
            if (selectPropertyModel.actor == baseObjectActor) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Snaps the touch to a cell and prefers the building registered on that cell. Otherwise a
     * Movable event target is used, which must be a BaseObjectActor or the cast throws. Returns
     * null when the point maps to no cell.
     */
    protected BaseObjectActor checkObject(InputEvent event, float x, float y) {
        Position position = WorldIsometricUtil.toCellPosition(x, y);
        BaseObjectActor actor = null;
        CellInfo cells = WorldIsometricUtil.toCellInfo(position);
        if (cells != null) {
            if (cells.buildingActor != null) {
                actor = cells.buildingActor;
            } else if (event.getTarget() instanceof Movable) {
                actor = (BaseObjectActor) (event.getTarget());
            }
        }
        return actor;
    }

    protected void checkState(InputEvent event, float x, float y) {
        // remove effects of the selected buildings
        removeAllActorEffect();
        // try to select the tapped building
        BaseObjectActor tempActor = checkObject(event, x, y);
        // Cleared before the scan below, so the scan finds no match and any tapped building gets a
        // fresh model.
        clearSelectedList();
        SelectPropertyModel goSelectModel = null;
        if (tempActor != null) {
            boolean otherSelect = true;
            for (SelectPropertyModel model : new ArrayList<SelectPropertyModel>(selectedList)) {
                BaseObjectActor baseObjectActor = model.actor;
                if (baseObjectActor == tempActor) {
                    otherSelect = false;
                    break;
                }
            }
            if (otherSelect) {
                goSelectModel = new SelectPropertyModel();
                goSelectModel.actor = tempActor;
            }
        }
        if (goSelectModel != null && goSelectModel.actor != null) {
            select(goSelectModel);
        } else {
            // With nothing tapped, unSelect runs on the emptied list and still turns camera
            // panning back on.
            unSelect();

        }
    }

    protected void select(SelectPropertyModel model) {
        select(model, true);
    }

    /**
     * initAll must run first because it creates the footprint and ring the effects rely on.
     * undoPosition is filled only when unset, so it keeps the spot from the first selection;
     * undoSelected restores it.
     */
    protected void select(SelectPropertyModel model, boolean showUI) {
        model.initAll();
        Position undoP = model.actor.getPosition();
        if(model.undoPosition ==null){
            model.undoPosition = undoP;
        }
        selectedList.add(model);
        model.actor.onSelect();
        if (showUI) {
            showUiButtons(model);
        }
    }

    protected abstract void showUiButtons(SelectPropertyModel model);

    /**
     * Tears down each model's effects, turns camera panning back on and empties the list.
     */
    public void unSelect() {
        for (SelectPropertyModel model : selectedList) {
            model.unSelect();
        }
        GamePlayGestureListener.cameraActive = true;
        clearSelectedList();
    }

    /**
     * Hides each model's effects and calls onUnselect on its actor, but keeps the models in the
     * list.
     */
    protected void removeAllActorEffect() {
        for (SelectPropertyModel model : selectedList) {
            model.removeActorEffect();
        }
    }

    public void disableAutoUnSelect() {
        autoUnSelect = false;
    }


    public void enableAutoUnSelect() {
        autoUnSelect = true;
    }


    public interface ISelectListener {
        void onBuildingSelect();

        void onBuildingUnSelect();
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        // Sent on every release, including ones that end a drag or a zoom, after DragListener has
        // handled it.
        MessageManager.getInstance().dispatchMessage(5005);

    }
}
