/*
 * Checks the path finder on the village map it builds, using a fresh map for each test. The first
 * test asks for a path from the outer area into the village and checks where it crosses the strip
 * between them. The second marks cells as filled and checks that a straight trip bends around
 * them.
 */
package com.telvatro.game.xaravan.util.pathFinding;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// troops walk the village map: from the outer area into the village only through its gate, and around buildings
public class PathFindingTest {

    @BeforeClass
    public static void gdx() {
        new HeadlessApplication(new ApplicationAdapter() {
        });
    }

    @Before
    public void newMap() {
        // Rebuilding the map before each test keeps cells filled by one test from blocking paths
        // in another.
        WorldIsometricUtil.apply();
        WorldIsometricUtil.manualCreateNewWorldMap();
    }

    @Test
    public void theOuterAreaReachesTheVillageOnlyThroughTheGate() {
        TiledSmoothableGraphPath<FlatTiledNode> path = PathUtil.getNewPathWOW(new Position(5, 5), new Position(5, 70));

        // The last node must sit at the requested target j of 70.
        assertEquals(70, path.get(path.getCount() - 1).j);
        boolean crossed = false;
        for (FlatTiledNode node : path) {
            // Nodes with j past cellxCount and below 57 are in the strip the test calls the wall,
            // and there only an i of 15 or 16 is allowed.
            if (node.j > WorldIsometricUtil.WorldData.cellxCount && node.j < 57) {
                assertTrue("crosses the wall strip at column " + node.i, node.i == 15 || node.i == 16);
                crossed = true;
            }
        }
        // Fails when no node fell inside the strip, so a path that skipped it cannot pass.
        assertTrue(crossed);
    }

    @Test
    public void aBuildingIsWalkedAround() {
        Position building = new Position(20, 70);
        // Marks cells at (20, 70) as filled, so the path finder has to route around them.
        WorldIsometricUtil.fillUseCell(building, 4, CellType.filled, new WorldIsometricUtil.TargetInfo(), null, true);

        TiledSmoothableGraphPath<FlatTiledNode> path = PathUtil.getNewPathWOW(new Position(20, 65), new Position(20, 76));

        assertEquals(76, path.get(path.getCount() - 1).j);
        for (FlatTiledNode node : path) {
            // i from 18 to 20 and j from 71 to 73 are the cells the test treats as the building.
            assertFalse("walks through the building at " + node.i + "," + node.j,
                    node.i >= 18 && node.i <= 20 && node.j >= 71 && node.j <= 73);
        }
    }
}
