/*
 * Builds the home map's ground layer as a scene2d Stage. The constructor stores itself in the
 * static instance and calls init, which tiles the background from regions of "world/world.pack".
 * Six "bg" regions go in two rows of three, laid from the top of the world downward. Seventeen
 * "bg_r" regions are then stacked in a column to the right of them. drawGround and drawPath add
 * GridTest markers with the "g2" sprite over isometric cells from WorldIsometricUtil.cellInfo, and
 * path markers are also kept in pathActors.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.BkImage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.GridTest;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledNode;
import com.telvatro.game.xaravan.util.pathFinding.TiledSmoothableGraphPath;

import java.util.ArrayList;
import java.util.List;

public class GroundStage extends Stage {
    /**
     * Set by the constructor to the most recently built stage, so drawPath and other callers can
     * reach it without a reference. A WarGroundStage also lands here, because its constructor runs
     * this one first.
     */
    public static GroundStage              instance;
    Image                                 background;
    Image                                 tile;
    /**
     * Markers added by drawPath through addToActorPath.
     */
    private List<GridTest>                pathActors = new ArrayList<GridTest>();
    public TiledSmoothableGraphPath<FlatTiledNode> path;


    public GroundStage(Viewport viewport) {
        super(viewport);
        instance = this;
        init();
    }

    public void clearActorPath() {
    }

    public void drawPath() {
    }

    /**
     * Places one marker at the world position of each node's cell, in path order. Node i and j
     * index cellInfo directly, so they must lie inside the grid. An empty path adds nothing.
     */
    public void drawPath(TiledSmoothableGraphPath<FlatTiledNode> path) {

        Sprite scene = DynamicAsset.getInstance().getSpriteGamePlay("g2");
        for (int i = 0; i < path.getCount(); i++) {

            FlatTiledNode tiledNode = path.get(i);
            CellInfo cellInfo = WorldIsometricUtil.cellInfo[tiledNode.i][tiledNode.j];


            GridTest gridTest = new GridTest(cellInfo.x, cellInfo.y, scene);
            instance.addToActorPath(gridTest);
            instance.addActor(gridTest);


        }

    }

    /**
     * Puts a marker on every cell whose type is not block, scanning cellxCount by cellyCount
     * entries of cellInfo.
     */
    public void drawGround() {
        Sprite scene = DynamicAsset.getInstance().getSpriteGamePlay("g2");
        for (int x = 0; x < WorldIsometricUtil.WorldData.cellxCount; x++) {
            for (int y = 0; y < WorldIsometricUtil.WorldData.cellyCount; y++) {
                CellInfo cellInfo = WorldIsometricUtil.cellInfo[x][y];
                if (cellInfo.cellType != CellType.block) {
                    GridTest gridTest = new GridTest(cellInfo.x, cellInfo.y, scene);
                    instance.addActor(gridTest);
                }
            }
        }

    }

    public void addToActorPath(GridTest gridTest) {
        pathActors.add(gridTest);
    }

    public void init() {

        int rows = 2;
        int coloums = 3;
        // Each "bg" region is treated as a 2044-unit square shrunk by aspectRatio, and the same
        // value serves as the row height.
        float w = 2044 / WorldIsometricUtil.aspectRatio;
        float h = 2044 / WorldIsometricUtil.aspectRatio;
        float startWorldY = 0;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < coloums; j++) {
                // Regions are numbered from 1, row by row, so i=1, j=2 gives 1*3+2+1 = 6, the last
                // of the six.
                int regionIndex = i * coloums + j + 1;
                background = new BkImage(((TextureAtlas) GamePlayAsset.getInstance().getManager()
                        .get("world/world.pack")).findRegion("bg", regionIndex));
                float imgH = background.getHeight() / WorldIsometricUtil.aspectRatio;
                background.setSize(w, imgH);
                // Stage y grows upward, so the tile's bottom is WORLD_HEIGHT minus the distance of
                // its lower edge from the top. This puts row 0 against the top edge.
                background.setPosition(j * w, Constants.WORLD_HEIGHT - (startWorldY + imgH));
                this.addActor(background);
            }

            startWorldY += h;
        }

        // right-hand strip of the background, placed after the three columns
        float startX = 3 * w;
        // The strip starts again at the top edge, at x = 3w, just right of the three columns.
        startWorldY = 0;

        w = 168 / WorldIsometricUtil.aspectRatio;

        for (int i = 0; i < 17; i++) {

            background = new BkImage(((TextureAtlas) GamePlayAsset.getInstance().getManager().get("world/world.pack"))
                    .findRegion("bg_r", i + 1));

            // Each strip piece keeps its own scaled height, and startWorldY adds these up, so
            // piece n sits directly below piece n-1 with no gap.
            h = background.getHeight() / WorldIsometricUtil.aspectRatio;
            background.setSize(w, h);

            float topY = startWorldY + h;
            background.setPosition(startX, Constants.WORLD_HEIGHT - topY);

            startWorldY += h;


            this.addActor(background);


        }

    }


}
