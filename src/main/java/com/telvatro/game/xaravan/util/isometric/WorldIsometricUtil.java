/*
 * Converts between isometric cell indices and world pixels, and keeps the static grids of the one
 * loaded map. apply (home map) or applyWar (44 by 44 map) must run first: it fits the world size
 * to the screen, derives cell sizes into isoBound, sets the xAdd and yAdd offsets and fills
 * cellInfo with typed cells. Placement uses getRandomFreeCell to find a free footprint,
 * getTargetInfo for draw bounds and fillUseCell to claim cells and path points. After
 * manualCreateNewWorldMap has built the PathUtil maps, path changes also update PathUtil, until
 * dispose clears everything.
 */
package com.telvatro.game.xaravan.util.isometric;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.pathFinding.PathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorldIsometricUtil {

    /**
     * Every cell and path anchor is shifted by these, and the inverse conversions subtract them
     * again, so they must be set before any pixel lookup.
     */
    public static float xAdd;
    public static float yAdd;
    /**
     * cellInfo holds one CellInfo per placement cell; cellPathInfo and the two boolean grids are
     * one larger in each dimension and index the path points handed to PathUtil.
     */
    public static CellInfo[][] cellInfo;
    public static CellInfo[][] cellPathInfo;
    /**
     * A true value in cellStateBlockPath blocks a ground path point; cellStatePathAir is set true
     * only in apply's strip and feeds PathUtil.createNewWorldMapAir.
     */
    public static boolean[][] cellStateBlockPath;
    public static boolean[][] cellStatePathAir;

    public static IsoBound isoBound;

    /**
     * Decides whether fillCellPath also edits PathUtil nodes; manualCreateNewWorldMap sets it true
     * and dispose sets it false.
     */
    public static boolean isLoadComplete = false;
    /**
     * Map units per screen pixel along whichever axis was fitted.
     */
    public static float aspectRatio;

    /**
     * Fits the 6300 by 3856 home map to the screen and keeps its aspect. A 1920 by 1080 screen
     * (ratio about 1.78) is wider than the map (about 1.63), so the width fits: aspectRatio is
     * 6300/1920, about 3.28, WORLD_WIDTH is 1920 and WORLD_HEIGHT is about 1175. A narrower screen
     * fits the height instead.
     */
    private static void calcResolution() {
        final float aspectRatioS = Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
        Constants.endX = 6300.0F;
        Constants.endY = 3856.0F;
        final float aspectRatioB = Constants.endX / Constants.endY;

        if (aspectRatioS >= aspectRatioB) {
            aspectRatio = Constants.endX / Gdx.graphics.getWidth();
            Constants.WORLD_WIDTH = Gdx.graphics.getWidth();
            Constants.WORLD_HEIGHT = Constants.WORLD_WIDTH / aspectRatioB;
        } else {
            aspectRatio = Constants.endY / Gdx.graphics.getHeight();
            Constants.WORLD_HEIGHT = Gdx.graphics.getHeight();
            Constants.WORLD_WIDTH = Constants.WORLD_HEIGHT * aspectRatioB;

        }
    }

    /**
     * Same fitting as calcResolution, for the 3030 by 2010 war map, whose ratio is about 1.51.
     */
    private static void calcResolutionWar() {
        Constants.endX = 3030.0F;
        Constants.endY = 2010.0F;
        final float aspectRatioS = Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
        final float aspectRatioB = Constants.endX / Constants.endY;

        if (aspectRatioS >= aspectRatioB) {
            aspectRatio = Constants.endX / Gdx.graphics.getWidth();
            Constants.WORLD_WIDTH = Gdx.graphics.getWidth();
            Constants.WORLD_HEIGHT = Constants.WORLD_WIDTH / aspectRatioB;
        } else {
            aspectRatio = Constants.endY / Gdx.graphics.getHeight();
            Constants.WORLD_HEIGHT = Gdx.graphics.getHeight();
            Constants.WORLD_WIDTH = Constants.WORLD_HEIGHT * aspectRatioB;

        }
    }

    /**
     * Order matters here. calcResolution sets the WORLD_WIDTH and WORLD_HEIGHT that getIsoBound
     * reads, and isoBound, xAdd and yAdd must all exist before the loops call
     * getVector2CellPositionPixel.
     */
    public static void apply() {
        calcResolution();
        cellInfo = new CellInfo[WorldData.cellxCount][WorldData.cellyCount];
        // The extra row and column give 37 by 94 path points for the 36 by 93 cells.
        cellPathInfo = new CellInfo[WorldData.cellxCount+1][WorldData.cellyCount+1];

        cellStateBlockPath = new boolean[WorldData.cellxCount + 1][WorldData.cellyCount + 1];
        cellStatePathAir = new boolean[WorldData.cellxCount + 1][WorldData.cellyCount + 1];

        isoBound = getIsoBound();

        // getIsoBound makes cellHeight equal cellWidth times Constants.sin40, so this ratio is
        // that factor; getArray divides by it to undo the vertical squash.
        Constants.isoRate = isoBound.cellHeight / isoBound.cellWidth;
        // Lifts the grid so the bottom cell (i 35, j 0), which drops by 35 half heights, ends up
        // about 1.17 half heights above iso_y: -35 + 37 - 1/1.2.
        yAdd = isoBound.cellHalfHeight * (WorldData.cellxCount + 1) - isoBound.cellHalfHeight / (float) 1.2;
        xAdd = isoBound.cellWidth * (float) 2.3;

        // Line j 57 is a border between the outer cells (j 1 to 34) and home, which starts at
        // WorldData.cellyHomeStart 58.
        int yStartHome = 57;


        for (int i = 0; i < cellInfo.length; i++) {
            for (int j = 0; j < cellInfo[i].length; j++) {
                cellInfo[i][j] = new CellInfo(getVector2CellPositionPixel(i, j));
                // Border lines are j 0, j 35 (cellxCount-1 tested against j), j 57, j 92, and rows
                // i 0 and i 35.
                if (j == 0 || j == WorldData.cellxCount - 1 || j == WorldData.cellyCount - 1 || (j == yStartHome) || i == 0 || i == WorldData.cellxCount - 1) {
                    cellInfo[i][j].cellType = CellType.border;
                } else {
                        // Interior cells with j 1 to 34 or 58 to 91 become free; only j 36 to 56
                        // reach the else branch.
                        if(  j <= WorldData.cellxCount-1 ||   j >= yStartHome
                                ) {
                            cellInfo[i][j].cellType = CellType.free;
                    } else {
                            // the strip between the outer area and home is blocked except for column 15
                            if (i != 15) {
                                // Column 15 cells are never assigned here and keep CellInfo's
                                // default free type.
                                cellInfo[i][j].cellType = CellType.block;
                            }

                    }
                }
            }
        }


        for (int i = 0; i < cellPathInfo.length; i++) {
            for (int j = 0; j < cellPathInfo[i].length; j++) {
                cellPathInfo[i][j] = new CellInfo(getVector2CellPositionPixelPath(i, j));
                // Path points with j from 37 to 56 are blocked for both ground and air, except in
                // path columns 15 and 16.
                if (j > WorldData.cellxCount && j < yStartHome && i != 15 && i != 16) {
                    cellPathInfo[i][j].cellType = CellType.block;
                    cellStatePathAir[i][j] = true;
                    cellStateBlockPath[i][j] = true;
                }
            }
        }
    }

    /**
     * Builds the war grid like apply, but with borders on the edge lines and every other cell
     * free. The boolean path grids stay all false and cellPathInfo gets no entries. getIsoBound
     * still sizes cells from WorldData counts and margins.
     */
    public static void applyWar() {
        calcResolutionWar();
        cellInfo = new CellInfo[WorldDataWar.cellxCount][WorldDataWar.cellyCount];
        cellPathInfo = new CellInfo[WorldDataWar.cellxCount+1][WorldDataWar.cellyCount+1];

        cellStateBlockPath = new boolean[WorldDataWar.cellxCount + 1][WorldDataWar.cellyCount + 1];
        cellStatePathAir = new boolean[WorldDataWar.cellxCount + 1][WorldDataWar.cellyCount + 1];


        isoBound = getIsoBound();
        Constants.isoRate = isoBound.cellHeight / isoBound.cellWidth;
        yAdd = isoBound.cellHalfHeight * (WorldDataWar.cellxCount + 1) - isoBound.cellHalfHeight / (float) 1.2;
        xAdd = isoBound.cellWidth * (float) 2.3;

        for (int i = 0; i < cellInfo.length; i++) {
            for (int j = 0; j < cellInfo[i].length; j++) {
                cellInfo[i][j] = new CellInfo(getVector2CellPositionPixel(i, j));
                if (j == 0 || j == WorldDataWar.cellxCount - 1 || j == WorldDataWar.cellyCount - 1 || j == 57 || i == 0 || i == WorldDataWar.cellxCount - 1) {
                    cellInfo[i][j].cellType = CellType.border;
                } else {
                    cellInfo[i][j].cellType = CellType.free;

                }
            }
        }
    }

    /**
     * Same projection as the cell anchor, raised by cellHalfHeight, so path point (i, j) sits half
     * a cell above cell (i, j).
     */
    private static com.badlogic.gdx.math.Vector2 getVector2CellPositionPixelPath(int i, int j) {
        return new com.badlogic.gdx.math.Vector2((i + j) * isoBound.cellHalfWidth + isoBound.iso_x + xAdd, (j - i) * isoBound.cellHalfHeight + isoBound.iso_y + yAdd + isoBound.cellHalfHeight);
    }

    /**
     * Each step in i moves half a cell right and down, and each step in j half a cell right and
     * up. For example, (0,0) maps to (iso_x + xAdd, iso_y + yAdd), and (1,1) lies one cellWidth to
     * its right at the same height.
     */
    private static com.badlogic.gdx.math.Vector2 getVector2CellPositionPixel(int i, int j) {
        return new com.badlogic.gdx.math.Vector2((i + j) * isoBound.cellHalfWidth + isoBound.iso_x + xAdd, (j - i) * isoBound.cellHalfHeight + isoBound.iso_y + yAdd);
    }

    public static CellInfo toCellInfo(Position position) {
        return toCellInfo(position.i, position.j);
    }

    public static CellInfo toCellInfoPath(Position position) {
        return toCellInfoPath(position.i, position.j);
    }

    private static Position getRandomFreeCellFromValid(boolean out, int cellCount) {
        return null;
    }

    public static Position getRandomFreeCell(boolean out, int cellCount) {
        return getRandomFreeCell(out, cellCount, null);
    }

    public static Position getRandomFreeCell(boolean out, int cellCount, Long id) {
        CellInfo info;


        int startJ;
        int endJ;
        if (out) {
            startJ = 1;
            endJ = WorldData.cellxCount;
        } else {
            startJ = WorldData.cellyHomeStart;
            endJ = WorldData.cellyCount;
        }

        List<Position> positions = new ArrayList<Position>();
        for (int x = cellCount; x < WorldData.cellxCount -1; x++) {
            for (int y = startJ; y < endJ - cellCount; y++) {
                info = cellInfo[x][y];
                if (info.cellType == CellType.free) {
                    boolean valid = true;
                    for (int i1 = 0; i1 < cellCount; i1++) {
                        for (int j1 = 0; j1 < cellCount; j1++) {
                            // Off-grid lookups return a block cell, so any footprint that reaches
                            // past the grid fails the free test.
                            CellInfo cellInfoT = toCellInfo(x - i1, y + j1);
                            if (cellInfoT == null || cellInfoT.cellType != CellType.free)
                                valid = false;
                        }
                    }
                    if (valid)
                        positions.add(new Position(x, y));
                }
            }
        }

        if (positions.size() > 0) {
            return positions.get(CommonUtil.randomNotSafe.nextInt(positions.size()));
        } else {
            // When nothing fits, the failure is reported to the server and a single random free
            // cell is returned, which ignores both cellCount and out.
            CommonUtil.sendErrorToServer(new IllegalStateException("cannot find position for entityID:\t" + id + "\tcellSpace:\t" + cellCount), "RandomFreeCell findFailed");
            return getRandomFreeCell();
        }
    }

    /**
     * Draws i in 1 to 34 and j in 1 to 91 until one is free, so the result may lie in either
     * region. The method does not return while no free cell exists.
     */
    public static Position getRandomFreeCell() {
        CellInfo info;
        do {
            int i = CommonUtil.randomNotSafe.nextInt(WorldData.cellxCount - 2) + 1;
            int j = CommonUtil.randomNotSafe.nextInt(WorldData.cellyCount - 2) + 1;
            info = cellInfo[i][j];
            if (info.cellType == CellType.free) {
                return new Position(i, j);
            }
        } while (true);
    }

    /**
     * isoBound, xAdd and yAdd are kept, but apply or applyWar must run again before any cell
     * lookup, because the grids become null.
     */
    public static void dispose() {

        cellInfo = null;
        cellPathInfo = null;


        cellStateBlockPath = null;
        cellStatePathAir = null;
        isLoadComplete = false;
    }

    /**
     * Margins of one eighth of the world width and one twelfth of its height frame a grid whose
     * width is split into cellxCount + cellyCount half cells. For WORLD_WIDTH 1920: iso_x is 240,
     * gridWidth 1440, cellHalfWidth 1440/129 ≈ 11.16, cellWidth ≈ 22.33, and gridVatar is
     * cellHalfWidth times the square root of two, ≈ 15.79.
     */
    private static IsoBound getIsoBound() {
        IsoBound isoBound = new IsoBound();
        isoBound.iso_x = Constants.WORLD_WIDTH / WorldData.marginX;
        isoBound.iso_y = Constants.WORLD_HEIGHT / WorldData.marginY;
        isoBound.gridWidth = Constants.WORLD_WIDTH - (isoBound.iso_x * 2);
        isoBound.cellHalfWidth = isoBound.gridWidth / (WorldData.cellxCount + WorldData.cellyCount);
        isoBound.cellWidth = isoBound.cellHalfWidth * 2;
        isoBound.cellHeight = isoBound.cellWidth * Constants.sin40;
        isoBound.cellHalfHeight = isoBound.cellHeight / 2;
        isoBound.gridHeight = isoBound.gridWidth * Constants.sin40;
        isoBound.cellDoubleWidth = isoBound.cellWidth * 2;
        isoBound.cellDoubleHeight = isoBound.cellHeight * 2;
        isoBound.gridVatar = (float) Math.sqrt(isoBound.cellHalfWidth * isoBound.cellHalfWidth + isoBound.cellHalfWidth * isoBound.cellHalfWidth);
        return isoBound;
    }

    public static Position toCellPosition(Vector3 pixelPosition) {
        return toCellPosition(new Vector2(pixelPosition.x, pixelPosition.y));
    }

    public static Position toCellPathPosition(float x, float y) {
        return toCellPathPosition(new Vector2(x, y));
    }

    public static Position toCellPosition(float x, float y) {

        return toCellPosition(new Vector2(x, y));
    }

    /**
     * Inverts getVector2CellPositionPixel. Once the offsets are removed, x/cellWidth gives
     * (i+j)/2, the y step adds (j-i)/2 - 0.5 to give j - 0.5, and x is rebuilt as i + 0.5. A
     * cell's own anchor therefore comes back as (i + 0.5, j - 0.5), and these floats go to
     * Position's constructor unchanged.
     */
    public static Position toCellPosition(Vector2 pixelPosition) {
        Vector2 pixelP = new Vector2(pixelPosition);
        pixelP.x -= isoBound.iso_x;
        pixelP.x -= xAdd;

        pixelP.y -= isoBound.iso_y;
        pixelP.y -= yAdd;


        pixelP.x = ((pixelP.x) / isoBound.cellWidth);
        pixelP.y = ((pixelP.y - isoBound.cellHalfHeight) / isoBound.cellHeight) + pixelP.x;
        pixelP.x -= pixelP.y - pixelP.x;

        return new Position(pixelP.x, pixelP.y);
    }

    /**
     * The added cellHalfWidth and the half-height raise of path anchors make path point (i, j)
     * come back as (i + 0.5, j + 0.5). Negative results become 0; large ones are not limited.
     */
    public static Position toCellPathPosition(Vector2 pixelPosition) {
        Vector2 pixelP = new Vector2(pixelPosition);
        pixelP.x -= isoBound.iso_x;
        pixelP.x -= xAdd;
        pixelP.x += isoBound.cellHalfWidth;
        pixelP.y -= isoBound.iso_y;
        pixelP.y -= yAdd;


        pixelP.x = ((pixelP.x) / isoBound.cellWidth);
        pixelP.y = ((pixelP.y - isoBound.cellHalfHeight) / isoBound.cellHeight) + pixelP.x;
        pixelP.x -= pixelP.y - pixelP.x;

        if (pixelP.x < 0)
            pixelP.x = 0;

        if (pixelP.y < 0)
            pixelP.y = 0;

        return new Position(pixelP.x, pixelP.y);
    }

    /**
     * Same math as toCellPathPosition, written as i = x - y and j = x + y, but without clamping.
     * It is the exact inverse of toPixelPositionFromIndex, so a pixel converted there and back is
     * unchanged.
     */
    public static Vector2 toCellPathIndex(Vector2 pixelPosition) {

        float x = pixelPosition.x - (isoBound.iso_x + xAdd) + isoBound.cellHalfWidth;
        float y = pixelPosition.y - (isoBound.iso_y + yAdd) - isoBound.cellHalfHeight;

        x /= isoBound.cellWidth;
        y /= isoBound.cellHeight;

        float i = x - (y);
        float j = x + (y);

        return new Vector2(i, j);
    }

    /**
     * Index (i + 0.5, j + 0.5) gives the anchor of path point (i, j).
     */
    public static Vector2 toPixelPositionFromIndex(Vector2 cellIndex) {
        return new Vector2((cellIndex.x + cellIndex.y) * isoBound.cellHalfWidth + isoBound.iso_x + xAdd - isoBound.cellHalfWidth, (cellIndex.y - cellIndex.x) * isoBound.cellHalfHeight + isoBound.iso_y + yAdd + isoBound.cellHalfHeight);
    }

    /**
     * Gathers cells whose centre lies within array cell widths of (centerX, centerY); Wall always
     * gets an empty map. Each centre's y is divided by isoRate to undo the squash, so the centre
     * passed in must be in that same stretched space. For example, occupiedCount 3 and array 2
     * give aPO 4, i from -5 to 3, j from -3 to 5, and a radius of 2 cellWidth.
     */
    public static HashMap<String, CellInfo> getArray(Position position, int occupiedCount, CellType cellTypes, float array, float centerX, float centerY) {
        HashMap<String, CellInfo> cellArrays = new HashMap<String, CellInfo>();
        float pixelArray = array * isoBound.cellWidth;
        float aPO = occupiedCount + array - 1;
        if (cellTypes != CellType.Wall) {
            for (int i = -(int) (1 + aPO); i <= 1 + array; i++) {
                for (int j = -(int) (1 + array); j <= 1 + aPO; j++) {
                    // Offsets past the grid edge throw and are caught, so cells near the border
                    // just drop out of the result.
                    try {
                        CellInfo info = cellInfo[position.i + i][position.j + j];
                        float xp = info.x + isoBound.cellHalfWidth;
                        float yp = info.y + isoBound.cellHalfHeight;
                        yp /= Constants.isoRate;

                        float m = com.badlogic.gdx.math.Vector2.dst(centerX, centerY, xp, yp);

                        if (m < pixelArray) {
                            cellArrays.put((position.i - i) + "," + (position.j + j), cellInfo[position.i + i][position.j + j]);
                        }
                    } catch (ArrayIndexOutOfBoundsException ignore) {

                    }


                }
            }
        }
        return cellArrays;
    }

    public static TargetInfo getTargetInfoAndArray(Position position, int occupiedCount, Vector2 imageSize) {
        return getTargetInfo(position, occupiedCount, imageSize);
    }

    /**
     * x moves left by (n - 1) half widths, to the footprint's leftmost cell at lower i. The width
     * is n cellWidths and the height keeps the image's aspect. For example, n 3 with a 200 by 300
     * image shifts x by one cellWidth, sets w to 3 cellWidths and h to 1.5 times w.
     */
    public static TargetInfo getTargetInfo(Position position, int occupiedCount, Vector2 imageSize) {
        TargetInfo targetInfo = new TargetInfo();
        CellInfo cellInfo = toCellInfo(position);
        targetInfo.bound = new Bound();
        targetInfo.bound.x = cellInfo.x - isoBound.cellHalfWidth * (occupiedCount - 1);
        targetInfo.bound.y = cellInfo.y;
        targetInfo.bound.w = occupiedCount * isoBound.cellWidth;
        targetInfo.bound.h = imageSize.y / imageSize.x * targetInfo.bound.w;
        targetInfo.position = new Position(position.i, position.j);
        return targetInfo;
    }

    /**
     * Must run after apply so that both grids exist. Once this has run, fillCellPath also edits
     * PathUtil nodes.
     */
    public static void manualCreateNewWorldMap() {
        isLoadComplete = true;
        PathUtil.createNewWorldMapWithoutWall(cellStateBlockPath);
        PathUtil.createNewWorldMapAir(cellStatePathAir);
    }


    /**
     * Claims the footprint cells (position.i - i, position.j + j) for the type and actor, and
     * replaces targetInfo.occupiedCells with them. Off-grid cells come from toCellInfo as new
     * objects, so they are listed but never stored in the grid.
     */
    public static void fillUseCell(Position position, int occupiedCount, CellType cellType, TargetInfo targetInfo, BaseObjectActor baseObjectActor, boolean pathBlock) {
        targetInfo.occupiedCells = new ArrayList<CellInfo>(occupiedCount * occupiedCount);
        CellInfo usedCell;
        for (int i = 0; i < occupiedCount; i++) {
            for (int j = 0; j < occupiedCount; j++) {
                usedCell = toCellInfo(position.i - i, position.j + j);
                usedCell.cellType = cellType;
                usedCell.buildingActor = baseObjectActor;
                targetInfo.occupiedCells.add(usedCell);
            }
        }

        fillCellPath(position, occupiedCount, pathBlock);
    }

    /**
     * Marks the (n - 1) by (n - 1) path points with i from position.i down to position.i - n + 2
     * and j from position.j + 1 to position.j + n - 1. For n 3 at (10, 20) these are (10,21),
     * (10,22), (9,21) and (9,22); n 1 marks nothing. isFill true sets them filled and blocked,
     * false frees them. Indices outside the path grid throw ArrayIndexOutOfBoundsException.
     */
    public static void fillCellPath(Position position, int occupiedCount, boolean isFill) {

        int i = position.i;
        while (i - 1 > position.i - occupiedCount) {
            int j = position.j + 1;
            while (j < position.j + occupiedCount) {
                cellStateBlockPath[i][j] = isFill;
                cellPathInfo[i][j].cellType = isFill ? CellType.filled : CellType.free;
                if (isLoadComplete) {
                    PathUtil.worldMapWOW.getNode(i, j).type = isFill;
                }
                j++;
            }
            i--;
        }
        // The nodes were already updated one by one above; PathUtil then also receives the
        // footprint position and size.
        if (isLoadComplete) {
            PathUtil.reInitWorldMapWithoutWall(position, occupiedCount);
        }
    }

    /**
     * Off-grid indices give a new block-type cell at the projected pixel, so callers always get a
     * cell that is not free, but changes to it are not kept. In-range indices return the shared
     * grid object.
     */
    public static CellInfo toCellInfo(int i, int j) {
        if (i < 0 || i > cellInfo.length - 1 || j < 0 || j > cellInfo[0].length - 1) {
            return new CellInfo(getVector2CellPositionPixel(i, j), true);
        }
        return cellInfo[i][j];
    }

    /**
     * Same as toCellInfo for the path grid; off-grid points come back as block.
     */
    public static CellInfo toCellInfoPath(int i, int j) {


        if (i < 0 || i > cellPathInfo.length - 1 || j < 0 || j > cellPathInfo[0].length - 1) {
            CellInfo info = new CellInfo(getVector2CellPositionPixelPath(i, j));
            info.cellType = CellType.block;
            return info;
        }
        return cellPathInfo[i][j];
    }

    /**
     * Placement result: a copy of the anchor position, the drawing bound from getTargetInfo, and
     * the cells that fillUseCell fills in.
     */
    public static class TargetInfo {
        public Position position;
        public Bound bound;

        public List<CellInfo> occupiedCells;
    }


    public static class WorldData {
        static final float marginX = 8;
        static final float marginY = 12;


        public static int cellyHomeStart = 58;
        public static final int cellxCount = 36;
        public static final int cellyCount = 93;
    }

    /**
     * Cell counts of the square grid built by applyWar.
     */
    public static class WorldDataWar {
        static final float marginX = 8;
        static final float marginY = 12;


        public static final int cellxCount = 44;
        public static final int cellyCount = 44;
    }

}
