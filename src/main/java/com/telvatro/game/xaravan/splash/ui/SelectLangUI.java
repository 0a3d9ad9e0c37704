/*
 * Shows a language picker over a full-stage background. A 1280 by 720 group holds a character
 * portrait on its right edge and four language buttons in a two-by-two grid. Only the Persian
 * button is left enabled, and it reports its choice through goToNextPage with GameLanguage.Fa.
 * Subclasses decide what happens once a language is picked.
 */
package com.telvatro.game.xaravan.splash.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameLanguage;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.BaseMode;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

public abstract class SelectLangUI extends BaseMode {

	/**
	 * This is resolved when the instance is created, before the constructor body runs, so the
	 * texture must already be loaded in UIAssetManager.manager.
	 */
	Image bk = new Image((Texture) UIAssetManager.manager.get("splash/loadingBK.png"));
	Image bkHint;

	public SelectLangUI(float stageWidth, float stageHeight) {
		super(stageWidth, stageHeight);

		// Stretched over the whole stage and added to this actor directly, not to the 1280 by 720
		// group.
		bk.setBounds(0, 0, stageWidth, stageHeight);
		addActor(bk);

		WidgetGroup widgetGroup = new WidgetGroup() {
			@Override
			public float getPrefWidth() {
				return 1280;
			}

			@Override
			public float getPrefHeight() {
				return 720;
			}
		};

		widgetGroup.setSize(1280, 720);

		bkHint = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacter("elder")));
		float h = 720;
		// The width is scaled by the same factor as the height to keep the portrait's aspect. For
		// a 400 by 600 sprite, w = (720 / 600) * 400 = 480.
		float w = (h / bkHint.getHeight()) * bkHint.getWidth();
		bkHint.setSize(w, h);
		// The bottom-right corner sits at (1280, 0), so with the 480-wide example the portrait
		// covers x 800 to 1280.
		bkHint.setPosition(1280, 0, Align.bottomRight);

		MyGameTextButton persianLang = new MyGameTextButton("فارسی", SkinStyle.DEFAULT);
		persianLang.setSize(300, 85);
		persianLang.pad(-50);
		persianLang.setClip(true);
		// Grid by bottom-left corner: English (50, 390), Persian (400, 390), France (50, 290) and
		// Italiano (400, 290). Each button is 300 wide, which leaves a 50 gap between columns.
		persianLang.setPosition(400, 390, Align.bottomLeft);
		persianLang.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// This is the only call to goToNextPage in this class.
				goToNextPage(GameLanguage.Fa);
			}
		});

		MyGameTextButton englishLang = new MyGameTextButton("English", SkinStyle.DEFAULT);
		englishLang.pad(-50);
		englishLang.setSize(300, 85);
		englishLang.setClip(true);
		englishLang.setPosition(50, 390, Align.bottomLeft);
		englishLang.setDisabled(true);
		englishLang.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
			}
		});

		MyGameTextButton franceLang = new MyGameTextButton("France", SkinStyle.DEFAULT);
		franceLang.pad(-50);
		franceLang.setSize(300, 85);
		franceLang.setClip(true);
		franceLang.setPosition(50, 290, Align.bottomLeft);
		franceLang.setDisabled(true);
		franceLang.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
			}
		});

		MyGameTextButton italianLang = new MyGameTextButton("Italiano", SkinStyle.DEFAULT);
		italianLang.pad(-50);
		italianLang.setSize(300, 85);
		italianLang.setClip(true);
		italianLang.setPosition(400, 290, Align.bottomLeft);
		italianLang.setDisabled(true);
		italianLang.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
			}
		});

		// The portrait is added first, so the buttons are drawn above it wherever they overlap.
		widgetGroup.addActor(bkHint);
		widgetGroup.addActor(persianLang);
		widgetGroup.addActor(englishLang);
		widgetGroup.addActor(franceLang);
		widgetGroup.addActor(italianLang);
		placeBar(widgetGroup, Align.center);
	}

	/**
	 * Receives the language picked on this page.
	 */
	public abstract void goToNextPage(GameLanguage language);
}
