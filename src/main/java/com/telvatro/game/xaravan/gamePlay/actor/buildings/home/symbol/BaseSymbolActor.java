/*
 * Base actor for symbol buildings that are bought and removed through the totem service calls, and
 * that take part in recovery. The buy UI checks position, cost and the local purchase in that
 * order, then sends the buy request and commits the actor to the world without waiting for the
 * reply. The normal UI adds a remove button labelled with the level cost, and it also removes
 * locally right after sending the request. Every network callback acts only if
 * WorldScreen.instance is still the screen captured when the request was sent. After a buy,
 * strength is reset to 0 and a recovery is started.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home.symbol;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.Recoverable;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.models.BuyRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.EntityIdRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;
import com.telvatro.game.xaravan.gamePlay.logic.models.RecoverItem;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerEnum;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerTutorial;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.TutorialListener;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.ICallbackService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class BaseSymbolActor extends BaseObjectActor implements Recoverable {

	public BaseSymbolActor(Model model) {
		super(model);
		updateTintColor();
	}

	@Override
	public void showBuyUiButtons() {
		initUiGroup();
		// Keeps a reference to this actor, because inside the anonymous listeners this refers to
		// the listener.
		final BaseSymbolActor actor = this;
		TextButton buyBtn = new TextButton(UIAssetManager.resourceBundle.get("bundle.buy"),
				GameSkinProviderFa.getInstance().getSkin(), SkinStyle.DEFAULT.toString().toLowerCase());
		buyBtn.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameSoundEffectManager.play("sound/click.mp3");
				// A failed position check, a failed cost check, or a false result from buyItem
				// stops the purchase; the first two also dispatch message 65 carrying a localized
				// text.
				if (UIStage.instance.findMoveListener().checkValidPosition(model.getPosition())) {
					Cost cost = CatalogUtil.entityLevelCost(model.getType(), model.getLevel());
					if ((CatalogUtil.checkCost(cost))) {

						if (CatalogUtil.buyItem(actor)) {

							// send buy request
							BuyRequest request = new BuyRequest();
							request.setEntityId(actor.model.getType());
							request.setPosition(actor.model.getPosition());
							request.setSessionId(UserData.getSessionId());
							// Captured so that late callbacks do nothing once the player has moved
							// to another screen.
							final WorldScreen currentScreen = WorldScreen.instance;
							GameService.buyTotem(request, new ICallbackService<Long>() {
								@Override
								public void successful(HttpStatus httpStatus2, Long buyTotemId) {
									if (currentScreen == WorldScreen.instance) {
										// The local id is not replaced by the server id; a
										// mismatch is only logged.
										if (!actor.model.getId().equals(buyTotemId)) {
											CommonUtil.doLog(new IllegalStateException("id conflict local_id:" + actor.model.getId() +
													"server: " + buyTotemId), "buyIdConflict");
										}
									}
								}

								@Override
								public void failed(GeneralException errorType, String tag) {
									if (currentScreen == WorldScreen.instance) {
										DefaultICallbackService.getInstance().failed(errorType,
												getClass().getName() + " on buyTotem=> type:" +
														actor.model.getType() + " position:" + actor.model.getPosition());
										onUnselect();
									}
								}
							});

							// Runs right after the request is sent, so the building appears in the
							// world before the server answers.
							commitToWorld();
							UIStage.instance.findSelectListener().unSelect();
							onUnselect();
							UIStage.instance.findMoveListener().successObjectMoved = true;
							UIStage.instance.findSelectListener().enableAutoUnSelect();
							additionalBuyAcceptAct();
						}
					} else {
						// notify
						MessageManager.getInstance().dispatchMessage(65,
								UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
					}
				} else {
					// notify
					MessageManager.getInstance().dispatchMessage(65,
							UIAssetManager.resourceBundle.get("positionInvalid"));
				}
			}
		});
		// Registers the buy button as the target of the tutorial pointer for accepting a purchase.
		PointerTutorial.
				registerActorsPointer(PointerEnum.BUY_ACCEPT, buyBtn, true);
		TextButton closeBtn = new TextButton(UIAssetManager.resourceBundle.get("general.cancel"),
				GameSkinProviderFa.getInstance().getSkin(), SkinStyle.DEFAULT.toString().toLowerCase());
		closeBtn.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				GameSoundEffectManager.play("sound/click.mp3");
				UIStage.instance.findSelectListener().unSelect();
				UIStage.instance.findSelectListener().enableAutoUnSelect();
				UIStage.instance.findMoveListener().successObjectMoved = true;
				UIStage.instance.switchMode(UIStage.instance.normalMode);
				// Cancelling removes the unbought actor from the stage instead of keeping it.
				actor.remove();

				additionalBuyCencelAct();
				if (TutorialListener.isEnableTutorial())
					PointerTutorial.resetPointerIfHintActive();
			}
		});
		// The cancel button is added before the buy button, so it comes first among the group's
		// children.
		uiButtonGroup.addActor(closeBtn);
		uiButtonGroup.addActor(buyBtn);
	}

	@Override
	public void showNormalUiButtons() {
		super.showNormalUiButtons();
		// Inactive symbols get no remove button.
		if (statusEnum != StatusEnum.inActive) {
			final Cost cost = CatalogUtil.entityLevelCost(model.getType(), model.getLevel());
			Table tbl = makeResourceTable(cost);
			MyGameTextButton removeButton = new MyGameTextButton(
					UIAssetManager.resourceBundle.get("bundle.remove"), SkinStyle.DEFAULT);
			removeButton.add(tbl);
			removeButton.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					GameSoundEffectManager.play("sound/click.mp3");
					final WorldScreen currentScreen = WorldScreen.instance;
					// The remove request is not awaited; a successful reply is ignored and only a
					// failure is reported.
					GameService.removeTotem(new EntityIdRequest(model.getId(), UserData.getSessionId()),
							new ICallbackService<Boolean>() {
								@Override
								public void successful(HttpStatus httpStatus, Boolean data) {

								}

								@Override
								public void failed(GeneralException error, String tag) {
									if (currentScreen == WorldScreen.instance) {
										DefaultICallbackService.getInstance().
												failed(error, getClass().getName() + " on removeTotem => id:" + model.getId());
									}
								}
							});
					// The entity leaves the game state and the actor leaves the stage at once,
					// whatever the server replies.
					WorldScreen.instance.gameInfo.removeFromEntities(model.getEntity());
					remove();
				}
			});

			uiButtonGroup.addActor(removeButton);
		}
	}

	/**
	 * Builds one row per resource, a right-aligned amount label followed by a 25x25 icon. Time
	 * entries and null or non-positive amounts are skipped. The label is black when the player's
	 * current amount (as an int) covers the cost and red when it does not; for example, 250 held
	 * against a cost of 300 gives -50, so the label is red.
	 */
	private Table makeResourceTable(final Cost cost) {
		Table resourceTbl = new Table();
		Map<ResourceType, Long> costMap = CatalogUtil.makeCostMap(cost);
		Iterator<Entry<ResourceType, Long>> iterator = costMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<ResourceType, Long> entry = iterator.next();
			if (entry.getKey() != ResourceType.time && entry.getValue() != null && entry.getValue() > 0) {
				Long val = entry.getValue();
				boolean allInEmkan = true;
				Long def = CatalogUtil.fetchResourceVal(entry.getKey()).intValue() - val;

				if (def >= 0) {
					allInEmkan = true;
				} else {
					allInEmkan = false;
				}

				Color color;
				if (allInEmkan) {
					color = Color.BLACK;
				} else {
					color = Color.RED;
				}
				Image img = new Image(new SpriteDrawable(
						UIAssetManager.getGameUI().createSprite(CatalogUtil.findAssetKey(entry.getKey()))));

				resourceTbl.add(new MyGameLabel("" + val, SkinStyle.NORMALS, color)).right().expandX();

				resourceTbl.add(img).pad(5).size(25, 25);
			}
		}

		return resourceTbl;
	}

	private void updateTintColor() {
	}

	@Override
	protected void onActiveButton() {
	}

	@Override
	public void onBuyFinish() {
		super.onBuyFinish();
		// Queued as an action, so it runs on the actor's next act() call rather than inside
		// super.onBuyFinish. Strength is set to 0 first so that recover starts from empty, and a
		// false result from recover is logged.
		addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				model.getEntity().setStrengthPercent(0);
				Array<RecoverItem> array = new Array<RecoverItem>();
				if (!CatalogUtil.recover(BaseSymbolActor.this, array, false)) {
					CommonUtil.doLog(new Exception("ba inke manabe dar hengame kharid check shode" +
													" vali moshkele manabe khorde"), "totemBuy");
				}
			}
		}));
	}

	@Override
	public void setStrengthPercent(int newStrength) {
		model.getEntity().setStrengthPercent(newStrength);
	}

	@Override
	public void onRecoverFinished() {
		// The status is set back to normal before onActiveFinish runs.
		statusEnum = StatusEnum.inNormal;
		onActiveFinish();
		updateTintColor();
	}

	@Override
	public void gotoActiveMode(Long duration, Long restOfDuration, Runnable runnable,
							   SpriteDrawable progressSpriteDrawable) {
		super.gotoActiveMode(duration, restOfDuration, runnable, progressSpriteDrawable);
		updateTintColor();
	}

	@Override
	public void onUnselect() {
		super.onUnselect();
		updateTintColor();
	}

	@Override
	public void onRecoverStateChanged() {
		// For symbol actors this callback is treated as an unexpected state and is only logged.
		CommonUtil.doLog(new IllegalStateException("in emkan ru totem ha nadarim chonbeheshun hamle nemishe"), "stateChangeForSymbol");
	}

}
