/*
 * Chooses targets and paths for attacking troops on the Shabikhon attack screen, then schedules
 * the scene2d actions that move them and make them fire. findNewTarget is the main entry point. It
 * first looks for a target already within reach: defenders, then favorites, then the troop's
 * general target list. Only when none is found does it run a path search through chooseNewTarget,
 * which ranks at most four candidates by path cost and spreads troops using a per-target selection
 * count. Paths that cross a wall make the wall the target unless the troop type is a jumper. One
 * instance is kept on the screen object, and message 5000 clears the selection counts it keeps
 * between calls.
 */
package com.telvatro.game.xaravan.gamePlay.logic.attack;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.AntiWallActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.CataferacketActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.CharacterAttachUtil;
import com.telvatro.game.xaravan.gamePlay.actor.characters.InStateEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.MechanicMan;
import com.telvatro.game.xaravan.gamePlay.actor.characters.RostamActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.TargetInfo;
import com.telvatro.game.xaravan.gamePlay.actor.characters.WildCowActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.CharacterMoveAction;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledConnection;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledNode;
import com.telvatro.game.xaravan.util.pathFinding.PathUtil;
import com.telvatro.game.xaravan.util.pathFinding.TiledSmoothableGraphPath;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements Telegraph only to receive message 5000. The constructor registers the listener and
 * dispose removes it.
 */
public class ShabikhonAI implements Telegraph {
    /**
     * Maps a target to the hint group shown over it, so a new hint for the same target can remove
     * the old group first. The hint's own fade sequence removes the entry when it ends.
     */
    private Map<CharacterSupport, Group> hintMap = new HashMap<>();
    /**
     * Counts how often chooseNewTarget has settled on each target model id. The count picks which
     * free position the next troop heads for and breaks ties between near-equal paths.
     */
    private Map<Long, Integer> selectedTargetMap = new HashMap<>();
    /**
     * Cleared by the arrival runnable in gotoHomeAndWait.
     */
    private boolean firstInHome = true;

    /**
     * Incremented once per findNewTarget call.
     */
    int count = 0;

    /**
     * Private, so instances come only from getInstance. The listener stays registered until
     * dispose is called.
     */
    private ShabikhonAI(int maxConcurrent) {
        // message 5000: a target was removed
        MessageManager.getInstance().addListener(this, 5000);
    }

    /**
     * Creates the AI lazily and stores it on the current AttackShabikhonScreen, so each screen
     * object gets its own AI with empty maps. The cast assumes AttackShabikhonScreen.instance
     * holds that screen type.
     */
    public static ShabikhonAI getInstance() {
        AttackShabikhonScreen screen = (AttackShabikhonScreen) AttackShabikhonScreen.instance;
        if (screen.instanceAI == null)
            screen.instanceAI = new ShabikhonAI(100);
        return screen.instanceAI;
    }

    /**
     * Without this call the MessageManager singleton keeps this AI as a listener and keeps
     * delivering message 5000 to it.
     */
    public void dispose() {
        MessageManager.getInstance().removeListener(this, 5000);
    }

    /**
     * Accepts the given target only if the troop is already within its own range (getCellArray) of
     * it. On success it becomes baseTroop.target; otherwise the method returns null and leaves
     * baseTroop.target as it was. forceAttackToTarget takes null as the signal that a path must be
     * searched.
     */
    private CharacterSupport getTargetByArray(BaseTroop baseTroop, CharacterSupport target) {
        float array = baseTroop.getCellArray();
        if (isInArray(target, array, baseTroop))
            baseTroop.target = target;
        else
            target = null;
        return target;
    }

    /**
     * Finds the first target already within reach, with no path search, in priority order:
     * defenders, then favorites, then the general targets list. The first match is stored as
     * baseTroop.target and returned; null means path search is needed.
     */
    private CharacterSupport getTargetByArray(BaseTroop baseTroop) {
        float array = baseTroop.getCellArray();
        List<CharacterSupport> favorites = baseTroop.getFavorites();
        if (UIStageAttackShabikhon.instance.normalModeShabikhon.defenderList != null)
            for (CharacterSupport favorite : UIStageAttackShabikhon.instance.normalModeShabikhon.defenderList) {
                // A troop whose model target is ALL accepts any candidate; otherwise the
                // candidate's entity type from GameCatalog must match it.
                if (baseTroop.troopModel.getTarget() == EntityAttackType.ALL ||
                        baseTroop.troopModel.getTarget() == GameCatalog.getInstance().getEntityType().get(favorite.getModel().getType()).getEntType())
                    if (isInArray(favorite, 7, baseTroop)) {
                        baseTroop.target = favorite;
                        return favorite;
                    }
            }

        if (favorites != null)
            for (CharacterSupport favorite : favorites) {
                // A troop can appear in its own favorites list, so it is skipped here.
                if (baseTroop != favorite)
                    if (baseTroop.troopModel.getTarget() == EntityAttackType.ALL ||
                            baseTroop.troopModel.getTarget() == GameCatalog.getInstance().getEntityType().get(favorite.getModel().getType()).getEntType())
                        if (isInArray(favorite, array, baseTroop)) {
                            baseTroop.target = favorite;
                            return favorite;
                        }
            }

        // The general targets list is consulted only for a troop dropped in home that has no
        // favorites, and it is not filtered by attack type.
        if (favorites == null || favorites.size() < 1)
            if (baseTroop.dropInHome)
                if (baseTroop.targets != null)
                    for (CharacterSupport favorite : baseTroop.targets) {
                        if (baseTroop != favorite)
                            if (isInArray(favorite, array, baseTroop)) {
                                baseTroop.target = favorite;
                                return favorite;
                            }
                    }
        return null;
    }

