/*
 * Gives every troop its combat behaviour by reacting to numbered broadcasts from the libGDX
 * MessageManager: the constructor registers listeners, handleMessage dispatches to an attack or
 * defence handler by statusEnum, and each branch clears the current action and hands the troop
 * back to ShabikhonAI to pick, force or abandon a target. The favorites and targets lists are
 * filled in from outside through their setters and are read by the attack handler. Visual extras
 * (particles and rotating glow groups on the ground effect stage) are drawn in draw and
 * repositioned in positionChanged so they follow the troop. onDead removes the listeners again.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.ClanHelpFlagActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.WallActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.CampActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ClanActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.DefInHome;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ElderPlaceActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HeroHouseActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.KingPlaceActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.CardTower;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.SoldierTower;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.FireAction;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.MyParticleEffect;

import java.util.List;

public abstract class BaseTroop extends BaseCharacter {
	public List<CharacterSupport> targets;
	public int sequenceId;
	public boolean hint = true;
	MyParticleEffect changeLifeParticle;
	protected MyParticleEffect upgradeEffect;
	/**
	 * Staggers target searches between troops: nextInt(1500) yields 0..1499, so the delay lies in
	 * 0.05..0.1999 seconds, e.g. a roll of 750 gives 0.05 + 0.075 = 0.125.
	 */
	public float findTargetDelay = 0.05f + (CommonUtil.randomSafe.nextInt(1500)) / 10000f;
	public boolean dropInHome;
	private List<CharacterSupport> favorites;
	private Runnable fireRunnable;
	/**
	 * Returned by getOnWorkActRunnable, so finishing a work act drops the troop back to its idle
	 * animation.
	 */
	Runnable workActRunnablene = new Runnable() {
		@Override
		public void run() {
			gotoIdleAct();
		}
	};
	protected Group glowEffectG;
	protected Group glowEffectGA;
	float vatar5 = WorldIsometricUtil.isoBound.gridVatar * 5;
	float vatar4 = WorldIsometricUtil.isoBound.gridVatar * 4;
	/**
	 * Field initialisers run after the superclass constructor, so this is a quarter of the width
	 * the superclass set; it is the x offset of the defence glow when first placed.
	 */
	float qw = getWidth() / 4;
	/**
	 * Half-size of the ability glow, set by activeAbilityGlowEffect and reused by positionChanged
	 * to keep that glow centred.
	 */
	float vatar = 1;

	public BaseTroop(Vector2 vectorPosition, Troop troopModel, CharacterSupport place, float scale,
				float walkableAreaOffSetY, float battleOffSetX, float battleOffSetY) {
		super(vectorPosition, troopModel, place, scale, walkableAreaOffSetY, battleOffSetX, battleOffSetY);

		init();
	}

	private void init() {
		addListeners();
	}

	/**
	 * Must mirror removeListeners; the 3007 listener is only added for troops whose favorite is
	 * "fellow", and the removal is guarded by the same check.
	 */
	public void addListeners() {
		MessageManager.getInstance().addListener(this, 5001);
		MessageManager.getInstance().addListener(this, 3002);
		MessageManager.getInstance().addListener(this, 112);
		if (troopModel.getFavorite().equals("fellow")) {
			MessageManager.getInstance().addListener(this, 3007);
		}
		MessageManager.getInstance().addListener(this, 111);
		MessageManager.getInstance().addListener(this, 3003);
		MessageManager.getInstance().addListener(this, 3004);
	}

	public List<CharacterSupport> getFavorites() {
		return favorites;
	}

	@Override
	protected Runnable getOnWorkActRunnable() {
		return workActRunnablene;
	}

	/**
	 * Built lazily on first request and then reused for every shot.
	 */
	public Runnable getFireRunnable() {
		if (fireRunnable == null) {
			makeFireRunnable();
		}
		return fireRunnable;
	}

	public void attackEffect() {
		attackEffect(troopModel.getPower());
	}

	/**
	 * Damage applied to the current target is the given power multiplied by the inherited pow;
	 * target must be non-null here.
	 */
	public void attackEffect(int power) {
		target.changeLife(power * pow);
	}

	/**
	 * The shot starts only if a target still exists: it turns toward the target, plays the attack
	 * animation, then waits half the fire speed before FireAction runs, e.g. a fire speed of 1.2
	 * gives a 0.6 second wind-up.
	 */
	private void makeFireRunnable() {
		fireRunnable = new Runnable() {
			@Override
			public void run() {
				if (target == null) {
					return;
				}
				actArrow = getActArrowByTarget();

				gotoAttackAct();
				setCurrentAction(Actions.delay(troopModel.getFireSpeed() / 2.0f, new FireAction(BaseTroop.this)));
				addAction(getCurrentAction());
			}
		};
	}

	@Override
	protected Runnable normalPositionRunnable() {
		// Sends the troop back to a resting spot: the path is dropped and a new position is taken
		// from the camp's random positions, or from one free position of any other place.
		return new Runnable() {
			@Override
			public void run() {
				setPath(null);
				if (place instanceof CampActor) {
					CampActor camp = (CampActor) place;
					newPosition = camp.getRandomPosition();
				} else {
					newPosition = getRandomFromPositions(place.getFreePositions(1));
				}
			}
		};
	}

	@Override
	public boolean handleMessage(Telegram msg) {
		if (msg.message == 3004) {
			statusEnum = StatusEnum.inNormal;
			setCurrentAction(null);
			gotoIdleAct();
			deadable = false;
			clearActions();
		}
		if (statusEnum == StatusEnum.inAttack) {
			handleMessageInAttack(msg);
		} else if (statusEnum == StatusEnum.inDefence) {
			handleMessageInDefence(msg);
		}
		return super.handleMessage(msg);
	}

	/**
	 * Fellow troops first react to friends' calls (3003), lost targets (112, 3007) and reach
	 * checks (111); the shared chain below then handles 112 and 5001 for troops sent from a
	 * ClanHelpFlagActor, target loss, 113 and being attacked (3002).
	 */
	protected void handleMessageInAttack(Telegram msg) {
		if (troopModel.getFavorite().equals("fellow")) {
			// A fellow call is answered when this troop is idle and not the caller, or when it is
			// busy with a building.
			if ((msg.message == 3003) && (
							(inStateEnum == InStateEnum.inIdle && msg.extraInfo != this) ||
									((inStateEnum == InStateEnum.inBattle || inStateEnum == InStateEnum.inMoving)
											&& target instanceof BaseObjectActor))) {
				CharacterSupport extraInfo = (CharacterSupport) msg.extraInfo;
				// The caller is accepted only if this troop can hit its entity type (or hits ALL),
				// and the caller is alive and not waiting to go home.
				if ((troopModel.getTarget() == EntityAttackType.ALL || troopModel.getTarget() == GameCatalog.getInstance()
								.getEntityType().get(extraInfo.getModel().getType()).getEntType())
								&& extraInfo.isAlive() && extraInfo.getInStateEnum() != InStateEnum.inWaitToHome) {
					setCurrentAction(null);
					target = null;
					ShabikhonAI.getInstance().forceAttackToTarget(this, extraInfo);
				}
			} else if ((msg.message == 112 && target == msg.extraInfo)
							|| (msg.message == 3007)) {
				setCurrentAction(null);
				target = null;
				gotoIdleAct();
				ShabikhonAI.getInstance().findNewTarget(this);
			} else if ((msg.message == 111 && target == msg.extraInfo)) {
				// Within five vatar of the target the attack is forced; otherwise the troop looks
				// for a new target while favorites remain, or goes home and waits when the list is
				// empty.
				if (ShabikhonAI.getInstance().isLowerDstPixel(this, (CharacterSupport) msg.extraInfo, vatar5)) {
					setCurrentAction(null);
					ShabikhonAI.getInstance().forceAttackToTarget(this, target);
				} else {//if not exist fellow then  gotoHome
					if (getFavorites().size() > 0) {
						setCurrentAction(null);
						target = null;
						ShabikhonAI.getInstance().findNewTarget(this);
					} else {
						setCurrentAction(null);
						target = null;
						ShabikhonAI.getInstance().gotoHomeAndWait(this, getPosition());
					}
				}
			}
		}
		// A troop from a ClanHelpFlagActor with no favorites and no OutVillage target left leaves
		// the battle instead of searching again.
		if (((msg.message == 112) || (msg.message
						== 5001)) && (place instanceof ClanHelpFlagActor) && dontHaveAnyTargetInOut()) {
			setCurrentAction(null);
			target = null;
			gotoIdleAct();
			leaveBattle();
		} else if (msg.message == 5001) {
			if (target == msg.extraInfo) {
				try {
					setCurrentAction(null);
					target = null;
					gotoIdleAct();
					ShabikhonAI.getInstance().findNewTarget(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (target instanceof WallActor) {
				setCurrentAction(null);
				target = null;
				gotoIdleAct();
				ShabikhonAI.getInstance().findNewTarget(this);
			}
		} else if ((msg.message == 112) && target == msg.extraInfo) {
			setCurrentAction(null);
			target = null;
			gotoIdleAct();
			ShabikhonAI.getInstance().findNewTarget(this);
		} else if ((msg.message == 113) && target == msg.extraInfo) {
			setCurrentAction(null);
			ShabikhonAI.getInstance().forceAttackToTarget(this, target);
		} else if (msg.message == 3002) {
			// Only a troop with no target or a building target reacts to being attacked; the
			// sender is cast to BaseTroop.
			if (target == null || (target instanceof BaseObjectActor)) {
				BaseTroop sender = (BaseTroop) msg.sender;
				if (sender != target) {
					// The sender is engaged if it aimed at this troop, or if it is a camp, defence
					// or hero-place troop within four vatar while this troop is idle or moving.
					if (msg.extraInfo == this ||
									((sender.statusEnum == StatusEnum.inCamp
													|| sender.statusEnum == StatusEnum.inDefence
													|| sender.statusEnum == StatusEnum.inHeroPlace)
													&& (inStateEnum == InStateEnum.inIdle || inStateEnum == InStateEnum.inMoving)
													&& ShabikhonAI.getInstance()
													.isLowerDstPixel(this, sender, vatar4))) {
						if ((troopModel.getTarget() == EntityAttackType.ALL || troopModel.getTarget()
										== GameCatalog.getInstance().getEntityType().get(sender.getModel().getType())
										.getEntType()) && sender.isAlive()
										&& sender.getInStateEnum() != InStateEnum.inWaitToHome) {
							setCurrentAction(null);
							target = null;
							ShabikhonAI.getInstance().forceAttackToTarget(this, sender);
						}
					}
				}
			}
		}
	}

	/**
	 * Broadcasts 3007 so fellow troops reset and search again, removes this troop from the
	 * attacker list, then sends it to the boat; place must be a ClanHelpFlagActor.
	 */
	private void leaveBattle() {
		statusEnum = StatusEnum.inNormal;
		MessageManager.getInstance().dispatchMessage(3007);
		UIStageAttackShabikhon.instance.normalModeShabikhon.attackerList.remove(this);
		((ClanHelpFlagActor) place).gotoBoat(this);
	}

	/**
	 * True only when favorites is empty and no entry of targets is an OutVillage; both lists must
	 * be set before this runs.
	 */
	private boolean dontHaveAnyTargetInOut() {
		boolean hasOutFav = favorites.size() > 0;
		boolean hasOutTarget = false;
		for (CharacterSupport characterSupport : targets) {
			if (characterSupport instanceof OutVillage) {
				hasOutTarget = true;
				break;
			}
		}
		return !hasOutFav && !hasOutTarget;
	}

	/**
	 * Defenders answer calls (3003), reach checks (111) and attacks (3002) by seeking an
	 * aggressor, and re-seek when their target is lost (112).
	 */
	private void handleMessageInDefence(Telegram msg) {
		if (msg.message == 3003) {
			BaseTroop extraInfo = (BaseTroop) msg.extraInfo;
			if (inStateEnum == InStateEnum.inIdle || inStateEnum == InStateEnum.free) {
				// An idle or free defender answers when the caller was dropped in home and this
				// troop belongs to a DefInHome, or when its place is a CardTower, SoldierTower or
				// HeroHouseActor.
				if ((extraInfo.dropInHome && place instanceof DefInHome)
								|| (place instanceof CardTower)
								|| (place instanceof SoldierTower)
								|| (place instanceof HeroHouseActor)) {
					if (troopModel.getTarget() == EntityAttackType.ALL || troopModel.getTarget() == GameCatalog.getInstance()
									.getEntityType().get(extraInfo.getModel().getType()).getEntType()) {
						if (extraInfo.isAlive() && extraInfo.getInStateEnum() != InStateEnum.inWaitToHome) {
							setCurrentAction(null);
							target = null;
							ShabikhonAI.getInstance().findAggressorAttackToTarget(this);
						}
					}
				}
			} else if (inStateEnum == InStateEnum.inMoving) {
				if (troopModel.getTarget() == EntityAttackType.ALL || troopModel.getTarget() == GameCatalog.getInstance()
								.getEntityType().get(extraInfo.getModel().getType()).getEntType()) {
					if (extraInfo.isAlive() && extraInfo.getInStateEnum() != InStateEnum.inWaitToHome) {
						if (target != null) {
							float dstPixelRelease = ShabikhonAI.getInstance().dstPixel(this, (CharacterSupport) msg.extraInfo);
							float dstPixelTarget = ShabikhonAI.getInstance().dstPixel(this, target);
							// A moving defender switches only if the new attacker is more than one
							// cell closer, e.g. current target at 200, new at 120, cellWidth 64:
							// 200 > 184, so it switches.
							if (dstPixelTarget > dstPixelRelease + WorldIsometricUtil.isoBound.cellWidth) {
								setCurrentAction(null);
								target = null;
								ShabikhonAI.getInstance().forceAttackToTarget(this, extraInfo);
							}
						} else {
							setCurrentAction(null);
							target = null;
							ShabikhonAI.getInstance().findAggressorAttackToTarget(this);
						}
					}
				}
			}
		} else if (msg.message == 111) {
			if (target == msg.extraInfo || target == null) {
				BaseTroop extraInfo = (BaseTroop) msg.extraInfo;
				if ((extraInfo.dropInHome && (place instanceof CampActor
								|| place instanceof ClanActor || place instanceof KingPlaceActor
								|| place instanceof ElderPlaceActor)
								|| (place instanceof SoldierTower)
								|| (place instanceof HeroHouseActor)
								|| (place instanceof DefInHome))
								&& (
								troopModel.getTarget() == EntityAttackType.ALL || troopModel.getTarget() == GameCatalog.getInstance()
												.getEntityType().get(extraInfo.getModel().getType()).getEntType())
								&& extraInfo.isAlive()
								&& extraInfo.getInStateEnum() != InStateEnum.inWaitToHome) {
					setCurrentAction(null);
					target = null;
					ShabikhonAI.getInstance().findAggressorAttackToTarget(this);
				}
			}
		} else if (msg.message == 3002 && (inStateEnum != InStateEnum.inBattle
						&& ((CharacterSupport) msg.sender).getStatusEnum() == StatusEnum.inAttack)
						&& (msg.extraInfo == this ||
						ShabikhonAI.getInstance().isLowerDstPixel(this, (CharacterSupport) msg.extraInfo, vatar4))) {
			BaseTroop extraInfo = (BaseTroop) msg.sender;
			// Answers an attack unless it already has a target that is itself attacking a
			// character.
			if ((target == null || !(target.getTarget() instanceof BaseCharacter))) {
				if (troopModel.getTarget() == EntityAttackType.ALL || troopModel.getTarget() == GameCatalog.getInstance()
								.getEntityType().get(extraInfo.getModel().getType()).getEntType()) {
					if (extraInfo.isAlive() && extraInfo.getInStateEnum() != InStateEnum.inWaitToHome) {
						setCurrentAction(null);
						target = null;
						ShabikhonAI.getInstance().forceAttackToTarget(this, extraInfo);
					}
				}
			}
		} else if ((msg.message == 112) && target == msg.extraInfo) {
			setCurrentAction(null);
			target = null;
			gotoIdleAct();
			ShabikhonAI.getInstance().findAggressorAttackToTarget(this);
		}
	}

	public void setFavorites(List<CharacterSupport> favorites) {
		this.favorites = favorites;
	}

	public void setTargets(List<CharacterSupport> targets) {
		this.targets = targets;
	}

	@Override
	public Runnable runToTargetRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				if (statusEnum == StatusEnum.inAttack) {
					MessageManager.getInstance().dispatchMessage(111, BaseTroop.this);
				} else {
					makeNormalJumpRunnable().run();
					MessageManager.getInstance().dispatchMessage(113, BaseTroop.this);
				}
			}
		};
	}

	@Override
	protected void onDead() {
		if (glowEffectG != null) {
			glowEffectG.remove();
		}
		removeListeners();
		setCurrentAction(null);
		super.onDead();
	}

	public void removeListeners() {
		MessageManager.getInstance().removeListener(this, 5001);
		MessageManager.getInstance().removeListener(this, 112);
		if (troopModel.getFavorite().equals("fellow")) {
			MessageManager.getInstance().removeListener(this, 3007);
		}
		MessageManager.getInstance().removeListener(this, 3002);
		MessageManager.getInstance().removeListener(this, 111);
		MessageManager.getInstance().removeListener(this, 3003);
		MessageManager.getInstance().removeListener(this, 3004);
	}

	public void gotoAttackMode() {
		statusEnum = StatusEnum.inAttack;
	}

	public abstract String attSoundKey();

	/**
	 * Also registers the troop in the defender list and shows the red defence glow.
	 */
	public void gotoDefenceMode() {
		statusEnum = StatusEnum.inDefence;
		activeDefenceGlowEffect();
		UIStageAttackShabikhon.instance.normalModeShabikhon.defenderList.add(this);
	}

	/**
	 * Two images at the troop's width rotate 359 degrees forever, one over 3 seconds and tinted
	 * red (0xff0000ff in RGBA8888), the other over 6; the group is squashed vertically by sin40 to
	 * lie flat on the isometric ground.
	 */
	public void activeDefenceGlowEffect() {
		float hw = getWidth();
		Image selectEffect = new Image(
						new SpriteDrawable(UIAssetManager.getGameUI().createSprite("glowC")));
		selectEffect.setSize(hw, hw);

		selectEffect.setOrigin(Align.center);
		selectEffect.setPosition(0, 0);
		selectEffect.setColor(new Color(0xff0000ff));

		RotateByAction rotateByAction = new RotateByAction();
		rotateByAction.setAmount(359);
		rotateByAction.setDuration(3);

		selectEffect.addAction(Actions.repeat(RepeatAction.FOREVER, rotateByAction));

		Image selectEffect2 = new Image(
						new SpriteDrawable(UIAssetManager.getGameUI().createSprite("glowCW")));
		selectEffect2.setSize(hw, hw);

		selectEffect2.setOrigin(Align.center);
		selectEffect2.setPosition(0, 0);

		RotateByAction rotateByAction2 = new RotateByAction();
		rotateByAction2.setAmount(359);
		rotateByAction2.setDuration(6);

		selectEffect2.addAction(Actions.repeat(RepeatAction.FOREVER, rotateByAction2));

		glowEffectG = new Group();
		glowEffectG.addActor(selectEffect);
		glowEffectG.addActor(selectEffect2);
		glowEffectG.setSize(hw, hw);
		glowEffectG.setScaleY(Constants.sin40);
		glowEffectG.setPosition(getX() + qw, getY());
		WorldScreen.instance.groundEffectStage.addActor(glowEffectG);
	}

	/**
	 * The glow spans two vatar, where vatar is gridVatar times gridCount, and is centred on the
	 * troop's origin x: with gridVatar 20 and gridCount 3, vatar is 60, the glow is 120 wide and
	 * starts 60 left of the origin.
	 */
	public void activeAbilityGlowEffect(float delay, int gridCount, Color c1, Color c2) {
		vatar = WorldIsometricUtil.isoBound.gridVatar * gridCount;
		float hw = vatar * 2;
		Image selectEffect = new Image(
						new SpriteDrawable(UIAssetManager.getGameUI().createSprite("glowC")));
		selectEffect.setSize(hw, hw);

		selectEffect.setOrigin(Align.center);
		selectEffect.setPosition(0, 0);
		selectEffect.setColor(c1);

		RotateByAction rotateByAction = new RotateByAction();
		rotateByAction.setAmount(359);
		rotateByAction.setDuration(3);

		selectEffect.addAction(Actions.repeat(RepeatAction.FOREVER, rotateByAction));

		Image selectEffect2 = new Image(
						new SpriteDrawable(UIAssetManager.getGameUI().createSprite("glowCW")));
		selectEffect2.setSize(hw, hw);

		selectEffect2.setOrigin(Align.center);
		selectEffect2.setColor(c2);

		selectEffect2.setPosition(0, 0);

		RotateByAction rotateByAction2 = new RotateByAction();
		rotateByAction2.setAmount(359);
		rotateByAction2.setDuration(6);

		selectEffect2.addAction(Actions.repeat(RepeatAction.FOREVER, rotateByAction2));

		glowEffectGA = new Group();
		glowEffectGA.addActor(selectEffect);
		glowEffectGA.addActor(selectEffect2);
		glowEffectGA.setSize(hw, hw);
		glowEffectGA.setScaleY(Constants.sin40);
		glowEffectGA.setPosition(getX() + getOriginX() - vatar, getY() - vatar * Constants.sin40);
		// Starts transparent, fades in over 0.25 seconds, then after delay seconds runs a
		// fade-out, switches changeLifeParticle's emitters to non-continuous and removes the
		// group, all in parallel.
		glowEffectGA.getColor().a = 0;
		glowEffectGA.addAction(Actions.sequence(Actions.fadeIn(0.25f), Actions
						.delay(delay, Actions.parallel(Actions.fadeOut(0.25f), Actions.run(new Runnable() {
							@Override
							public void run() {
								if (changeLifeParticle != null) {
									for (ParticleEmitter emitter : changeLifeParticle.getEmitters()) {
										emitter.setContinuous(false);
									}
								}
							}
						}), Actions.removeActor()))));
		WorldScreen.instance.groundEffectStage.addActor(glowEffectGA);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (upgradeEffect != null) {
			upgradeEffect.draw(batch, Gdx.graphics.getDeltaTime());
		}
		if (changeLifeParticle != null) {
			changeLifeParticle.draw(batch, Gdx.graphics.getDeltaTime());
		}

		super.draw(batch, parentAlpha);
	}

	@Override
	protected void positionChanged() {
		if (changeLifeParticle != null) {
			changeLifeParticle.setPosition(getX() + getOriginX(), getY() + WorldIsometricUtil.isoBound.cellHalfHeight);
		}
		if (upgradeEffect != null) {
			upgradeEffect
							.setPosition(getX() + getOriginX(), getY() + WorldIsometricUtil.isoBound.cellHalfHeight);
		}
		if (glowEffectG != null) {
			glowEffectG.setPosition(getX(), getY());
		}
		if (glowEffectGA != null) {

			glowEffectGA.setPosition(
							getX() + getOriginX() - vatar, getY() - vatar * Constants.sin40);
		}
		super.positionChanged();
	}

	public void gotoCampStatus() {
		statusEnum = StatusEnum.inCamp;
	}
}
