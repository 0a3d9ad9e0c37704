/*
 * Builds a fixed grid of flags marking the cells where troops may be dropped, sized by the cell
 * counts in WorldIsometricUtil.WorldData. The constructor fills two row bands from
 * WorldIsometricUtil.cellInfo: the home rows from cellyHomeStart to the end, then rows 0 to 35. A
 * cell is marked when it is free or border and none of its eight neighbours counts as a building,
 * with walls counted. Later code can mark more cells with setDroppable, and canDropIn checks
 * bounds before reading a flag.
 */
package com.telvatro.game.xaravan.gamePlay.logic.attack;

import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class DropWorldData {
	/**
	 * Both start at 34 and have no setters, so they only ever report that value.
	 */
	private int outLeftJ = 34
			, outRightJ = 34;
	private boolean[][] dropables = new boolean[WorldIsometricUtil.WorldData.cellxCount][WorldIsometricUtil.WorldData.cellyCount];

	public DropWorldData() {
		initVillage();
		initOut();
	}

	public int getOutLeftJ() {
		return outLeftJ;
	}

	public int getOutRightJ() {
		return outRightJ;
	}

	private void initVillage() {
		for (int i = 0; i < WorldIsometricUtil.WorldData.cellxCount; i++) {
			for (int j = WorldIsometricUtil.WorldData.cellyHomeStart; j < WorldIsometricUtil.WorldData.cellyCount; j++) {
				calcDroppableAndAdd(i, j);
			}
		}
	}

	private void initOut() {
		for (int i = 0; i < WorldIsometricUtil.WorldData.cellxCount; i++) {
			for (int j = 0; j < 36; j++) {
				calcDroppableAndAdd(i, j);
			}
		}
	}

	/**
	 * Example: a free cell next to a Wall stays false, because the neighbour test here runs with
	 * aroundWall true, where Wall counts as a building.
	 */
	private void calcDroppableAndAdd(int i, int j) {

		CellInfo cellInfo = WorldIsometricUtil.cellInfo[i][j];
		if (cellInfo.cellType == CellType.free || cellInfo.cellType == CellType.border) {
			if (!hasBuildingInNeighborhood(i, j, true)) {
				dropables[i][j] = true;
			}
		}
	}

	/**
	 * Checks the eight surrounding cells, with bounds tests that keep every lookup inside the grid
	 * at the edges; true as soon as one neighbour counts as a building.
	 */
	private boolean hasBuildingInNeighborhood(int i, int j, boolean aroundWall) {
		return (i>0 && j>0 && isBuilding(WorldIsometricUtil.cellInfo[i-1][j-1].cellType, aroundWall))
				|| (i>0 && j>0 && isBuilding(WorldIsometricUtil.cellInfo[i-1][j].cellType, aroundWall))
				|| (i>0 && j+1< WorldIsometricUtil.WorldData.cellyCount && isBuilding(WorldIsometricUtil.cellInfo[i-1][j+1].cellType, aroundWall))

				|| (j>0 && isBuilding(WorldIsometricUtil.cellInfo[i][j-1].cellType, aroundWall))
				|| (j+1< WorldIsometricUtil.WorldData.cellyCount && isBuilding(WorldIsometricUtil.cellInfo[i][j+1].cellType, aroundWall))

				|| (i+1< WorldIsometricUtil.WorldData.cellxCount && j>0 && isBuilding(WorldIsometricUtil.cellInfo[i+1][j-1].cellType, aroundWall))
				|| (i+1< WorldIsometricUtil.WorldData.cellxCount && isBuilding(WorldIsometricUtil.cellInfo[i+1][j].cellType, aroundWall))
				|| (i+1< WorldIsometricUtil.WorldData.cellxCount && j+1< WorldIsometricUtil.WorldData.cellyCount && isBuilding(WorldIsometricUtil.cellInfo[i+1][j+1].cellType, aroundWall));
	}

	/**
	 * True when the cell itself is a building, or else when a neighbour is one; both tests leave
	 * walls out.
	 */
	private boolean isInBuildingRegion(CellInfo cellInfo, int i, int j) {
		return isBuilding(cellInfo.cellType, false)
				?
				true
				:
				hasBuildingInNeighborhood(i, j, false);
	}

	/**
	 * The initial true is always overwritten; the flag only decides whether Wall counts as a
	 * building (true) or is excluded like free, ROAD, prize, border and block (false).
	 */
	private boolean isBuilding(CellType cellType, boolean aroundWall) {
		boolean res = true;
		if(aroundWall)
			res = !(cellType == CellType.free
				|| cellType == CellType.ROAD
				|| cellType == CellType.prize
				|| cellType == CellType.border
				|| cellType == CellType.block);
		else
			res = !(cellType == CellType.free
				|| cellType == CellType.ROAD
				|| cellType == CellType.prize
				|| cellType == CellType.Wall
				|| cellType == CellType.border
				|| cellType == CellType.block);
		return res;
	}

	/**
	 * Out-of-grid indices are silently ignored instead of throwing.
	 */
	public void setDroppable(int i, int j) {
		if (i < 0 || i >= WorldIsometricUtil.WorldData.cellxCount || j < 0 || j >= WorldIsometricUtil.WorldData.cellyCount)
			return;
		dropables[i][j] = true;
	}

	public boolean canDropIn(int i, int j) {
		// Because && binds tighter than ||, this also rejects rows with 35 <= j < cellyHomeStart,
		// the band between the outer area and the home area.
		if (i < 0 || i >= WorldIsometricUtil.WorldData.cellxCount || (j < 0 || j >= 35 && j < WorldIsometricUtil.WorldData.cellyHomeStart || j >= WorldIsometricUtil.WorldData.cellyCount))
			return false;
		return dropables[i][j];
	}

	/**
	 * No bounds check, so callers must pass in-grid indices or an ArrayIndexOutOfBoundsException
	 * is thrown.
	 */
	public boolean dropable(int i, int j) {
		return dropables[i][j];
	}
}