    // checks whether the troop is within the isometric diamond around the target
    private boolean isInArray(CharacterSupport characterSupport, float arrayVahedCell, BaseTroop baseTroop) {
        // A building's range grows by half its cell footprint; characters count as footprint 0, so
        // only the troop's range applies to them.
        int cellSpace = characterSupport.getModel().getCellSpace();
        if (characterSupport instanceof BaseCharacter)
            cellSpace = 0;
        // Example: a building with cellSpace 3 and a range of 1 gives (1.5 + 1) = 2.5 times
        // gridVatar pixels.
        float cellSpaceWidthPixel = (cellSpace / 2.0f + arrayVahedCell) * WorldIsometricUtil.isoBound.gridVatar;
        float x = characterSupport.getX() + characterSupport.getOriginX();
        float y = characterSupport.getY() + characterSupport.getOriginY();
        // The troop's point adds originX and its x and y offsets, but not originY, while the
        // target's point uses both origins.
        float xT = baseTroop.getX() + baseTroop.getOriginX() + baseTroop.xOffset;
        float yT = baseTroop.getY() + baseTroop.yOffset;
        // v1 + v2 and v1 - v2 are the two diagonal axes, so bounding both gives a diamond. With a
        // limit of 100: v1 = 60 and v2 = 30 give 90 and 30 (inside); v1 = 80 and v2 = 30 give 110
        // (outside).
        float v1 = xT - x;
        float v2 = (yT - y) / Constants.sin40;
        return Math.abs(v1 + v2) <= cellSpaceWidthPixel && Math.abs(v1 - v2) <= cellSpaceWidthPixel;
    }

