/*
 * Base for trap buildings that stay hidden during defence and can be recovered when their strength
 * drops below 100 percent. Each instance registers itself by model id in the shared trap map when
 * it is built and unregisters in remove. The recover-all button sums costs over that map. In
 * defence a trap fills its cells with cellType, free by default, and draws only while fireRun is
 * set. Recovery reports its progress to the attack result data; when recovery finishes, the trap
 * is reset and its buttons are rebuilt if it is selected.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.telvatro.game.xaravan.gamePlay.actor.Recoverable;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.DefenceBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.Defenceable;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackResultInfo;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.TargetStateData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.models.EntityIdRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.RecoverRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.splash.actor.Selectable;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.Map;

public abstract class TrapBuildingActor extends DefenceBuildingActor implements Defenceable, Selectable, Recoverable {

    static final float checkInArrayFactor = (float) Math.sqrt(2);
    /**
     * Set while the trap is firing; in defence it is the only condition under which the sprite is
     * drawn.
     */
    protected boolean fireRun = false;
    /**
     * The sprite held at construction, restored when recovery finishes.
     */
    Sprite ready;
    Position buildingPathPos;

    public TrapBuildingActor(Model model, boolean showGrass) {
        super(model);
        // In attack tournament mode, traps start at full strength.
        if (WorldScreen.instance.screenModeEnum == ScreenModeEnum.attackTournament) {
            this.model.getEntity().setStrengthPercent(100);
        }
        ready = baseSprite;
        this.showGrass = showGrass;
        super.init();
        WorldScreen.instance.gamePlayInfo.getTrapBuildingMap().put(this.model.getId(), this);
        // The cell one step along x from the building's position.
        buildingPathPos = getPosition().cpy().addWith(1, 0);
    }

    @Override
    public void commitToWorld() {
        super.commitToWorld();
        // Origin Y sits half a cell above the actor's height.
        setOriginY(getHeight() + WorldIsometricUtil.isoBound.cellHalfHeight);
    }

    @Override
    public void onRecoverStateChanged() {
        // This cast ties the method to the attack screen. A target's record is created on its
        // first report and updated after that.
        AttackResultInfo attackResultInfo = ((AttackShabikhonScreen) WorldScreen.instance).attackResultInfo;
        TargetStateData targetStateData = attackResultInfo.getIdToTargetState().get(getModel().getId());
        if (targetStateData == null) {
            targetStateData = new TargetStateData();
            targetStateData.id = getModel().getId();
            targetStateData.c = getModel().getType();
            attackResultInfo.getIdToTargetState().put(getModel().getId(), targetStateData);
        }
        // t is the number of milliseconds since the attack started and v is the current strength;
        // v is copied into the recover-percent map under the same id.
        targetStateData.t = TimeUtil.currentTimeMillis() - attackResultInfo.getStartMills();
        targetStateData.v = model.getEntity().getStrengthPercent();
        attackResultInfo.getIdToRecoverPercent().put(targetStateData.id, targetStateData.v);
    }

    @Override
    public void gotoDefenceMode() {
        super.gotoDefenceMode();
        gotoDefenceModeAdd();
    }

    /**
     * Hook for subclasses. By default it marks the trap's cells free, and fillCellUsed writes that
     * while in defence.
     */
    protected void gotoDefenceModeAdd() {
        cellType = CellType.free;
    }

    @Override
    public void fillCellUsed() {
        // In defence the cells are filled with the cellType chosen by gotoDefenceModeAdd; in other
        // states the parent's filling applies.
        if (statusEnum == StatusEnum.inDefence) {
            WorldIsometricUtil.fillUseCell(model.getPosition(), model.getCellSpace(), cellType, targetInfo, this, false);
        } else {
            super.fillCellUsed();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isShowSprite()) {
            super.draw(batch, parentAlpha);
        }
    }

    protected boolean isShowSprite() {
        // The sprite is visible outside defence; in defence it is visible only while fireRun is
        // set.
        return !(statusEnum == StatusEnum.inDefence) || fireRun;
    }

    @Override
    public boolean remove() {
        // Unregisters first, so the recover-all total stops counting this trap.
        WorldScreen.instance.gamePlayInfo.getTrapBuildingMap().remove(model.getId());
        return super.remove();
    }

    @Override
    public void onBuyFinish() {
        // A newly bought trap starts at full strength.
        model.getEntity().setStrengthPercent(100);
        super.onBuyFinish();
    }

    @Override
    public void showNormalUiButtons() {
        super.showNormalUiButtons();
        // Recover buttons appear only when this trap's strength is set and below 100.
        if (model.getEntity().getStrengthPercent() != null && model.getEntity().getStrengthPercent() < 100) {
            MyGameTextButton release = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.recover"), SkinStyle.blue);
            // Recovering costs the catalog cost of the entity's current level.
            Cost cost = CatalogUtil.entityLevelCost(model.getType(), model.getLevel());
            Table resourceTbl = makeResourceTable(cost);
            release.add(resourceTbl);
            release.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");
                    UIStage.instance.showRecoverPnlFor(TrapBuildingActor.this);
                }
            });
            uiButtonGroup.addActor(release);

            MyGameTextButton releaseAll = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.recoverAll"), SkinStyle.blue);
            Cost totalCost = new Cost();
            // The total covers each registered trap in normal status below 100 percent, including
            // this one when it qualifies; traps in other states are left out.
            for (Map.Entry<Long, TrapBuildingActor> entry : WorldScreen.instance.gamePlayInfo.getTrapBuildingMap().entrySet()) {
                if (entry.getValue().statusEnum == StatusEnum.inNormal && entry.getValue().attackModel.getEntity().getStrengthPercent() < 100) {
                    Cost recoverCost = CatalogUtil.entityLevelCost(entry.getValue().attackModel.getType(), entry.getValue().attackModel.getLevel());
                    totalCost.addCost(recoverCost);
                }
            }
            releaseAll.add(makeResourceTable(totalCost));
            releaseAll.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");
                    UIStage.instance.showRecoverPnlForAll(TrapBuildingActor.this);
                }
            });
            uiButtonGroup.addActor(releaseAll);
        }
    }

    /**
     * Builds one label and icon pair per resource, skipping time and missing or zero amounts. An
     * amount shows red when stock minus cost is negative: stock 300 against cost 500 gives -200,
     * which is red, while stock 500 gives 0, which is white.
     */
    private Table makeResourceTable(Cost cost) {
        Table resourceTbl = new Table().padLeft(5);
        Map<ResourceType, Long> costMap = CatalogUtil.makeCostMap(cost);
        for (Map.Entry<ResourceType, Long> entry : costMap.entrySet()) {
            if (entry.getKey() != ResourceType.time) {
                if (entry.getValue() != null && entry.getValue() > 0) {
                    Long value = entry.getValue();
                    Long def = CatalogUtil.fetchResourceVal(entry.getKey()).intValue() - value;
                    Color color;
                    if (def >= 0) {
                        color = Color.WHITE;
                    } else {
                        color = Color.RED;
                    }
                    Image icon = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite(CatalogUtil.findAssetKey(entry.getKey()))));
                    resourceTbl.add(new MyGameLabel("" + value, SkinStyle.NORMALS, color.cpy())).right().expandX();
                    resourceTbl.add(icon).pad(5).size(25, 25);
                }
            }
        }
        return resourceTbl;
    }

    @Override
    public String activeModeTimeBarDesc() {
        // While a RecoverRunnable is running, the time bar shows its progress text instead of the
        // parent's.
        return runnable instanceof RecoverRunnable ? ((RecoverRunnable) runnable).getInProgressDesc() : super.activeModeTimeBarDesc();
    }

    @Override
    public void setStrengthPercent(int percent) {
        // Writes to the attackModel entity, which is the one the recover-all loop reads.
        attackModel.getEntity().setStrengthPercent(percent);
    }

    @Override
    public void onRecoverFinished() {
        // Leaves recovery status, finishes the active phase, hides the trap again in defence and
        // restores the ready sprite.
        statusEnum = StatusEnum.inNormal;
        onActiveFinish();
        fireRun = false;
        baseSprite = ready;
        if (timeBar != null) {
            // In normal mode, a full time bar sends a free poll for this entity to the server.
            if (timeBar.val >= timeBar.max && WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal) {
                GameService.doFreePoll(new EntityIdRequest(model.getId(), UserData.getSessionId()), DefaultICallbackService.getInstance());
            }
        }
        // If the trap is selected, it is deselected, its buttons are rebuilt and it is selected
        // again, so the recover buttons reflect the new strength.
        if (UIStage.instance.findMoveListener().isSelected(this)) {
            onUnselect();
            showNormalUiButtons();
            onSelect();
        }
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // ready is null until the constructor assigns it, so position changes that arrive earlier
        // are skipped; after that it follows baseSprite.
        if (ready != null) {
            ready.setPosition(baseSprite.getX(), baseSprite.getY());
        }
    }
}
