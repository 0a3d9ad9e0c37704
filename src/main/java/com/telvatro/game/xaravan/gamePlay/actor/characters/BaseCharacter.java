/*
 * Base scene2d actor for one troop character on the isometric map. The constructor adds it to a
 * per-type character list chosen by its place and subscribes it to messages 70 and 3005, which
 * handleMessage uses to restart, redirect or replace its current action. Each frame, draw picks a
 * keyframe of the attack, idle or run animation for the current facing, using elapsed time scaled
 * by the speed effect. Damage and healing go through changeLife, which updates a fading progress
 * bar and the attack result and, at zero life, calls onDead to count the death, play a particle
 * effect and broadcast message 120. Subclasses supply initAnimate, which the constructor calls
 * before it reads animationIdle_rd.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CardFlagActor;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.ClanHelpFlagActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.CampActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ClanActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.AirMoveAction;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.CharacterMoveAction;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.MoveToTargetAction;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.RandomDelayAction;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackResultInfo;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.TroopState;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.models.CampDefence;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledConnection;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledNode;
import com.telvatro.game.xaravan.util.pathFinding.PathUtil;
import com.telvatro.game.xaravan.util.pathFinding.TiledSmoothableGraphPath;
import com.telvatro.tool.MyParticleEffect;
import com.telvatro.tool.component.GameProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseCharacter extends Actor implements Telegraph, CharacterSupport, HeightOffset {


    /**
     * Static, so every character shares it; changeLife recomputes it on each call made while the
     * status is inAttack.
     */
    private static Float powerEffect;
    public Long changeSpeedHitTime;
    /**
     * Fire-delay action; reInitDelay and changeSpeed set its duration to fireSpeed divided by the
     * speed multiplier.
     */
    public DelayAction delay;
    /**
     * When set, both getEnemyMoveDelay variants divide their result by 9.
     */
    public boolean fastFlag;
    /**
     * Art exists only for right, down, rightDown, rightUp and up; other facings reuse these
     * frames, mirrored in draw through actArrow.flip.
     */
    protected SpriteAnimation animationAtt_r, animationAtt_d, animationAtt_rd, animationAtt_ru, animationAtt_u, animationIdle_r, animationIdle_d, animationIdle_rd, animationIdle_ru, animationIdle_u, animationRun_r, animationRun_d, animationRun_rd, animationRun_ru, animationRun_u;
    public CharacterSupport target;
    public Position newPosition;
    public InStateEnum inStateEnum = InStateEnum.free;
    /**
     * Multiplier for the act delta. It is 1 normally, and changeSpeed sets it to 1 - power/100, so
     * a power of 30 runs actions and animations at 0.7.
     */
    float speed = 1f;
    /**
     * Set to 1 + power/100 while a power effect is active, for example 1.25 for a power of 25, and
     * back to 1 when the effect ends.
     */
    float pow = 1f;
    public float xOffset;
    public float yOffset;
    /**
     * Vertical lift added to the sprite's drawn y and to the progress-bar y; the HeightOffset
     * interface reads and writes it.
     */
    public float hOffset = 0;
    public CharacterSupport place;
    public Troop troopModel;
    /**
     * Becomes originY in initOrigin, so the origin sits this far above the bottom edge.
     */
    public float zirePaOffset;
    /**
     * Accumulates the speed-scaled delta and selects the animation keyframe in draw.
     */
    public float elapsedTime = 0;
    Sprite atlasSprite;
    TextureAtlas textureAtlas;
    protected SpriteAnimation animation;
    /**
     * When false, dead() does nothing.
     */
    protected boolean deadable = true;
    /**
     * Non-null only while a jump sequence runs, so jump() never stacks a second one.
     */
    private SequenceAction jump;
    /**
     * Last path set by findPathByPosition or setPath; the jump runnable checks it for walls.
     */
    private TiledSmoothableGraphPath<FlatTiledNode> path;
    /**
     * Random phase of 0 to 0.799 s (nextInt(800)/1000). draw adds it for looping animations so
     * same-type characters don't move in lockstep.
     */
    private float offsetFrame = CommonUtil.randomNotSafe.nextInt(800) / 1000f;
    public boolean isAlive = true;
    private GameProgressBar progressBar;
    public float life;
    private Group progressBarGroup;
    private MyParticleEffect deadParticleEffect;
    private float progressBarHeight = WorldIsometricUtil.isoBound.cellHalfHeight / 2;
    /**
     * The field initializer runs before the constructor sets the size, so this starts as 0;
     * changeLife recomputes it before it places the bar.
     */
    private float progressBarOffsetX = this.getOriginX() / 2;
    /**
     * Value given to arrow.flip for mirrored facings; a subclass can set it false to keep the art
     * unmirrored.
     */
    protected boolean flip = true;
    public boolean runToWallHome = false;
    public StatusEnum statusEnum = StatusEnum.inNormal;
    /**
     * Current facing. The goto*Act methods read it to choose an animation, and draw reads its
     * flip.
     */
    public Arrow actArrow;
    /**
     * The single action tracked through setCurrentAction; handleMessage restarts it on message 70.
     */
    private Action currentAction;
    private FlatTiledConnection lastConnection;
    /**
     * Cached cell, set at construction; getTroopPosition fills it lazily if it is null.
     */
    private Position troopPosition;
    private boolean activeSpeedEffect = false;
    private boolean activePowerEffect = false;
    private Action changeSpeedAction;
    private Action changePowerAction;

    /**
     * Order matters here: the atlas and animations must exist before the first frame is read for
     * sizing, and the size and origin must be set before setPosition subtracts the origin.
     */
    public BaseCharacter(Vector2 vector2, Troop troopModel, CharacterSupport place, float heightScale, float zirePaOffset, float xOffset, float yOffset) {
        // Listens for messages 70 and 3005, which handleMessage acts on; onDead and remove
        // unsubscribe the same pair.
        MessageManager.getInstance().addListeners(this, 70, 3005);
        this.zirePaOffset = zirePaOffset;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        if (CommonUtil.randomSafe.nextBoolean()) xOffset *= -1f;
        if (CommonUtil.randomSafe.nextBoolean()) yOffset *= -1f;
        this.troopModel = troopModel;
        this.place = place;

        // Starts at full strength; changeLife keeps life between 0 and this value.
        life = troopModel.getStrength();

        // The default facing of rightDown, unflipped, matches the animationIdle_rd chosen below.
        actArrow = new Arrow();
        actArrow.lastArrowEnum = ArrowEnum.rightDown;
        actArrow.flip = false;

        // Registers this character in the list for its troop type; remove() takes it out again. A
        // missing or empty list is replaced with a fresh one.
        final Map<Integer, List<BaseCharacter>> characterMap = getCharacterMap();
        List<BaseCharacter> arrayList = characterMap.get(troopModel.getType());
        if (arrayList == null || arrayList.size() < 1) {
            arrayList = new ArrayList<>();
            characterMap.put(troopModel.getType(), arrayList);
        }

        arrayList.add(this);

        setTouchable(Touchable.disabled);
        // Must run before initAnimate, because the init*Animate helpers look up regions in
        // textureAtlas.
        textureAtlas = getAtlas();
        initAnimate();
        animation = animationIdle_rd;
        // The first idle frame gives the aspect ratio used for the width.
        final Sprite obj = animation.getKeyFrames()[0];

        // Height is cellWidth × heightScale × 1.04. With cellWidth 64 and scale 1 the height is
        // 66.56, and a 50×100 frame then gives a width of 33.28.
        setHeight(WorldIsometricUtil.isoBound.cellWidth * heightScale * 1.04f);
        setWidth(obj.getWidth() / obj.getHeight() * getHeight());
        initOrigin();
        // Subtracting the origin and offsets puts the foot point, origin plus offset, on the given
        // vector.
        setPosition(vector2.x - getOriginX() - xOffset, vector2.y - getOriginY() - yOffset);

        setTroopPosition(calcPosition());
        // Half the width. getLife scales the life ratio by this value.
        lifeW = getOriginX();

    }

    /**
     * Puts the origin at the horizontal centre and zirePaOffset above the bottom. calcPosition,
     * targeting and the dead effect all use this point as the character's foot.
     */
    protected void initOrigin() {
        setOriginX(getWidth() / 2);
        setOriginY(this.zirePaOffset);
    }

    /**
     * Centres the origin of every frame in all fifteen animations, so each one must already be
     * built.
     */
    private void setOriginToCenter() {
        for (final Sprite spriteAtt_r : animationAtt_r.getKeyFrames()) {
            spriteAtt_r.setOriginCenter();
        }
        for (final Sprite spriteAtt_d : animationAtt_d.getKeyFrames()) {
            spriteAtt_d.setOriginCenter();
        }
        for (final Sprite spriteAtt_rd : animationAtt_rd.getKeyFrames()) {
            spriteAtt_rd.setOriginCenter();
        }
        for (final Sprite spriteAtt_ru : animationAtt_ru.getKeyFrames()) {
            spriteAtt_ru.setOriginCenter();
        }
        for (final Sprite spriteAtt_u : animationAtt_u.getKeyFrames()) {
            spriteAtt_u.setOriginCenter();
        }
        for (final Sprite spriteIdle_r : animationIdle_r.getKeyFrames()) {
            spriteIdle_r.setOriginCenter();
        }
        for (final Sprite spriteIdle_d : animationIdle_d.getKeyFrames()) {
            spriteIdle_d.setOriginCenter();
        }
        for (final Sprite spriteIdle_rd : animationIdle_rd.getKeyFrames()) {
            spriteIdle_rd.setOriginCenter();
        }
        for (final Sprite spriteIdle_ru : animationIdle_ru.getKeyFrames()) {
            spriteIdle_ru.setOriginCenter();
        }
        for (final Sprite spriteIdle_u : animationIdle_u.getKeyFrames()) {
            spriteIdle_u.setOriginCenter();
        }
        for (final Sprite spriteRun_r : animationRun_r.getKeyFrames()) {
            spriteRun_r.setOriginCenter();
        }
        for (final Sprite spriteRun_d : animationRun_d.getKeyFrames()) {
            spriteRun_d.setOriginCenter();
        }
        for (final Sprite spriteRun_rd : animationRun_rd.getKeyFrames()) {
            spriteRun_rd.setOriginCenter();
        }
        for (final Sprite spriteRun_ru : animationRun_ru.getKeyFrames()) {
            spriteRun_ru.setOriginCenter();
        }
        for (final Sprite spriteRun_u : animationRun_u.getKeyFrames()) {
            spriteRun_u.setOriginCenter();
        }
    }

    @Override
    public void setHOffset(float h) {
        hOffset = h;
    }

    @Override
    public float getHOffset() {
        return hOffset;
    }


    public Action getCurrentAction() {
        return currentAction;
    }


    /**
     * Removes the previously tracked action from the actor before the new one replaces it. The
     * caller must still addAction the new one, as handleMessage does.
     */
    public void setCurrentAction(final Action currentAction) {

        if (this.currentAction != null) removeAction(this.currentAction);

        this.currentAction = currentAction;
    }

    @Override
    public boolean isRunToWallHome() {
        return runToWallHome;
    }

    @Override
    public CharacterSupport getTarget() {
        return target;
    }

    public TiledSmoothableGraphPath<FlatTiledNode> getPath() {
        return path;
    }

    public void setPath(final TiledSmoothableGraphPath<FlatTiledNode> path) {
        this.path = path;
    }

    @Override
    public List<Position> getFreePositions(float range) {
        // Math.round rounds half up, so 1.4 gives 1 and 2.5 gives 3.
        final int round = Math.round(range);
        return initFreePositions(round);
    }

    public List<Position> initFreePositions(final int range) {
        return createRFP(range);
    }

    /**
     * Scans a (2·range+1)² square centred on the current cell. For range 1 at (10,20) it checks i
     * 9..11 and j 19..21, nine cells, and addFree filters them.
     */
    private List<Position> createRFP(final int range) {
        final Position position = getPosition();
        final int cellSpace = range * 2 + 1;
        final int base_i = position.i - range;
        final int base_j = position.j - range;
        final int count = cellSpace;

        final ArrayList<Position> positionArr = new ArrayList<>();

        for (int i = 0; i < count; ++i) {
            for (int j = 0; j < count; j++) {
                addFree(positionArr, range, new Position(base_i + i, base_j + j));
            }
        }
        return positionArr;
    }

    /**
     * With range 0 the single cell is added with no bounds or blocked check.
     */
    protected void addFree(final ArrayList<Position> positionArr, final int range, final Position position) {
        if (range > 0) {
            // keep only cells inside the path grid (i <= 36, j <= 93) that are not blocked
            if (position.i <= WorldIsometricUtil.WorldData.cellxCount && position.j <= WorldIsometricUtil.WorldData.cellyCount && position.i >= 0 && position.j >= 0 && !WorldIsometricUtil.cellStateBlockPath[position.i][position.j]) {
                positionArr.add(position);
            }
        } else {
            positionArr.add(position);
        }
    }

    /**
     * A ClanActor or ClanHelpFlagActor place keeps its own map; any other place, or null, uses the
     * map in WorldScreen.instance.gamePlayInfo.
     */
    private Map<Integer, List<BaseCharacter>> getCharacterMap() {
        return place instanceof ClanActor ? ((ClanActor) place).getClanCharacterMap() : place instanceof ClanHelpFlagActor ? ((ClanHelpFlagActor) place).getClanCharacterMap() : WorldScreen.instance.gamePlayInfo.getBaseCharacterMap();
    }

    /**
     * Loads the level-1 atlas for this troop type.
     */
    protected TextureAtlas getAtlas() {
        return getAtlas(troopModel.getType(), 1);
    }

    protected TextureAtlas getAtlas(int type, int level) {
        return DynamicAsset.getInstance().getAtlas(type, level);
    }

    /**
     * Message 3005 is checked first. Message 70 checks the place before the target, and only when
     * there is no target.
     */
    @Override
    public boolean handleMessage(final Telegram msg) {
        boolean handled = true;

        // In normal, active or building status, runs to a free cell near the place at speed 4 and
        // then removes itself from the stage. It still reports false.
        if (msg.message == 3005 && (statusEnum == StatusEnum.inNormal || statusEnum == StatusEnum.inActive || statusEnum == StatusEnum.inBuilding)) {
            final SequenceAction sequence = Actions.sequence(runToPlaceAction(4));
            sequence.addAction(Actions.removeActor());
            setCurrentAction(sequence);
            addAction(getCurrentAction());
            handled = false;
        } else if (msg.message == 70 && msg.extraInfo == place && target == null) {
            // A character already in a camp or tower restarts its tracked action; any other status
            // runs back to the place at speed 1 and goes idle.
            if (statusEnum == StatusEnum.inCamp || statusEnum == StatusEnum.inTower) {
                getCurrentAction().restart();
            } else {
                setCurrentAction(runToPlaceAction(1));
                addAction(getCurrentAction());
            }
        } else if (msg.message == 70 && msg.extraInfo == target) {
            getCurrentAction().restart();
        } else {
            handled = false;
        }

        return handled;
    }

    protected void initAttackAnimate(final float frameRate, final String preName) {
        initAttackAnimate(frameRate, Animation.PlayMode.LOOP, preName);
    }

    /**
     * Region names are preName followed by a suffix, so preName "a_" looks up "a_att_r",
     * "a_att_rd" and so on.
     */
    protected void initAttackAnimate(final float frameRate, final Animation.PlayMode playMode, final String preName) {
        animationAtt_r = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "att_r")), playMode);
        animationAtt_rd = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "att_rd")), playMode);
        animationAtt_ru = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "att_ru")), playMode);
        animationAtt_d = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "att_d")), playMode);
        animationAtt_u = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "att_u")), playMode);
    }

    protected void initIdleAnimate(final float frameRate, final Animation.PlayMode playMode, final String preName) {
        animationIdle_r = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "idle_r")), playMode);
        animationIdle_rd = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "idle_rd")), playMode);
        animationIdle_ru = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "idle_ru")), playMode);
        animationIdle_d = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "idle_d")), playMode);
        animationIdle_u = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "idle_u")), playMode);
    }

    /**
     * Run animations always loop, whatever play mode the idle and attack animations use.
     */
    protected void initRunAnimate(final float frameRate, final String preName) {
        animationRun_r = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "run_r")), Animation.PlayMode.LOOP);
        animationRun_rd = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "run_rd")), Animation.PlayMode.LOOP);
        animationRun_ru = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "run_ru")), Animation.PlayMode.LOOP);
        animationRun_d = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "run_d")), Animation.PlayMode.LOOP);
        animationRun_u = new SpriteAnimation(frameRate, CommonUtil.createSprites(textureAtlas.findRegions(preName + "run_u")), Animation.PlayMode.LOOP);
    }

    protected void initIdleAnimate(final float frameRate, final String preName) {
        initIdleAnimate(frameRate, Animation.PlayMode.LOOP, preName);
    }

    float lifeW;

    /**
     * Maps life onto lifeW. With lifeW 20, strength 100 and life 50 the result is 10.
     */
    public float getLife() {
        return (lifeW / troopModel.getStrength()) * life;
    }

    /**
     * Pixel distance in cell widths times troop speed. For dst 128, cellWidth 64 and speed 0.5 the
     * delay is 1.0, or about 0.111 with fastFlag.
     */
    protected float getEnemyMoveDelay(final Vector2 positionPrv, final Vector2 nextPos) {
        float delay;

        final float dst = Vector2.dst(positionPrv.x, positionPrv.y, nextPos.x, nextPos.y);

        delay = dst / WorldIsometricUtil.isoBound.cellWidth * troopModel.getSpeed();
        if (fastFlag) delay /= 9f;

        return delay;
    }

    /**
     * Uses the larger of the i and j distances, so a diagonal step costs the same as a straight
     * one. From (3,4) to (6,5) the delay is 3 × speed.
     */
    protected float getEnemyMoveDelay(final Position positionPrv, final FlatTiledNode tiledNode) {
        float delay;

        final float dstX = Math.abs(positionPrv.i - tiledNode.i);
        final float dstY = Math.abs(positionPrv.j - tiledNode.j);

        if (dstX > dstY) {
            delay = dstX * troopModel.getSpeed();
        } else {
            delay = dstY * troopModel.getSpeed();
        }

        if (fastFlag) delay /= 9f;

        return delay;
    }

    /**
     * Repeats forever: move to the cell given by normalPositionRunnable (with the jump runnable
     * passed to MoveToTargetAction), run the subclass work runnable, then wait a random delay.
     */
    public RepeatAction normalWorkAction(final int minDelay, final int maxDelay) {
        final SequenceAction sequence = Actions.sequence();

        sequence.addAction(new MoveToTargetAction(normalPositionRunnable(), this, makeNormalJumpRunnable(), 1));
        sequence.addAction(Actions.run(getOnWorkActRunnable()));
        sequence.addAction(new RandomDelayAction(minDelay, maxDelay));

        return Actions.forever(sequence);
    }

    protected Runnable makeNormalJumpRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Jumps only when the path contains a wall and the last connection crossed one.
                // This check also ensures lastConnection is non-null before jump() reads it.
                if (BaseCharacter.this.path != null && BaseCharacter.this.path.hasWall() && BaseCharacter.this.lastConnection != null && BaseCharacter.this.lastConnection.getWall() != null) {
                    jump();
                }
            }
        };
    }

    /**
     * Picks a random free cell within range 1 of the place, moves there at the given speed and
     * then switches to the idle animation for the final facing.
     */
    public SequenceAction runToPlaceAction(final int speed) {
        final SequenceAction sequence = Actions.sequence();

        CharacterMoveAction moveAction = new CharacterMoveAction(this, getRandomFromPositions(place.getFreePositions(1f)), null, speed);
        sequence.addAction(moveAction);
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                gotoIdleAct();
            }
        }));

        return sequence;
    }

    /**
     * The base version returns null.
     */
    protected Runnable runToTargetRunnable() {
        return null;
    }

    @Override
    public Position getPosition() {
        // Computed fresh on each call, unlike the cached getTroopPosition.
        Position position = calcPosition();

        return position;
    }

    /**
     * Converts the foot point (position + origin + offset) to a path cell and clamps only the
     * upper bounds to cellxCount and cellyCount. Negative indices pass through unchanged.
     */
    private Position calcPosition() {
        final Vector2 currentPos = new Vector2((getX() + getOriginX() + xOffset), (getY() + getOriginY() + yOffset));
        final Position position = WorldIsometricUtil.toCellPathPosition(currentPos);
        if (position.getI() > WorldIsometricUtil.WorldData.cellxCount) {
            position.setI(WorldIsometricUtil.WorldData.cellxCount);
        }
        if (position.getJ() > WorldIsometricUtil.WorldData.cellyCount) position.setJ(WorldIsometricUtil.WorldData.cellyCount);
        return position;
    }

    public Position getRandomFromPositions(final List<Position> positions) {
        // A null list falls back to a random free cell on the map. An empty list makes nextInt(0)
        // throw.
        return positions == null ? WorldIsometricUtil.getRandomFreeCell() : positions.get(CommonUtil.randomSafe.nextInt(positions.size()));
    }

    public TiledSmoothableGraphPath<FlatTiledNode> findPathByPosition(final Position newPosition) {
        final Position position = getPosition();
        // Stored in the field so the jump runnable can check the same path for walls.
        path = PathUtil.getNewPathWOW(position, newPosition);
        return path;
    }

    @Override
    public void act(final float delta) {
        // Scaling the delta here slows both the actions and the animation clock by the speed
        // effect.
        float scaledDelta = delta * speed;
        elapsedTime += scaledDelta;
        super.act(scaledDelta);
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        // If keyframe selection throws, the error is printed and the sprite from the previous
        // frame is drawn again.
        try {
            float eTime = elapsedTime;
            if (animation.getPlayMode() != Animation.PlayMode.NORMAL) {
                eTime += offsetFrame;
            }
            atlasSprite = animation.getKeyFrame(eTime);

            setAttlasPos();
            atlasSprite.setOriginCenter();
            atlasSprite.setColor(getColor());
            atlasSprite.setScale(getScaleX(), getScaleY());
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (atlasSprite != null && isAlive) {
            // Sprite.flip toggles the mirroring, so the second call undoes the first and the
            // shared frame is not left mirrored for other characters.
            atlasSprite.flip(actArrow.flip, false);
            atlasSprite.draw(batch, parentAlpha);
            atlasSprite.flip(actArrow.flip, false);
        }

        // The death effect keeps drawing after isAlive turns false. Once it completes, the actor
        // removes itself.
        if (deadParticleEffect != null) {
            if (deadParticleEffect.isComplete()) {
                remove();
            } else {
                deadParticleEffect.draw(batch, Gdx.graphics.getDeltaTime());
            }
        }
    }


    /**
     * The duration base is troop speed / 1000, multiplied by √2 when the connection changes both i
     * and j. Speed 800 gives 0.8 s straight or about 1.131 s diagonal, split between rising one
     * cell height and falling back.
     */
    public void jump() {
        float speed = troopModel.getSpeed() / 1000f;

        if (lastConnection.getToNode().i != lastConnection.getFromNode().i && lastConnection.getToNode().j != lastConnection.getFromNode().j) {
            speed *= 1.4142135f;
        }


        if (jump == null) {
            jump = Actions.sequence(
                    new AirMoveAction(WorldIsometricUtil.isoBound.cellHeight, speed / 2f, Interpolation.circleOut),
                    new AirMoveAction(-WorldIsometricUtil.isoBound.cellHeight, speed / 2f, Interpolation.circleIn), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the guard so the next wall crossing can jump again.
                            jump = null;
                        }
                    }));

            addAction(jump);

        }
    }

    protected void setAttlasPos() {
        // Including hOffset makes lifted characters draw higher without changing their cell.
        atlasSprite.setBounds(getX(), getY() + getHOffset(), getWidth(), getHeight());
    }

    /**
     * Starts from the cell's x and its y raised by half a cell height. It then picks x and y
     * shifts by which side of the target's foot point the cell lies, or uses originX when there is
     * no target.
     */
    private Vector2 setPixelPos(final CellInfo cellInfo) {
        float drawXOf = xOffset / 20;
        float drawYOf = xOffset / 6;

        final float x = cellInfo.x;
        final float y = cellInfo.y + WorldIsometricUtil.isoBound.cellHalfHeight;

        if (target != null) {

            if (target.getX() + target.getOriginX() > x) {

                if (y > target.getY() + target.getOriginY()) {
                    drawYOf = xOffset;
                }


            } else if (target.getX() + target.getOriginX() < x) {
                drawXOf = xOffset;
                if (y > target.getY() + target.getOriginY()) {
                    drawYOf = yOffset;
                }
            }
        } else {
            drawXOf = (int) getOriginX();
        }


        final Vector2 vector2 = new Vector2(x - drawXOf, y - drawYOf);

        return vector2;
    }

    /**
     * Each facing maps to its attack animation, and the state becomes inBattle.
     */
    public void gotoAttackAct() {
        if (actArrow.lastArrowEnum == ArrowEnum.right) animation = animationAtt_r;
        if (actArrow.lastArrowEnum == ArrowEnum.rightDown) animation = animationAtt_rd;
        if (actArrow.lastArrowEnum == ArrowEnum.rightUp) animation = animationAtt_ru;
        if (actArrow.lastArrowEnum == ArrowEnum.down) animation = animationAtt_d;
        if (actArrow.lastArrowEnum == ArrowEnum.up) animation = animationAtt_u;
        inStateEnum = InStateEnum.inBattle;
    }

    /**
     * Takes the angle from this foot point to the target's, dividing dy by sin40 to undo the
     * isometric squash, and buckets it into 45° sectors. For dx 10 and dy 10·sin40 the angle is
     * 45, which gives rightUp unflipped. With no target the facing stays rightDown.
     */
    public Arrow getActArrowByTarget() {
        Arrow arrow = new Arrow();
        arrow.lastArrowEnum = ArrowEnum.rightDown;
        if (target != null) {
            final Vector2 tarV = new Vector2(target.getX() + target.getOriginX(), target.getY() + target.getOriginY());
            final Vector2 myV = new Vector2(getX() + getOriginX(), getY() + getOriginY());
            float angle = (new Vector2((tarV.x - myV.x), (tarV.y - myV.y) / Constants.sin40)).angle();

            // trimAngle lets this first sector span the 0° wrap, so 350° becomes −10 and counts as
            // right.
            if (isBetween(trimAngle(angle), 22.5f, -22.5f)) {
                arrow.lastArrowEnum = ArrowEnum.right;
                arrow.flip = false;
            } else if (isBetween(angle, 67.5f, 22.5f)) {
                arrow.lastArrowEnum = ArrowEnum.rightUp;
                arrow.flip = false;
            } else if (isBetween(angle, 112.5f, 67.5f)) {
                arrow.lastArrowEnum = ArrowEnum.up;
                arrow.flip = false;
            } else if (isBetween(angle, 157.5f, 112.5f)) {
                arrow.lastArrowEnum = ArrowEnum.rightUp;
                arrow.flip = flip;
            } else if (isBetween(angle, 202.5f, 157.5f)) {
                arrow.lastArrowEnum = ArrowEnum.right;
                arrow.flip = flip;
            } else if (isBetween(angle, 247.5f, 202.5f)) {
                arrow.lastArrowEnum = ArrowEnum.rightDown;
                arrow.flip = flip;
            } else if (isBetween(angle, 292.5f, 247.5f)) {
                arrow.lastArrowEnum = ArrowEnum.down;
                arrow.flip = false;
            } else if (isBetween(angle, 337.5f, 292.5f)) {
                arrow.lastArrowEnum = ArrowEnum.rightDown;
                arrow.flip = false;
            }

        }
        return arrow;
    }

    /**
     * The range is half-open: lower is included and upper is excluded.
     */
    private boolean isBetween(final float angle, final float upper, final float lower) {
        return angle < upper && angle >= lower;
    }

    /**
     * Maps [180, 360) to [−180, 0) and leaves smaller angles unchanged.
     */
    private float trimAngle(final float angle) {
        return angle < 180.0f ? angle : angle - 360.0f;
    }

    public void gotoIdleAct() {
        if (actArrow.lastArrowEnum == ArrowEnum.right) animation = animationIdle_r;
        if (actArrow.lastArrowEnum == ArrowEnum.rightDown) animation = animationIdle_rd;
        if (actArrow.lastArrowEnum == ArrowEnum.rightUp) animation = animationIdle_ru;
        if (actArrow.lastArrowEnum == ArrowEnum.down) animation = animationIdle_d;
        if (actArrow.lastArrowEnum == ArrowEnum.up) animation = animationIdle_u;
        inStateEnum = InStateEnum.inIdle;
    }

    /**
     * Unlike the attack and idle switches, this leaves inStateEnum unchanged.
     */
    public void gotoRunAct() {
        if (actArrow.lastArrowEnum == ArrowEnum.right) animation = animationRun_r;
        else if (actArrow.lastArrowEnum == ArrowEnum.rightDown) animation = animationRun_rd;
        else if (actArrow.lastArrowEnum == ArrowEnum.rightUp) animation = animationRun_ru;
        else if (actArrow.lastArrowEnum == ArrowEnum.down) animation = animationRun_d;
        else if (actArrow.lastArrowEnum == ArrowEnum.up) animation = animationRun_u;
    }

    /**
     * Facing comes from the sign of the i and j change. From (5,5) to (6,5) it is rightDown
     * unflipped, from (5,5) to (4,4) it is right mirrored, and an unchanged cell falls to the
     * final branch, rightDown mirrored.
     */
    public Arrow getActArrow(final Position newPosition, final Position oldPosition) {
        final Arrow arrow = new Arrow();

        if (newPosition.i > oldPosition.i && newPosition.j > oldPosition.j) {
            arrow.flip = false;
            arrow.lastArrowEnum = ArrowEnum.right;
        } else if (newPosition.i > oldPosition.i && newPosition.j < oldPosition.j) {
            arrow.flip = false;
            arrow.lastArrowEnum = ArrowEnum.down;
        } else if (newPosition.j > oldPosition.j && newPosition.i < oldPosition.i) {
            arrow.flip = false;
            arrow.lastArrowEnum = ArrowEnum.up;
        } else if (newPosition.j < oldPosition.j && newPosition.i < oldPosition.i) {
            arrow.flip = flip;
            arrow.lastArrowEnum = ArrowEnum.right;
        } else if (newPosition.i > oldPosition.i) {
            arrow.flip = false;
            arrow.lastArrowEnum = ArrowEnum.rightDown;
        } else if (newPosition.i < oldPosition.i) {
            arrow.flip = flip;
            arrow.lastArrowEnum = ArrowEnum.rightUp;
        } else if (newPosition.j > oldPosition.j) {
            arrow.flip = false;
            arrow.lastArrowEnum = ArrowEnum.rightUp;
        } else {
            arrow.flip = flip;
            arrow.lastArrowEnum = ArrowEnum.rightDown;
        }
        return arrow;
    }

    @Override
    public Model getModel() {
        return troopModel;
    }

    @Override
    public StatusEnum getStatusEnum() {
        return statusEnum;
    }

    @Override
    public void setStatusEnum(StatusEnum statusEnum) {
        this.statusEnum = statusEnum;
    }

    @Override
    public InStateEnum getInStateEnum() {
        return inStateEnum;
    }

    @Override
    public void setStateEnum(InStateEnum stateEnum) {
        this.inStateEnum = stateEnum;
    }

    @Override
    public void changeLife(float power) {
        changeLife(power, false);
    }


    /**
     * In attack status, the totem value under key 147 raises the amount by that percentage; 20
     * turns 50 into 60, for heals as well. Damage stops life at 0 and healing stops it at
     * strength, so life 30 hit for 50 ends at 0. Dead characters ignore the call.
     */
    @Override
    public void changeLife(float power, boolean isHeal) {
        if (statusEnum == StatusEnum.inAttack) {

            Integer pEffect = UIStageAttackShabikhon.instance.normalModeShabikhon.totemsMap.get(147);
            if (pEffect == null) {
                powerEffect = 0f;
            } else {
                powerEffect = pEffect / 100f;
            }

            power += powerEffect * power;
        }

        if (statusEnum != StatusEnum.inDead) {

            progressBarOffsetX = this.getOriginX() / 2;

            if (isHeal == false) {
                life -= Math.min(power, life);
            } else {
                if (life < troopModel.getStrength()) {
                    life += Math.min(power, troopModel.getStrength() - life);
                }
            }

            if (progressBarGroup == null) {
                // The bar is built at five times the size and then scaled by 0.2, so it draws
                // about originX wide. It fades 2 s after the first hit.
                progressBar = new GameProgressBar(0f, troopModel.getStrength(), 0.01f, Color.GREEN.cpy(), new Color(0xff0000ff));
                progressBar.setSize(this.getOriginX() * 5, progressBarHeight * 5);
                progressBar.getProgress().setValue(life);

                progressBarGroup = new Group();
                progressBarGroup.addActor(progressBar);
                progressBarGroup.setSize(progressBar.getPrefWidth(), progressBar.getPrefHeight());
                progressBarGroup.setOrigin(Align.bottomLeft);
                progressBarGroup.setScale(0.2f);
                progressBarGroup.setColor(Color.WHITE.cpy());
                progressBarGroup.setPosition(this.getX() + progressBarOffsetX, this.getY() + hOffset + getHeight() + WorldIsometricUtil.isoBound.cellHalfWidth);
                progressBarGroup.addAction(Actions.delay(2f, Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        progressBarGroup = null;
                    }
                }), Actions.removeActor())));

                WorldScreen.instance.upEffectStage.addActor(progressBarGroup);
            } else {
                progressBar.getProgress().setValue(life);
                progressBarGroup.clearActions();
                progressBarGroup.getColor().a = 1f;
                // A later hit cancels the pending fade and restarts it with a 3 s delay. The
                // runnable clears the group so the hit after a fade builds a new bar.
                progressBarGroup.addAction(Actions.delay(3f, Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        progressBarGroup = null;
                    }
                }), Actions.removeActor())));
            }
            if (this instanceof BaseTroop) {
                final BaseTroop baseTroop = (BaseTroop) this;
                // Casts the current screen, so recording troop state requires the
                // AttackShabikhonScreen.
                final AttackResultInfo attackResultInfo = ((AttackShabikhonScreen) WorldScreen.instance).attackResultInfo;

                if (place == null || (!(place instanceof ClanActor) && !(place instanceof ClanHelpFlagActor))) {

                    // Card-flag troops are not recorded. Other non-clan troops go into the
                    // troop-state map keyed by sequenceId, with t as milliseconds since the attack
                    // started and l as life, never below 0.
                    if (place == null || !(place instanceof CardFlagActor)) {
                        TroopState troopState = attackResultInfo.getIdToTroopState().get(baseTroop.sequenceId);
                        if (troopState == null) {
                            troopState = new TroopState();
                            troopState.id = baseTroop.sequenceId;
                            troopState.c = baseTroop.getModel().getType();
                            attackResultInfo.getIdToTroopState().put(baseTroop.sequenceId, troopState);
                        }
                        troopState.t = TimeUtil.currentTimeMillis() - attackResultInfo.getStartMills();
                        troopState.l = Math.max(life, 0f);
                    }
                } else {
                    // Troops at a clan place are recorded in the separate clan troop-state map.
                    TroopState troopState = attackResultInfo.getIdToClanTroopState().get(baseTroop.sequenceId);
                    if (troopState == null) {
                        troopState = new TroopState();
                        troopState.id = baseTroop.sequenceId;
                        troopState.c = baseTroop.getModel().getType();
                        attackResultInfo.getIdToClanTroopState().put(baseTroop.sequenceId, troopState);
                    }
                    troopState.t = TimeUtil.currentTimeMillis() - attackResultInfo.getStartMills();
                    troopState.l = Math.max(life, 0f);
                }
            }

            // initDeadSprite runs first, then onDead. onDead sets status to inDead, so later calls
            // skip all of the above.
            if (life <= 0) {
                initDeadSprite();
                onDead();
            }
        }
    }

    public void reInitDelay() {
        // A fire speed of 1 at speed 0.5 gives a 2 s delay.
        delay = Actions.delay(troopModel.getFireSpeed() / speed);
    }


    @Override
    public void changePower(Integer power, Color color, Long time) {


        // A power of 25 gives pow 1.25. The tint fades in over 0.1 s, holds for time ms, then pow
        // resets and the tint returns to white.
        float upPower = power / 100f;

        pow = 1 + upPower;

        activePowerEffect = true;
        // Dropping the old sequence keeps effects from stacking; the newest duration wins, and its
        // own runnable does the reset.
        if (changePowerAction != null) {
            removeAction(changePowerAction);
        }

        changePowerAction = Actions.sequence(Actions.color(color, 0.1f), Actions.delay(time / 1000f), Actions.run(new Runnable() {
            @Override
            public void run() {
                pow = 1;
                activePowerEffect = false;
            }
        }), Actions.color(new Color(0xffffffff), 0.1f));
        addAction(changePowerAction);
    }


    public boolean isActivePowerEffect() {
        return activePowerEffect;
    }

    @Override
    public void changeSpeed(Integer power, final Color color, Long time) {

        // A power of 40 gives speed 0.6 and a fire delay of fireSpeed/0.6. A power of 100 gives
        // speed 0, which freezes act and makes the delay infinite.
        float slowPower = power / 100f;

        speed = 1 - slowPower;
        if (delay != null) {
            delay.setDuration(troopModel.getFireSpeed() / speed);
        }
        changeSpeedHitTime = TimeUtil.currentTimeMillis();
        activeSpeedEffect = true;
        if (changeSpeedAction != null) {
            removeAction(changeSpeedAction);
        }

        changeSpeedAction = Actions.sequence(Actions.color(color, 0.1f), Actions.delay(time / 1000f), Actions.run(new Runnable() {
            @Override
            public void run() {
                speed = 1;
                activeSpeedEffect = false;
                if (delay != null) {
                    // Restores the unscaled fire delay, which equals fireSpeed divided by the
                    // reset speed of 1.
                    delay.setDuration(troopModel.getFireSpeed());
                }
            }
        }), Actions.color(new Color(0xffffffff), 0.1f));
        addAction(changeSpeedAction);
    }


    @Override
    public boolean getActiveSpeedEffect() {
        return activeSpeedEffect;
    }

    /**
     * When deadable, takes one of this troop type off the entity and defence counts and detaches
     * the character from its camp, then removes the actor whether or not the troop was found.
     */
    public void dead(final int type) {
        if (deadable) {

            final Troop troop = WorldScreen.instance.gameInfo.findTroop(type);

            if (troop != null) {

                final IntMap<Integer> entries = new IntMap<>();
                entries.put(troop.getType(), 1);
                removeFromEntityCampAndDefence(entries);

                CampActor charCamp = null;

                // Stops at the first camp (map type 7) that holds a character of this type. Camps
                // scanned before the match have their zero-count defences pruned; the loop breaks
                // before pruning the matching camp.
                loop:
                for (BaseObjectActor objectActor : WorldScreen.instance.gamePlayInfo.mapTypes.get(7).values()) {

                    CampActor camp = (CampActor) objectActor;

                    for (final BaseCharacter character : camp.getCharacters()) {
                        if (character.getModel().getType() == type) {
                            charCamp = camp;
                            break loop;
                        }
                    }

                    for (CampDefence campDefence : new ArrayList<>(camp.getCampDefences())) {
                        if (campDefence.getCount() == 0) {
                            camp.getCampDefences().remove(campDefence);
                        }

                    }
                }
                charCamp.removeCharacter(this);
            }

            remove();
        }
    }


    /**
     * Subtracts each requested count from the troop entity. If the defending total for that type
     * then exceeds the new count, it takes the surplus from defences in ascending camp order.
     * Example: camps 1:3 and 2:2 (total 5) with entity 6, removing 3 leaves 3, so the surplus of 2
     * takes camp 1 down to 1.
     */
    public static void removeFromEntityCampAndDefence(final IntMap<Integer> typeToCountMap) {
        final Map<Integer, List<CampDefence>> typeToCampDefenders = new HashMap<>();
        final IntIntMap typeToCampDefCount = new IntIntMap();

        // Groups defending troops by soldier type and sums their counts, so each type is compared
        // once against its entity count.
        if (LoadStage.gameInfo.defendingTroops != null) {
            for (final CampDefence defendingTroop : LoadStage.gameInfo.defendingTroops) {
                List<CampDefence> campDefences = typeToCampDefenders.get(defendingTroop.getSoldier());
                if (campDefences == null) {
                    campDefences = new ArrayList<>();
                    typeToCampDefenders.put(defendingTroop.getSoldier(), campDefences);
                }
                campDefences.add(defendingTroop);
                typeToCampDefCount.put(defendingTroop.getSoldier(), typeToCampDefCount.get(defendingTroop.getSoldier(), 0) + defendingTroop.getCount());
            }
        }

        for (IntMap.Entry<Integer> typeToCount : typeToCountMap) {
            final Troop troop = LoadStage.gameInfo.findTroop(typeToCount.key);
            if (troop != null) {

                final int newCount = troop.getEntity().getCount() - typeToCount.value;
                troop.getEntity().setCount(newCount);

                final int defendingCount = typeToCampDefCount.get(troop.getType(), 0);
                if (defendingCount > newCount) {
                    List<CampDefence> campDefenceList = typeToCampDefenders.get(typeToCount.key);
                    if (campDefenceList != null) {
                        // Ascending camp order decides which camps lose defenders first.
                        Collections.sort(campDefenceList, new Comparator<CampDefence>() {
                            @Override
                            public int compare(final CampDefence o1, final CampDefence o2) {
                                final long x = o1.getCamp();
                                final long y = o2.getCamp();
                                return (x < y) ? -1 : ((x == y) ? 0 : 1);
                            }
                        });

                        Integer toRemoveCount = (defendingCount - newCount);

                        for (CampDefence campDefence : campDefenceList) {
                            if (toRemoveCount > 0) {
                                int deadFromThisCamp = Math.min(campDefence.getCount(), toRemoveCount);
                                // A defence that loses all its defenders is zeroed and dropped
                                // from defendingTroops; otherwise its count is reduced.
                                if (campDefence.getCount() == deadFromThisCamp) {
                                    campDefence.setCount(0);
                                    LoadStage.gameInfo.defendingTroops.removeValue(campDefence, false);
                                    toRemoveCount -= deadFromThisCamp;
                                } else {
                                    if (campDefence.getCount() - deadFromThisCamp > 0) {
                                        campDefence.setCount(campDefence.getCount() - deadFromThisCamp);
                                        toRemoveCount -= deadFromThisCamp;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    protected void onDead() {

        // Shows the final life on the bar and fades it over 0.25 s, replacing any pending fade.
        if (progressBar != null) {
            progressBar.getProgress().setValue(life);

            if (progressBarGroup != null) {
                progressBarGroup.clearActions();
                progressBarGroup.addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        progressBarGroup = null;
                    }
                }), Actions.removeActor()));
            }
        }

        // Death particles start at the foot point, scaled by 0.095 × Constants.r. draw plays them
        // until they complete.
        deadParticleEffect = new MyParticleEffect();
        deadParticleEffect.load("particles/dead", (TextureAtlas) GamePlayAsset.getInstance().getManager().get("particles/particle.pack"));
        deadParticleEffect.scaleEffect(0.095f * Constants.r * 1f);
        deadParticleEffect.start();
        deadParticleEffect.setPosition(getX() + getOriginX(), getY() + getOriginY());


        boolean isHero;
        boolean isCardTroop;

        isHero = GameCatalog.getInstance().isHero(this.getModel().getType());

        if (place != null) {
            isCardTroop = place instanceof CardFlagActor;
        } else {
            isCardTroop = false;
        }

        // Heroes, card troops and DumyCharacter are not counted. A troop whose id matches one of
        // the attacker's troops and whose status is inAttack counts as a dead attacker by type;
        // otherwise a camp place counts a dead defender by type, and a clan place counts by model
        // id.
        if (!isHero && !isCardTroop && !(this instanceof DumyCharacter)) {
            final AttackShabikhonScreen shabikhonScreen = (AttackShabikhonScreen) WorldScreen.instance;
            final AttackResultInfo attackResultInfo = shabikhonScreen.attackResultInfo;

            boolean isAttackerTroop = false;

            for (final Troop troop : shabikhonScreen.attackerModel.getTroops().values()) {
                if (troop.getId().equals(this.getModel().getId())) {
                    isAttackerTroop = true;
                    break;
                }
            }

            if (isAttackerTroop && statusEnum == StatusEnum.inAttack) {
                Integer count = attackResultInfo.getDeadAttackerTroopsCount().get(this.getModel().getType(), 0);
                attackResultInfo.getDeadAttackerTroopsCount().put(this.getModel().getType(), count + 1);
            } else if (place instanceof CampActor) {
                Integer count = attackResultInfo.getDeadDefenderTroopsCount().get(this.getModel().getType(), 0);
                attackResultInfo.getDeadDefenderTroopsCount().put(this.getModel().getType(), count + 1);
            } else if (place instanceof ClanActor) {
                Integer count = attackResultInfo.getDeadClanDefenderCount().get(this.getModel().getId(), 0);
                attackResultInfo.getDeadClanDefenderCount().put(this.getModel().getId(), count + 1);
            }
        }

        // isAlive false stops draw from drawing the sprite while the death effect continues.
        statusEnum = StatusEnum.inDead;
        isAlive = false;

        // Broadcasts message 120 with this character as the extra info, then stops listening for
        // 70 and 3005.
        MessageManager.getInstance().dispatchMessage(120, this);
        MessageManager.getInstance().removeListener(this, 70, 3005);

    }

    @Override
    public boolean isAlive() {
        return isAlive;
    }

    private void clearAnimationTextuer() {
    }

    private void initDeadSprite() {
    }

    /**
     * The character-map lookup must run before dispose, because dispose nulls place and
     * getCharacterMap then falls back to the global map.
     */
    @Override
    public boolean remove() {
        final List<BaseCharacter> baseCharacters = getCharacterMap().get(troopModel.getType());
        if (baseCharacters != null) {
            baseCharacters.remove(this);
        }

        clearActions();
        MessageManager.getInstance().removeListener(this, 70, 3005);

        clearAnimationTextuer();
        dispose();
        return super.remove();
    }

    /**
     * Releases the dynamic asset for this troop model. With place null, runToPlaceAction can no
     * longer be used.
     */
    public void dispose() {
        DynamicAsset.getInstance().dispose(troopModel);
        place = null;
    }

    public int getCellArray() {
        // A value of 0 is treated as 1.
        return troopModel.getArray() == 0 ? 1 : (int) troopModel.getArray();
    }

    public void setLastConnection(final Connection<FlatTiledNode> lastConnection) {
        // The cast requires a FlatTiledConnection; jump() reads its endpoints and the jump
        // runnable reads its wall.
        this.lastConnection = (FlatTiledConnection) lastConnection;
    }

    public FlatTiledConnection getLastConnection() {
        return lastConnection;
    }

    public void setTroopPosition(Position troopPosition) {
        this.troopPosition = troopPosition;
    }

    public Position getTroopPosition() {
        if (troopPosition == null) {
            troopPosition = calcPosition();
        }
        return troopPosition;
    }

    /**
     * Keeps the progress bar above the actor whenever it moves, using the same offset it was
     * created with.
     */
    @Override
    protected void positionChanged() {
        if (progressBarGroup != null) {
            progressBarGroup.setPosition(this.getX() + progressBarOffsetX, this.getY() + hOffset + getHeight() + WorldIsometricUtil.isoBound.cellHalfWidth);
        }
    }


    /**
     * Must build animationIdle_rd, which the constructor reads at once; the goto*Act methods read
     * the other animations.
     */
    protected abstract void initAnimate();

    /**
     * Runs after each arrival in normalWorkAction.
     */
    protected abstract Runnable getOnWorkActRunnable();

    /**
     * Gives normalWorkAction the destination of each move.
     */
    protected abstract Runnable normalPositionRunnable();


}