    /**
     * Builds a fresh sequence that starts with the troop's findTargetDelay. Path search runs only
     * when no target is in reach, and a move is appended if it succeeds. The attack is then
     * queued, and exceptions are printed rather than thrown.
     */
    public void findNewTarget(BaseTroop baseTroop) {
        TimeUtil.currentTimeMillis();
        count++;
        SequenceAction sequence;
        baseTroop.setCurrentAction(null);
        sequence = Actions.sequence();
        sequence.addAction(Actions.delay(baseTroop.findTargetDelay));
        boolean find = true;
        try {
            // Short-circuit order matters. An AntiWallActor always takes the path search, and
            // getTargetByArray runs only for other troops. When getTargetByArray succeeds it has
            // just set baseTroop.target, so the isAlive check reads the target it chose.
            if (baseTroop instanceof AntiWallActor || getTargetByArray(baseTroop) == null || !baseTroop.target.isAlive()) {
                find = checkAndFindTargetByPath(baseTroop);
                // When the search fails, no move is appended and the attack condition below stays
                // false, so no new sequence is installed.
                if (find)
                    sequence.addAction(new CharacterMoveAction(baseTroop, baseTroop.getPath(), baseTroop.runToTargetRunnable(), 1));
            }

            // The hint shows only while the troop's hint flag is set and only for building
            // targets. An existing hint over the same target is removed first so markers do not
            // stack.
            if (baseTroop.hint && baseTroop.target != null && baseTroop.target instanceof BaseObjectActor) {
                Group group = hintMap.get(baseTroop.target);
                if (group != null) {
                    group.remove();
                }
                showTargetHint(baseTroop);
            }

            try {
                // Attack is queued when the search succeeded and either there is no target and the
                // path's last node has j of 44, or the target is not inDead. With a null target
                // the else branch below runs and only the fire runnable is appended.
                if (find && (baseTroop.target == null &&
                        baseTroop.getPath().get(baseTroop.getPath().getCount() - 1).j == 44 ||
                        baseTroop.target != null && baseTroop.target.getStatusEnum() != StatusEnum.inDead))
                    if (baseTroop.target instanceof BaseCharacter) {
                        // Characters are handed to forceAttackToTarget, which builds and installs
                        // its own sequence. The sequence built here, with its delay and any move,
                        // is never installed.
                        forceAttackToTarget(baseTroop, baseTroop.target);
                    } else {
                        // SequenceAction runs its children in order, so firing starts only after
                        // the delay and any move have finished.
                        sequence.addAction(Actions.run((baseTroop.getFireRunnable())));
                        baseTroop.setCurrentAction(sequence);
                        baseTroop.addAction(baseTroop.getCurrentAction());
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a two-image marker centred on the target and adds it to the upper effect stage. The
     * pulsing image fades in to 0.8 alpha over 0.3 s, holds for 2.5 s and fades out over 0.2 s,
     * then removes the group. In parallel it scales between 0.6 and 0.8 every 0.8 s until the
     * group is removed.
     */
    private void showTargetHint(BaseTroop baseTroop) {
        // Footprint capped at 3 cells: cellSpace 4 gives 3, cellSpace 2 gives 2. Group and image
        // sizes are that many cell widths and heights.
        int cellMin = Math.min(3, baseTroop.target.getModel().getCellSpace());
        Image imageTargetC = new Image(new SpriteDrawable((UIAssetManager.getGameUI().createSprite("target01"))));
        Image imageTarget = new Image(new SpriteDrawable((UIAssetManager.getGameUI().createSprite("target"))));
        final Group group = new Group();
        group.setSize(cellMin * WorldIsometricUtil.isoBound.cellWidth, cellMin * WorldIsometricUtil.isoBound.cellHeight);
        // Alignment 1 is Align.center, so the group's centre lands on the target's origin point.
        group.setPosition(baseTroop.target.getX() + baseTroop.target.getOriginX(), baseTroop.target.getY() + baseTroop.target.getOriginY(), 1);
        imageTargetC.setSize(cellMin * WorldIsometricUtil.isoBound.cellHalfWidth * 1.2f, cellMin * WorldIsometricUtil.isoBound.cellHalfHeight * 1.2f);
        // Both images are centred inside the group. The ring is 1.2 times half the group size and
        // the outer image fills the group.
        imageTargetC.setPosition(group.getWidth() / 2, group.getHeight() / 2, 1);
        imageTarget.setSize(cellMin * WorldIsometricUtil.isoBound.cellWidth, cellMin * WorldIsometricUtil.isoBound.cellHeight);
        imageTarget.setPosition(group.getWidth() / 2, group.getHeight() / 2, 1);
        imageTarget.setOrigin(Align.center);
        imageTarget.addAction(Actions.parallel(Actions.sequence(Actions.alpha(0), Actions.alpha(0.8f, 0.3f), Actions.delay(2.5f), Actions.fadeOut(0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Runs after the fade-out, clearing the map entry as well so a later hint for the
                // same target starts fresh.
                hintMap.remove(baseTroop.target);
                group.remove();
            }
        })),
                Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 0.8f), Actions.scaleTo(0.8f, 0.8f, 0.8f)))));
        group.addActor(imageTargetC);
        group.addActor(imageTarget);
        hintMap.put(baseTroop.target, group);
        WorldScreen.instance.upEffectStage.addActor(group);
        // Only gotoHomeAndWait's arrival runnable sets the flag back to true in the code shown, so
        // each arrival produces at most one hint.
        baseTroop.hint = false;
    }


    /**
     * Returns false when there is no eligible attacker or when no path to the nearest one is
     * found.
     */
    public boolean findAggressorAttackToTarget(BaseTroop baseTroop) {
        CharacterSupport characterSupport = findAggressor(baseTroop);
        if (characterSupport != null)
            return forceAttackToTarget(baseTroop, characterSupport);
        return false;
    }

    /**
     * Iterates over a copy of attackerList. A candidate must match the troop's attack type, be
     * alive, not be waiting in home and not be running to the home wall. If filtering throws, the
     * exception is printed and the candidates gathered so far are still ranked.
     */
    public CharacterSupport findAggressor(BaseTroop baseTroop) {
        List<CharacterSupport> baseTroops = new ArrayList<>();
        try {
            for (CharacterSupport att : new ArrayList<>(UIStageAttackShabikhon.instance.normalModeShabikhon.attackerList)) {
                if (baseTroop.troopModel.getTarget() == EntityAttackType.ALL ||
                        baseTroop.troopModel.getTarget() == GameCatalog.getInstance().getEntityType().get(att.getModel().getType()).getEntType())
                    if (att.isAlive() && att.getInStateEnum() != InStateEnum.inWaitToHome && !att.isRunToWallHome())
                        baseTroops.add(att);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sorted nearest first, so index 0 is the nearest aggressor; an empty list yields null.
        baseTroops = sortByNearest(baseTroops, baseTroop);
        return baseTroops.size() > 0 ? baseTroops.get(0) : null;
    }

    /**
     * Uses the troop's raw x and y, without origin, and a strict less-than against max.
     */
    public boolean isLowerDstPixel(BaseTroop baseTroop, CharacterSupport characterSupport, float max) {
        float v = dstPixel(baseTroop.getX(), baseTroop.getY(), characterSupport);
        return v < max;
    }

    public boolean isLowerDstPixel(float x, float y, CharacterSupport characterSupport, float max) {
        float v = dstPixel(x, y, characterSupport);
        return v < max;
    }

    /**
     * Euclidean distance with both y values divided by Constants.sin40, the same vertical scaling
     * isInArray and sortByNearest use. Unlike sortByNearest, it takes positions without origins.
     */
    public float dstPixel(float x, float y, CharacterSupport characterSupport) {
        return Vector2.dst(x, y / Constants.sin40, characterSupport.getX(), characterSupport.getY() / Constants.sin40);
    }

    public float dstPixel(BaseTroop baseTroop, CharacterSupport characterSupport) {
        return Vector2.dst(baseTroop.getX(), baseTroop.getY() / Constants.sin40, characterSupport.getX(), characterSupport.getY() / Constants.sin40);
    }

    /**
     * The public overload always notifies the new target with message 3002.
     */
    public boolean forceAttackToTarget(BaseTroop baseTroop, CharacterSupport characterSupport) {
        return forceAttackToTarget(baseTroop, characterSupport, true);
    }

    /**
     * Paths to the given target unless it is already in range. The notify, fire and install steps
     * are posted with Gdx.app.postRunnable, so the sequence is installed on a later frame, after
     * this method has returned. The result is true when the target is in range or a path was
     * found.
     */
    private boolean forceAttackToTarget(final BaseTroop baseTroop, final CharacterSupport characterSupport, final boolean telegramAttackToCharacter) {
        boolean find = true;
        final SequenceAction sequence = Actions.sequence();
        // Captured before getTargetByArray or findPathToTarget can overwrite baseTroop.target; the
        // notification below compares against it.
        final CharacterSupport tempTarget;
        if (baseTroop.target != null) {
            tempTarget = baseTroop.target;
        } else {
            tempTarget = null;
        }
        try {
            // findPathToTarget clears the troop's target before searching, so when it fails the
            // troop is left with no target.
            if (getTargetByArray(baseTroop, characterSupport) == null) {
                find = findPathToTarget(baseTroop, characterSupport);
                if (find)
                    sequence.addAction(new CharacterMoveAction(baseTroop, baseTroop.getPath(), baseTroop.runToTargetRunnable(), 1));
            }
            if (find)
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        sequence.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // message 3002: notify the new target that it is being attacked
                                if (telegramAttackToCharacter && tempTarget != baseTroop.target)
                                    if (baseTroop.getStatusEnum() != baseTroop.target.getStatusEnum())
                                        MessageManager.getInstance().dispatchMessage(baseTroop, 3002, baseTroop.target);
                            }
                        }));
                        // Fire is appended after the notification, so the target is told it is
                        // attacked before the first shot is scheduled.
                        sequence.addAction(Actions.run((baseTroop.getFireRunnable())));
                        baseTroop.setCurrentAction(sequence);
                        baseTroop.addAction(baseTroop.getCurrentAction());
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return find;
    }

    /**
     * Clears target, path and newPosition first, so a failed search leaves them null. Ground
     * troops path to the nearest free position around the target within range, and air troops path
     * to the target's centre cell. The troop is updated only when a target was recorded, and the
     * result is whether the path has nodes.
     */
    private boolean findPathToTarget(BaseTroop baseTroop, CharacterSupport objectActor) {
        final Position cPos = baseTroop.getPosition();
        baseTroop.target = null;
        baseTroop.setPath(null);
        baseTroop.newPosition = null;
        final TargetModel targetModel = new TargetModel();

        if (GameCatalog.getInstance().getEntityType().get(baseTroop.troopModel.getType()).getEntType() != EntityAttackType.AIR) {
            List<Position> freePositions = objectActor.getFreePositions(baseTroop.getCellArray());
            sortPositions(baseTroop, freePositions);
            // Positions are sorted nearest first; get(0) needs at least one free position.
            Position position = freePositions.get(0);
            TiledSmoothableGraphPath<FlatTiledNode> pathTemp = PathUtil.getNewPathWOW(cPos, position);
            if (pathTemp.getCount() <= 0) {
                System.out.println("zdxfg kjsdfhkjashdf kjhsdfk klasdf khdfkljaslkdfj klsdf");
                return false;
            }

            targetModel.path = pathTemp;
            targetModel.newPosition = pathTemp.get(pathTemp.getCount() - 1).getPosition();
            targetModel.target = objectActor;

            // Wall retargeting applies only while the troop is inAttack and is not a jumper.
            if (baseTroop.statusEnum == StatusEnum.inAttack && !GameCatalog.isJumper(baseTroop.getModel().getType())) {
                trimPathIfFindWall(baseTroop, cPos, pathTemp, targetModel);
            }

        } else {
            // Centre cell from integer division: a target at (10,12) with cellSpace 3 gives
            // (11,13).
            Position position = new Position(objectActor.getPosition().i + objectActor.getModel().getCellSpace() / 2, objectActor.getPosition().j + objectActor.getModel().getCellSpace() / 2);
            TiledSmoothableGraphPath<FlatTiledNode> pathTemp = PathUtil.getNewPathAir(cPos, position);
            if (pathTemp.getCount() > 0) {
                targetModel.path = pathTemp;
                targetModel.newPosition = pathTemp.get(pathTemp.getCount() - 1).getPosition();
                targetModel.target = objectActor;
            }
        }


        boolean find = false;
        if (targetModel.target != null) {

            baseTroop.target = targetModel.target;
            baseTroop.setPath(targetModel.path);
            baseTroop.newPosition = targetModel.newPosition;
            find = targetModel.path.getCount() > 0;
        }
        return find;
    }

    // if the path crosses a wall, retarget the wall itself
    private void trimPathIfFindWall(BaseTroop baseTroop, Position cPos, TiledSmoothableGraphPath<FlatTiledNode> pathTemp, TargetModel targetModel) {
        if (pathTemp.hasWall()) {
            CharacterSupport wallCharacterSupport = pathTemp.getWallConnection().getWall().buildingActor;
            pathTemp.getWallConnection().applyTargetFactor();
            List<Position> freePositions = wallCharacterSupport.getFreePositions(baseTroop.getCellArray());
            sortPositions(baseTroop, freePositions);
            boolean failed = true;
            for (Position position : freePositions) {
                TiledSmoothableGraphPath<FlatTiledNode> newPathWOW = PathUtil.getNewPathWOW(cPos, position);
                if (newPathWOW.hasWall() || newPathWOW.getCount() <= 0) continue;
                targetModel.path = newPathWOW;
                targetModel.newPosition = targetModel.path.get(targetModel.path.getCount() - 1).getPosition();
                targetModel.target = wallCharacterSupport;
                failed = false;
                break;
            }
            if (failed) {
                targetModel.path = PathUtil.getNewPathWOW(cPos, freePositions.get(0));
                targetModel.newPosition = targetModel.path.get(targetModel.path.getCount() - 1).getPosition();
                targetModel.target = wallCharacterSupport;
                trimPathIfFindWall(baseTroop, cPos, targetModel.path, targetModel);
            }
        }
    }

    /**
     * Clearing these first means a failed choice in chooseNewTarget leaves the troop with no
     * target or path.
     */
    private boolean checkAndFindTargetByPath(BaseTroop baseTroop) {
        baseTroop.target = null;
        baseTroop.setPath(null);
        baseTroop.newPosition = null;
        final Position cPos = baseTroop.getPosition();
        int i = cPos.i + cPos.j * 37;
        return chooseNewTarget(baseTroop, cPos);
    }

    /**
     * Candidates come from the troop's favorites or, for troops dropped in home with no favorites,
     * its general targets. A dropped troop with neither goes idle; an attacking troop not dropped
     * in home with no favorites heads home. The chosen target gets its path, newPosition and a
     * raised selection count.
     */
    private boolean chooseNewTarget(final BaseTroop baseTroop, final Position cPos) {
        boolean find = true;
        List<CharacterSupport> selected = null;
        List<CharacterSupport> favorites = baseTroop.getFavorites();
        if (favorites != null && favorites.size() >= 1)
            selected = favorites;
        else
            find = false;

        if (baseTroop.dropInHome) {
            if ((favorites == null || favorites.size() < 1) && baseTroop.targets != null && baseTroop.targets.size() > 0) {
                selected = baseTroop.targets;
                find = true;
            }

            if (selected == null || selected.size() < 1) {
                baseTroop.setCurrentAction(null);
                // The troop goes idle instead of searching, and false means findNewTarget appends
                // no move or attack.
                baseTroop.gotoIdleAct();
                return false;
            }
        } else {
            if (baseTroop.getStatusEnum() == StatusEnum.inAttack) {
                if (selected == null || selected.size() < 1) {
                    // gotoHomeAndWait schedules its own actions; its result is passed straight
                    // back to findNewTarget.
                    find = gotoHomeAndWait(baseTroop, cPos);
                    return find;
                }
            }
        }

        if (find) {
            final List<TargetModel> targetModels = new ArrayList<>();
            // An AntiWallActor considers general targets that are not favorites, nearest first. It
            // keeps only those whose ground path crosses a wall; each kept candidate becomes that
            // wall, reached by an air path to the wall's nearest free position. At most four are
            // collected.
            if (baseTroop instanceof AntiWallActor) {
                List<CharacterSupport> supportList = new ArrayList<>(baseTroop.targets);
                if (favorites != null)
                    supportList.removeAll(favorites);
                sortByNearest(supportList, baseTroop);
                for (CharacterSupport objectActor : supportList) {
                    if (targetModels.size() > 3) break;
                    List<Position> freePositions = objectActor.getFreePositions(baseTroop.getCellArray());
                    sortPositions(baseTroop, freePositions);
                    Position position = freePositions.get(0);
                    TiledSmoothableGraphPath<FlatTiledNode> pathTemp = PathUtil.getNewPathWOW(cPos, position);
                    if (pathTemp.hasWall()) {
                        CharacterSupport wallCharacterSupport = pathTemp.getWallConnection().getWall().buildingActor;
                        pathTemp.getWallConnection().applyTargetFactor();
                        freePositions = wallCharacterSupport.getFreePositions(baseTroop.getCellArray());
                        sortPositions(baseTroop, freePositions);
                        Position position1 = freePositions.get(0);
                        TargetModel targetModel = new TargetModel();
                        targetModel.path = PathUtil.getNewPathAir(cPos, position1);
                        if (targetModel.path.getCount() <= 0) continue;
                        targetModel.newPosition = targetModel.path.get(targetModel.path.getCount() - 1).getPosition();
                        targetModel.target = wallCharacterSupport;
                        targetModels.add(targetModel);
                    }
                }
                // When no wall was found, it falls back to the nearest entry of selected, reached
                // by an air path to its nearest free position.
                if (targetModels.size() < 1) {
                    sortByNearest(selected, baseTroop);
                    CharacterSupport objectActor = selected.get(0);
                    List<Position> freePositions = objectActor.getFreePositions(baseTroop.getCellArray());
                    sortPositions(baseTroop, freePositions);
                    Position position = freePositions.get(0);
                    TiledSmoothableGraphPath<FlatTiledNode> pathTemp = PathUtil.getNewPathAir(cPos, position);
                    TargetModel targetModel = new TargetModel();
                    targetModel.path = pathTemp;
                    targetModel.newPosition = pathTemp.get(pathTemp.getCount() - 1).getPosition();
                    targetModel.target = objectActor;
                    targetModels.add(targetModel);
                }
            } else {
                // Sorts the troop's own favorites or targets list in place.
                sortByNearest(selected, baseTroop);

                for (final CharacterSupport objectActor : selected) {
                    if (targetModels.size() > 3) break;
                    // Skips null entries, the troop itself and dead candidates.
                    if (objectActor != null && baseTroop != objectActor && objectActor.isAlive()) {
                        List<Position> freePositions = objectActor.getFreePositions(baseTroop.getCellArray());
                        sortPositions(baseTroop, freePositions);

                        // spread troops over the free positions of an already selected target
                        Integer count = selectedTargetMap.get(objectActor.getModel().getId());
                        // The count is reduced modulo 3 and then modulo the free-position count. A
                        // target chosen 7 times gives 1, sending this troop to the second-nearest
                        // position; a first choice goes to the nearest.
                        if (count == null)
                            count = 0;
                        else
                            count = count % 3;

                        if (freePositions.size() > 0) {
                            Position position = freePositions.get(count % freePositions.size());
                            TiledSmoothableGraphPath<FlatTiledNode> pathTemp;
                            // Air troops use air paths; all others use PathUtil.getNewPathWOW.
                            if (GameCatalog.getInstance().getEntityType().get(baseTroop.troopModel.getType()).getEntType() == EntityAttackType.AIR)
                                pathTemp = PathUtil.getNewPathAir(cPos, position);
                            else
                                pathTemp = PathUtil.getNewPathWOW(cPos, position);
                            TargetModel targetModel = new TargetModel();
                            if (pathTemp.getCount() <= 0) {
                                System.out.println("zdxfg kjsdfhkjashdf kjhsdfk klasdf khdfkljaslkdfj klsdf");
                                continue;
                            }


                            targetModel.path = pathTemp;
                            targetModel.newPosition = pathTemp.get(pathTemp.getCount() - 1).getPosition();
                            targetModel.target = objectActor;
                            if (targetModel.target != null) {
                                // Stored as 1 to 3 for the tie-break in the sort below, so a
                                // target with fewer prior selections wins when path costs are
                                // close.
                                targetModel.count = count + 1;
                                targetModels.add(targetModel);
                            }
                        }
                    }
                }
            }
            if (targetModels.size() > 0) {
                // Paths whose total costs differ by less than 1 are ordered by count, the others
                // by cost. Costs 10.4 and 10.9 with counts 1 and 3 put the first ahead; costs 10
                // and 12 are decided by cost alone.
                Collections.sort(targetModels, new Comparator<TargetModel>() {
                    @Override
                    public int compare(TargetModel o1, TargetModel o2) {
                        if (o1 == null || o2 == null)
                            return 1;
                        float totalCost1 = o1.path.getTotalCost();
                        float totalCost2 = o2.path.getTotalCost();
                        if (Math.abs(totalCost1 - totalCost2) < 1)
                            return Float.compare(o1.count, o2.count);
                        else
                            return Float.compare(totalCost1, totalCost2);
                    }
                });

                TargetModel targetModel = targetModels.get(0);

                // Unlike findPathToTarget, wall retargeting here applies to every non-jumper,
                // whatever its status.
                if (!GameCatalog.isJumper(baseTroop.getModel().getType())) {
                    trimPathIfFindWall(baseTroop, cPos, targetModel.path, targetModel);
                }

                baseTroop.target = targetModel.target;
                baseTroop.setPath(targetModel.path);

                baseTroop.newPosition = targetModel.newPosition;

                // Counts the final target, which may be a wall after trimming, not the candidate
                // first ranked.
                Integer count = selectedTargetMap.get(targetModel.target.getModel().getId());
                if (count != null)
                    selectedTargetMap.put(targetModel.target.getModel().getId(), ++count);
                else
                    selectedTargetMap.put(targetModel.target.getModel().getId(), 1);
            } else
                find = false;
        }
        if (!find) {
            System.out.println("adsfh asdfjhkljas hdflkhasdfkljhalfds iluhdal hdlfa kja ");
        }


        return find;
    }

    /**
     * Sorts nearest first by squared grid distance in (i, j) from the troop's current position.
     * Exceptions from the sort are printed and the list is used as it stands.
     */
    private void sortPositions(final BaseTroop baseTroop, List<Position> freePositions) {
        try {
            Collections.sort(freePositions, new Comparator<Position>() {
                @Override
                public int compare(Position o1, Position o2) {
                    Position troopP = baseTroop.getPosition();
                    return Vector2.dst2(troopP.i, troopP.j, o1.i, o1.j) > Vector2.dst2(troopP.i, troopP.j, o2.i, o2.j) ? 1 : -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Paths to the home position, using an air path for air troops. For a non-jumper whose path
     * crosses a wall, the wall becomes the target and the method returns true without scheduling
     * anything, so findNewTarget appends the move and attack. Otherwise it posts its own
     * move-and-arrive sequence and returns false so the caller adds nothing.
     */
    public boolean gotoHomeAndWait(final BaseTroop baseTroop, final Position cPos) {
        final TargetInfo targetInfo = CharacterAttachUtil.inHomePoses.getTargetInfo();
        if (GameCatalog.getInstance().getEntityType().get(baseTroop.troopModel.getType()).getEntType() == EntityAttackType.AIR) {
            baseTroop.setPath(PathUtil.getNewPathAir(cPos, targetInfo.targetPosition));
        } else {
            baseTroop.setPath(PathUtil.getNewPathWOW(cPos, targetInfo.targetPosition));
        }
        baseTroop.newPosition = targetInfo.targetPosition;

        if (!GameCatalog.isJumper(baseTroop.getModel().getType()))
            if (baseTroop.getPath().hasWall()) {
                // Walks consecutive node pairs, stopping one short of the end so i + 1 stays
                // valid. The first connection that carries a wall decides the new target.
                for (int i = 0; i < baseTroop.getPath().nodes.size - 1; i++) {
                    FlatTiledNode node = baseTroop.getPath().get(i);
                    FlatTiledConnection connection = (FlatTiledConnection) node.getConnection(baseTroop.getPath().get(i + 1).getIndex());
                    if (connection.getWall() != null) {
                        final CharacterSupport wallCharacterSupport = connection.getWall().buildingActor;
                        List<Position> freePoses = wallCharacterSupport.getFreePositions(baseTroop.getCellArray());
                        sortPositions(baseTroop, freePoses);
                        Position posis = freePoses.get(0);
                        baseTroop.setPath(PathUtil.getNewPathWOW(cPos, posis));
                        baseTroop.newPosition = baseTroop.getPath().get(baseTroop.getPath().getCount() - 1).getPosition();
                        baseTroop.target = wallCharacterSupport;
                        return true;
                    }
                }
            }
        final SequenceAction sequence = Actions.sequence();

        // Runs the troop's own arrival runnable, then sets hint so the next findNewTarget shows a
        // target marker.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                baseTroop.runToTargetRunnable().run();
                baseTroop.hint = true;
                firstInHome = false;
            }
        };
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Set while the move runs so findAggressor skips this troop; the arrival step
                // clears it.
                baseTroop.runToWallHome = true;
                sequence.addAction(new CharacterMoveAction(baseTroop, baseTroop.getPath(), runnable, 1));
                sequence.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        baseTroop.actArrow = baseTroop.getActArrow(new Position(baseTroop.getPosition().getI(), baseTroop.getPosition().getJ() + 1), baseTroop.getPosition());

                        TargetInfo targetInfo = CharacterAttachUtil.inGhalePoses.getTargetInfo();
                        int i = 0;
                        // These four troop types are placed one cell lower in j. A home target of
                        // (5,8) puts them at (5,7).
                        if (baseTroop instanceof CataferacketActor || baseTroop instanceof WildCowActor || baseTroop instanceof MechanicMan || baseTroop instanceof RostamActor)
                            i = 1;
                        CellInfo cellInfo = WorldIsometricUtil.toCellInfoPath(new Position(targetInfo.targetPosition.i, targetInfo.targetPosition.j - i));
                        baseTroop.setPosition(cellInfo.x + WorldIsometricUtil.isoBound.cellHalfHeight, cellInfo.y);

                        // The troop joins the inner troops and is reset to idle, inWaitToHome and
                        // inNormal. That state keeps findAggressor from picking it.
                        UIStageAttackShabikhon.instance.normalModeShabikhon.addToInnerTroop(baseTroop);
                        baseTroop.gotoIdleAct();
                        baseTroop.runToWallHome = false;
                        baseTroop.inStateEnum = InStateEnum.inWaitToHome;
                        baseTroop.statusEnum = StatusEnum.inNormal;
                        baseTroop.setCurrentAction(null);
                        baseTroop.setTroopPosition(null);
                        baseTroop.removeListeners();
                        // Both wall actors are activated when the first one exists.
                        if (WorldScreen.instance.gamePlayStage.adWallActor != null) {
                            WorldScreen.instance.gamePlayStage.adWallActor.active();
                            WorldScreen.instance.gamePlayStage.adWallActor2.active();
                        }
                        // Sent with no sender and the troop as extra info.
                        MessageManager.getInstance().dispatchMessage(998, baseTroop);
                    }
                }));
                baseTroop.setCurrentAction(sequence);
                baseTroop.addAction(baseTroop.getCurrentAction());
            }
        });
        return false;
    }

    /**
     * Sorts in place by squared distance between origin points, with y divided by Constants.sin40.
     * It returns the same list, so callers may ignore the result.
     */
    private List<CharacterSupport> sortByNearest(List<CharacterSupport> objectActors, final BaseTroop baseTroop) {
        Collections.sort(objectActors, new Comparator<CharacterSupport>() {
            @Override
            public int compare(CharacterSupport o1, CharacterSupport o2) {
                float troopLogicalPosX = baseTroop.getX() + baseTroop.getOriginX();
                float troopLogicalPosY = (baseTroop.getY() + baseTroop.getOriginY()) / Constants.sin40;
                float v1 = Vector2.dst2(troopLogicalPosX, troopLogicalPosY, o1.getX() + o1.getOriginX(), (o1.getY() + o1.getOriginY()) / Constants.sin40);
                float v2 = Vector2.dst2(troopLogicalPosX, troopLogicalPosY, o2.getX() + o2.getOriginX(), (o2.getY() + o2.getOriginY()) / Constants.sin40);
                return Float.compare(v1, v2);
            }
        });
        return objectActors;
    }

    /**
     * Cells without a building are ignored, and a building is added only when selected contains
     * it.
     */
    private void addValidCharacterSupport(CellInfo cellInfo, Set<CharacterSupport> characterSupportSet, List<CharacterSupport> selected) {
        if (cellInfo.buildingActor == null) return;
        if (selected.indexOf(cellInfo.buildingActor) != -1)
            characterSupportSet.add(cellInfo.buildingActor);
    }


    @Override
    public boolean handleMessage(Telegram msg) {
        if (msg.message == 5000) {
            // Dropping the count means a later actor with the same model id starts again at zero
            // selections.
            BaseObjectActor removedActor = (BaseObjectActor) msg.extraInfo;
            selectedTargetMap.remove(removedActor.model.getId());
            return true;
        }

        // Only message 5000 is handled; every other message returns false.
        return false;
    }

}
