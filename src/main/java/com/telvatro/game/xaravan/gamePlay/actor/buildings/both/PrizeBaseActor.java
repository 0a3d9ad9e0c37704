/*
 * Prize object on the map that registers itself in the world's prize map by model id when built
 * and deregisters in remove(). Its main sprite comes from dynamically loaded assets when one
 * exists. When selected it shows either a remove button priced in food or, while still in
 * progress, a button that forces it to finish.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.both;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.models.EntityIdRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.ui.TimeRightIconBar;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

public class PrizeBaseActor extends BaseObjectActor {

	public PrizeBaseActor(Model model) {
		super(model);
		cellType = CellType.prize;

		// Keyed by the model id, the same key remove() uses to take it out again.
		WorldScreen.instance.gamePlayInfo.getPrizeMap().put(model.getId(), this);
		showGrass = false;
		setDefaultTargetInfo();
		init();
	}

	@Override
	public Sprite getMainAtlasRegion() {
		// Falls back to the base class region when there is no dynamic sprite named main for this
		// model.
		Sprite sprite = DynamicAsset.getInstance().getSprite(model, "main");
		if (sprite == null) {
			sprite = super.getMainAtlasRegion();
		}
		return sprite;
	}

	@Override
	public void showNormalUiButtons() {
		// Buttons depend on status: inNormal gets the remove button, inBuilding gets force-finish,
		// and any other status shows only what initUiGroup prepared.
		initUiGroup();
		if (statusEnum == StatusEnum.inNormal) {

			// The label shows the food part of the total cost for one unit of this type.
			Cost cost = GameCatalog.getInstance().attributeCostOf(model.getType(), Attribute.total, 1);
			MyGameTextButton btn = new MyGameTextButton(
					UIAssetManager.resourceBundle.get("bundle.remove") + " " + cost.getFood()
							+ UIAssetManager.resourceBundle.get("bundle.food"),
					SkinStyle.DEFAULT);
			btn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					GameSoundEffectManager.play("sound/click.mp3");
					// The server request and the deselection happen only when
					// CatalogUtil.removePrize reports success; otherwise the click only plays the
					// sound.
					if (CatalogUtil.removePrize(PrizeBaseActor.this)) {
						EntityIdRequest request = new EntityIdRequest();
						request.setEntityId(model.getId());
						request.setSessionId(UserData.getSessionId());

						GameService.removePrize(request, DefaultICallbackService.getInstance());

						// Clears the move selection and then the select state, so no UI keeps
						// pointing at the removed prize.
						UIStage.instance.findMoveListener().undoSelected();
						UIStage.instance.findSelectListener().unSelect();

					}
					super.clicked(event, x, y);
				}
			});
			uiButtonGroup.addActor(btn);
		} else if (statusEnum == StatusEnum.inBuilding) {

			MyGameTextButton forceFinishBtn = new MyGameTextButton(
					UIAssetManager.resourceBundle.get("bundle.finishProgress"), SkinStyle.green); //ForceFinish
			forceFinishBtn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					GameSoundEffectManager.play("sound/click.mp3");
					TimeRightIconBar timeBar = PrizeBaseActor.this.timeBar;
					if (timeBar != null) {
						// Remaining time is what the bar still needs, e.g. max 600 and val 450
						// give 150; with no bar the click does nothing more.
						long remain = timeBar.max - timeBar.val;
						UIStage.instance.onForceFinishClicked(PrizeBaseActor.this, remain);
					}
				}
			});
			uiButtonGroup.addActor(forceFinishBtn);
		}
	}

	@Override
	public boolean remove() {
		// Deregisters by the same id the constructor used, before the base removal.
		WorldScreen.instance.gamePlayInfo.getPrizeMap().remove(model.getId());
		return super.remove();
	}
}
