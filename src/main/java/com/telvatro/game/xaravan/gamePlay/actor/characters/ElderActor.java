/*
 * Runs a ranged support troop whose shots either strike buildings and defenders or, when aimed at
 * a fellow attacker, spread a power-based life change to nearby favourites. The fire runnable is
 * built once and keeps the time of the last shot, so a repeated fire call waits out what remains
 * of the fire-speed interval. Message 998 naming the current target makes the actor drop it and
 * ask ShabikhonAI for another. A button from getButtonUIContainer records an ELDER_HEAL_TROOPS
 * drop effect and starts initAbility, a ten-second pulse over nearby attackers.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.WallActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackResultInfo;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropEffectDetail;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.AbilityCharacter;
import com.telvatro.game.xaravan.gamePlay.stage.attack.ForceMoveTroops;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.MyParticleEffect;
import com.telvatro.tool.component.MyGameLabel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ElderActor extends RecoverableTroop implements AbilityCharacter {

    /**
     * Holds the ability button built by getButtonUIContainer. It is removed when the ability
     * starts or the actor dies, so the button works once.
     */
    Container abContainer;
    /**
     * Pixel radius of initAbility's pulse, nine grid steps, passed to isLowerDstPixel.
     */
    float vatar7 = WorldIsometricUtil.isoBound.gridVatar * 9;
    /**
     * Created once in the constructor so every getFireRunnable call returns the same instance and
     * its lastShoot time survives between calls.
     */
    private final Runnable fireRunnable;

    public ElderActor(final Vector2 positionVector, final Troop troopModel, final CharacterSupport place, final Float xO, final Float yO) {
        super(positionVector, troopModel, place, 1.48f, WorldIsometricUtil.isoBound.cellHalfHeight, xO, yO);
        // Registration for message 998 is paired with removeListener in onDead; without it
        // handleMessageInAttack would never receive target-drop notices.
        MessageManager.getInstance().addListener(this, 998);
        this.fireRunnable = makeFireRunnable();
    }

    @Override
    protected TextureAtlas getAtlas() {
        return DynamicAsset.getInstance().getBaseCharactersAtlas();
    }

    @Override
    protected void initAnimate() {
        final float zamaneoburAzCell = 1700F;
        initAttackAnimate(0.11f, "" + troopModel.getType());
        initIdleAnimate(0.16f, "" + troopModel.getType());
        // Run frame time scales with speed against a 1700 reference: speed 1700 gives 0.14 s per
        // frame, speed 850 gives 0.07 s.
        initRunAnimate(0.14f * troopModel.getSpeed() / zamaneoburAzCell, "" + troopModel.getType());
    }

    @Override
    protected Runnable getOnWorkActRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // After work the facing is recomputed from the target before going idle.
                actArrow = getActArrowByTarget();
                gotoIdleAct();
            }
        };
    }

    @Override
    protected void handleMessageInAttack(Telegram msg) {
        // Only a 998 message naming this actor's current target clears it; 998 messages about
        // other actors fall through to the parent handler.
        if (msg.message == 998 && msg.extraInfo == this.target) {
            target = null;
            setCurrentAction(null);
            gotoIdleAct();
            ShabikhonAI.getInstance().findNewTarget(this);
        } else {
            super.handleMessageInAttack(msg);
        }
    }

    @Override
    protected Runnable normalPositionRunnable() {
        return findDefenceRunnable();
    }

    private Runnable findDefenceRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // The cast assumes place holds a Building model; half of its getArray value is
                // passed to getFreePositions.
                final Building building = (Building) place.getModel();
                setPath(null);
                newPosition = findFreeCell(place.getFreePositions(building.getArray() / 2f));
            }
        };
    }

    /**
     * Draws random candidates until one lies on a free cell. Each miss removes that candidate from
     * the given list, so the caller's list shrinks in place and the recursion depth is bounded by
     * the number of candidates.
     */
    private Position findFreeCell(List<Position> freePositions) {
        final Position randomFromPositions = getRandomFromPositions(freePositions);
        final CellInfo cellInfo = WorldIsometricUtil.toCellInfoPath(randomFromPositions);
        if (cellInfo.cellType != CellType.free) {
            freePositions.remove(randomFromPositions);
            return findFreeCell(freePositions);
        }
        return randomFromPositions;
    }

    @Override
    protected void onDead() {
        // Stops message 998 delivery before the parent's death handling runs, and drops any
        // ability button still on screen.
        MessageManager.getInstance().removeListener(this, 998);
        GameSoundEffectManager.play("sound/deadelder.mp3");
        if (abContainer != null) {
            abContainer.remove();
        }
        super.onDead();
    }

    @Override
    public List<CharacterSupport> getFavorites() {
        BaseTroop character;
        final List<CharacterSupport> favoritesNew = new ArrayList<CharacterSupport>();
        // While attacking, candidates are other BaseTroops in the attacker list on the same side
        // of the home: an elder dropped inside accepts only troops also inside, one outside
        // accepts troops that are outside, not waiting to enter and not running to the wall.
        if (statusEnum == StatusEnum.inAttack) {
            final List<CharacterSupport> favorites = UIStageAttackShabikhon.instance.normalModeShabikhon.attackerList;
            if (favorites != null) {
                for (final CharacterSupport characterSupport : favorites) {
                    if (characterSupport instanceof BaseTroop && characterSupport != this) {
                        character = (BaseTroop) characterSupport;
                        if (this.dropInHome) {
                            if (character.dropInHome) {
                                favoritesNew.add(character);
                            }
                        } else {
                            if (!character.dropInHome && character.inStateEnum != InStateEnum.inWaitToHome && !character.runToWallHome) {
                                favoritesNew.add(character);
                            }
                        }
                    }
                }
            }
        }
        // Targets are a fallback used only when no fellow qualified, and outside the home only
        // OutVillage targets count. In defence the first block is skipped, so the result comes
        // from targets alone. A new list is returned on each call.
        if (favoritesNew.size() == 0 && targets != null) {
            if (!dropInHome) {
                for (CharacterSupport target : targets) {
                    if (target instanceof OutVillage) {
                        favoritesNew.add(target);
                    }
                }
            } else {
                favoritesNew.addAll(targets);
            }
        }

        return favoritesNew;
    }

    @Override
    public Runnable getFireRunnable() {
        return this.fireRunnable;
    }

    private Runnable makeFireRunnable() {
        return new Runnable() {
            long lastShoot = 0L;

            @Override
            public void run() {
                // Without a target the runnable does nothing.
                if (target != null) {
                    // Wait before the first shot: with fireSpeed 2 and a shot 0.5 s ago, 2 − 0.5 =
                    // 1.5 s. While lastShoot is still 0 the elapsed time is huge and Math.max
                    // clamps to 0, so the first shot is immediate.
                    final float remainingTimeToNextShoot = Math.max(0,
                            troopModel.getFireSpeed() - (TimeUtil.currentTimeMillis() - lastShoot) / 1000f);
                    actArrow = getActArrowByTarget();
                    reInitDelay();
                    gotoAttackAct();
                    // The parallel step lasts as long as the delay action, so delay sets the
                    // spacing between repeated shots.
                    setCurrentAction(Actions.delay(remainingTimeToNextShoot,
                            Actions.repeat(RepeatAction.FOREVER, Actions.parallel(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    final long currentTimeMillis = TimeUtil.currentTimeMillis();
                                    // lastShoot is stamped even when the target is gone, so a
                                    // later fire call still waits a full interval.
                                    lastShoot = currentTimeMillis;
                                    if (target != null) {
                                        // Resetting elapsedTime restarts the animation clock with
                                        // each shot; the shot is added to this actor's parent,
                                        // which must exist.
                                        elapsedTime = 0;
                                        final ElderShotActor shootActor = makeShootActor();
                                        getParent().addActor(shootActor);

                                        GameSoundEffectManager.play(attSoundKey());
                                    }
                                }
                            }), delay))));

                    addAction(getCurrentAction());
                }
            }

        };

    }

    @Override
    public String attSoundKey() {
        return CommonUtil.randomNotSafe.nextBoolean() ? "sound/kaman3.mp3" : "sound/kaman2.mp3";
    }

    private ElderShotActor makeShootActor() {
        return new ElderShotActor(this, target) {
            @Override
            protected void onArrowHitTarget(final CharacterSupport felTarget) {
                // Buildings, defenders, or any target while the elder itself defends get power ×
                // pow through changeLife; walls get ten times that, e.g. power 20 gives 200 × pow.
                if (felTarget instanceof BaseObjectActor || felTarget.getStatusEnum() == StatusEnum.inDefence || ElderActor.this.getStatusEnum() == StatusEnum.inDefence) {
                    int p = ElderActor.this.troopModel.getPower();
                    if (felTarget instanceof WallActor) {
                        p *= 10;
                    }
                    felTarget.changeLife(p * ElderActor.this.pow);
                } else if (UIStageAttackShabikhon.instance.normalModeShabikhon.attackerList.contains(felTarget)) {
                    final Set<CharacterSupport> arrayList = new HashSet<CharacterSupport>();
                    arrayList.addAll(ElderActor.this.getFavorites());
                    for (final CharacterSupport fellow : arrayList) {
                        final float dst = Vector2.dst(targetPos.x, targetPos.y / Constants.sin40, fellow.getX() + fellow.getOriginX(), (fellow.getY() + fellow.getOriginY()) / Constants.sin40);
                        if (dst <= WorldIsometricUtil.isoBound.gridVatar * 2) {
                            fellow.changeLife(ElderActor.this.troopModel.getPower() * ElderActor.this.pow, true);
                        }
                    }
                } else {
                    // Any other target, such as one no longer in the attacker list, is dropped and
                    // the AI picks a new one.
                    ElderActor.this.setCurrentAction(null);
                    ElderActor.this.target = null;
                    ElderActor.this.gotoIdleAct();
                    ShabikhonAI.getInstance().findNewTarget(ElderActor.this);
                }
            }
        };
    }

    @Override
    public Container getButtonUIContainer() {
        // Builds a 100×130 button: a red panel raised 15 px, a 93×93 head sprite near the top, a
        // firebrick strip along the bottom 35 px, and the label from resource key healer.
        final Group gAb = new Group();
        gAb.setSize(100, 130);
        gAb.setOrigin(Align.bottom);
        Image image = new Image(UIAssetManager.getGraphics().createPatch("redB"));
        image.setSize(98, 115);
        image.setPosition(1, 15, Align.bottomLeft);
        gAb.addActor(image);
        Sprite region = DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(troopModel.getType()));
        // Types without a head sprite fall back to the gameplay sprite Unknone.
        if (region == null) {
            region = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        }
        final Image tImage = new Image(new SpriteDrawable(region));
        tImage.setSize(93, 93);
        tImage.setPosition(4, 127, Align.topLeft);
        gAb.addActor(tImage);
        image = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
        image.setColor(Color.FIREBRICK);
        image.setSize(100, 100);
        image.setPosition(0, 0, Align.bottomLeft);
        final Container group1 = new Container(image).align(Align.bottomLeft).size(100, 35);
        group1.setActor(image);
        group1.setPosition(0, 0);
        final Container imageContainer = new Container(group1).align(Align.bottomLeft).size(100, 35);
        imageContainer.setPosition(0, 1);
        gAb.addActor(imageContainer);
        final MyGameLabel countLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("healer"), SkinStyle.smalldefault);
        countLabel.setPosition(50, 2, Align.bottom);
        gAb.addActor(countLabel);
        // Kept in abContainer so onDead and initAbility can remove it.
        abContainer = new Container(gAb).size(100, 130);

        // Replays get no click handler, so a recorded attack cannot fire the ability again. The
        // casts assume WorldScreen.instance is an AttackShabikhonScreen.
        if ((((AttackShabikhonScreen) WorldScreen.instance)).screenModeEnum != ScreenModeEnum.attackReplayShabikhon) {
            gAb.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    final AttackShabikhonScreen shabikhonScreen = (AttackShabikhonScreen) WorldScreen.instance;

                    // The screen-wide sequence counter is bumped first so the effect id is unique
                    // within this attack.
                    shabikhonScreen.lastSequenceId++;

                    final int effectId = shabikhonScreen.lastSequenceId;

                    final AttackResultInfo attackResultInfo = shabikhonScreen.attackResultInfo;
                    final DropEffectDetail dropEffectDetail = new DropEffectDetail();
                    dropEffectDetail.id = effectId;
                    dropEffectDetail.c = DropEffectDetail.ELDER_HEAL_TROOPS;
                    // The effect is stored with its time relative to attack start and the elder's
                    // cell i/j, keyed by its id.
                    dropEffectDetail.t = TimeUtil.currentTimeMillis() - attackResultInfo.getStartMills();
                    dropEffectDetail.pi = getPosition().i.intValue();
                    dropEffectDetail.pj = getPosition().j.intValue();
                    attackResultInfo.getIdToDropEffect().put(effectId, dropEffectDetail);

                    // initAbility ignores its argument, so null is passed.
                    initAbility(null);
                    // panel entries of background characters are keyed by type + 10000
                    UIStageAttackShabikhon.instance.normalModeShabikhon.backgroundTroopPanelOutMap.remove(Integer.valueOf(getModel().getType() + 10000));
                }
            });
        }
        return abContainer;
    }

    @Override
    public boolean initAbility(final ForceMoveTroops forceMoveTroops) {
        // Grows to 1.5× in 0.25 s. Then 100 ticks spaced 0.1 s apart, 10 s in all, each change the
        // life of every attacker within vatar7 pixels by (power / 2) × pow, and the actor shrinks
        // back. The integer division comes first: power 15 gives 7 × pow.
        this.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.25f), Actions.repeat(100, Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Iterates a copy of the attacker list so changeLife can alter the original
                // without disturbing the loop.
                for (final CharacterSupport characterSupport : new ArrayList<CharacterSupport>(UIStageAttackShabikhon.instance.normalModeShabikhon.attackerList)) {
                    if (ShabikhonAI.getInstance().isLowerDstPixel(ElderActor.this, characterSupport, vatar7)) {
                        characterSupport.changeLife((troopModel.getPower() / 2) * pow, true);
                    }
                }
            }
        }))), Actions.scaleTo(1, 1, 0.25f)));

        // A new particle effect is loaded, scaled to a quarter of Constants.r and started for the
        // ability.
        changeLifeParticle = new MyParticleEffect();
        changeLifeParticle.load("particles/elderAb");
        changeLifeParticle.scaleEffect(Constants.r * 0.25f);
        changeLifeParticle.start();
        positionChanged();

        activeAbilityGlowEffect(10, 8, new Color(0x7BFD65FF), new Color(0xCDE2FFFF));
        // Removing the button makes the ability single-use; the method returns false in every
        // case.
        if (abContainer != null) {
            abContainer.remove();
        }
        return false;
    }

    @Override
    public ForceMoveTroops getDrappable() {
        // Always null; initAbility also ignores its ForceMoveTroops argument.
        return null;
    }

    /**
     * Deselection needs no action for this actor.
     */
    @Override
    public void deSelect() {
    }
}
