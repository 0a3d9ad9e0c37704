/*
 * Shows a card floating above a tower and, during an attack, fires that card's effect at the
 * target. The constructor finds the card assigned to this tower and, in normal or visit mode,
 * floats it above the tower through setCardTo. gotoDefenceMode prepares the card's droppable
 * effect and its button container, which runAttackAction lifts with jumpCardUp before running the
 * effect. The floating card sits in its own group on the game stage, so the move, removal and
 * death handlers keep that group in step with the tower.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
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
import com.badlogic.gdx.utils.IntMap;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.cart.CartDroppableEffect;
import com.telvatro.game.xaravan.gamePlay.stage.cart.CartFactory;
import com.telvatro.game.xaravan.gamePlay.ui.CartComponent;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.actor.Movable;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

public class CardTower extends TowerBuildingActor implements Movable,OutVillage {

	/**
	 * Card whose entity container matches this tower's id; it stays null when no card is assigned,
	 * which turns off the card display and leaves defence mode tinted gray.
	 */
	Troop selectedCard = null;
	/**
	 * Built in gotoDefenceMode for the selected card's type and run against the target position in
	 * runAttackAction.
	 */
	private CartDroppableEffect droppableEffect;
	/**
	 * Card button UI taken from the droppable effect; jumpCardUp reads it, so gotoDefenceMode must
	 * run before any attack.
	 */
	private Container buttonUIContainer;
    /**
     * Holder of the floating card, added straight to the game stage rather than to this actor, so
     * its position must be copied on every move and it must be removed separately.
     */
    private Group ccContainer;

	public CardTower(Model tower) {
		super(tower);
		damageType = DamageTypeEnum.single;
		init();
		ScreenModeEnum screenModeEnum = WorldScreen.instance.screenModeEnum;
		// With no carts in the game info the loop is skipped and the tower keeps no card.
		if (WorldScreen.instance.gameInfo.carts!=null) {
			// Stops at the first match, so if several cards name this tower, only the first one
			// found in iteration is used.
			for (IntMap.Entry<Troop> e : WorldScreen.instance.gameInfo.carts) {
				// the card whose container is this tower
				if (attackModel.getId().equals(e.value.getEntity().getContainer())) {
					selectedCard = e.value;
					break;
				}
			}
		}
		// The card floats over the tower only in normal or visit mode and only while the tower is
		// in its normal status; other modes show nothing here.
		if (selectedCard!=null)
			if (screenModeEnum == ScreenModeEnum.normal || screenModeEnum == ScreenModeEnum.visitUser) {
				if (statusEnum == StatusEnum.inNormal) {
					setCardTo(selectedCard);
				}
			}
			else {
				AttackShabikhonScreen instance = (AttackShabikhonScreen) WorldScreen.instance;
			}
	}



	/**
	 * Builds a card view for the troop's type and level, centres it horizontally on x = 0, places
	 * it near the top of the tower's bound and makes it bob forever. Calling it again reuses the
	 * holder and clears the old card, so only one card shows at a time.
	 */
	public void setCardTo(final Troop selectedCard) {
		CartComponent cc = new CartComponent(selectedCard.getType(), selectedCard.getLevel());
		cc.setX(-cc.getPrefWidth() / 2);
		Group gr = new Group();
		gr.addActor(cc);
		// Scales the card to 80% of one cell width; for example, a 100-pixel-wide card on a
		// 64-pixel cell gives 0.8 * 64 / 100 = 0.512.
		float scale = 0.8f * WorldIsometricUtil.isoBound.cellWidth / cc.getPrefWidth();
		gr.setScale(scale, scale);
		// Each bob rises and falls by a quarter of half a cell height, taking 1.5 seconds each
		// way.
		float moveByAmount = WorldIsometricUtil.isoBound.cellHalfHeight / 4;
		// Height of the card above the origin: the bound height less half of a half cell, measured
		// from the origin's y.
		float cardHeightFromBase = targetInfo.bound.h - 0.5f * WorldIsometricUtil.isoBound.cellHalfHeight - getOriginY();
		gr.setPosition(getOriginX(), getOriginY() + cardHeightFromBase);
		gr.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.moveBy(0, moveByAmount, 1.5f, Interpolation.sine),
				Actions.moveBy(0, -moveByAmount, 1.5f, Interpolation.sine))));
		if (ccContainer == null)
			ccContainer = new Group();
		else
			ccContainer.clear();
		ccContainer.addActor(gr);
		ccContainer.setSize(0, 0);
		ccContainer.setOrigin(getOriginX(), getOriginY());
		ccContainer.setPosition(getX(), getY() - 0.0001f);
		WorldScreen.instance.gamePlayStage.addActor(ccContainer);
	}

	/**
	 * Does nothing when no card is shown; nulling the holder lets setCardTo or jumpCardUp build a
	 * fresh one.
	 */
	public void removeCard() {
		if (ccContainer != null) {
			ccContainer.remove();
			ccContainer = null;
		}
	}

	@Override
	public void gotoDefenceMode() {
		// Without a card the parent defence setup is skipped and the tower is only darkened.
		if (selectedCard!=null) {
			super.gotoDefenceMode();
			droppableEffect = CartFactory.getDroppableEffect(selectedCard.getType());
			droppableEffect.setPlace(this);
			droppableEffect.setAttacker(false);
			// Passes the model returned by GameCatalog.copyTroop rather than the card entry
			// itself.
			droppableEffect.setModel(GameCatalog.getInstance().copyTroop(selectedCard));
			buttonUIContainer = droppableEffect.getButtonUIContainer(selectedCard.getType());
		} else
			setColor(Color.DARK_GRAY.cpy());
	}

	/**
	 * Same layout as setCardTo but using the button container. The card starts at half its height
	 * and tinted yellow, then over one second rises the other half and fades to white with a
	 * swing-out ease before bobbing forever.
	 */
	private void jumpCardUp() {
		// align returns the container, so cc is buttonUIContainer itself, now anchored
		// bottom-left.
		Container cc = buttonUIContainer.align(Align.bottom|Align.left);
		cc.setX(-cc.getPrefWidth() / 2);
		Group gr = new Group();
		gr.addActor(cc);
		float scale = 0.8f * WorldIsometricUtil.isoBound.cellWidth / cc.getPrefWidth();
		gr.setScale(scale, scale);
		float moveByAmount = WorldIsometricUtil.isoBound.cellHalfHeight / 4;
		float cardHeightFromBase = targetInfo.bound.h - 0.5f * WorldIsometricUtil.isoBound.cellHalfHeight - getOriginY();
		gr.setPosition(getOriginX(), getOriginY() + cardHeightFromBase / 2);
		gr.setColor(new Color(Color.YELLOW));
        float jumpDuration = 1f;
        gr.addAction(Actions.sequence(
				Actions.parallel(
						Actions.color(Color.WHITE, jumpDuration, Interpolation.swingOut),
						Actions.moveBy(0, cardHeightFromBase / 2, jumpDuration, Interpolation.swingOut)),
				Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
						Actions.moveBy(0, moveByAmount, 1.5f, Interpolation.sine),
						Actions.moveBy(0, -moveByAmount, 1.5f, Interpolation.sine)))));
		if (ccContainer == null)
			ccContainer = new Group();
		else
			ccContainer.clear();
		ccContainer.addActor(gr);
		ccContainer.setSize(0, 0);
		ccContainer.setOrigin(getOriginX(), getOriginY());
		ccContainer.setPosition(getX(), getY() - 0.0001f);
		WorldScreen.instance.gamePlayStage.addActor(ccContainer);
	}

	/**
	 * Takes the floating card off the stage as well, since it is not a child of this actor.
	 */
	@Override
	public boolean remove() {
		removeCard();
		return super.remove();
	}

	/**
	 * The card holder is removed after the parent's death handling has run.
	 */
	@Override
	protected void onDead() {
		super.onDead();
		removeCard();
	}

	/**
	 * Keeps the card holder over the tower whenever the tower moves.
	 */
	@Override
	protected void positionChanged() {
		super.positionChanged();
        if (ccContainer != null)
			ccContainer.setPosition(getX(), getY());
	}

	/**
	 * Same sync after a new placement is committed.
	 */
	@Override
	public void commitNewPosition() {
		super.commitNewPosition();
        if (ccContainer != null)
			ccContainer.setPosition(getX(), getY());
	}



	/**
	 * Works only in the Shabikhon attack screen, since it casts the world screen to
	 * AttackShabikhonScreen and its UI stage.
	 */
	@Override
	protected void runAttackAction() {
		jumpCardUp();
		//effect
		showEffect((BaseTroop) enemy);
		//carteffect
		final NormalModeShabikhon shScrean = ((UIStageAttackShabikhon) ((AttackShabikhonScreen) WorldScreen.instance).uiStage)
				.normalModeShabikhon;
		// The target position is copied now, so the effect lands where the target stood at fire
		// time even if it moves during the 0.6-second delay.
		final Vector2 vector2 = new Vector2(getTarget().getX(), getTarget().getY());
		addAction(Actions.delay(0.6f, Actions.run(new Runnable() {
			@Override
			public void run() {
				droppableEffect.run(shScrean, vector2.x, vector2.y, vector2);

			}
		})));
		removeListeners();
	}

	/**
	 * Sends two glow images from a point three and a half cells above the tower's base toward the
	 * enemy. Each moves there in 0.5 seconds while tinting green, then removes itself. Both go on
	 * the upper effect stage, not on this actor.
	 */
	private void showEffect(BaseTroop enemyActor) {
		float realX = getX() + getOriginX();
		float realY = getY() + WorldIsometricUtil.isoBound.cellHeight * 3.5f ;
		Image glow = new Image(new SpriteDrawable(((TextureAtlas) GamePlayAsset.getInstance().getManager().get("particles/particle.pack"))
				.createSprite("glow")));
		glow.setSize(WorldIsometricUtil.isoBound.cellWidth, WorldIsometricUtil.isoBound.cellWidth);
		glow.setPosition(realX, realY);
		glow.setOrigin(Align.center);
		glow.addAction(Actions.parallel(
				Actions.moveToAligned(enemyActor.getX() + enemyActor.getOriginX(), enemyActor.getY() + enemyActor.getWidth() / 2, Align.center, 0.5f),
				Actions.sequence(
						Actions.color(Color.GREEN.cpy(), .5f),
						Actions.removeActor())));
		
		Image glow2 = new Image(new SpriteDrawable(((TextureAtlas) GamePlayAsset.getInstance().getManager().get("particles/particle.pack"))
				.createSprite("glow")));
		glow2.setSize(WorldIsometricUtil.isoBound.cellWidth, WorldIsometricUtil.isoBound.cellWidth);
		glow2.setPosition(realX, realY);
		glow2.setOrigin(Align.center);
		glow2.addAction(Actions.parallel(
				Actions.moveToAligned(enemyActor.getX() + enemyActor.getOriginX(), enemyActor.getY() + enemyActor.getWidth() / 2, Align.center, 0.5f),
				Actions.sequence(
						Actions.color(Color.GREEN.cpy(), .5f),
						Actions.removeActor())));
		

		WorldScreen.instance.upEffectStage.addActor(glow);
		WorldScreen.instance.upEffectStage.addActor(glow2);
	}

	@Override
	public void showNormalUiButtons() {
		super.showNormalUiButtons();
		// The card-choosing button opens the card tower panel for this tower and is added only in
		// normal status.
		if (statusEnum == StatusEnum.inNormal) {
			MyGameTextButton release = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.chooseCartTitle"), SkinStyle.blue);
			release.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					UIStage.instance.showCardTowerPanel(CardTower.this);
				}
			});
			uiButtonGroup.addActor(release);
		}
	}
}
