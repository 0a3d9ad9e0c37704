/*
 * Owns two shared path graphs, one built as Air and one as WithoutWall, each with its own A*
 * finder and Manhattan heuristic. The create methods build a graph from a floor grid and a
 * matching finder. The search methods set the graph's startNode, which the connections need to
 * price steps, and then fill a new path. Searches are synchronized on the class because they
 * change that shared startNode, while the create, reInit and dispose methods are not synchronized.
 */
package com.telvatro.game.xaravan.util.pathFinding;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class PathUtil {

    public static FlatTiledGraph worldMapWOW;
    private static IndexedAStarPathFinder<FlatTiledNode> pathFinderWOW;
    private static final TiledManhattanDistance<FlatTiledNode> heuristicWOW = new TiledManhattanDistance<FlatTiledNode>();

    private static FlatTiledGraph worldMapAir;
    private static IndexedAStarPathFinder<FlatTiledNode> pathFinderAir;
    private static final TiledManhattanDistance<FlatTiledNode> heuristicAir = new TiledManhattanDistance<FlatTiledNode>();

    public static synchronized TiledSmoothableGraphPath<FlatTiledNode> getNewPathAir(Position start, Position end) {
        TiledSmoothableGraphPath<FlatTiledNode> path = new TiledSmoothableGraphPath<FlatTiledNode>();
        // Any failure, such as a map not yet created or already disposed, is printed and an empty
        // path is returned.
        try {
            worldMapAir.startNode = worldMapAir.getNode(start);
            FlatTiledNode endNode = worldMapAir.getNode(end);
            pathFinderAir.searchNodePath(worldMapAir.startNode, endNode, heuristicAir, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static synchronized TiledSmoothableGraphPath<FlatTiledNode> getNewPathWOW(Position start, Position end) {
        // Only the start is snapped; the end is used as given.
        start = snapToValidPosition(start);

        TiledSmoothableGraphPath<FlatTiledNode> path = new TiledSmoothableGraphPath<FlatTiledNode>();
        try {
            worldMapWOW.startNode = worldMapWOW.getNode(start);
            FlatTiledNode endNode = worldMapWOW.getNode(end);
            pathFinderWOW.searchNodePath(worldMapWOW.startNode, endNode, heuristicWOW, path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (path.getCount() <= 0) {
        }

        return path;
    }

    private static Position snapToValidPosition(Position position) {
        CellInfo cellInfoPath = WorldIsometricUtil.toCellInfoPath(position);
        // A start on a non-free cell moves to the first free position offered by the building
        // there, or else is clamped into the map by findNearestFreePosition.
        if (cellInfoPath.cellType != CellType.free) {
            BaseObjectActor buildingActor = WorldIsometricUtil.toCellInfo(position).buildingActor;
            if (buildingActor != null)
                position = buildingActor.getFreePositions(1).get(0);
             else
                position = findNearestFreePosition(position);
        }
        return position;
    }

    private static Position findNearestFreePosition(Position position) {
        Position newPos = new Position(position);
        // i is clamped into 0 to 36. j below 0 becomes 0, j between 36 and 46.5 becomes 36, and j
        // between 46.5 and cellyHomeStart becomes cellyHomeStart; otherwise j above 93 becomes 93.
        // For example, j = 40 gives 36.
        if (position.i < 0)
            newPos.i = 0;
        else if (position.i > (FlatTiledGraph.sizeX - 1))
            newPos.i = (FlatTiledGraph.sizeX - 1);
        if (position.j < 0)
            newPos.j = 0;
        else if (position.j > (FlatTiledGraph.sizeX - 1) && position.j < 46.5f)
            newPos.j = (FlatTiledGraph.sizeX - 1);
        else if (position.j > 46.5f && position.j < WorldIsometricUtil.WorldData.cellyHomeStart)
            newPos.j = WorldIsometricUtil.WorldData.cellyHomeStart;
        else if (position.j > FlatTiledGraph.sizeY - 1)
            newPos.j = (FlatTiledGraph.sizeY - 1);

        return newPos;
    }

    public static void createNewWorldMapWithoutWall(boolean[][] floors) {
        worldMapWOW = new FlatTiledGraph(PathType.WithoutWall);
        worldMapWOW.init(floors);
        // The finder is built after init so it sees the full node count; false turns off search
        // metrics.
        pathFinderWOW = new IndexedAStarPathFinder<FlatTiledNode>(worldMapWOW, false);
        // Dispatches message code 5 through the gdx-ai MessageManager after the map is built;
        // reInit sends the same code.
        MessageManager.getInstance().dispatchMessage(5);
    }

    public static void reInitWorldMapWithoutWall(Position position, int occupiedCount) {
        worldMapWOW.reInit(position,occupiedCount);
        // A new finder replaces the old one, which kept per-node records from earlier searches.
        pathFinderWOW = new IndexedAStarPathFinder<FlatTiledNode>(worldMapWOW, false);
        MessageManager.getInstance().dispatchMessage(5);
    }

    public static void createNewWorldMapAir(boolean[][] floors) {
        worldMapAir = new FlatTiledGraph(PathType.Air);
        worldMapAir.init(floors);
        pathFinderAir = new IndexedAStarPathFinder<FlatTiledNode>(worldMapAir, false);
    }

    /**
     * After this, searches print the resulting exception and return empty paths until the maps are
     * created again, while reInitWorldMapWithoutWall throws.
     */
    public static void dispose() {
        worldMapAir = null;
        pathFinderAir = null;
        worldMapWOW = null;
        pathFinderWOW = null;
    }
}
