/*
 * Builds a hidden layer of cell images that outlines the cells where dropping is allowed, then
 * flashes it by animating its alpha. reInit clears the group and, for each droppable grid cell,
 * asks getSprites which border pieces to draw based on which of its eight neighbours are
 * droppable. Each piece becomes an Image stacked on the cell's position, and border sprites are
 * loaded from the dropBorder atlas once per name and cached. runEffect makes the layer visible,
 * animates it and may hide it again, so reInit must run before it to have anything to show.
 */
package com.telvatro.game.xaravan.gamePlay.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.telvatro.game.xaravan.gamePlay.logic.attack.DropWorldData;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.HashMap;
import java.util.Map;

public class DropAreaActor extends Group {
    DropWorldData dropWorldData;
    Map<String, Sprite> cache = new HashMap<>();

    Drawable drawable;

    public DropAreaActor() {
        // Children are drawn in the parent's coordinate space without pushing a transform, so the
        // group's own scale and rotation are not applied.
        setTransform(false);
        drawable = new TextureRegionDrawable(UIAssetManager.getGraphics().findRegion("cell"));
        // Stays hidden until one of the runEffect methods shows it.
        setVisible(false);
    }

    public void reInit(DropWorldData dropWorldData) {
        this.dropWorldData = dropWorldData;
        // Clearing actions, listeners and children first keeps repeated calls from stacking a
        // second outline on top of the old one.
        clearActions();
        clearListeners();
        clearChildren();

        // width of the magnet border around the grid
        int borderLen = 0;

        for (int i = 0; i < WorldIsometricUtil.WorldData.cellxCount; i++) {
            for (int j = 0; j < WorldIsometricUtil.WorldData.cellyCount; j++) {
                if (dropWorldData.canDropIn(i, j))
                    makeCellDroppable(i, j);


                if (j < borderLen)
                    addMagnetCell(i, j - borderLen);
            }
        }

        for (int i = -borderLen; i < 0; i++) {
            for (int j = -borderLen; j <= dropWorldData.getOutLeftJ(); j++) {
                addMagnetCell(i, j);
            }
        }


        for (int i = 36; i < 36; i++) {
            for (int j = -borderLen; j <= dropWorldData.getOutRightJ(); j++) {
                addMagnetCell(i, j);
            }
        }


    }

