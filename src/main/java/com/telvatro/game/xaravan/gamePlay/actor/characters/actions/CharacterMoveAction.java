/*
 * Walks a character cell by cell along a path that is built on the first act call, either found
 * from a target position or taken as given. Each step after the first node becomes a parallel
 * pair: a run block that turns the character, starts its run animation, records its troop position
 * and last connection, calls the optional callback and then sets the step's duration, plus a
 * MoveToAction to that cell. Since timing is set inside the run block, each step's duration
 * depends on where the character stands when that step begins.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.telvatro.game.xaravan.gamePlay.actor.characters.Arrow;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.InStateEnum;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledNode;
import com.telvatro.game.xaravan.util.pathFinding.TiledSmoothableGraphPath;

public class CharacterMoveAction extends SequenceAction {

    /**
     * Last node and position added while building steps; each new step reads them as its starting
     * point.
     */
    FlatTiledNode currentFlatTiledNode;
    Position currentPos;

    /**
     * True until the first act call, so init builds the steps only once.
     */
    boolean flag = true;
    private final BaseCharacter baseCharacter;
    private Position newPosition;
    private final Runnable runnable;

    /**
     * Divides each step's duration, so a value of 2 halves the time a step takes.
     */
    private final int xSpeed;

    TiledSmoothableGraphPath<FlatTiledNode> path;

    /**
     * The path is looked up from newPosition later, in init, not here.
     */
    public CharacterMoveAction(BaseCharacter baseCharacter, Position newPosition, Runnable runnable, int xSpeed) {

        this.baseCharacter = baseCharacter;

        this.newPosition = newPosition;

        this.runnable = runnable;

        this.xSpeed = xSpeed;
    }

    public CharacterMoveAction(BaseCharacter baseCharacter, TiledSmoothableGraphPath<FlatTiledNode> path, Runnable runnable, int xSpeed) {

        this.baseCharacter = baseCharacter;

        this.path = path;

        this.runnable = runnable;

        this.xSpeed = xSpeed;

    }

    /**
     * The state is set to moving before the path check, so it changes even when no path is found.
     */
    private void init() {

        baseCharacter.inStateEnum = InStateEnum.inMoving;

        if (newPosition != null) {
            path = baseCharacter.findPathByPosition(newPosition);
        }

        if (path != null) {

            for (int i = 0; i < path.getCount(); i++) {
                FlatTiledNode flatTiledNode = path.get(i);

                // The first node is the start cell: it is only recorded, never moved to.
                if (i == 0) {
                    currentFlatTiledNode = flatTiledNode;
                    currentPos = new Position(flatTiledNode.i, flatTiledNode.j);
                } else {
                    // Copied to finals because currentPos and currentFlatTiledNode are overwritten
                    // below before this step's run block executes.
                    final Position oldPos = currentPos;
                    final FlatTiledNode oldFlatTiledNode = currentFlatTiledNode;

                    final Position newPos = new Position(flatTiledNode.i, flatTiledNode.j);

                    final CellInfo cellInfo = WorldIsometricUtil.toCellInfoPath(newPos.i.intValue(), newPos.j.intValue());

                    ParallelAction parallel = Actions.parallel();
                    MoveToAction moveToAction = new MoveToAction();

                    // Subtracting the origin and offsets puts the character's anchor point, not
                    // its corner, on the cell point.
                    moveToAction.setPosition(
                            cellInfo.x - baseCharacter.getOriginX() - baseCharacter.xOffset,
                            cellInfo.y - baseCharacter.getOriginY() - baseCharacter.yOffset);

                    // Added before the move so that, within the parallel's first frame, the
                    // duration is set before the MoveToAction starts.
                    parallel.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            final Arrow actArrow = baseCharacter.getActArrow(newPos, oldPos);
                            baseCharacter.actArrow = actArrow;
                            baseCharacter.gotoRunAct();
                            baseCharacter.setTroopPosition(newPos);

                            baseCharacter.setLastConnection(oldFlatTiledNode.getConnection(flatTiledNode.getIndex()));

                            if (runnable != null) {
                                runnable.run();
                            }

                            // Example: a speed of 500 with xSpeed 1 gives 0.5; a step of exactly
                            // one grid unit then lasts 0.5 seconds.
                            float speed = ((float) baseCharacter.troopModel.getSpeed() / 1000f) / xSpeed;

                            // Measured from where the character is now to the target cell;
                            // dividing y by sin40 counts vertical distance at its unsquashed
                            // length.
                            final float dst = Vector2.dst(
                                    baseCharacter.getX(),
                                    baseCharacter.getY() / Constants.sin40,
                                    cellInfo.x - baseCharacter.getOriginX() - baseCharacter.xOffset,
                                    (cellInfo.y - baseCharacter.getOriginY() - baseCharacter.yOffset) / Constants.sin40);

                            // Scales by distance in grid units, so a step twice the grid length
                            // takes twice as long.
                            speed = speed * dst / WorldIsometricUtil.isoBound.gridVatar;

                            moveToAction.setDuration(speed);
                        }
                    }));

                    parallel.addAction(moveToAction);
                    addAction(parallel);

                    currentPos = newPos;
                    currentFlatTiledNode = flatTiledNode;
                }
            }
        } else {
            // Only logs; no steps are added, so the empty sequence finishes on this same act call.
            System.out.println("==============================> :  character: " + baseCharacter.troopModel.getType() +
                    "pos: x " + baseCharacter.getX() + " : y " + baseCharacter.getY() + "    " + newPosition);

            // without path
        }

    }

    /**
     * Building here rather than in a constructor lets the path reflect the character's state when
     * the action starts running.
     */
    @Override
    public boolean act(float delta) {

        if (flag) {
            init();
            flag = false;
        }

        return super.act(delta);
    }


    /**
     * Drops every queued step; flag stays false, so init does not run again.
     */
    @Override
    public void restart() {
        getActions().clear();
        super.restart();
    }


}
