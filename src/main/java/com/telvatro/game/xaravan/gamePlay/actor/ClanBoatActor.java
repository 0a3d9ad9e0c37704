/*
 * A scene2d group showing a boat that either arrives (income) or waits to leave, with an endless
 * sway that starts after a random delay. It also hands out actions for others to run: a waypoint
 * walk for a character that ends on or starts from the dock road cell, and a landing move that
 * slides the boat along moveVector. Each action it builds is bound to its intended actor, so it
 * works when queued on another actor.
 */
package com.telvatro.game.xaravan.gamePlay.actor;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.characters.Arrow;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ArrowEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.telvatro.game.xaravan.util.constants.Constants.WORLD_HEIGHT;
import static com.telvatro.game.xaravan.util.constants.Constants.WORLD_WIDTH;
import static com.telvatro.game.xaravan.util.constants.Constants.endX;
import static com.telvatro.game.xaravan.util.constants.Constants.endY;
import static com.telvatro.game.xaravan.util.constants.Constants.sin40;
import static com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil.isoBound;

public class ClanBoatActor extends Group {
    /**
     * Centres come in the endX by endY reference space and are scaled to world size, so they keep
     * the same share of the map whatever WORLD_WIDTH and WORLD_HEIGHT are.
     */
    Vector2 incomeBoatPosition = new Vector2(WORLD_WIDTH * (3320f / endX), WORLD_HEIGHT * (510f / endY));
    Vector2 outcomeBoatPosition = new Vector2(WORLD_WIDTH * (3100f / endX), WORLD_HEIGHT * (300f / endY));

    /**
     * Dock cells on the path grid; getDockRoadPosition hands out the second entry itself, not a
     * copy.
     */
    Position[] outDockPos = new Position[]{
            new Position(36, 6),
            new Position(36, 7)};

    private boolean income;

    public static class LandingEvent extends Event {

    }

    /**
     * Screen offset from the centre of cell (0,0) to that of cell (26,0), used as the boat's whole
     * sailing move.
     */
    Vector2 moveVector;

