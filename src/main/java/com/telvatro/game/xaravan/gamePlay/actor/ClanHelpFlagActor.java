/*
 * An animated flag drawn over one path cell that also sends clan help troops off to a departing
 * boat. The constructor turns a pixel point into a path cell, sizes the actor one cell wide with
 * the sprite's aspect and loads a looping animation; act advances the frame and tints it, draw
 * paints base sprite then frame. The first gotoBoat call creates and fades in a boat; each troop
 * walks to the dock, follows the boat's path, jumps aboard, removes itself and fires an Event on
 * the boat, and once no troop list holds anyone the boat sails off and is removed.
 */
package com.telvatro.game.xaravan.gamePlay.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.EventAction;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.Arrow;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ArrowEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.InStateEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.AirMoveAction;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.CharacterMoveAction;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.isometric.Bound;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil.isoBound;

public class ClanHelpFlagActor extends Actor implements CharacterSupport {
    /**
     * The one boat shared by troops sent while it waits; null when none, reset once the last troop
     * boards so the next gotoBoat builds a new one.
     */
    private ClanBoatActor outgoingBoat;

    Sprite currentFrame;
    /**
     * Only emptiness is read here: the boat keeps waiting while any list holds a troop, and
     * nothing in this class removes entries.
     */
    Map<Integer, List<BaseCharacter>> attackerClanHelpTroops = new HashMap<Integer, List<BaseCharacter>>();
    /**
     * Starts between 1 and 2 s at random so flags animate out of phase.
     */
    float elapsedTime = CommonUtil.randomNotSafe.nextFloat() + 1;

    public Map<Integer, List<BaseCharacter>> getClanCharacterMap() {
        return attackerClanHelpTroops;
    }

    private Position pathPos;

    public Position getPathPosition() {
        return pathPos;
    }

    public Sprite baseSprite;
    public SpriteAnimation animation;


    public ClanHelpFlagActor(Vector2 pixelPos) {
        Vector2 mapCellIndex;
        mapCellIndex = WorldIsometricUtil.toCellPathIndex(pixelPos);
        pathPos = new Position(mapCellIndex.x, mapCellIndex.y);
        baseSprite = DynamicAsset.getInstance().getSprite(39, 1, "main");

        final int spaceCount = 1;
        Vector2 imageSize = new Vector2(baseSprite.getWidth(), baseSprite.getHeight());

        final WorldIsometricUtil.TargetInfo targetInfo = new WorldIsometricUtil.TargetInfo();
        CellInfo cellInfo = WorldIsometricUtil.toCellInfoPath(pathPos);
        targetInfo.bound = new Bound();
        // Lower-left corner sits half a cell left of and below the cell centre; height keeps the
        // sprite's aspect, e.g. a 64 by 96 sprite on an 80-wide cell gives 120.
        targetInfo.bound.x = (cellInfo.x - isoBound.cellHalfWidth);
        targetInfo.bound.y = (cellInfo.y - isoBound.cellHalfHeight);
        targetInfo.bound.w = spaceCount * isoBound.cellWidth;
        targetInfo.bound.h = (imageSize.y / imageSize.x * targetInfo.bound.w);
        targetInfo.position = new Position(pathPos.i.intValue(), pathPos.j.intValue());
        // setBounds fires positionChanged and sizeChanged while animation is still null, which is
        // why rePos returns early; rePos runs again once the frames exist.
        setBounds(targetInfo.bound.x, targetInfo.bound.y, targetInfo.bound.w, targetInfo.bound.h);
        initOrigin();

        animation = new SpriteAnimation(0.1f,
                DynamicAsset.getInstance().getMySprites(DynamicAsset.getInstance().getRegionNameString(39, 1, "anim")),
                Animation.PlayMode.LOOP);
        // Frames take the base sprite's size; sizeChanged later resizes only the base sprite.
        for (Sprite f : animation.getKeyFrames()) {
            f.setSize(baseSprite.getWidth(), baseSprite.getHeight());
        }
        rePos();
    }

    @Override
    protected void positionChanged() {
        // Both the base sprite and every frame follow the actor's position.
        baseSprite.setPosition(getX(), getY());
        rePos();

    }

    @Override
    protected void sizeChanged() {
        baseSprite.setSize(getWidth(), getHeight());
        super.sizeChanged();
    }

    private void rePos() {
        if (animation == null) return;
        for (Sprite f : animation.getKeyFrames()) {
            f.setPosition(baseSprite.getX(), baseSprite.getY());
        }
    }

    private void initOrigin() {
        setOrigin(isoBound.cellWidth * 1f / 2, isoBound.cellHeight * 1f / 2);
        baseSprite.setOrigin(getWidth() / 2, getHeight() / 2);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsedTime += delta;
        // Looping keyframe with the actor's tint copied on, so alpha actions on the actor fade the
        // flag.
        if (animation != null) {
            currentFrame = animation.getKeyFrame(elapsedTime, true);
            currentFrame.setColor(getColor().r, getColor().g, getColor().b, getColor().a);
        }
        baseSprite.setColor(getColor().r, getColor().g, getColor().b, getColor().a);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        baseSprite.draw(batch, parentAlpha);
        // currentFrame is set only in act, so draw relies on act having run once.
        currentFrame.draw(batch, parentAlpha);
        super.draw(batch, parentAlpha);
    }

