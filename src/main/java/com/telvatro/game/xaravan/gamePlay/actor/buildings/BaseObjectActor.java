/*
 * Ties a Building model to an isometric grid actor that draws its sprites, holds grid cells, shows
 * selection buttons, runs timed build and upgrade bars, and shows battle damage. The constructor
 * gives the model a random free cell if it has no position, records the actor in the screen's
 * per-type map, and computes the target bounds. init then registers message listeners and adds the
 * ground image, and addToStage or commitToWorld marks the footprint cells as used. After that,
 * selection builds buttons through showNormalUiButtons or showBuyUiButtons, the goto*Mode methods
 * start time bars, and changeLife drives the life bar, smoke and fire particles and finally
 * onDead, which frees the cells. Subclasses customise it through empty or overridable hooks such
 * as additionalDraw, onLifeChanged, disableParticle and additionalBuyAcceptAct.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.characters.InStateEnum;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackResultInfo;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.TargetStateData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.UpgradeData;
import com.telvatro.game.xaravan.gamePlay.logic.models.BuyRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.EntityIdRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.BaseInProgressRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.BuyRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.RemovePrizeRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.UpgradeRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.gamePlay.ui.TimeRightIconBar;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerEnum;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerTutorial;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.TutorialListener;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Tower;
import com.telvatro.game.xaravan.splash.actor.Movable;
import com.telvatro.game.xaravan.splash.actor.Selectable;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.MyParticleEffect;
import com.telvatro.tool.component.DialogWindow;
import com.telvatro.tool.component.GameProgressBar;
import com.telvatro.tool.component.ICallBackDialog;
import com.telvatro.tool.component.MyGameTextButton;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for placed objects; it receives scene2d draw and act calls as an Actor and gdx-ai
 * telegrams as a Telegraph. It also answers the CharacterSupport queries that battle code makes
 * about targets.
 */
public abstract class BaseObjectActor extends Actor implements Telegraph, CharacterSupport, Selectable, Movable {
    /**
     * makeSprite and makeBSprite exist only after initMakeSprite, and draw uses them only in the
     * inBuilding status. makeBSprite is drawn under the base sprite and makeSprite over it.
     */
    public Sprite baseSprite, makeSprite, makeBSprite;
    public SpriteAnimation animation;
    public Image deadSprite, bkGround;
    public Group glowEffectG;
    public TimeRightIconBar timeBar;
    public WorldIsometricUtil.TargetInfo targetInfo;
    public Building model;
    public Runnable runnable;
    /**
     * underFinishWait, when not empty, disables the finish and cancel buttons. The buy callback
     * sets forceSyncAccept and isBuyFinished.
     */
    public SyncState syncState = new SyncState();
    public DamageTypeEnum damageType;
    public boolean isWaitingForUpgradeResponse = false;
    /**
     * Current hit points. The constructor starts this at model strength; changeLife keeps it
     * between 0 and that strength.
     */
    public float life;
    public StatusEnum statusEnum = StatusEnum.inNormal;
    public ConstructionMode constructionMode = ConstructionMode.normal;
    public boolean showGrass = true;
    public InStateEnum inStateEnum = InStateEnum.free;
    /**
     * Set by setNewPosition to the position before the move, which is also what it returns.
     */
    Position undoPosition;
    /**
     * A value of 0 means init registers no type-specific listener, only the 999 one.
     */
    protected int telegramType;
    protected HorizontalGroup uiButtonGroup;
    protected VerticalGroup uiVer;
    protected CellType cellType = CellType.free;
    /**
     * Kept so that a new changePower call can remove a tint sequence that is still running before
     * it starts its own.
     */
    Action changePowerAction;
    GameProgressBar progressBar;
    Group progressBarGroup;
    private MyParticleEffect smoke, fireBuilding, smoke2, fireBuilding2, takhrib, upgradeEffect, upgradeEffectD;
    /**
     * Cleared by message 3004. While false, onDead does nothing, so the actor keeps its status and
     * cells even at zero life.
     */
    private boolean deadable = true;
    /**
     * Caches ring lists from getFreePositions by rounded radius. Message 5 and setNewPosition
     * clear it, because cells around the footprint may have changed.
     */
    Map<Integer, List<Position>> freePositionsByRadius = new HashMap<>();

    /**
     * Static, so all instances share it. changeLife overwrites it on every call before using it.
     */
    static Float powerEffect;
    float progressBarHeight = WorldIsometricUtil.isoBound.cellHalfHeight / 1.75F;
    /**
     * Set by a field initialiser during construction, before init sets the bounds. It therefore
     * holds the width the actor has at that moment.
     */
    float qw = getWidth() / 4;
    /**
     * Multiplier applied while a power effect runs: changePower(25, ...) gives 1.25, and the end
     * of the tint sequence resets it to 1.
     */
    public float pow = 1;
    float upPower = 1;
    private boolean activePowerEffect = false;

    /**
     * The steps depend on their order: position first, then life and the main sprite, then target
     * info. setDefaultTargetInfo needs both the position and baseSprite's size.
     */
    public BaseObjectActor(Model model) {
        this.model = (Building) model;

        // A missing position or a missing coordinate triggers random placement. The flag passed is
        // false for InVillage, true for OutVillage, and a coin flip for any other subclass. If no
        // cell fits the footprint, the call without arguments is tried.
        if (model.getPosition() == null || model.getPosition().i == null || model.getPosition().j == null) {
            Position freePosition = WorldIsometricUtil.getRandomFreeCell(
                    (!(this instanceof InVillage) && ((this instanceof OutVillage) || CommonUtil.randomNotSafe.nextBoolean())), model.getCellSpace(), model.getId());
            if (freePosition == null)
                freePosition = WorldIsometricUtil.getRandomFreeCell();

            this.model.setPosition(freePosition);
            // The new position is queued on the gameplay stage's move list, since it was chosen on
            // this side and not loaded with the model.
            WorldScreen.instance.gamePlayStage.addToMoveObjectDataArray(this.model);
        }

        life = this.model.getStrength();
        baseSprite = getMainAtlasRegion();
        // The actor is keyed first by model type and then by model id. remove() deletes this entry
        // again.
        WorldScreen.instance.gamePlayInfo.mapTypes.get(model.getType()).put(model.getId(), this);

        // Only the type the cells will receive is set here; no cell is claimed until fillCellUsed
        // runs.
        cellType = CellType.filled;
        setDefaultTargetInfo();
    }

    /**
     * Returns originX, which is half the footprint width, scaled by the life fraction. For
     * example, originX 64 with 30 of 120 life gives 16.
     */
    public float getLifeBarW() {
        return getOriginX() * getLifePercent();
    }

    /**
     * A strength of 0 or less returns 0 instead of dividing by zero.
     */
    public float getLifePercent() {
        return model.getStrength() > 0 ? life / model.getStrength() : 0;
    }

    public StatusEnum getStatusEnum() {
        return statusEnum;
    }

    public void setStatusEnum(StatusEnum statusEnum) {
        this.statusEnum = statusEnum;
    }