    public ClanBoatActor(boolean income) {
        this.income = income;
        CellInfo cellInfoIn = WorldIsometricUtil.toCellInfo(0, 0);
        CellInfo cellInfoOut = WorldIsometricUtil.toCellInfo(26, 0);

        moveVector = new Vector2(cellInfoOut.x - cellInfoIn.x, cellInfoOut.y - cellInfoIn.y);


        Image image = makeBoatActor(income);
        addActor(image);
        // The group takes the image's size before setPosition, because Align.center uses width and
        // height to turn the centre point into the lower-left corner.
        setSize(image.getWidth(), image.getHeight());
        if (income)
            setPosition(incomeBoatPosition.x, incomeBoatPosition.y, Align.center);
        else
            setPosition(outcomeBoatPosition.x, outcomeBoatPosition.y, Align.center);
        image.setOrigin(Align.bottom);
        image.setOriginX(image.getHeight() / 2);

        // Up to 3 s of random delay keeps boats out of step. Then, forever, y scale rises 0.01
        // over 1 s and falls back, while rotation goes +2, -4, +2 degrees over 4 s, netting zero
        // so the boat never drifts from upright.
        image.addAction(Actions.delay(CommonUtil.randomNotSafe.nextFloat() * 3
                , Actions.parallel(
                        Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleBy(0, 0.01f, 1), Actions.scaleBy(0, -0.01f, 1))),
                        Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.rotateBy(2, 1), Actions.rotateBy(-4, 2), Actions.rotateBy(2, 1))))));
    }

    /**
     * Width is four cells and height keeps the sprite's aspect: a 200 by 100 sprite with cellWidth
     * 64 gets 256 by 128. Both sprites are mirrored horizontally.
     */
    private Image makeBoatActor(boolean income) {
        Sprite boat;
        if (income) {
            boat = DynamicAsset.getInstance().getSpriteCombine("boatRear");
            boat.flip(true, false);

        } else {
            boat = DynamicAsset.getInstance().getSpriteCombine("boatFront");
            boat.flip(true, false);
        }
        Image image = new Image(new SpriteDrawable(boat));
        image.setWidth(WorldIsometricUtil.isoBound.cellWidth * 4f);
        image.setHeight(image.getWidth() * boat.getHeight() / boat.getWidth());
        return image;
    }

    public Action getMoveOutsideOfIsometricAction(final BaseCharacter baseCharacter) {
        final Arrow arrow_UR = new Arrow(ArrowEnum.rightUp, false);
        final Arrow arrow_R = new Arrow(ArrowEnum.right, false);
        final Arrow arrow_DR = new Arrow(ArrowEnum.rightDown, false);
        final Arrow arrow_D = new Arrow(ArrowEnum.down, false);
        // Left-facing arrows reuse the right-facing kinds with the flip flag set.
        final Arrow arrow_DL = new Arrow(ArrowEnum.rightDown, true);
        final Arrow arrow_L = new Arrow(ArrowEnum.right, true);
        final Arrow arrow_UL = new Arrow(ArrowEnum.rightUp, true);
        final Arrow arrow_U = new Arrow(ArrowEnum.rightUp, false);

        // LinkedHashMap keeps insertion order, which is the walking order; a repeated key would
        // overwrite its arrow but keep its first slot, so each waypoint must differ.
        LinkedHashMap<Position, Arrow> positionList = new LinkedHashMap<Position, Arrow>();

        if (income) {
            // The incoming walk starts from a cell offset (9,13) from the dock road and, after the
            // steps below, ends on the dock road cell itself.
            Position currentPos = getDockRoadPosition().cpy().addWith(9, 13);
            positionList.put(currentPos.addWith(-2, 0).cpy(), arrow_UL);
            positionList.put(currentPos.addWith(-1, -1).cpy(), arrow_L);
            positionList.put(currentPos.addWith(0, -5).cpy(), arrow_DL);
            positionList.put(currentPos.addWith(-1, -2).cpy(), arrow_DL);
            positionList.put(currentPos.addWith(0, -2).cpy(), arrow_DL);
            positionList.put(currentPos.addWith(-3, -3).cpy(), arrow_L);
            positionList.put(getDockRoadPosition(), arrow_UL);

        } else {
            Position currentPos = getDockRoadPosition().cpy();
            positionList.put(currentPos.addWith(2, 0).cpy(), arrow_DR);
            positionList.put(currentPos.addWith(3, 3).cpy(), arrow_R);
            positionList.put(currentPos.addWith(0, 2).cpy(), arrow_UR);
            positionList.put(currentPos.addWith(1, 2).cpy(), arrow_UR);
            positionList.put(currentPos.addWith(1, 0).cpy(), arrow_DR);
            positionList.put(currentPos.addWith(1, -1).cpy(), arrow_D);
            positionList.put(currentPos.addWith(2, 0).cpy(), arrow_DR);
            positionList.put(currentPos.addWith(1, -1).cpy(), arrow_D);
        }


        // One parallel step per waypoint, run in order: a run that faces the character, starts its
        // run animation and sets the move's duration, next to the moveTo itself.
        SequenceAction sequence = Actions.sequence();
        for (final Map.Entry<Position, Arrow> entry : positionList.entrySet()) {
            final Position targetPos = entry.getKey();
            final Arrow actArrow = entry.getValue();

            final CellInfo cellInfo = WorldIsometricUtil.toCellInfoPath(targetPos);
            // Subtracting origin and offsets puts the character's anchor, not its lower-left
            // corner, on the cell centre.
            final MoveToAction moveToAction = Actions.moveTo(cellInfo.x - baseCharacter.getOriginX() - baseCharacter.xOffset,
                    cellInfo.y - baseCharacter.getOriginY() - baseCharacter.yOffset);
            ParallelAction parallelAction = Actions.parallel();
            parallelAction.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    baseCharacter.actArrow = actArrow;
                    baseCharacter.gotoRunAct();
                    // Duration is worked out when the step starts, from where the previous step
                    // left the character; ParallelAction acts the run before moveTo's first frame,
                    // so the new duration takes effect. getSpeed is used as milliseconds per
                    // gridVatar of distance: 2000 over 1.5 gridVatar gives 3 s.
                    float speed = baseCharacter.troopModel.getSpeed() / 1000f;
                    // Y values are divided by sin40 before measuring, so a vertical step on screen
                    // counts 1/sin40 times its pixel length.
                    float dst = Vector2.dst(
                            baseCharacter.getX(),
                            baseCharacter.getY() / sin40,
                            cellInfo.x - baseCharacter.getOriginX() - baseCharacter.xOffset,
                            (cellInfo.y - baseCharacter.getOriginY() - baseCharacter.yOffset) / sin40);
                    speed *= (dst / isoBound.gridVatar);
                    moveToAction.setDuration(speed);
                }
            }));

            parallelAction.addAction(moveToAction);
            sequence.addAction(parallelAction);
        }


        return sequence;
    }

    /**
     * The stored Position itself; mutating it moves the dock for every later walk and boarding.
     */
    public Position getDockRoadPosition() {
        return outDockPos[1];
    }

    /**
     * A fresh vector each call, half a cell across and three half-cells up; boarding characters
     * move by its negative.
     */
    public Vector2 gerRandomDocPlace() {
        return new Vector2(isoBound.cellHalfWidth, isoBound.cellHalfHeight * 3);
    }

    /**
     * Incoming: the instant moveBy jumps the boat out along moveVector and the 13 s moveBy brings
     * it back, so it sails in to where it was placed. Outgoing: it sails off along moveVector over
     * 13 s.
     */
    public Action getLandingAction() {
        return income ?
                Actions.parallel(setTargetThis(Actions.moveBy(moveVector.x, moveVector.y)),
                        setTargetThis(Actions.moveBy(-moveVector.x, -moveVector.y, 13)))
                : Actions.parallel(setTargetThis(Actions.moveBy(moveVector.x, moveVector.y, 13)));

    }

    /**
     * Fixing the target up front keeps the boat as target when the action runs in another actor's
     * queue, since Action.setActor only fills in a target that is still null.
     */
    private Action setTargetThis(Action action) {
        action.setTarget(this);
        return action;
    }

}