    public void gotoBoat(final BaseCharacter baseCharacter) {
        if (outgoingBoat == null) {
            outgoingBoat = new ClanBoatActor(false);
            // The boat starts fully transparent and fades in over 1 s through the alpha action
            // targeted at it below.
            outgoingBoat.setColor(1, 1, 1, 0);
            WorldScreen.instance.gamePlayStage.addActor(outgoingBoat);

            final ClanBoatActor clanBoatActor = outgoingBoat;

            // Runs on the flag: send the first troop, fade the boat in, and wait on the boat for
            // boardings before it leaves.
            addAction(Actions.
                    parallel(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    moveSoldierOut(clanBoatActor, 0, baseCharacter);
                                }
                            }),
                            setTarget(Actions.alpha(1, 1), clanBoatActor),
                            Actions.sequence(new EventAction<Event>(Event.class) {
                                // always listen on the boat, whatever target the sequence assigns
                                @Override
                                public void setTarget(Actor newTarget) {
                                    super.setTarget(clanBoatActor);
                                }

                                @Override
                                public boolean handle(Event event) {
                                    // Each boarding fires an Event on the boat; returning false
                                    // keeps this EventAction waiting, true ends it and lets the
                                    // sequence go on to sail away and remove the boat.
                                    boolean end = false;
                                    boolean hasAnyLeft = false;
                                    for (List<BaseCharacter> characterList : attackerClanHelpTroops.values()) {
                                        if (characterList != null && !characterList.isEmpty()) {
                                            hasAnyLeft = true;
                                            break;
                                        }
                                    }
                                    if (!hasAnyLeft) {
                                        // Cleared before the boat leaves so a troop sent
                                        // afterwards gets a new boat, not the departing one.
                                        outgoingBoat = null;
                                        end = true;
                                    }
                                    return end;
                                }
                            }, clanBoatActor.getLandingAction(), Actions.removeActor(clanBoatActor))

                    ));
        } else {
            // A boat is already waiting: just send the troop; its boarding event triggers the same
            // check.
            final ClanBoatActor clanBoatActor = outgoingBoat;
            moveSoldierOut(clanBoatActor, 0, baseCharacter);
        }

    }

    private void moveSoldierOut(final ClanBoatActor clanBoat, float delay, final BaseCharacter baseCharacter) {
        // Walk target is the dock road cell, the same Position instance the boat stores.
        baseCharacter.newPosition = clanBoat.getDockRoadPosition();
        Vector2 dockLandingOffset = clanBoat.gerRandomDocPlace();
        //jump in dock
        Action jumpIn = Actions.parallel(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        baseCharacter.actArrow = new Arrow(ArrowEnum.rightDown, true);
                    }
                }),
                Actions.moveBy(-dockLandingOffset.x, -dockLandingOffset.y, 1),
                Actions.sequence(
                        setTarget(new AirMoveAction(Float.valueOf(isoBound.cellHeight), 0.5f, Interpolation.circleOut), baseCharacter),
                        setTarget(new AirMoveAction(Float.valueOf(-isoBound.cellHeight), 0.5f, Interpolation.circleIn), baseCharacter)));


        // Waypoint walk from the boat, built fresh for this character so its durations follow its
        // own speed.
        Action outsideAction = clanBoat.getMoveOutsideOfIsometricAction(baseCharacter);

        // Hidden until the sequence's instant alpha(1) after the delay.
        baseCharacter.setColor(1, 1, 1, 0);
        // Order: delay, show, walk to the dock road, follow the boat path, jump in (sliding back
        // by the dock offset over 1 s while rising a cell height and falling in 0.5 s each), then
        // leave the stage and tell the boat.
        baseCharacter.setCurrentAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1),
                new CharacterMoveAction(baseCharacter, clanBoat.getDockRoadPosition(), null, 1),
                outsideAction,
                jumpIn,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        baseCharacter.remove();
                        // Fired after removal; this is the Event the boat's EventAction checks on.
                        clanBoat.fire(new Event());
                    }
                })
        ));
        // Stored as the current action and also added, so it starts running now.
        baseCharacter.addAction(baseCharacter.getCurrentAction());
    }

    /**
     * Same presetting as the boat's setTargetThis, for any actor.
     */
    private Action setTarget(Action action, Actor target) {
        action.setTarget(target);
        return action;
    }


    /**
     * The CharacterSupport members below answer with null, false or nothing, like CardFlagActor's.
     */
    @Override
    public List<Position> getFreePositions(float minRadius) {
        return null;
    }

    @Override
    public Model getModel() {
        return null;
    }

    @Override
    public StatusEnum getStatusEnum() {
        return null;
    }

    @Override
    public void setStatusEnum(StatusEnum statusEnum) {

    }

    @Override
    public InStateEnum getInStateEnum() {
        return null;
    }

    @Override
    public void setStateEnum(InStateEnum stateEnum) {

    }

    @Override
    public void changeLife(float power) {

    }

    @Override
    public void changeLife(float power, boolean isHeal) {

    }

    @Override
    public void changeSpeed(Integer power, Color color, Long duration) {

    }

    @Override
    public void changePower(Integer power, Color color, Long duration) {

    }

    @Override
    public boolean getActiveSpeedEffect() {
        return false;
    }

    @Override
    public boolean isAlive() {
        return false;
    }

    @Override
    public Position getPosition() {
        return null;
    }

    @Override
    public boolean isRunToWallHome() {
        return false;
    }

    @Override
    public CharacterSupport getTarget() {
        return null;
    }
}
