/*
 * Redirects the attacking troops to a chosen building. run converts the drop point to a cell,
 * checkObject returns the building there, and if that building is a valid target each eligible
 * attacker is forced to attack it. A pulsing target marker then appears on the effect stage, the
 * action is logged as a drop effect, and the ability's button container and all menus are closed.
 * The troop that owns the ability decides which part of the map accepts targets, and it receives
 * deSelect calls.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.PrizeBaseActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.WallActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.RecoverablePlaceActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ElderActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.InStateEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.KingActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropEffectDetail;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class ForceMoveTroops extends DroppableEffect {
    /**
     * Ability button container; removed after a successful use.
     */
    Container abContainer;
    /**
     * Troop that owns this ability; deSelect casts it to AbilityCharacter, and its dropInHome flag
     * picks the valid rows in checkObject.
     */
    BaseTroop baseTroop;

    public ForceMoveTroops(Container abContainer, BaseTroop baseTroop) {
        this.abContainer = abContainer;
        this.baseTroop = baseTroop;
    }

    @Override
    public void deSelect() {
        ((AbilityCharacter)baseTroop).deSelect();
    }

    /**
     * Does nothing when no building is found or the building is a recoverable place or a prize;
     * the effect is then not marked dropped and the menus stay as they are.
     */
    @Override
    public void run(NormalModeShabikhon normalModeShabikhon, float x, float y, Vector2 dropPos) {
        Position globalPosition =  WorldIsometricUtil.toCellPosition(dropPos.x,dropPos.y);
        CharacterSupport target = checkObject(globalPosition);
        if (target != null && !(target instanceof RecoverablePlaceActor) && !(target instanceof PrizeBaseActor)) {
            normalModeShabikhon.selectedDrppable.setDroppped(true);
            // Skips the king, the elder, walls, troops running to the wall home and troops waiting
            // to go home; every other attacker is cast to BaseTroop and forced onto the target.
            for (CharacterSupport characterSupport : normalModeShabikhon.attackerList) {
                if (!(characterSupport instanceof KingActor) && !(characterSupport instanceof ElderActor)
                        && !(characterSupport instanceof WallActor) && !characterSupport.isRunToWallHome() && characterSupport.getInStateEnum() != InStateEnum.inWaitToHome) {
                    normalModeShabikhon.shabikhonScreen.instanceAI.forceAttackToTarget((BaseTroop) characterSupport, target);
                }
            }
            showTargetHint(target);

            DropEffectDetail dropEffectDetail = new DropEffectDetail();
            // The effect's id comes from the screen's shared sequence counter, which troop drops
            // also use; its time is milliseconds since the attack start.
            normalModeShabikhon.shabikhonScreen.lastSequenceId++;
            final int remember = normalModeShabikhon.shabikhonScreen.lastSequenceId;
            dropEffectDetail.id = remember;
            dropEffectDetail.c = DropEffectDetail.FORCE_MOVE_TROOPS;
            dropEffectDetail.t = TimeUtil.currentTimeMillis() - normalModeShabikhon.shabikhonScreen.attackResultInfo.getStartMills();
            Vector2 indexPosition = WorldIsometricUtil.toCellPathIndex(dropPos);
            dropEffectDetail.pi = indexPosition.x;
            dropEffectDetail.pj = indexPosition.y;
            normalModeShabikhon.shabikhonScreen.attackResultInfo.getIdToDropEffect().put(remember, dropEffectDetail);

            if (abContainer != null)
                abContainer.remove();
            normalModeShabikhon.deselectAllMenu();
        }
    }

    /**
     * The marker covers at most three cells: a target with a cell space of 4 gets a 3-cell group
     * and a 1-cell target a 1-cell group, centred on the target's origin.
     */
    private void showTargetHint(CharacterSupport target) {
        int cellSize = Math.min(3, target.getModel().getCellSpace());
        Image imageTargetC = new Image(new SpriteDrawable( UIAssetManager.getGameUI().createSprite("target01")));
        Image imageTarget = new Image(new SpriteDrawable( UIAssetManager.getGameUI().createSprite("target")));
        final Group group = new Group();
        group.setSize(cellSize* WorldIsometricUtil.isoBound.cellWidth, cellSize* WorldIsometricUtil.isoBound.cellHeight);
        group.setPosition(target.getX() + target.getOriginX(), target.getY() + target.getOriginY(), Align.center);
        // The inner image spans 1.2 half cells per cell of size, which is 0.6 of the group.
        imageTargetC.setSize(cellSize * WorldIsometricUtil.isoBound.cellHalfWidth * 1.2f, cellSize * WorldIsometricUtil.isoBound.cellHalfHeight * 1.2f);
        imageTargetC.setPosition(group.getWidth() / 2, group.getHeight() / 2, Align.center);
        imageTarget.setSize(cellSize * WorldIsometricUtil.isoBound.cellWidth, cellSize * WorldIsometricUtil.isoBound.cellHeight);
        imageTarget.setPosition(group.getWidth() / 2, group.getHeight() / 2, Align.center);
        imageTarget.setOrigin(Align.center);
        // The outer image fades to 0.8 alpha in 0.3 s, holds for 4.5 s, fades out in 0.2 s and
        // then removes the whole group, about 5 s in all; the endless scale pulse between 0.6 and
        // 0.8 stops once the group leaves the stage.
        imageTarget.addAction(Actions.parallel(
                Actions.sequence(Actions.alpha(0), Actions.alpha(0.8f, 0.3f), Actions.delay(4.5f), Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        group.remove();
                    }
                })),
                Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 0.8f), Actions.scaleTo(0.8f, 0.8f, 0.8f)))
        ));
        group.addActor(imageTargetC);
        group.addActor(imageTarget);
        WorldScreen.instance.upEffectStage.addActor(group);
    }

    /**
     * Accepts rows with j below 37 for troops not dropped in home, or rows past the home start row
     * for troops dropped in home. Rows out of range and empty cells send message 65 with the
     * localized leader-target hint and return null; a position with no cell info returns null with
     * no message.
     */
    protected BaseObjectActor checkObject(Position position) {
        BaseObjectActor baseObjectActor = null;
        if ((position.getJ()< 37 && !baseTroop.dropInHome) ||
                (position.getJ()> WorldIsometricUtil.WorldData.cellyHomeStart && baseTroop.dropInHome)){
            CellInfo cellInfo = WorldIsometricUtil.toCellInfo(position);
            if (cellInfo != null) {
                if (cellInfo.buildingActor != null)
                    baseObjectActor = cellInfo.buildingActor;
                else {
                    MessageManager.getInstance().dispatchMessage( 65, UIAssetManager.resourceBundle.get("bundle.forceTargetLeader"));
                }
            }
        } else {
            MessageManager.getInstance().dispatchMessage( 65, UIAssetManager.resourceBundle.get("bundle.forceTargetLeader"));
        }
        return baseObjectActor;
    }

}
