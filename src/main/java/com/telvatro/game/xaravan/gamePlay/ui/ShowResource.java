/*
 * Listens for message type 69 through the gdx-ai MessageManager. For each message it shows a short
 * floating popup on the world screen's upper effect stage, made of an optional icon and a text
 * taken from a ShowResourceModel. The listener is registered in the constructor and stays
 * registered until dispose removes it.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class ShowResource implements Telegraph, Disposable {

	public ShowResource() {
		MessageManager.getInstance().addListeners(this, 69);
	}	
	
	@Override
	public boolean handleMessage(Telegram msg) {
		ShowResourceModel resourceModel = (ShowResourceModel) msg.extraInfo;
		HorizontalGroup group = new HorizontalGroup().space(3 * Constants.r).center();
		Group icon = resourceModel.getIcon();
		Label releasedAmountLabel = new Label(resourceModel.text , UIAssetManager.getSkin(),
				SkinStyle.NORMALS.name().toLowerCase());
		releasedAmountLabel.setSize(releasedAmountLabel.getPrefWidth(), releasedAmountLabel.getPrefHeight());
		if(icon != null){
			// Bakes the icon's scale into its size, so the horizontal layout spaces it by its
			// drawn size.
			icon.setSize(icon.getWidth() * icon.getScaleX(), icon.getHeight() * icon.getScaleY());
			group.addActor(icon);			
		}
		group.addActor(releasedAmountLabel);
		group.getColor().a = 0.2f;
		group.setSize(group.getPrefWidth(), group.getPrefHeight());			
		group.pad(-(group.getPrefWidth() / 2));
		// Starts at 0.2 alpha and fades in over 0.8 s while rising 25 r over 2 s. It then fades
		// out over 0.5 s while rising 7 r more and removes itself, about 2.5 s in all.
		group.addAction(Actions.sequence(
				Actions.parallel(Actions.alpha(1, 0.8f), Actions.moveBy(0, 25 * Constants.r, 2f)),
				Actions.parallel(Actions.alpha(0, 0.5f), Actions.moveBy(0, 7 * Constants.r, 0.5f)),
				Actions.removeActor()));
		group.setSize(group.getPrefWidth(), group.getPrefHeight());
		group.setPosition(resourceModel.getPosition().x, resourceModel.getPosition().y);
		group.setScale(0.7f);
		WorldScreen.instance.upEffectStage.addActor(group);	
		return false;
	}

	@Override
	public void dispose() {
		MessageManager.getInstance().removeListener(this, 69);
	}
}
