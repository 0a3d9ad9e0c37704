/*
 * Ground stage for the war map. It reuses GroundStage's constructor and behaviour but replaces
 * init, which lays two images from "world/mapWar.pack" and adds a GroundStageEffectActor. It keeps
 * its own static instance and path list, and these hide the ones in GroundStage. The superclass
 * constructor still points GroundStage.instance at this object. drawPath and drawGround add
 * GridTest markers over cellInfo cells as in GroundStage, but the ground scan uses fixed bounds.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.BkImage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.GridTest;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledNode;
import com.telvatro.game.xaravan.util.pathFinding.TiledSmoothableGraphPath;

import java.util.ArrayList;
import java.util.List;

public class WarGroundStage extends GroundStage {
    /**
     * Set only after the superclass constructor returns; it hides GroundStage.instance.
     */
    public static WarGroundStage           instance;
    Image                                 background;
    Image                                 tile;
    private List<GridTest>                pathActors = new ArrayList<GridTest>();
    public TiledSmoothableGraphPath<FlatTiledNode> path;
    public GroundStageEffectActor groundStageEffectActor;


    public WarGroundStage(Viewport viewport) {
        super(viewport);
        instance = this;
        init();
    }

    public void clearActorPath() {
    }

    public void drawPath() {
    }

    /**
     * Here instance is WarGroundStage.instance, so the markers and pathActors entries go to the
     * most recently built war stage.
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

    public void drawGround() {
        Sprite scene = DynamicAsset.getInstance().getSpriteGamePlay("g2");
        // The fixed bounds of 36 by 93 must stay within the dimensions of cellInfo.
        for (int x = 0; x < 36; x++) {
            for (int y = 0; y < 93; y++) {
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

        //this draw map
        float w = 2010 / WorldIsometricUtil.aspectRatio;
        // h sets the width given to the second image below.
        float h = 1020 / WorldIsometricUtil.aspectRatio;


        background = new BkImage(((TextureAtlas) GamePlayAsset.getInstance().getManager()
                .get("world/mapWar.pack")).findRegion("wm01"));
        // imgH is the first image's scaled height, and it also becomes the second image's x.
        float imgH = background.getHeight() / WorldIsometricUtil.aspectRatio;
        background.setSize(w, imgH);
        // Position (0,0) anchors the first image at the world's bottom-left corner.
        background.setPosition(0, 0);
        this.addActor(background);


        background = new BkImage(((TextureAtlas) GamePlayAsset.getInstance().getManager()
                .get("world/mapWar.pack")).findRegion("wm02"));
        background.setSize(h, background.getHeight() / WorldIsometricUtil.aspectRatio);
        // The second image starts at x = imgH and takes its height from its own region.
        background.setPosition(imgH, 0);
        this.addActor(background);

        // The constructor loads the effects only if UserData enables them.
        groundStageEffectActor = new GroundStageEffectActor();
        this.addActor(groundStageEffectActor);

    }


}
