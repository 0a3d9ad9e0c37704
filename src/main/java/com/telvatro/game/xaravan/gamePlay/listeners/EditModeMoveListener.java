/*
 * Maps scene2d touch and drag points to cells of a 36-row by 93-column grid and, in ADD mode,
 * calls addToCell when the square footprint of the current editModeModel fits at that cell.
 * touchUp handles taps and drag handles strokes. drag only acts while the static
 * GamePlayGestureEditModeListener.cameraActive flag is false, so placing cells and panning the
 * camera do not happen together.
 */
package com.telvatro.game.xaravan.gamePlay.listeners;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.telvatro.game.xaravan.gamePlay.stage.EditModeModel;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.lang.reflect.Array;
import java.util.List;

public class EditModeMoveListener extends DragListener {

    public EditModeModel editModeModel;

    public List<EditModeModel> editModeModelList;
    public MoveModeEventEnum eventEnum = MoveModeEventEnum.SELECT;

    /**
     * Occupancy grid indexed [row][column], where a non-null entry marks a taken cell; its 36 by
     * 93 size matches the cell counts of the edit-mode camera world.
     */
    private EditModeModel[][] cellInfo;
    {
        int[] dim = {36, 93};
        cellInfo = (EditModeModel[][]) Array.newInstance(EditModeModel.class, dim);
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

        if(editModeModel != null)
        switch (eventEnum){
            default:
                break;
        }

        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        Vector2 vector2 = new Vector2(x, y);

        switch (eventEnum){
            case ADD:
                // Only a tap places here, since during a drag the drag handler has already placed
                // cells and would otherwise repeat the placement at release.
                if(!isDragging()){
                    Position position = getCell(vector2);
                    if(isFreeCell(position))
                    addToCell(position);
                }
                break;
            default:
                break;
        }

        super.touchUp(event, x, y, pointer, button);
    }

    @Override
    public boolean mouseMoved(InputEvent event, float x, float y) {
        return super.mouseMoved(event, x, y);
    }

    @Override
    public void drag(InputEvent event, float x, float y, int pointer) {
        if(!GamePlayGestureEditModeListener.cameraActive) {
            Vector2 vector2 = new Vector2(x, y);

            switch (eventEnum) {
                case ADD:
                    Position position = getCell(vector2);
                    if(isFreeCell(position))
                        addToCell(position);
                    break;
                default:
                    break;
            }
        }

        super.drag(event, x, y, pointer);
    }

    private void addToCell(Position position){
    }

    /**
     * Column is x over the cell width and row is y over the cell width plus one, then flipped to
     * count down from 36; with a width of 10 and y of 25, i goes 2.5, 3.5, then 32.5.
     */
    private Position getCell(Vector2 vector2){
        //calculate I J of pos by X and Y

        float j = vector2.x / WorldIsometricUtil.isoBound.cellWidth;
        float i = vector2.y / WorldIsometricUtil.isoBound.cellWidth;

        Position position = new Position(i + 1, j);
        position.setI(36 - position.getI());
        return position;
    }

    private boolean isFreeCell(Position position){
        // Requires editModeModel to be set. For a cell space n it checks rows i down to i-n+1 and
        // columns j up to j+n-1; n of 2 at (5, 10) tests (5,10), (5,11), (4,10) and (4,11).
        for(int i = 0; i < editModeModel.getCellSpace(); i++)
            for(int j = 0; j < editModeModel.getCellSpace(); j++){
                int row = position.i.intValue() - i;
                int col = position.j.intValue() + j;
                // Any part of the footprint off the grid makes the spot unusable, which also keeps
                // the array reads in range.
                if(row < 0 || row >= cellInfo.length || col < 0 || col >= cellInfo[row].length)
                    return false;
                EditModeModel editModeModel = cellInfo[row][col];
                if(editModeModel != null)
                    return false;
            }

        return true;
    }
}
