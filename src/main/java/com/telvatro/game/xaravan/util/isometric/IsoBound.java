/*
 * Holds the grid's origin margins and the cell and grid sizes derived from them, all computed
 * together by WorldIsometricUtil.getIsoBound.
 */
package com.telvatro.game.xaravan.util.isometric;

public class IsoBound {
    public float iso_x;
    public float iso_y;
    public float gridWidth;
    public float gridHeight;
    public float cellHalfWidth;
    public float cellWidth;
    public float cellHeight;
    public float cellHalfHeight;
    public float cellDoubleWidth;
    public float cellDoubleHeight;
    public float gridVatar;
}