    /**
     * Looks up the model's "main" sprite and falls back to a shared placeholder sprite when the
     * model has none.
     */
    public Sprite getMainAtlasRegion() {
        Sprite reg = DynamicAsset.getInstance().getSprite(model, "main");
        if (reg == null) {
            reg = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        }
        return reg;
    }

    /**
     * Marks every footprint cell as cellType with this actor as owner, and stores the cells in
     * targetInfo.
     */
    public void fillCellUsed() {
        WorldIsometricUtil.fillUseCell(model.getPosition(), model.getCellSpace(), cellType, targetInfo, this, true);
    }

    /**
     * Recomputes bounds and occupied cells from the position, the cell span and the base sprite
     * size. It must run again after every position change, as setNewPosition does.
     */
    protected void setDefaultTargetInfo() {
        targetInfo = WorldIsometricUtil.getTargetInfoAndArray(model.getPosition(),
                model.getCellSpace(), new Vector2(baseSprite.getWidth(), baseSprite.getHeight()));
    }

    /**
     * The runnable is stored before showPoolTime because the time bar is built from this.runnable.
     */
    public void gotoActiveMode(Long currentTime, Long costTime, Runnable runnable, SpriteDrawable spriteDrawable) {
        statusEnum = StatusEnum.inActive;
        this.runnable = runnable;

        String deskTime = activeModeTimeBarDesc();
        showPoolTime(currentTime, costTime, spriteDrawable, deskTime);
    }

    /**
     * Default time bar text for active mode is empty; subclasses override it.
     */
    public String activeModeTimeBarDesc() {
        return "";
    }


    /**
     * Id sent when finishing work early; this default returns the model id.
     */
    public long getToFinishId() {
        return model.getId();
    }

    /**
     * The construction mode follows the runnable's class. Any other BaseInProgressRunnable leaves
     * constructionMode as it was. The overlay sprites are created here because draw uses
     * makeSprite and makeBSprite as soon as statusEnum is inBuilding.
     */
    public void gotoUpgradeMode(Long currentTime, Long costTime, BaseInProgressRunnable runnable) {
        statusEnum = StatusEnum.inBuilding;

        if (runnable instanceof BuyRunnable)
            constructionMode = ConstructionMode.inBuild;
        else if (runnable instanceof UpgradeRunnable)
            constructionMode = ConstructionMode.inUpgrade;
        else if (runnable instanceof RemovePrizeRunnable)
            constructionMode = ConstructionMode.inRemove;

        initMakeSprite();
        initParticleEffect();

        this.runnable = runnable;
        String deskTime = runnable.getInProgressDesc();
        showPoolTime(currentTime, costTime, null, deskTime);
    }

    /**
     * Only flags the buy-accept state; it starts no timer and claims no cells.
     */
    public void gotoBuyMode() {
        statusEnum = StatusEnum.inBuyAccept;
        constructionMode = ConstructionMode.inBuyAccept;
    }

    /**
     * A one-cell footprint uses the size-2 rubble sprite.
     */
    protected void initDeadSprite() {
        int cs = model.getCellSpace();
        if (cs == 1)
            cs = 2;
        initDeadSprite(cs);
    }

    /**
     * The rubble image is flipped horizontally at random. It is placed on the ground effect stage,
     * so it stays after the actor stops drawing.
     */
    protected void initDeadSprite(int cs) {
        Sprite distarSprite = DynamicAsset.getInstance().getSpriteGamePlay("Dist" + cs);
        distarSprite.flip(CommonUtil.randomNotSafe.nextBoolean(), false);

        deadSprite = new Image(new SpriteDrawable(distarSprite));
        WorldIsometricUtil.TargetInfo t = WorldIsometricUtil.getTargetInfo(model.getPosition(),
                model.getCellSpace(), new Vector2(deadSprite.getWidth(), deadSprite.getHeight()));
        deadSprite.setBounds(t.bound.x, t.bound.y, t.bound.w, t.bound.h);
        WorldScreen.instance.groundEffectStage.addActor(deadSprite);
    }

    /**
     * Each overlay is fitted to the footprint from its own texture size, so the two may get
     * different bounds.
     */
    public void initMakeSprite() {
        makeSprite = DynamicAsset.getInstance().getSpriteGamePlay("build");
        WorldIsometricUtil.TargetInfo t = WorldIsometricUtil.getTargetInfo(model.getPosition(),
                model.getCellSpace(), new Vector2(makeSprite.getWidth(), makeSprite.getHeight()));
        makeSprite.setBounds(t.bound.x, t.bound.y, t.bound.w, t.bound.h);

        makeBSprite = DynamicAsset.getInstance().getSpriteGamePlay("build_b");
        t = WorldIsometricUtil.getTargetInfo(model.getPosition(),
                model.getCellSpace(), new Vector2(makeBSprite.getWidth(), makeBSprite.getHeight()));
        makeBSprite.setBounds(t.bound.x, t.bound.y, t.bound.w, t.bound.h);
    }

    /**
     * Only created when effects are enabled. The scale grows with the footprint: a cell span of 3
     * gives 0.09 × Constants.r.
     */
    private void initParticleEffect() {
        if (UserData.getEnableEffect()) {
            upgradeEffect = new MyParticleEffect();
            upgradeEffect.load("particles/upgrade");
            upgradeEffect.scaleEffect(Constants.r * 0.03F * model.getCellSpace());
            upgradeEffect.start();

            upgradeEffectD = new MyParticleEffect();
            upgradeEffectD.load("particles/upgrade");
            upgradeEffectD.scaleEffect(Constants.r * 0.03F * model.getCellSpace());
            upgradeEffectD.start();

            setPositionUpgradeEffect();
        }

    }

    /**
     * getCellSpace()/3 is integer division, so for spans 1 and 2 both effects sit at the same
     * height. For span 3 the rear one is 8·r below and the front one 7·r above y +
     * 3·cellHalfHeight.
     */
    void setPositionUpgradeEffect() {
        if (upgradeEffect != null && upgradeEffectD != null) {
            upgradeEffect.setPosition(getX() + getOriginX(),
                    getY() + model.getCellSpace() * WorldIsometricUtil.isoBound.cellHalfHeight - 8 * Constants.r * (getModel().getCellSpace() / 3));

            upgradeEffectD.setPosition(getX() + getOriginX(),
                    getY() + model.getCellSpace() * WorldIsometricUtil.isoBound.cellHalfHeight + 7 * Constants.r * (getModel().getCellSpace() / 3));
        }
    }

    /**
     * Must run after the constructor has set targetInfo. setBounds triggers positionChanged and
     * sizeChanged, which line the sprites up with the actor.
     */
    public void init() {
        if (telegramType != 0)
            MessageManager.getInstance().addListeners(this, telegramType);
        // 999: disable-particle message, see handleMessage
        MessageManager.getInstance().addListeners(this, 999);

        setBounds(targetInfo.bound.x, targetInfo.bound.y, targetInfo.bound.w, targetInfo.bound.h);
        // The origin is set after the bounds because initOrigin also centres the sprite origins
        // from the actor's new size.
        initOrigin();

        if (showGrass) {
            WorldScreen.instance.groundEffectStage.addActor(initGround());
        }
    }