    private void addMagnetCell(int i, int j) {
        Image img = new Image(drawable) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Image.draw sets the batch colour to its own tint, so the previous colour is
                // saved and restored afterwards for whatever draws next.
                final Color colorBackUp = batch.getColor();
                super.draw(batch, parentAlpha);
                batch.setColor(colorBackUp);
            }
        };
        img.setSize(WorldIsometricUtil.isoBound.cellWidth, WorldIsometricUtil.isoBound.cellHeight);
        final CellInfo cellInfo = WorldIsometricUtil.toCellInfo(i, j);
        img.setPosition(cellInfo.x, cellInfo.y);
        img.setColor(new Color(0.25f, 75f, 0.25f, 1));
        addActor(img);
    }

    /**
     * Neighbour indices can fall outside the grid, for example -1 at i = 0, and are passed to
     * canDropIn as they are.
     */
    private boolean isDropable(int i, int j) {
        return dropWorldData.canDropIn(i, j);
    }

    /**
     * The argument order maps the grid to screen corners: (i-1,j) top-left, (i,j+1) top-right,
     * (i,j-1) bottom-left, (i+1,j) bottom-right, then the diagonals (i-1,j+1) top, (i-1,j-1) left,
     * (i+1,j-1) bottom and (i+1,j+1) right.
     */
    private void makeCellDroppable(int i, int j) {
        final DrawInfo sprites = getSprites(isDropable(i - 1, j), isDropable(i, j + 1), isDropable(i, j - 1), isDropable(i + 1, j),
                isDropable(i - 1, j + 1), isDropable(i - 1, j - 1), isDropable(i + 1, j - 1), isDropable(i + 1, j + 1));

        final CellInfo cellInfo = WorldIsometricUtil.toCellInfo(i, j);

        // All pieces share the cell's position and size, so they overlap and together form the
        // cell's outline; a null field means that side needs nothing.
        if (sprites.t_Region != null)
            addAndMakeActor(sprites.t_Region, cellInfo);
        if (sprites.l_Region != null)
            addAndMakeActor(sprites.l_Region, cellInfo);
        if (sprites.b_Region != null)
            addAndMakeActor(sprites.b_Region, cellInfo);
        if (sprites.r_Region != null)
            addAndMakeActor(sprites.r_Region, cellInfo);


        if (sprites.to_Region != null) {
            addAndMakeActor(sprites.to_Region, cellInfo);
        }

        if (sprites.lo_Region != null) {
            addAndMakeActor(sprites.lo_Region, cellInfo);
        }

        if (sprites.bo_Region != null) {
            addAndMakeActor(sprites.bo_Region, cellInfo);
        }

        if (sprites.ro_Region != null) {
            addAndMakeActor(sprites.ro_Region, cellInfo);
        }


    }

    private void addAndMakeActor(Sprite sp, CellInfo cellInfo) {
        Image img = new Image(new SpriteDrawable(sp));
        img.setSize(WorldIsometricUtil.isoBound.cellWidth, WorldIsometricUtil.isoBound.cellHeight);
        img.setPosition(cellInfo.x, cellInfo.y);
        addActor(img);
    }

    /**
     * Sprites are cached by region name, so every image using a name shares one Sprite; the atlas
     * must already be loaded in the asset manager.
     */
    private Sprite getSp(String sp) {
        Sprite sprite = cache.get(sp);
        if (sprite == null) {
            TextureAtlas textureAtlas = UIAssetManager.manager.get("uiLayout/dropBorder.pack", TextureAtlas.class);
            sprite = textureAtlas.createSprite(sp);
            cache.put(sp, sprite);
        }
        return sprite;
    }

    /**
     * Holds at most one piece per side: an edge or transition piece in the plain fields, or an
     * outer corner piece in the fields ending in o.
     */
    private class DrawInfo
    {
        public Sprite t_Region ;
        public Sprite l_Region ;
        public Sprite b_Region ;
        public Sprite r_Region ;

        public Sprite to_Region;
        public Sprite lo_Region;
        public Sprite bo_Region;
        public Sprite ro_Region;
    }

    /**
     * Each side looks at the two side neighbours it touches; if both are droppable it draws only
     * an outer corner, and only when the diagonal between them is not droppable; if one is
     * droppable it draws a transition piece; if neither is, it draws an inner edge. An isolated
     * cell gets in-top, in-bottom, in-right and in-left, while a cell with all eight neighbours
     * droppable gets nothing.
     */
    private DrawInfo getSprites(boolean tl, boolean tr, boolean bl, boolean br,
                                 boolean t, boolean l, boolean b, boolean r) {
        DrawInfo drawInfo = new DrawInfo();

        //Draw Top
        if (tl) {
            if (tr) {
                if (!t)
                    drawInfo.to_Region = getSp("out-top");
            } else {
                drawInfo.t_Region = getSp("out-x-t-right");
            }
        } else {
            if (tr) {
                drawInfo.t_Region = getSp("out-x-t-left");
            } else {
                drawInfo.t_Region = getSp("in-top");
            }
        }

        //Draw Bottom
        if (bl) {
            if (br) {
                if (!b)
                    drawInfo.bo_Region = getSp("out-bottom");
            } else {
                drawInfo.b_Region = getSp("out-x-b-right");
            }
        } else {
            if (br) {
                drawInfo.b_Region = getSp("out-x-b-left");
            } else {
                drawInfo.b_Region = getSp("in-bottom");
            }
        }

        //Draw Right
        if (br) {
            if (tr) {
                if (!r)
                    drawInfo.ro_Region = getSp("out-right");
            } else {
                drawInfo.r_Region = getSp("out-x-r-top");
            }
        } else {
            if (tr) {
                drawInfo.r_Region = getSp("out-x-r-bottom");
            } else {
                drawInfo.r_Region = getSp("in-right");
            }
        }

        //Draw Left
        if (tl) {
            if (bl) {
                if (!l)
                    drawInfo.lo_Region = getSp("out-left");
            } else {
                drawInfo.l_Region = getSp("out-x-l-bottom");
            }
        } else {
            if (bl) {
                drawInfo.l_Region = getSp("out-x-l-top");
            } else {
                drawInfo.l_Region = getSp("in-left");
            }
        }

        return drawInfo;
    }

    /**
     * Starts fully transparent, rises to full alpha over 0.65 s, fades out over 0.85 s, then hides
     * the layer; clearActions lets a new call restart a running effect.
     */
    public void runEffect() {
        setVisible(true);
        clearActions();
        getColor().a = 0;
        addAction(Actions.sequence(Actions.fadeIn(.65f, new Interpolation.BounceOut(2) {
            @Override
            public float apply(float a) {
                // Squaring the bounce keeps 0 mapped to 0 and 1 mapped to 1 but softens the early
                // rise: a bounce value of 0.5 gives alpha 0.25.
                return super.apply(a) * super.apply(a);
            }
        }), Actions.fadeOut(.85f), Actions.run(new Runnable() {
            @Override
            public void run() {
                setVisible(false);
            }
        })));
    }

    public void runEffect(float min,float max) {
        setVisible(true);
        clearActions();
        getColor().a = min;


        // With min above zero the layer stays visible at alpha min after the pulse; with min at
        // zero or below it ends hidden.
        if(min>0)
        {
            addAction(Actions.sequence(Actions.alpha(max, .65f, new Interpolation.BounceOut(2) {
                @Override
                public float apply(float a) {
                    return super.apply(a) * super.apply(a);
                }
            }), Actions.alpha(min, .85f)));
        }
        else
        {
            addAction(Actions.sequence(Actions.alpha(max, .65f, new Interpolation.BounceOut(2) {
                @Override
                public float apply(float a) {
                    return super.apply(a) * super.apply(a);
                }
            }), Actions.alpha(min, .85f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    setVisible(false);
                }
            })));
        }

    }
}
