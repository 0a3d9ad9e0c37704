/*
 * Lets the player drag selected buildings across the isometric grid, on top of the tap selection
 * in SelectListener. dragStart decides whether a press grabs the selection, turns off camera
 * panning and stores each model's pointer offset. drag snaps, clamps and validates every selected
 * model on each move and keeps the result in successObjectMoved. dragStop commits positions only
 * when that flag is true, then calls the additionalActValidPosition hook. The static
 * GamePlayGestureListener cameraActive and inZoom flags are shared with the gesture listener.
 */
package com.telvatro.game.xaravan.gamePlay.listeners;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class MoveListener extends SelectListener {

    /**
     * Whether the last checked placement was legal. drag, select and manualSelectBuilding set it,
     * and undoSelected resets it to true. touchUp and dragStop read it to choose between
     * selecting, committing and reverting.
     */
    public boolean successObjectMoved = true;

    public MoveListener() {
        super();
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Recomputed on each press because zoom can change between touches. The pointer must leave
        // a square one cell high, scaled by the current camera zoom, before DragListener starts a
        // drag.
        setTapSquareSize(WorldIsometricUtil.isoBound.cellHeight * GamePlayGestureListener.instance.camera.zoom);
        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // A release that ends a pinch zoom only clears inZoom and neither selects nor reverts.
        // isDragging is read before super.touchUp ends the drag, so a release that finishes a drag
        // takes neither branch.
        if (!GamePlayGestureListener.inZoom) {
            if (autoUnSelect) {
                if (successObjectMoved && !isDragging())
                    // clear current effects and select whatever was tapped
                    checkState(event, x, y);
                    // invalid placement: restore previous positions
                else if (!successObjectMoved && !isDragging()) {
                    // An illegal drop leaves successObjectMoved false, so it is the next plain
                    // tap, not the drop itself, that brings the buildings back.
                    undoSelected();
                }
            }
        } else GamePlayGestureListener.inZoom = false;
        // Must come last: DragListener's touchUp calls dragStop if a drag is active, and
        // SelectListener then dispatches its release message.
        super.touchUp(event, x, y, pointer, button);

    }


    /**
     * Reverts and then unselects everything.
     */
    public void undoSelected() {
        undoSelected(true);
    }

    /**
     * Moves every selected model back to the undoPosition saved when it was selected and marks the
     * placement legal again. With unselect false the models stay in selectedList with their
     * effects.
     */
    public void undoSelected(boolean unselect) {
        if (selectedList.size() > 0) {
            for (SelectPropertyModel model : new ArrayList<SelectPropertyModel>(selectedList)) {
                undoPosition(model, true);
            }
        }
        // Reset so the following tap release selects instead of reverting again.
        successObjectMoved = true;
        if (unselect)
            unSelect();
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        super.touchDragged(event, x, y, pointer);
    }

    @Override
    public void dragStart(InputEvent event, float x, float y, int pointer) {
        if (!GamePlayGestureListener.inZoom) {
            // Panning is turned off only when the press hits a building and either that building
            // is selected or the press is within reach of a selected one. Reach means the distance
            // to the actor's centre is below half its larger side plus half a cell height; for a
            // 128x64 actor that is 64 + cellHalfHeight.
            BaseObjectActor buildingActor = checkObject(event, x, y);
            if (buildingActor != null) {
                for (SelectPropertyModel model : selectedList) {
                    if (model != null && model.actor != null) {
                        if (model.actor == buildingActor) {
                            GamePlayGestureListener.cameraActive = false;
                            break;
                        } else if (Vector2.dst(x, y, model.actor.getX() + model.actor.getWidth() / 2f, model.actor.getY() + model.actor.getHeight() / 2f)
                                < Math.max(model.actor.getWidth() / 2f, model.actor.getHeight() / 2f) + WorldIsometricUtil.isoBound.cellHalfHeight) {
                            GamePlayGestureListener.cameraActive = false;
                            break;
                        }


                    }
                }
            }
            // With panning off the drag moves the selection: each model's old cells are released,
            // its ground effects are rebuilt, and the pointer offset is stored so the object keeps
            // its grip point instead of jumping under the finger.
            if (!GamePlayGestureListener.cameraActive)
                for (SelectPropertyModel model : selectedList) {
                    if (model != null && model.actor != null) {
                        model.actor.freeCellPath();
                        model.initEffectProperties();
                        if (selectedList.size() == 1) {
                            CellInfo actor = WorldIsometricUtil.toCellInfo(model.actor.model.getPosition());
                            CellInfo click = WorldIsometricUtil.toCellInfo(WorldIsometricUtil.toCellPosition(x, y));
                            // offset = clicked cell - actor cell
                            model.xOffset = click.x - actor.x;
                            model.yOffset = click.y - actor.y;
                        } else {
                            CellInfo click = WorldIsometricUtil.toCellInfo(WorldIsometricUtil.toCellPosition(x, y));
                            // offset = clicked cell - actor position
                            model.xOffset = click.x - model.actor.getX();
                            model.yOffset = click.y - model.actor.getY();
                        }
                    }
                }
        }
    }

    @Override
    public void drag(InputEvent event, float x, float y, int pointer) {
        // Stays true only if every selected model's new spot passes checkValidPosition; one
        // illegal model makes the whole move illegal.
        Boolean allValidPosition = true;
        if (!GamePlayGestureListener.inZoom) {
            if (!GamePlayGestureListener.cameraActive) {
                for (SelectPropertyModel model : selectedList) {
                    if (model.actor != null) {
                        // The stored offset is subtracted from the pointer before snapping to a
                        // cell, so the grabbed point stays under the finger.
                        Position pos = WorldIsometricUtil.toCellPosition(x - model.xOffset, y - model.yOffset);
                        if (selectedList.size() == 1) {
                            // keep a single dragged object inside the map bounds
                            limitPosition(pos, model.actor);
                        }
                        // checkValidPosition also moves the actor sprite and swaps its tint, so it
                        // must run before the range ring below is placed from the actor's new x
                        // and y.
                        if (!checkValidPosition(pos, model)) {
                            allValidPosition = false;
                        }
                        // The footprint follows the pointer even when the spot is illegal, so the
                        // player sees where the drop would land.
                        model.cellActor.rePosition(pos);
                        if (model.attackArray != 0f) {
                            model.selectEffectG.setPosition(model.actor.getX() - model.effectMinesW, model.actor.getY() - model.effectMinesH);
                        }
                    }
                }
                // Read by dragStop to decide whether to commit, and by the next tap release to
                // decide whether to revert.
                successObjectMoved = allValidPosition;
            }
        }
    }

    /**
     * Checks the first selected model, so at least one model must be selected.
     */
    public boolean checkValidPosition(Position pos) {
        return checkValidPosition(pos, getSelected());
    }

    /**
     * Scans the cellSpace by cellSpace square from pos, stepping i down and j up. Fails if any
     * cell is not free or pos is outside the isLimit area, unless that cell already belongs to
     * this actor. A lookup that throws NullPointerException also fails. As a side effect it moves
     * the actor sprite and applies the select or unselect tint.
     */
    public boolean checkValidPosition(Position pos, SelectPropertyModel model) {
        CellInfo cells = WorldIsometricUtil.toCellInfo(pos);
        boolean actValidPosition = true;
        if (cells != null) {
            // check every cell the actor would cover
            for (int i = 0; i < model.actor.getModel().getCellSpace(); i++) {
                for (int j = 0; j < model.actor.getModel().getCellSpace(); j++) {
                    try {
                        CellInfo pointToCheck = WorldIsometricUtil.toCellInfo(pos.i - i, pos.j + j);
                        // break leaves only the inner loop; the outer loop keeps scanning, but the
                        // result stays false.
                        if (pointToCheck.cellType != CellType.free || isLimit(pos, model.actor))
                            if (pointToCheck.buildingActor != model.actor) {
                            actValidPosition = false;
                            break;
                        }
                    } catch (NullPointerException e) {
                        actValidPosition = false;
                    }
                }
            }
            // Shifts x left by half a cell width per extra cell: a 1-cell actor sits at the cell's
            // x, and with cellSpace 3 the shift is 2 * cellHalfWidth.
            model.actor.setPosition(cells.x - (WorldIsometricUtil.isoBound.cellHalfWidth * (model.actor.getModel().getCellSpace() - 1)), cells.y);

            if (actValidPosition) {
                model.initSelectEffect();
            } else {
                model.initUnSelectEffect();
            }
        }
        return actValidPosition;
    }

    @Override
    public void dragStop(InputEvent event, float x, float y, int pointer) {
        // cameraActive false means this drag moved buildings rather than panning.
        if (!GamePlayGestureListener.cameraActive) {
            // An illegal final spot commits nothing; the positions stay uncommitted until the next
            // tap release reverts them through undoSelected.
            if (successObjectMoved) {
                for (SelectPropertyModel model : new ArrayList<SelectPropertyModel>(selectedList)) {
                    if (model.actor != null) {
                        Position pos = WorldIsometricUtil.toCellPosition(x - model.xOffset, y - model.yOffset);
                        if (selectedList.size() == 1) {
                            // keep a single dragged object inside the map bounds
                            limitPosition(pos, model.actor);
                        }
                        // Commits the position. With autoUnSelect on, the model's effects are also
                        // removed here.
                        dropTower(model, pos, true);
                        // Cleared so a later drag recomputes them in dragStart.
                        model.xOffset = 0;
                        model.yOffset = 0;
                    }
                }
                // Runs once after all drops and before selectedList.clear, because a subclass may
                // read the selected models; NormalModeMoveListener builds its move request from
                // them.
                additionalActValidPosition();
                if (autoUnSelect)
                    selectedList.clear();

            }
            // Restores panning for the next gesture whether or not the drop was legal.
            GamePlayGestureListener.cameraActive = true;
        }
        super.dragStop(event, x, y, pointer);
    }

    /**
     * Returns true when pos is outside the allowed area. i must lie in [cellSpace, 35) and j in
     * [start, limit - cellSpace], where start is 1 (cellyHomeStart for InVillage) and limit is 92
     * (35 for OutVillage). Example: a default actor with cellSpace 2 may use i 2..34 and j 1..90.
     */
    public boolean isLimit(Position pos, BaseObjectActor actor) {
        boolean result = true;
        int cellSpace = actor.getModel().getCellSpace();
        int limItI = 35;
        int limItJ = 92;
        int limItJSt = 1;
        if (actor instanceof InVillage) {
            limItJSt = WorldIsometricUtil.WorldData.cellyHomeStart;
        } else if (actor instanceof OutVillage) {
            limItJ = 35;
        }
        result = !(pos.i >= cellSpace && pos.i < limItI && pos.j >= limItJSt && pos.j <= (limItJ - cellSpace));
        return result;
    }

    /**
     * Clamps pos in place and writes it to the actor model, so callers go on with the clamped
     * object. Example: cellSpace 2 and pos (40, 0) gives i = 34, because 40 >= 34, and j = 1,
     * because 0 < 1.
     */
    public void limitPosition(Position pos, BaseObjectActor actor) {
        int cellSpace = actor.getModel().getCellSpace();
        int limItI = 34;
        int limItJ = 92;
        int limItJSt = 1;
        if (actor instanceof InVillage) {
            limItJSt = WorldIsometricUtil.WorldData.cellyHomeStart;
        } else if (actor instanceof OutVillage)
            limItJ = 35;
        if (pos.i < cellSpace) {
            pos.i = cellSpace;
        } else if (pos.i >= limItI) {
            pos.i = limItI;
        }
        if (pos.j < limItJSt) {
            pos.j = limItJSt;
        } else if (pos.j > (limItJ - cellSpace)) {
            pos.j = limItJ - cellSpace;
        }
        actor.model.setPosition(pos);
    }

    /**
     * Sets, commits and finalizes the actor's new position. The model's effects are dropped only
     * when both unSelect and autoUnSelect are true.
     */
    public void dropTower(SelectPropertyModel model, Position position, boolean unSelect) {
        BaseObjectActor actor = model.actor;
        actor.setNewPosition(position);
        actor.commitNewPosition();
        actor.additionalActValidPosition();
        if (unSelect) {
            if (autoUnSelect)
                model.unSelect();
        }

    }


    /**
     * Sends the actor back to the position saved at selection and tints it as legal. The position
     * is committed only when both unSelect and autoUnSelect are true.
     */
    private void undoPosition(SelectPropertyModel model, boolean unSelect) {
        model.actor.setNewPosition(model.undoPosition);
        model.initSelectEffect();
        if (unSelect) {
            if (autoUnSelect)
                model.actor.commitNewPosition();
        }
    }

    /**
     * Hook called once after a legal drop of the whole selection; empty here.
     */
    protected void additionalActValidPosition() {

    }

    public void manualSelectBuilding(BaseObjectActor actor) {
        manualSelectBuilding(actor, true);

    }

    /**
     * Adds actor to the selection from code if it is not selected yet. The two-argument select is
     * not overridden here, so successObjectMoved stays false afterwards. The next tap release then
     * runs undoSelected, which returns the actor to where it stood when selected.
     */
    public void manualSelectBuilding(BaseObjectActor actor, boolean showUI) {

        if (selectedList != null) {
            boolean selectThis = true;
            for (SelectPropertyModel model : selectedList) {
                if (model.actor == actor) {
                    selectThis = false;
                    break;
                }
            }
            if (selectThis) {
                final SelectPropertyModel model = new SelectPropertyModel();
                model.actor = actor;
                successObjectMoved = false;
                select(model, showUI);
            }

        }
    }

    @Override
    protected void select(SelectPropertyModel model) {
        // Tap selection comes through here, so the flag reflects whether the actor's current spot
        // is legal, and the footprint is tinted to match.
        super.select(model);
        successObjectMoved = checkValidPosition(model.actor.getModel().getPosition(), model);
    }
}