    /**
     * Rounds the radius, for example 2.6 to 3, and builds and caches the list on the first request
     * for that value.
     */
    @Override
    public List<Position> getFreePositions(float radius) {
        int roundedRadius = Math.round(radius);
        List<Position> p = freePositionsByRadius.get(roundedRadius);
        if (p == null) {
            p = initFreePositions(roundedRadius);
        }
        return p;
    }

    /**
     * Caches the list under the requested radius but builds rings only up to radius - 1. So radius
     * 1 yields just the ring touching the footprint.
     */
    public List<Position> initFreePositions(int radius) {
        List<Position> p = createRFP(radius - 1);
        freePositionsByRadius.put(radius, p);

        return p;
    }

    /**
     * Returns ring `radius` followed by all inner rings, down to ring 0. Ring r covers the 4·cs
     * distinct border cells of a square with side cs+1, where cs = span + 2r. For span 2 at corner
     * (10,10), ring 0 is the 8 cells of rows 9–11 and columns 10–12 that lie on that square's
     * edge.
     */
    private List<Position> createRFP(int radius) {
        Position building = getCopyOfCornerBuldingPosition();
        building.i += radius;
        building.j -= radius;
        int cs = getCellSpaceBuilding() + (radius * 2);
        int topI = building.i + 1 - cs, topJ = building.j;

        ArrayList<Position> p = new ArrayList<>();
        // Each pass adds one cell to each of the four edges, starting at a different corner, so no
        // corner is added twice.
        for (int i = 0; i < cs; i++) {
            addFree(p, radius, new Position(topI, topJ + i));
            addFree(p, radius, new Position(topI + 1 + i, topJ));
            addFree(p, radius, new Position(topI + cs, topJ + 1 + i));
            addFree(p, radius, new Position(topI + i, topJ + cs));
        }

        if (radius > 0)
            p.addAll(createRFP(radius - 1));

        return p;
    }

    /**
     * Subclasses can override this to measure rings from another corner. It returns a copy because
     * createRFP shifts the coordinates in place.
     */
    protected Position getCopyOfCornerBuldingPosition() {
        return new Position(getModel().getPosition());
    }

    protected int getCellSpaceBuilding() {
        return getModel().getCellSpace();
    }

    /**
     * Ring 0 cells are added without a check. Outer rings keep only cells whose grid type is
     * currently free.
     */
    protected void addFree(ArrayList<Position> p, int radius, Position pos) {
        if (radius > 0) {
            CellInfo p2 = WorldIsometricUtil.toCellInfoPath(pos);
            if (p2.cellType == CellType.free) {
                p.add(pos);
            }
        } else {
            p.add(pos);
        }
    }

    /**
     * Adds " <level label><n>" to the title only when the level is above 0. The group slides to
     * y=180 over 0.2 s and is handed to the UI stage's button container. onUnselect removes it
     * again.
     */
    public void initUiGroup() {
        String title = GameCatalog.getInstance().getLocalName(model.getType());
        if (model.getLevel() > 0)
            title += " " + UIAssetManager.resourceBundle.get("bundle.level") + model.getLevel();

        uiVer = new VerticalGroup();
        Label titleLabel = new Label(title, UIAssetManager.getSkin(), SkinStyle.DEFAULT.toString().toLowerCase());
        uiVer.addActor(titleLabel);
        uiButtonGroup = new HorizontalGroup().align(Align.bottom).padBottom(65F).space(10F);
        uiVer.addActor(uiButtonGroup);

        Group container = new Group();
        container.addActor(uiVer);
        uiVer.addAction(Actions.moveTo(0, 180, 0.2F, Interpolation.pow5In));
        uiVer.setTouchable(Touchable.enabled);
        UIStage.instance.btnContainer.setActor(container);
        UIStage.instance.buildingButtons.setVisible(true);
    }

    /**
     * The actor origin is the footprint centre in cell units; span 3 with cellWidth 128 gives
     * originX 192. The sprite origins use the actor size instead.
     */
    private void initOrigin() {
        setOrigin(WorldIsometricUtil.isoBound.cellWidth * (float) model.getCellSpace() / 2F,
                WorldIsometricUtil.isoBound.cellHeight * (float) model.getCellSpace() / 2F);
        baseSprite.setOrigin(getWidth() / 2F, getHeight() / 2F);
        if (makeSprite != null) {
            makeSprite.setOrigin(getWidth() / 2F, getHeight() / 2F);

            makeBSprite.setOrigin(getWidth() / 2F, getHeight() / 2F);
        }
    }


