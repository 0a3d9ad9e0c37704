/*
 * Represents a wall building on the isometric grid whose sprite and group selection depend on its
 * wall neighbours. Each wall registers itself in the shared wall map on init and leaves it on
 * remove. The static initWallActor walks that map, sets four connection flags from adjacent Wall
 * cells, and lets reInit pick a sprite variant. Accepting a purchase places another wall of the
 * same subclass next to this one, continuing in the last direction through positionOffset. The
 * Extend, Row and Rotate buttons build a group selection in selectedWall and extended, which lasts
 * until the wall is unselected and is used by group upgrades.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.both;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.listeners.SelectPropertyModel;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.UpgradeData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.TutorialListener;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.List;

public abstract class WallActor extends BaseObjectActor implements Attacable {
    /**
     * Sprite captured at init, before any variant replaces baseSprite; restored as the default
     * whenever the neighbours call for no variant.
     */
    Sprite temp;
    /**
     * Unit step (i, j) from the previously bought wall to this one, reused to place the next
     * purchase in the same direction; null means no direction is known.
     */
    Position positionOffset = null;
    /**
     * Cell of the wall bought just before this one; set through buyArrow and compared against the
     * current cell while placing.
     */
    Position positionLast = null;
    /**
     * The four connection flags are written only by initWallActor; a flag facing the grid edge is
     * not checked there, so it keeps its earlier value.
     */
    private boolean connectionLeft = false;
    private boolean connectionTop = false;
    private boolean connectionRight = false;
    private boolean connectionBotton = false;
    /**
     * Set by the Rotate button; while true, Extend and Row do nothing until a valid position or a
     * commit clears it.
     */
    private boolean rotateFlag = false;
    /**
     * Frontier of the group selection: the walls the next Extend or Row click grows from.
     */
    ArrayList<WallActor> extended;
    /**
     * Every wall in the current group selection; null when no group selection has been started.
     */
    ArrayList<WallActor> selectedWall;

    public WallActor(Model model) {
        super(model);
    }

    @Override
    public void init() {
        // Saved first so later sprite swaps can always fall back to the sprite that init started
        // with.
        temp = baseSprite;
        // Registration is what makes this wall visible to initWallActor's pass over all walls.
        WorldScreen.instance.gamePlayInfo.getWallActorMap().put(model.getId(), this);
        showGrass = false;
        cellType = CellType.Wall;
        // targetInfo is derived from the model's cell, its cell space and the sprite size, and is
        // set before delegating to super.init.
        targetInfo = WorldIsometricUtil.getTargetInfoAndArray(model.getPosition(), model.getCellSpace(), new Vector2(baseSprite.getWidth(), baseSprite.getHeight()));
        super.init();
    }

    @Override
    public boolean remove() {
        // Removing the entry keeps later initWallActor passes from visiting a wall that is no
        // longer on the stage.
        WorldScreen.instance.gamePlayInfo.getWallActorMap().remove(model.getId());
        return super.remove();
    }

    @Override
    public void commitNewPosition() {
        super.commitNewPosition();
        // A commit ends any rotation; walls are then re-evaluated because a moved wall changes its
        // old and new neighbours' connections.
        rotateFlag = false;
        initWallActor();
    }

    protected void additionalBuyAcceptAct() {

        // Only when prerequisites and the cost of one more wall are met is a follow-up wall
        // created; otherwise the UI returns to normal mode.
        if (CatalogUtil.checkBuyPreReqs(model.getType())) {
            if (CatalogUtil.checkCost(GameCatalog.getInstance().attributeCostOf(model.getType(), Attribute.total, 1))) {
                Model model = GameCatalog.getInstance().getModelInstance(this.model.getType());
                model.setId(CatalogUtil.makeNewIDFor(model.getType()));
                int x = this.model.getPosition().getI();
                int y = this.model.getPosition().getJ();

                // Example: this wall at (5,5) with offset (0,1) places the next one at (5,6) if
                // that cell is free. Otherwise the order is j+1, i+1, i-1, j-1, then any random
                // free cell, which drops the direction.
                if (positionOffset != null && WorldIsometricUtil.toCellInfo(positionOffset.getI() + x, positionOffset.getJ() + y).cellType == CellType.free) {
                    x += positionOffset.getI();
                    y += positionOffset.getJ();
                } else if (WorldIsometricUtil.toCellInfo(x, y + 1).cellType == CellType.free) {
                    y += 1;
                    positionOffset = new Position(0, 1);
                } else if (WorldIsometricUtil.toCellInfo(x + 1, y).cellType == CellType.free) {
                    x += 1;
                    positionOffset = new Position(1, 0);
                } else if (WorldIsometricUtil.toCellInfo(x - 1, y).cellType == CellType.free) {
                    x -= 1;
                    positionOffset = new Position(-1, 0);
                } else if (WorldIsometricUtil.toCellInfo(x, y - 1).cellType == CellType.free) {
                    y -= 1;
                    positionOffset = new Position(0, -1);
                } else {
                    Position r = WorldIsometricUtil.getRandomFreeCell(true, 1, model.getId());
                    x = r.getI();
                    y = r.getJ();
                    positionOffset = null;
                }

                model.setPosition(new Position(x, y));
                // Builds an instance of the same concrete subclass, so a bought wall type repeats
                // itself.
                BaseObjectActor baseObject = BaseObjectActor.newInstance(getClass(), model);
                baseObject.addToStage(false);
                baseObject.gotoBuyMode();
                ((WallActor) baseObject).buyArrow(this.model.getPosition(), positionOffset);
                buyArrow(null, null);
                // Auto-unselect is turned off before selecting the new wall by hand, and the
                // camera is moved to it.
                UIStage.instance.findMoveListener().disableAutoUnSelect();
                UIStage.instance.findMoveListener().manualSelectBuilding(baseObject);
                WorldScreen.instance.gestureListener.changePos(new Vector2(baseObject.getX(), baseObject.getY()));
                initWallActor();
            } else {
                UIStage.instance.switchMode(UIStage.instance.normalMode);
                if (TutorialListener.isEnableTutorial())
                    UIStage.instance.tutorialListener.checkToFireTutorial();
            }
        } else {
            { UIStage.instance.switchMode(UIStage.instance.normalMode);
                if(TutorialListener.isEnableTutorial())
                    UIStage.instance.tutorialListener.checkToFireTutorial();}
        }
        // Runs on every branch, so on success the walls are re-evaluated a second time after the
        // one above.
        initWallActor();
    }

    public void fillCellUsed() {
        // Passes this wall's cell space, its Wall cell type, targetInfo and the actor itself; the
        // neighbour lookups in this class read a cell's cellType and buildingActor.
        WorldIsometricUtil.fillUseCell(model.getPosition(), model.getCellSpace(), cellType, targetInfo, this, false);
    }

    /**
     * Called with (null, null) to clear the placement chain.
     */
    public void buyArrow(Position cell, Position positionOffcet) {
        this.positionOffset = positionOffcet;
        this.positionLast = cell;
    }

    protected void additionalBuyCencelAct() {
        // Sprites are recomputed before the superclass finishes cancelling the purchase.
        initWallActor();
        super.additionalBuyCencelAct();
    }

    @Override
    public void additionalActValidPosition() {
        super.additionalActValidPosition();
        rotateFlag = false;
        // During buy acceptance, a wall dragged next to the previous one gets a new direction.
        // Example: last (3,4), now (3,5) gives offset (0,1); now (4,5) differs on both axes, so
        // the offset becomes null.
        if (statusEnum == StatusEnum.inBuyAccept && positionLast != null) {
            int x = Math.abs(model.getPosition().getI() - positionLast.getI());
            int y = Math.abs(model.getPosition().getJ() - positionLast.getJ());

            if (x == 1 && y == 0 || x == 0 && y == 1) {
                positionOffset = new Position();
                positionOffset.setI(model.getPosition().getI() - positionLast.getI());
                positionOffset.setJ(model.getPosition().getJ() - positionLast.getJ());
            } else {
                positionOffset = null;
            }
            initWallActor();
        }
    }

    public void setConnectionBotton(boolean connectionBotton) {
        this.connectionBotton = connectionBotton;
    }

    public void setConnectionRight(boolean connectionRight) {
        this.connectionRight = connectionRight;
    }

    public void setConnectionLeft(boolean connectionLeft) {
        this.connectionLeft = connectionLeft;
    }

    public boolean isConnectionTop() {
        return connectionTop;
    }

    public void setConnectionTop(boolean connectionTop) {
        this.connectionTop = connectionTop;
    }

    /**
     * Visits every registered wall and casts it to WallActor, so the map must hold only walls.
     * Each in-grid neighbour that is a Wall cell sets a flag and raises countConnection.
     */
    public static void initWallActor() {
        for (BaseObjectActor wa : WorldScreen.instance.gamePlayInfo.getWallActorMap().values()) {
            WallActor wallActor = (WallActor) wa;
            Position pos = wallActor.model.getPosition();
            int countConnection = 0;
            if (pos.i > 0) {
                boolean result = WorldIsometricUtil.toCellInfo(pos.i - 1, pos.j).cellType == CellType.Wall;
                wallActor.setConnectionLeft(result);
                if (result) countConnection++;
            }

            if (pos.j + 1 < WorldIsometricUtil.WorldData.cellyCount) {
                boolean result = WorldIsometricUtil.toCellInfo(pos.i, pos.j + 1).cellType == CellType.Wall;
                wallActor.setConnectionTop(result);
                if (result) countConnection++;
            }

            if (pos.j > 0) {
                boolean result = WorldIsometricUtil.toCellInfo(pos.i, pos.j - 1).cellType == CellType.Wall;
                wallActor.setConnectionBotton(result);
                if (result) countConnection++;
            }

            if (pos.i + 1 < WorldIsometricUtil.WorldData.cellxCount) {
                boolean result = WorldIsometricUtil.toCellInfo(pos.i + 1, pos.j).cellType == CellType.Wall;
                wallActor.setConnectionRight(result);
                if (result) countConnection++;
            }
            // reInit chooses a variant from the flags set just above.
            wallActor.reInit();

            // A variant is kept only with two or more connections; with zero or one, the sprite
            // saved in temp is restored.
            if (countConnection >= 2 && (wallActor.connectionBotton || wallActor.connectionTop || wallActor.connectionRight || wallActor.connectionLeft)) {
                // keep the sprite chosen by reInit
            } else
                wallActor.baseSprite = wallActor.temp;
        }
    }

    /**
     * The rules run in order and later ones override earlier ones. Top plus bottom only gives
     * "wallT", left plus right only gives "wallL", and any corner (top or bottom with left or
     * right) gives temp.
     */
    protected void reInit() {
        if (connectionBotton && (connectionLeft || connectionRight)) baseSprite = temp;
        if (connectionRight && (connectionTop || connectionBotton)) baseSprite = temp;
        if (connectionTop) {
            if (connectionLeft || connectionRight)
                baseSprite = temp;
            else {
                Sprite sprite = DynamicAsset.getInstance().getSprite(model, "wallT");
                // The variant sprite copies the current sprite's bounds, so swapping does not move
                // or resize the wall.
                sprite.setBounds(baseSprite.getX(), baseSprite.getY(), baseSprite.getWidth(), baseSprite.getHeight());
                baseSprite = sprite;
            }
        }
        if (connectionLeft) {
            if (connectionTop || connectionBotton)
                baseSprite = temp;
            else {
                Sprite sprite = DynamicAsset.getInstance().getSprite(model, "wallL");
                sprite.setBounds(baseSprite.getX(), baseSprite.getY(), baseSprite.getWidth(), baseSprite.getHeight());
                baseSprite = sprite;
            }
        }
    }


    @Override
    public void newObjectCreateOnUpgread() {
        super.newObjectCreateOnUpgread();
        // An upgrade replaces the object, so all walls are re-evaluated against the new one.
        initWallActor();
    }

    @Override
    public void newObjectCreateOnBuy() {

    }

    @Override
    public void showNormalUiButtons() {
        super.showNormalUiButtons();

        // Extend: the first click seeds the group with this wall; each click grows it by one ring
        // of four-way neighbours from the frontier.
        MyGameTextButton select = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.extend"), SkinStyle.green);
        select.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameSoundEffectManager.play("sound/click.mp3");
                // Skipped after a rotation, or when any selected entry is not on a valid position.
                if (!rotateFlag && isSuccessPos()) {
                    if (selectedWall == null) {
                        selectedWall = new ArrayList<WallActor>();
                        extended = new ArrayList<WallActor>();
                        extended.add(WallActor.this);
                    }

                    // The frontier is copied and cleared because selectExtend refills extended
                    // while the loop runs.
                    ArrayList<WallActor> last = new ArrayList<WallActor>(extended);
                    extended.clear();
                    for (WallActor wallActor : last) {
                        selectExtend(selectedWall, wallActor, true);
                    }
                }
                super.clicked(event, x, y);
            }
        });
        uiButtonGroup.addActor(select);

        // Row: like Extend, but each click follows straight runs of walls along both axes from
        // each frontier wall.
        MyGameTextButton select2 = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.row"), SkinStyle.green);
        select2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameSoundEffectManager.play("sound/click.mp3");
                if (!rotateFlag && isSuccessPos()) {
                    if (selectedWall == null) {
                        selectedWall = new ArrayList<WallActor>();
                        extended = new ArrayList<WallActor>();
                        extended.add(WallActor.this);
                    }

                    ArrayList<WallActor> last = new ArrayList<WallActor>(extended);
                    extended.clear();
                    for (WallActor wallActor : last) {
                        selectRow(selectedWall, wallActor);
                    }
                }
                super.clicked(event, x, y);
            }
        });
        uiButtonGroup.addActor(select2);

        MyGameTextButton rotate = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.rotate"), SkinStyle.green);
        rotate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {


                // Rotation needs more than one selected object; a single wall has nothing to turn
                // around.
                if (UIStage.instance.findMoveListener().getSelectedList().size() > 1) {
                    GameSoundEffectManager.play("sound/click.mp3");
                    rotateFlag = true;
                    selectRotate();
                }
                super.clicked(event, x, y);

            }
        });
        uiButtonGroup.addActor(rotate);
    }

    /**
     * Checks every selected entry that has an actor against its undo position; one failure gives
     * false, and an empty selection gives true.
     */
    private boolean isSuccessPos() {
        List<SelectPropertyModel> listSelected = UIStage.instance.findMoveListener().getSelectedList();
        boolean isSuccess = true;
        for (SelectPropertyModel selected : listSelected) {
            if (selected.actor != null) {
                boolean ret = UIStage.instance.findMoveListener().checkValidPosition(selected.undoPosition, selected);
                if (!ret)
                    isSuccess = false;
            }
        }
        return isSuccess;
    }

    @Override
    protected void onUpgradeClick(UpgradeData upgradeInfo) {
        // With a group selection, the multi-upgrade panel covers every selected wall and the
        // selection is then undone; otherwise a normal single upgrade runs.
        if (selectedWall != null && selectedWall.size() > 0) {
            UIStage.instance.showMultiUpgradePnlFor(this, upgradeInfo, selectedWall);
            UIStage.instance.findMoveListener().undoSelected();
        } else
            super.onUpgradeClick(upgradeInfo);
    }

    /**
     * Turns each selected wall a quarter clockwise around this wall. rotate90(-1) maps the offset
     * (dx, dy) to (dy, -dx), so a wall two cells away at (2,0) moves to (0,-2); this wall's own
     * offset (0,0) stays put.
     */
    private void selectRotate() {
        int i = getPosition().i;
        int j = getPosition().j;
        List<SelectPropertyModel> listSelected = UIStage.instance.findMoveListener().getSelectedList();
        for (SelectPropertyModel selected : listSelected) {
            // rotate each selected wall a quarter turn around this wall
            Vector2 vector = new Vector2(selected.actor.getPosition().getI() - i, selected.actor.getPosition().getJ() - j);
            vector.rotate90(-1);
            Position newPosition = new Position(vector.x + i, vector.y + j);
            // The old cells are freed before repositioning, and validity is checked after the
            // model moves, so a blocked target shows as invalid instead of failing silently.
            selected.actor.freeCellPath();
            selected.cellActor.rePosition(newPosition);
            selected.actor.model.setPosition(newPosition);
            selected.initAll();
            UIStage.instance.findMoveListener().checkValidPosition(newPosition, selected);
        }
    }

    /**
     * Both directions of an axis are scanned at the same distance each step. ret1 and ret2 stop a
     * side at its first non-wall cell, and the loop ends once a step finds a wall on neither side.
     */
    private void selectRow(List<WallActor> selectionList, WallActor wall) {
        if (selectionList.size() > 0)
            UIStage.instance.findMoveListener().manualSelectBuilding(wall, false);
        else
            UIStage.instance.findMoveListener().getSelected();
        Integer x = wall.getPosition().i;
        Integer y = wall.getPosition().j;
        int i = 1;
        boolean ret1 = false;
        boolean ret2 = false;

        WallActor w1 = null;
        WallActor w2 = null;
        WallActor w;

        do {
            CellInfo c1 = WorldIsometricUtil.toCellInfo(x + i, y);
            CellInfo c2 = WorldIsometricUtil.toCellInfo(x - i, y);
            i++;
            w = null;
            if (!ret1 && c1.cellType == CellType.Wall) {
                w = (WallActor) c1.buildingActor;
                if (!selectionList.contains(w)) {
                    selectionList.add(w);
                    UIStage.instance.findMoveListener().manualSelectBuilding(w, false);
                    // w1 and w2 track the farthest newly added wall on each side; they join the
                    // frontier so the next Row click continues from the ends. Example: from (5,5)
                    // with walls at (6,5), (7,5) and (4,5), w1 ends at (7,5) and w2 at (4,5).
                    w1 = w;
                }
            } else
                ret1 = true;

            if (!ret2 && c2.cellType == CellType.Wall) {
                w = (WallActor) c2.buildingActor;
                if (!selectionList.contains(w)) {
                    selectionList.add(w);
                    UIStage.instance.findMoveListener().manualSelectBuilding(w, false);
                    w2 = w;
                }
            } else
                ret2 = true;
        } while (w != null);
        if (w1 != null && !extended.contains(w1))
            extended.add(w1);

        if (w2 != null && !extended.contains(w2))
            extended.add(w2);

        // The same scan is repeated along j, with the run ends reset.
        i = 1;
        ret1 = false;
        ret2 = false;
        w1 = null;
        w2 = null;
        do {
            CellInfo c1 = WorldIsometricUtil.toCellInfo(x, y + i);
            CellInfo c2 = WorldIsometricUtil.toCellInfo(x, y - i);
            i++;
            w = null;
            if (!ret1 && c1.cellType == CellType.Wall) {
                w = (WallActor) c1.buildingActor;
                if (!selectionList.contains(w)) {
                    selectionList.add(w);
                    UIStage.instance.findMoveListener().manualSelectBuilding(w, false);
                    w1 = w;
                }
            } else
                ret1 = true;

            if (!ret2 && c2.cellType == CellType.Wall) {
                w = (WallActor) c2.buildingActor;
                if (!selectionList.contains(w)) {
                    selectionList.add(w);
                    UIStage.instance.findMoveListener().manualSelectBuilding(w, false);
                    w2 = w;
                }
            } else
                ret2 = true;
        } while (w != null);
        if (w1 != null && !extended.contains(w1))
            extended.add(w1);

        if (w2 != null && !extended.contains(w2))
            extended.add(w2);
    }

    /**
     * With init true, the wall is added and each unselected four-way neighbour is passed in with
     * init false, which only selects it and adds it to the frontier. The recursion is therefore
     * one level deep, so a click grows the group by exactly one ring.
     */
    private void selectExtend(List<WallActor> selectionList, WallActor wall, boolean init) {
        // The first wall of a new group is already the selected building, so it is only selected
        // by hand once the list has entries.
        if (selectionList.size() > 0)
            UIStage.instance.findMoveListener().manualSelectBuilding(wall, false);

        if (!selectionList.contains(wall))
            selectionList.add(wall);

        if (!init)
            extended.add(wall);
        else {
            Integer x = wall.getPosition().i;
            Integer y = wall.getPosition().j;

            CellInfo c = WorldIsometricUtil.toCellInfo(x + 1, y);
            if (c.cellType == CellType.Wall) {
                WallActor w = (WallActor) c.buildingActor;
                if (!selectionList.contains(w))
                    selectExtend(selectionList, w, false);
            }
            c = WorldIsometricUtil.toCellInfo(x - 1, y);
            if (c.cellType == CellType.Wall) {
                WallActor w = (WallActor) c.buildingActor;
                if (!selectionList.contains(w))
                    selectExtend(selectionList, w, false);
            }
            c = WorldIsometricUtil.toCellInfo(x, y + 1);
            if (c.cellType == CellType.Wall) {
                WallActor w = (WallActor) c.buildingActor;
                if (!selectionList.contains(w))
                    selectExtend(selectionList, w, false);
            }
            c = WorldIsometricUtil.toCellInfo(x, y - 1);
            if (c.cellType == CellType.Wall) {
                WallActor w = (WallActor) c.buildingActor;
                if (!selectionList.contains(w))
                    selectExtend(selectionList, w, false);
            }
        }
    }

    @Override
    public void onUnselect() {
        // Group state is dropped first, so the next Extend or Row click starts a fresh group.
        batchUnselect();
        super.onUnselect();
    }

    private void batchUnselect() {
        if (selectedWall != null) {
            selectedWall = null;
            extended = null;
        }
    }
    protected void positionChanged() {
        super.positionChanged();
        // temp may not be the drawn sprite, so it is moved as well to stay aligned when it is
        // restored.
        if (temp != null)
            temp.setPosition(getX(), getY());
    }
}
