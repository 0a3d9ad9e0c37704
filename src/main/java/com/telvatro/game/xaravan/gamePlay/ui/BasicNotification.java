/*
 * Shows a short text banner at the bottom of the world screen's UI stage whenever a gdx-ai message
 * with code 65 arrives, using the message's extra info as the text. Each message gets its own
 * full-screen, non-touchable group holding a half-transparent strip and a centred label. The
 * banner is raised at once, waits, fades and then removes its group. A shared counter raises each
 * banner 30 units above the ones still showing. dispose must be called to unregister the listener.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class BasicNotification implements Telegraph, Disposable {
	/**
	 * Number of banners still on screen: raised when a banner is built and lowered when its group
	 * is removed.
	 */
	private int actionCount;

	public BasicNotification() {
		// Registers for message code 65; dispose removes the same registration.
		MessageManager.getInstance().addListeners(this, 65);
	}

	/**
	 * Holds only the most recent banner's group; each banner removes its own group through the
	 * parameter captured in addAction.
	 */
	Group group;

	@Override
	public boolean handleMessage(Telegram msg) {
		group = new Group();
		group.setSize(1280, 720);
		group.setPosition(0, 0);
		group.setTouchable(Touchable.disabled);
		WorldScreen.instance.uiStage.addActor(group);

		// extraInfo must be non-null, because its toString() becomes the banner text.
		Label label = new Label(msg.extraInfo.toString(), UIAssetManager.getSkin(), SkinStyle.DEFAULT.toString().toLowerCase());
		label.setSize(label.getPrefWidth(), label.getPrefHeight());
		label.setPosition(640, 0, Align.bottom);

		group.setScale(Constants.r);

		Image image = new Image(UIAssetManager.getGameUI().findRegion("notification"));
		// The strip spans the full 1280 width and takes the label's height, so it sits exactly
		// behind the text.
		image.setSize(1280, label.getPrefHeight());
		image.setPosition(0, 0);
		image.getColor().a = 0.5f;

		Group note = new Group();
		note.setPosition(0, 0);
		note.addActor(image);
		note.addActor(label);
		note.addAction(addAction(group));
		group.addActor(note);

		return false;
	}

	/**
	 * With no other banner showing, actionCount becomes 1 and the note jumps to y = 360 + 30 = 390
	 * with no animation. It then waits 4 s, fades over 0.3 s, lowers the count and removes the
	 * group.
	 */
	private SequenceAction addAction(final Group group) {
		actionCount++;
		return Actions.sequence(Actions.moveBy(0, 360 + actionCount * 30),
				Actions.parallel(Actions.sequence(Actions.delay(4), Actions.alpha(0, 0.3f))),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						actionCount--;
						group.remove();
					}
				}));
	}

	@Override
	public void dispose() {
		MessageManager.getInstance().removeListener(this, 65);
	}
}