    /**
     * The ground sprite is picked by max(2, span). Its height comes from cellHeight × span rather
     * than from the target bounds.
     */
    protected Actor initGround() {
        bkGround = new Image();
        bkGround = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteGamePlay("g" + Math.max(2, model.getCellSpace()))));
        bkGround.setBounds(targetInfo.bound.x, targetInfo.bound.y,
                targetInfo.bound.w, WorldIsometricUtil.isoBound.cellHeight * (float) model.getCellSpace());
        return bkGround;
    }

    public WorldIsometricUtil.TargetInfo getTargetInfo() {
        return targetInfo;
    }

    public Model getModel() {
        return model;
    }


    /**
     * Order matters. freeCellPath needs occupiedCells before dispose clears it, and unselecting
     * first stops the UI from holding a removed actor. Time bar and ground live on other stages,
     * so they are removed by hand.
     */
    public boolean remove() {
        WorldScreen.instance.gamePlayInfo.mapTypes.get(model.getType()).remove(model.getId());
        freeCellPath();
        if (UIStage.instance != null && UIStage.instance.findSelectListener() != null && UIStage.instance.findSelectListener().getSelected() != null &&
                UIStage.instance.findSelectListener().getSelected().actor == this) {
            UIStage.instance.findSelectListener().unSelect();
            onUnselect();
        }
        if (timeBar != null)
            timeBar.remove();
        if (bkGround != null)
            bkGround.remove();
        dispose();
        return super.remove();
    }

    /**
     * Only empties the occupied-cell list; the cells were reset earlier by freeCellPath. finalize
     * also calls this.
     */
    public void dispose() {
        if (targetInfo != null && targetInfo.occupiedCells != null) {
            targetInfo.occupiedCells.clear();
        }
    }

    /**
     * Resets each held cell to free with no owner, then clears the path flags over the footprint.
     */
    public void freeCellPath() {
        if (targetInfo != null && targetInfo.occupiedCells != null) {
            for (CellInfo cell : targetInfo.occupiedCells) {
                cell.buildingActor = null;
                cell.cellType = CellType.free;
            }

            WorldIsometricUtil.fillCellPath(model.getPosition(),
                    model.getCellSpace(), false);
        }
    }

    /**
     * Message 5 drops the ring cache, 999 calls the disableParticle hook, and 3004 blocks death
     * and stops running actions. Every message, known or not, returns true.
     */
    public boolean handleMessage(Telegram msg) {
        if (msg.message == 5) {
            if (freePositionsByRadius != null)
                freePositionsByRadius.clear();
        } else if (msg.message == 999) {
            disableParticle();
        } else if (msg.message == 3004) {
            deadable = false;
            clearActions();
        }

        return true;
    }

    /**
     * Turns off looping so that each emitter finishes its current cycle and the effect then
     * reports isComplete.
     */
    protected void complete(ParticleEffect particleEffect) {
        if (particleEffect != null) {
            for (ParticleEmitter emitter : particleEffect.getEmitters()) {
                emitter.setContinuous(false);
            }
        }
    }

    /**
     * Empty hook run for message 999; subclasses with their own particles override it.
     */
    protected void disableParticle() {

    }

    /**
     * Only baseSprite follows the actor size. Setting the overlays to their own current size
     * leaves them as they were.
     */
    @Override
    protected void sizeChanged() {
        baseSprite.setSize(getWidth(), getHeight());
        if (makeSprite != null) {
            makeBSprite.setSize(makeBSprite.getWidth(), makeBSprite.getHeight());
            makeSprite.setSize(makeSprite.getWidth(), makeSprite.getHeight());
        }
        super.sizeChanged();
    }

    /**
     * Adds the same delta to each sprite's scale, so a sprite at 1.0 with scale 0.1 becomes 1.1.
     */
    public void scaleBy(float scale) {
        super.scaleBy(scale);
        baseSprite.setScale(baseSprite.getScaleX() + scale, baseSprite.getScaleY() + scale);
        if (makeSprite != null) {
            makeBSprite.setScale(makeBSprite.getScaleX() + scale, makeBSprite.getScaleY() + scale);
            makeSprite.setScale(makeSprite.getScaleX() + scale, makeSprite.getScaleY() + scale);
        }
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        baseSprite.setScale(scaleX, scaleY);
        if (makeSprite != null) {
            makeSprite.setScale(scaleX, scaleY);
            makeBSprite.setScale(scaleX, scaleY);
        }
    }

    /**
     * Needs a public constructor taking Model. Any reflection failure is printed and rethrown
     * unchecked.
     */
    public static BaseObjectActor newInstance(Class clazz, Model model) {
        try {

            return (BaseObjectActor) clazz.getConstructor(Model.class).newInstance(model);
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void addToStage() {
        addToStage(true);
    }

    public void commitToWorld() {
        fillCellUsed();
    }

    /**
     * With false the actor is shown but claims no cells until commitToWorld is called.
     */
    public void addToStage(Boolean inWorld) {
        WorldScreen.instance.gamePlayStage.addActor(this);
        if (inWorld)
            commitToWorld();
    }

    public Position setNewPosition(Position newPosition) {
        return setNewPosition(newPosition, true);
    }


    /**
     * The bound is shifted left by half a cell width per extra cell, so span 3 gives x = cell.x −
     * 2·cellHalfWidth. With completeMove false, the model, cache, target info and cells are
     * updated while the actor stays drawn where it was.
     */
    public Position setNewPosition(Position newPosition, boolean completeMove) {
        undoPosition = getModel().getPosition();
        getModel().setPosition(newPosition);

        CellInfo cellInfo = WorldIsometricUtil.toCellInfo(newPosition);
        this.targetInfo.bound.x = cellInfo.x - (WorldIsometricUtil.isoBound.cellHalfWidth * (getModel().getCellSpace() - 1));
        this.targetInfo.bound.y = cellInfo.y;

        if (completeMove)
            setPosition(this.targetInfo.bound.x, this.targetInfo.bound.y);

        // The ring cache depends on the position, so it is dropped before the cells are refilled.
        freePositionsByRadius.clear();
        initOrigin();
        setDefaultTargetInfo();
        fillCellUsed();


        if (completeMove)
            if (showGrass) {
                // bkGround exists here only if init ran with showGrass set, which is the same flag
                // checked above.
                bkGround.setPosition(getX(), getY());
            }

        return undoPosition;
    }

    /**
     * Claims the cells at the current position, then broadcasts message 70 with this actor as the
     * extra data.
     */
    public void commitNewPosition() {
        fillCellUsed();
        MessageManager.getInstance().dispatchMessage(70, this);
    }

    public void additionalActValidPosition() {

    }


    /**
     * Does nothing if no button group was ever built, so it is safe to call more than once.
     */
    public void onUnselect() {
        if (uiVer != null) {
            uiVer.remove();
            UIStage.instance.buildingButtons.setVisible(false);
        }
    }

    public void onSelect() {
        GameSoundEffectManager.play("sound/navigate_40.mp3");
    }

    public void showMoveUiButtons() {
    }

    /**
     * The info button is left out while the tutorial pointer targets this actor. Which other
     * buttons appear depends on statusEnum.
     */
    public void showNormalUiButtons() {
        initUiGroup();
        // A final reference for the anonymous listener below.
        final BaseObjectActor actor = this;
        if (PointerTutorial.targetActor != this) {

            MyGameTextButton infoBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.info"), SkinStyle.DEFAULT);
            infoBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameSoundEffectManager.play("sound/click.mp3");
                    UIStage.instance.showBuildingDetailsPanel(actor);
                    super.clicked(event, x, y);
                }
            });
            uiButtonGroup.addActor(infoBtn);
        }


        if (statusEnum == StatusEnum.inActive)
            onActiveButton();
        else if (statusEnum == StatusEnum.inBuilding) {
            onBuildButton();
        } else {
            // The upgrade button appears only while the total upgrades are below the highest level
            // key. With keys {1,2,3}, total 2 shows it and total 3 hides it; an empty map gives a
            // maximum of 0 and hides it.
            UpgradeData upgradeData = CatalogUtil.getUpgradeInfo(this);
            int maxLvl = 0;
            for (Integer lvl : upgradeData.getUpgradeToLevel().keySet()) {
                if (maxLvl < lvl)
                    maxLvl = lvl;
            }

            if (upgradeData.getTotalUpGrade() < maxLvl) {
                MyGameTextButton upgradeB = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.upgrade"), SkinStyle.DEFAULT);
                PointerTutorial.registerActorsPointer(PointerEnum.UPGRADE_BUT, upgradeB, true);

                upgradeB.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        GameSoundEffectManager.play("sound/click.mp3");
                        onUpgradeClick(upgradeData);

                    }
                });
                uiButtonGroup.addActor(upgradeB);
            }
        }
    }

    /**
     * Subclasses may override this; by default it drops the move selection and asks the UI stage
     * to open the upgrade flow.
     */
    protected void onUpgradeClick(UpgradeData upgradeData) {
        UIStage.instance.findMoveListener().undoSelected(false);
        UIStage.instance.onUpgradeBuildingClicked(this, upgradeData);
    }


    /**
     * By default active mode offers the same buttons as building mode.
     */
    protected void onActiveButton() {
        onBuildButton();
    }

    private void onBuildButton() {

        MyGameTextButton forceFinishBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.finishProgress"), SkinStyle.green);
        // Finishing is blocked while a finish request is still waiting in syncState.
        forceFinishBtn.setDisabled(!syncState.underFinishWait.isEmpty());
        forceFinishBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The listener still fires on a disabled button, so it checks for itself.
                if (forceFinishBtn.isDisabled()) return;
                UIStage.instance.findMoveListener().undoSelected(false);
                GameSoundEffectManager.play("sound/click.mp3");
                // Reads timeBar once into a local. The remaining time is max − val, for example
                // 600 − 420 = 180, and nothing happens without a bar.
                TimeRightIconBar bar = timeBar;
                if (bar != null) {
                    long remainTime = bar.max - bar.val;
                    UIStage.instance.onForceFinishClicked(BaseObjectActor.this, remainTime, null, null, true);
                }
            }
        });
        uiButtonGroup.addActor(forceFinishBtn);

        // Cancelling is offered only while upgrading, not while building or removing.
        if (constructionMode == ConstructionMode.inUpgrade) {
            // A one-element array so the runnable can store the dialog it builds and the repeating
            // action below can close it.
            final DialogWindow[] confDialog = new DialogWindow[1];
            final Runnable makeAndAddDialog = new Runnable() {
                @Override
                public void run() {
                    final DialogWindow dialogWindow;
                    Runnable onOk, onCancel;
                    String title, desc, okLabel;
                    title = UIAssetManager.resourceBundle.get("bundle.hint");
                    desc = UIAssetManager.resourceBundle.get("bundle.cancelProgressConfDsc");
                    okLabel = UIAssetManager.resourceBundle.get("Yeah");

                    onOk = new Runnable() {
                        @Override
                        public void run() {
                            UIStage.instance.findMoveListener().undoSelected(false);
                            GameSoundEffectManager.play("sound/click.mp3");
                            TimeRightIconBar bar = timeBar;
                            if (bar != null) {
                                // This cast holds only because this block is reached only in
                                // inUpgrade mode.
                                UpgradeRunnable runnable = (UpgradeRunnable) bar.getRunnable();
                                UIStage.instance.onCancelUpgradeClicked(runnable);
                            }
                        }
                    };

                    onCancel = new Runnable() {
                        @Override
                        public void run() {

                        }
                    };

                    dialogWindow = new DialogWindow(UIStage.instance.getWidth(),
                            UIStage.instance.getHeight(), title, desc, null, true);
                    confDialog[0] = dialogWindow;
                    // An argument of 1 closes the dialog and runs onOk, and 0 closes it and runs
                    // the empty onCancel. Anything else, or no argument, is ignored.
                    dialogWindow.setCallBackDialog(new ICallBackDialog() {
                        @Override
                        public void act(Object... objects) {
                            if (objects != null && objects.length > 0) {
                                if (new Integer(1).equals(objects[0])) {
                                    if (onOk != null) {
                                        dialogWindow.cancel();
                                        onOk.run();
                                    }
                                } else if (new Integer(0).equals(objects[0])) {
                                    if (onCancel != null) {
                                        dialogWindow.cancel();
                                        onCancel.run();
                                    }
                                }
                            }
                        }
                    });
                    // onOk and onCancel are both set above, so the dialog gets a yes button with
                    // okLabel and a close button.
                    if (onOk != null)
                        if (okLabel != null)
                            dialogWindow.addYesButton(okLabel);
                        else
                            dialogWindow.addYesButton();
                    if (onCancel != null) {
                        dialogWindow.addCloseButton();
                    }
                    UIStage.instance.addActor(dialogWindow);
                }
            };


            final MyGameTextButton cancelMakeBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.cancelProgress"), SkinStyle.red);
            // Same rule as the finish button: disabled while a finish request is waiting.
            cancelMakeBtn.setDisabled(syncState.underFinishWait.isEmpty() ? false : true);

            cancelMakeBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    if (cancelMakeBtn.isDisabled()) return;
                    makeAndAddDialog.run();
                }
            });

            // near the end of the upgrade the cancel option is withdrawn
            cancelMakeBtn.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.parallel(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Checked every 0.5 s; it fires once fewer than 30 units remain, that is max −
                    // val < 30. With max 600, val 575 leaves 25, so the button is removed and any
                    // open confirmation dialog closes.
                    if (!(timeBar.max < (30 + timeBar.val))) return;
                    cancelMakeBtn.remove();
                    if (confDialog[0] != null)
                        confDialog[0].cancel();
                }
            }), Actions.delay(0.5F))));
            uiButtonGroup.addActor(cancelMakeBtn);
        }

    }


    /**
     * Draw order: in inBuilding, makeBSprite and its particles go under the base sprite and
     * makeSprite and its particles over it. A dead actor draws only its remaining damage
     * particles. Upgrade particles are skipped while in battle.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (statusEnum == StatusEnum.inDead) {
            inAttack(batch);
        } else if (statusEnum == StatusEnum.inBuilding) {
            makeBSprite.draw(batch);
            if (getInStateEnum() != InStateEnum.inBattle && upgradeEffectD != null) upgradeEffectD.draw(batch, Gdx.graphics.getDeltaTime());
        }

        if (statusEnum != StatusEnum.inDead) {
            additionalDrawBefor(batch, parentAlpha);

            // Copying the actor colour makes colour actions, such as the changePower tint, show on
            // the sprite.
            baseSprite.setColor(getColor().r, getColor().g, getColor().b, getColor().a);
            baseSprite.draw(batch);

            additionalDraw(batch, parentAlpha);
            lifeDraw(batch);
        }


        if (statusEnum == StatusEnum.inBuilding) {
            makeSprite.draw(batch);
            if (getInStateEnum() != InStateEnum.inBattle && upgradeEffect != null) upgradeEffect.draw(batch, Gdx.graphics.getDeltaTime());
        }

        super.draw(batch, parentAlpha);
    }

    protected void additionalDrawBefor(Batch batch, float parentAlpha) {
    }

    protected void additionalDraw(Batch batch, float parentAlpha) {

    }

    /**
     * Damage particles are drawn only while life differs from full strength.
     */
    protected void lifeDraw(Batch batch) {
        if (model.getStrength() != life) {
            inAttack(batch);
        }
    }

    /**
     * Each effect is drawn until complete and then set to null, so changeLife can start it again.
     * When fireBuilding, smoke or fireBuilding2 ends, looping is turned off on fireBuilding2,
     * smoke2 or smoke respectively.
     */
    private void inAttack(Batch batch) {

        if (fireBuilding != null) {
            if (fireBuilding.isComplete()) {
                fireBuilding = null;
                for (ParticleEmitter emitter : fireBuilding2.getEmitters()) {
                    emitter.setContinuous(false);
                }
            } else
                fireBuilding.draw(batch, Gdx.graphics.getDeltaTime());
        }
        if (smoke != null) {
            if (smoke.isComplete()) {
                smoke = null;
                for (ParticleEmitter emitter : smoke2.getEmitters()) {
                    emitter.setContinuous(false);
                }
            } else
                smoke.draw(batch, Gdx.graphics.getDeltaTime());
        }

        if (smoke2 != null) {
            if (smoke2.isComplete()) {
                smoke2 = null;
            } else
                smoke2.draw(batch, Gdx.graphics.getDeltaTime());
        }

        if (fireBuilding2 != null) {
            if (fireBuilding2.isComplete()) {
                fireBuilding2 = null;
                for (ParticleEmitter emitter : smoke.getEmitters()) {
                    emitter.setContinuous(false);
                }
            } else
                fireBuilding2.draw(batch, Gdx.graphics.getDeltaTime());
        }

        if (takhrib != null) {
            if (takhrib.isComplete()) {
                takhrib = null;
            } else
                takhrib.draw(batch, Gdx.graphics.getDeltaTime());
        }
    }

    /**
     * Keeps the sprites, time bar, upgrade particles and glow group in step with the actor. The
     * time bar stays centred above the footprint.
     */
    @Override
    protected void positionChanged() {
        baseSprite.setPosition(getX(), getY());
        if (makeSprite != null) {
            makeBSprite.setPosition(getX(), getY());
            makeSprite.setPosition(getX(), getY());
        }

        if (timeBar != null)
            timeBar.setPosition(getX() + ((WorldIsometricUtil.isoBound.cellWidth * getModel().getCellSpace()) / 2F), getY() + getHeight(), Align.bottom);

        if (upgradeEffect != null)
            setPositionUpgradeEffect();
        if (glowEffectG != null)
            glowEffectG.setPosition(getX(), getY());
        super.positionChanged();
    }

    /**
     * The bar is 150 wide and scaled by cellWidth/75, so cellWidth 150 gives scale 2. It is built
     * from this.runnable, so callers store the runnable first.
     */
    public void showPoolTime(Long currentTime, Long costTime, SpriteDrawable spriteDrawable, String deskTime) {
        float w = 150;
        timeBar = new TimeRightIconBar(currentTime, costTime, w, runnable, spriteDrawable, deskTime);
        timeBar.setOrigin(Align.bottom);
        timeBar.setScale(WorldIsometricUtil.isoBound.cellWidth / (w / 2F));
        timeBar.setPosition(getX() + ((WorldIsometricUtil.isoBound.cellWidth * getModel().getCellSpace()) / 2F), getY() + getHeight(), Align.bottom);
        WorldScreen.instance.upEffectStage.addActor(timeBar);
    }

    public void deactiveGlowEffect() {
        if (glowEffectG != null)
            glowEffectG.remove();
    }

    /**
     * Two rings of side getWidth() rotate 359° every 3 s and every 6 s, without end. Scaling Y by
     * Constants.sin40 flattens them onto the ground stage under the building.
     */
    public void activeGlowEffect(Color color) {
        float hw = getWidth();
        Image g1 = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("glowC")));
        g1.setSize(hw, hw);
        g1.setOrigin(Align.center);
        g1.setPosition(0, 0);
        g1.setColor(color);

        RotateByAction rotateByAction = new RotateByAction();
        rotateByAction.setAmount(359);
        rotateByAction.setDuration(3);

        g1.addAction(Actions.repeat(RepeatAction.FOREVER, rotateByAction));

        Image g2 = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("glowCW")));
        g2.setSize(hw, hw);
        g2.setOrigin(Align.center);
        g2.setPosition(0, 0);
        rotateByAction = new RotateByAction();
        rotateByAction.setAmount(359);
        rotateByAction.setDuration(6);
        g2.addAction(Actions.repeat(RepeatAction.FOREVER, rotateByAction));

        glowEffectG = new Group();
        glowEffectG.addActor(g1);
        glowEffectG.addActor(g2);
        glowEffectG.setSize(hw, hw);
        glowEffectG.setScaleY(Constants.sin40);
        glowEffectG.setPosition(getX() + qw, getY());
        WorldScreen.instance.groundEffectStage.addActor(glowEffectG);
    }

    public InStateEnum getInStateEnum() {
        return inStateEnum;
    }

    public void setStateEnum(InStateEnum stateEnum) {
        this.inStateEnum = stateEnum;
    }

    /**
     * Rebuilds the button bar only if this actor is currently selected, so the buttons match the
     * new status.
     */
    public void onActiveFinish() {

        if (UIStage.instance == null || UIStage.instance.findMoveListener() == null || !UIStage.instance.findMoveListener().isSelected(this))
            return;
        onUnselect();
        showNormalUiButtons();
        onSelect();
    }

    /**
     * Ends the work first, then refreshes the buttons only when this actor is selected. It returns
     * null in both cases.
     */
    public Object onUpgradeFinish(boolean isLevelup) {
        endsWork();
        if (UIStage.instance == null || UIStage.instance.findMoveListener() == null || !UIStage.instance.findMoveListener().isSelected(this))
            return null;
        onUnselect();
        showNormalUiButtons();
        onSelect();
        return null;
    }


    /**
     * Ends the work first, then refreshes the buttons when this actor is selected.
     */
    public void onBuyFinish() {
        endsWork();
        if (UIStage.instance.findMoveListener().isSelected(this)) {
            onUnselect();
            showNormalUiButtons();
            onSelect();
        }
    }

    /**
     * A full bar in normal screen mode also tells the server through callWorkFreePool. Message 68
     * goes out whenever a bar exists, full or not.
     */
    private void endsWork() {
        if (timeBar != null) {
            if (timeBar.val >= timeBar.max) {
                if (WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal)
                    callWorkFreePool();
            }
            MessageManager.getInstance().dispatchMessage(68, this);
        }
    }

    /**
     * Both callbacks are empty, so the server's reply, success or failure, changes nothing here.
     */
    protected void callWorkFreePool() {
        GameService.doFreePoll(new EntityIdRequest(this.model.getId(), UserData.getSessionId()),
                new ICallbackService<Boolean>() {
                    @Override
                    public void successful(HttpStatus httpStatus, Boolean error) {

                    }

                    @Override
                    public void failed(GeneralException exception, String message) {
                    }
                });
    }


    /**
     * Builds the buy and cancel buttons. The buy button checks that the current position is valid
     * and then buys the item.
     */
    public void showBuyUiButtons() {
        initUiGroup();
        TextButton okBtn = new TextButton(UIAssetManager.resourceBundle.get("bundle.buy"), GameSkinProviderFa.getInstance().getSkin(), SkinStyle.DEFAULT.toString().toLowerCase());
        okBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameSoundEffectManager.play("sound/click.mp3");
                if (UIStage.instance.findMoveListener().checkValidPosition(model.getPosition())) {
                    // When buyItem returns true, the actor is committed to the world right away,
                    // without waiting for the server reply.
                    if (CatalogUtil.buyItem(BaseObjectActor.this)) {
                        MessageManager.getInstance().dispatchMessage(5007);

                        BuyRequest buyRequest = new BuyRequest();
                        buyRequest.setEntityId(model.getType());
                        buyRequest.setPosition(model.getPosition());
                        buyRequest.setSessionId(UserData.getSessionId());

                        // Both flags stay false until the server answers.
                        syncState.forceSyncAccept = false;
                        syncState.isBuyFinished = false;
                        final WorldScreen currentScreen = WorldScreen.instance;
                        GameService.buy(buyRequest, new ICallbackService<Long>() {
                            @Override
                            public void successful(HttpStatus httpStatus, Long result) {
                                // The screen captured at click time is compared with the current
                                // one, so a reply arriving after a screen change is ignored.
                                if (currentScreen == WorldScreen.instance) {
                                    syncState.forceSyncAccept = true;
                                    syncState.isBuyFinished = true;
                                }
                            }

                            @Override
                            public void failed(GeneralException exception, String message) {
                                if (currentScreen == WorldScreen.instance) {
                                    // On failure forceSyncAccept is set but isBuyFinished stays
                                    // false. The error goes to the default handler, tagged with
                                    // the model type.
                                    syncState.forceSyncAccept = true;
                                    DefaultICallbackService.getInstance().failed(exception, getClass().getName() + " on buy => type:" + model.getType());

                                    onUnselect();
                                }
                            }
                        });

                        commitToWorld();
                        UIStage.instance.findSelectListener().unSelect();
                        onUnselect();

                        UIStage.instance.findMoveListener().successObjectMoved = true;
                        UIStage.instance.findSelectListener().enableAutoUnSelect();

                        additionalBuyAcceptAct();
                    }

                } else {
                    // An invalid position buys nothing; message 65 carries the localized error
                    // text.
                    MessageManager.getInstance().dispatchMessage(65,
                            UIAssetManager.resourceBundle.get("positionInvalid"));
                }
            }
        });

        PointerTutorial.registerActorsPointer(PointerEnum.BUY_ACCEPT, okBtn, true);
        TextButton cancelBtn = new TextButton(UIAssetManager.resourceBundle.get("general.cancel"), GameSkinProviderFa.getInstance().getSkin(), SkinStyle.DEFAULT.toString().toLowerCase());
        // Cancelling removes the actor completely: it is unregistered, its cells are freed and its
        // extra UI is removed. Then the tutorial pointer is reset if a hint is showing.
        cancelBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                UIStage.instance.findSelectListener().unSelect();
                UIStage.instance.findSelectListener().enableAutoUnSelect();
                UIStage.instance.findMoveListener().successObjectMoved = true;
                UIStage.instance.switchMode(UIStage.instance.normalMode);
                remove();
                additionalBuyCencelAct();

                if (TutorialListener.isEnableTutorial()) {
                    PointerTutorial.resetPointerIfHintActive();
                }


            }
        });

        uiButtonGroup.addActor(cancelBtn);
        uiButtonGroup.addActor(okBtn);
    }

    /**
     * Default cancel hook; this repeats the switch to normal mode.
     */
    protected void additionalBuyCencelAct() {
        UIStage.instance.switchMode(UIStage.instance.normalMode);
    }

    protected void additionalBuyAcceptAct() {
        UIStage.instance.switchMode(UIStage.instance.normalMode);
    }

    /**
     * A percent of 25 sets pow to 1.25. The sequence tints to color in 0.1 s, holds for ms/1000 s,
     * resets pow, then tints back to Color(-1), which is opaque white in RGBA8888.
     */
    @Override
    public void changePower(Integer percent, Color color, Long ms) {
        float upPower = percent / 100F;
        pow = 1 + upPower;
        activePowerEffect = true;

        // Removing the old sequence lets a repeated call restart the timer, so an earlier end step
        // cannot reset pow too soon.
        if (changePowerAction != null)
            removeAction(changePowerAction);

        changePowerAction = (Actions.sequence(Actions.color(color, 0.1F), Actions.delay(ms / 1000F), Actions.run(new Runnable() {
            @Override
            public void run() {
                pow = 1;
                activePowerEffect = false;
            }
        }), Actions.color(new Color(-1), 0.1F)));

        addAction(changePowerAction);
    }

    public boolean isActivePowerEffect() {
        return activePowerEffect;
    }


    /**
     * Buildings do not move, so speed changes are ignored.
     */
    @Override
    public void changeSpeed(Integer percent, Color color, Long ms) {

    }


    public void changeLife(float strength) {
        changeLife(strength, false);
    }

    /**
     * Ignored once dead. Must run only while the attack stage and AttackShabikhonScreen are
     * active, because both are dereferenced or cast here. The totem value for key 148 reduces
     * damage and bonus alike: 20 turns 50 into 40.
     */
    @Override
    public void changeLife(float strength, boolean isBonus) {
        float oldLife = life;

        if (statusEnum == StatusEnum.inDead) return;

        Integer p = UIStageAttackShabikhon.instance.normalModeShabikhon.totemsMap.get(148);
        if (p == null) powerEffect = 0F;
        else powerEffect = Float.valueOf(p.intValue() / 100F);

        strength = strength - (powerEffect * strength);


        if (!isBonus) {
            // Damage cannot push life below 0, and healing cannot push it above model strength.
            life -= Math.min(strength, life);
        } else {
            if (life < model.getStrength())
                life += Math.min(strength, model.getStrength() - life);
        }

        // The bar is created on the first hit, built at 5× size and scaled by 0.2, and fades after
        // 2 s. Later hits reset its alpha and restart a 3 s delay. The field is set to null just
        // before removal, so the next hit builds a new bar.
        if (progressBarGroup == null) {
            progressBar = new GameProgressBar(0, model.getStrength(),
                    0.01F, Color.GOLD.cpy(), Color.RED.cpy());
            progressBar.setSize(getOriginX() * 5, progressBarHeight * 5);
            progressBar.getProgress().setValue(life);
            progressBarGroup = new Group();
            progressBarGroup.addActor(progressBar);
            progressBarGroup.setSize(progressBar.getPrefWidth(), progressBar.getPrefHeight());
            progressBarGroup.setOrigin(Align.bottomLeft);
            progressBarGroup.setScale(0.2F);
            progressBarGroup.setColor(Color.WHITE.cpy());
            progressBarGroup.setPosition(getX() + (getOriginX() / 2), getY() + getHeight() + WorldIsometricUtil.isoBound.cellHalfWidth);

            progressBarGroup.addAction(Actions.delay(2, Actions.sequence(
                    Actions.fadeOut(0.3F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            progressBarGroup = null;
                        }
                    }),
                    Actions.removeActor())));
            WorldScreen.instance.upEffectStage.addActor(progressBarGroup);
        } else {
            progressBar.getProgress().setValue(life);
            progressBarGroup.clearActions();
            progressBarGroup.getColor().a = 1;
            progressBarGroup.addAction(Actions.delay(3, Actions.sequence(
                    Actions.fadeOut(0.3F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            progressBarGroup = null;
                        }
                    }),
                    Actions.removeActor())));
        }

        // Records the hit in the attack result before the visual effects.
        updateLifeAttackData();


        if (UserData.getEnableEffect()) {
            // Life percentage: strength 200 with life 140 gives 70, which starts smoke (≤94),
            // smoke2 (≤80) and fireBuilding2 (≤70); fireBuilding waits for ≤50. Each effect starts
            // only while its field is null.
            float darsad = ((float) 100 / model.getStrength()) * life;
            if (smoke == null && darsad <= 94) {
                smoke = new MyParticleEffect();
                smoke.load("particles/blackSmoke");
                smoke.scaleEffect(0.040f * model.getCellSpace() * Constants.r);
                smoke.start();
                smoke.setPosition(getX() + getOriginX() * 1.1f, getY() + getOriginY());
            }

            if (smoke2 == null && darsad <= 80) {
                smoke2 = new MyParticleEffect();
                smoke2.load("particles/blackSmoke");
                smoke2.scaleEffect(0.033f * model.getCellSpace() * Constants.r);
                smoke2.start();
                smoke2.setPosition(getX() + getOriginX() * 0.85f, getY() + getOriginY() * 0.9F);
            }

            if (fireBuilding2 == null && darsad <= 70) {
                fireBuilding2 = new MyParticleEffect();
                fireBuilding2.load("particles/realFire");
                fireBuilding2.scaleEffect(0.026f * model.getCellSpace() * Constants.r);
                fireBuilding2.start();
                fireBuilding2.setPosition(getX() + getOriginX(), getY() + getOriginY());
            }

            if (fireBuilding == null && darsad <= 50) {
                fireBuilding = new MyParticleEffect();
                fireBuilding.load("particles/realFire");
                fireBuilding.scaleEffect(0.03f * model.getCellSpace() * Constants.r);
                fireBuilding.start();
                fireBuilding.setPosition(getX() + getOriginX() * 0.79f, getY() + getOriginY() * 0.81f);
            }
        }

        // The hook receives life before and after this change.
        onLifeChanged(oldLife, life);

        // Life is clamped, so a fatal hit leaves exactly 0.
        if (life <= 0) {
            onDead();
        }
    }

    protected void onLifeChanged(float oldLife, float life) {

    }

    /**
     * Creates this target's entry with id and type on the first hit. Every hit updates t to the
     * milliseconds since the attack began and l to the life, kept at 0 or more.
     */
    protected void updateLifeAttackData() {
        AttackResultInfo attackResultInfo = ((AttackShabikhonScreen) (WorldScreen.instance)).attackResultInfo;
        TargetStateData targetStateData = attackResultInfo.getIdToTargetState().get(getModel().getId());
        if (targetStateData == null) {
            targetStateData = new TargetStateData();
            targetStateData.id = getModel().getId();
            targetStateData.c = getModel().getType();
            attackResultInfo.getIdToTargetState().put(getModel().getId(), targetStateData);
        }

        targetStateData.t = TimeUtil.currentTimeMillis() - attackResultInfo.getStartMills();
        targetStateData.l = Math.max(0, life);
    }

    /**
     * changeLife has just created progressBar and progressBarGroup, so both exist. Setting inDead
     * stops normal drawing and further life changes, and freeing the cells lets others use the
     * tiles. Message 5000 then goes out with this actor as the extra data.
     */
    protected void onDead() {
        if (deadable) {
            progressBar.getProgress().setValue(life);
            progressBarGroup.clearActions();
            progressBarGroup.addAction(Actions.sequence(
                    Actions.fadeOut(0.25F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            progressBarGroup = null;
                        }
                    }),
                    Actions.removeActor()));
            GameSoundEffectManager.play("sound/destroy.mp3");
            initDeadSprite();
            initTakhrib();
            statusEnum = StatusEnum.inDead;
            freeCellPath();
            MessageManager.getInstance().dispatchMessage(5000, this);
            // The main fire stops looping and fades out while rubble and takhrib are shown.
            if (fireBuilding != null) {
                for (ParticleEmitter emitter : fireBuilding.getEmitters()) {
                    emitter.setContinuous(false);
                }

            }
        }
    }

    public boolean isAlive() {
        return life > 0;
    }

    /**
     * Buildings answer CharacterSupport queries with fixed defaults: no wall run and no target.
     */
    @Override
    public boolean isRunToWallHome() {
        return false;
    }

    @Override
    public CharacterSupport getTarget() {
        return null;
    }

    @Override
    public Position getPosition() {
        return model.getPosition();
    }

    public boolean getActiveSpeedEffect() {
        return false;
    }

    /**
     * Loads its images from the particle atlas held by the gameplay asset manager. Its scale, 0.1
     * × Constants.r, does not depend on the footprint.
     */
    private void initTakhrib() {
        takhrib = new MyParticleEffect();
        takhrib.load("particles/takhrib", (TextureAtlas) GamePlayAsset.getInstance().getManager().get("particles/particle.pack"));
        takhrib.scaleEffect(0.1f * Constants.r);
        takhrib.start();
        takhrib.setPosition(getX() + getOriginX(), getY() + getOriginY());

    }

    /**
     * Only clears the occupied-cell list; the stage and the cells are not changed here.
     */
    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Empty hook for subclasses after an upgrade creates a new object.
     */
    public void newObjectCreateOnUpgread() {
    }

    /**
     * After a buy, lets the tutorial decide whether its next step should fire.
     */
    public void newObjectCreateOnBuy() {
        if (TutorialListener.isEnableTutorial()) {
            UIStage.instance.tutorialListener.checkToFireTutorial();
        }
    }

    /**
     * Works on a copy of the sprite so that the colour and size changes leave the shared sprite
     * unchanged. Wide sprites are fitted to maxW and others to maxH, so 200×100 with maxW 80
     * becomes 80×40.
     */
    public Group getImageGroup(float maxW, float maxH) {
        Group g = new Group();
        Sprite baseSprite = getMainAtlasRegion();
        if (baseSprite instanceof TextureAtlas.AtlasSprite)
            baseSprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) baseSprite);
        else
            baseSprite = new Sprite(baseSprite);

        baseSprite.setColor(Color.WHITE);
        Image img = new Image(new SpriteDrawable(baseSprite));

        if (baseSprite.getWidth() > baseSprite.getHeight()) {
            img.setSize(maxW, (maxW / baseSprite.getWidth()) * baseSprite.getHeight());
        } else {
            img.setHeight(maxH);
            img.setWidth((maxH / baseSprite.getHeight()) * baseSprite.getWidth());
        }
        g.setSize(img.getWidth(), img.getHeight());

        g.addActor(img);
        return g;
    }

    /**
     * Returns localized label-to-value pairs. Towers add their target, favourite target and damage
     * type, and any model with array above 0 adds its array value in tiles. Entries come back in
     * HashMap order.
     */
    public Map<String, String> getDeskList() {
        Map<String, String> data = new HashMap<>();

        if (model instanceof Tower) {
            Tower t = (Tower) model;
            data.put(UIAssetManager.resourceBundle.get("targets"), UIAssetManager.resourceBundle.get("targets." + t.getTarget().name()));
            data.put(UIAssetManager.resourceBundle.get("favoriteTarget"), UIAssetManager.resourceBundle.get("favoriteTarget." + t.getFavorite()) + getAdditionalFavorite());
            data.put(UIAssetManager.resourceBundle.get("damageType"), UIAssetManager.resourceBundle.get("damageType." + damageType.name()));
        }

        if (model.getArray() > 0) {
            data.put(UIAssetManager.resourceBundle.get("array"), CommonUtil.formatFloat(model.getArray()) + " " + UIAssetManager.resourceBundle.get("tile"));
        }

        return data;
    }

    /**
     * Adds nothing to the favourite-target text.
     */
    private String getAdditionalFavorite() {
        return "";
    }


}
