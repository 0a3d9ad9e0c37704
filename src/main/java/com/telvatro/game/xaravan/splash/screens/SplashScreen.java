/*
 * Shows a splash image and logo for about five seconds and then moves to the home screen. While it
 * is up, it resets the game's runtime state. The constructor releases the music, HTTP queue,
 * gameplay assets, dynamic assets and UI assets left by any earlier session, then rebuilds the UI
 * asset manager. It loads the two splash textures synchronously, starts the splash music and
 * queues gameplay and UI asset loading. Each render frame advances the HTTP queue and both asset
 * loaders and draws two stages, each with its own viewport. When the time is up it unloads the
 * splash textures, finishes UI loading and calls gotoHome.
 */
package com.telvatro.game.xaravan.splash.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.telvatro.game.xaravan.StartGame;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.MusicAsset;
import com.telvatro.game.xaravan.gamePlay.screen.DefaultScreen;
import com.telvatro.game.xaravan.gamePlay.screen.HomeWorldScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class SplashScreen implements Screen, DefaultScreen {
	Texture			bg;
	Stage			bgStage;
	Texture			logo;
	Stage			logoStage;
	Image			image;
	long			startTime;

	public SplashScreen() {
		// Input is detached first, so no processor from the previous screen gets events while its
		// objects are torn down below.
		Gdx.input.setInputProcessor(null);
		MusicAsset.getInstance().dispose();
		HttpServiceQueue.getInstance().reset();
		GamePlayAsset.getInstance().dispose();
		DynamicAsset.getInstance().disposeManager();
		UIAssetManager.dispose();
		// The manager is disposed and created again before any load call, so every queued asset
		// below goes into a fresh manager.
		UIAssetManager.create();
		UIAssetManager.manager.load("splash/loadingBK.png", Texture.class);
		// finishLoadingAsset blocks until this texture is ready, because the constructor reads
		// both splash textures with get a few lines later.
		UIAssetManager.manager.finishLoadingAsset("splash/loadingBK.png");
		UIAssetManager.manager.load("splash/loadingParsnip.png", Texture.class);
		UIAssetManager.manager.finishLoadingAsset("splash/loadingParsnip.png");
		initSplashMusic();
		GamePlayAsset.getInstance().load();
		if (WorldScreen.instance != null) {
			WorldScreen.instance.forceDispose();
		}
		MessageManager.getInstance().clearListeners();
		if (HomeWorldScreen.instance != null) {
			HomeWorldScreen.instance.removeInstance();
		}
		bg = UIAssetManager.manager.get("splash/loadingBK.png");
		bg.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// StretchViewport fills the whole window with the background, even if that distorts its
		// aspect ratio.
		bgStage = new Stage(new StretchViewport(bg.getWidth(), bg.getHeight()));
		Image bgImg = new Image(bg);
		bgImg.setBounds(0, 0, bg.getWidth(), bg.getHeight());
		bgStage.addActor(bgImg);
		logo = UIAssetManager.manager.get("splash/loadingParsnip.png");
		float logoWidth = 0.6f * logo.getWidth();
		float ratio_HOnW = ((float) logo.getWidth()) / logo.getHeight();
		// The logo is drawn at 60% of its texture size with its aspect ratio kept. For a 500x300
		// texture, the ratio is 500/300, so the drawn size is 300x180.
		float logoHeight = logoWidth / ratio_HOnW;
		logo.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// FitViewport keeps the logo undistorted. Its world size equals the texture size, so the
		// bounds below are in texture pixels.
		logoStage = new Stage(new FitViewport(logo.getWidth(), logo.getHeight()));
		image = new Image(logo);
		// Centering subtracts the drawn size from the texture size and halves it. With the 500x300
		// example, the logo is placed at (100, 60).
		image.setBounds((logo.getWidth() - logoWidth) / 2, (logo.getHeight() - logoHeight) / 2, logoWidth, logoHeight);
		logoStage.addActor(image);
		// startTime is the reference point for the five-second hold checked in render.
		startTime = TimeUtil.currentTimeMillis();
		// This queues the UI assets; render pumps them each frame with manager.update.
		UIAssetManager.load();
	}

	@Override
	public void show() {
	}

	protected void initSplashMusic() {
		GameMusicManager.playSplashMusic();
	}

	@Override
	public void render(float delta) {
		// Subtracting 5000 from the current time means the branch below runs once more than 5000
		// ms have passed since construction.
		long now = TimeUtil.currentTimeMillis() - 5000;
		if (now > startTime) {
			image.remove();
			// The isLoaded check stops the unload calls from running when the manager is gone or
			// the splash texture is already released.
			if (UIAssetManager.manager != null && UIAssetManager.manager.isLoaded("splash/loadingBK.png")) {
				UIAssetManager.manager.unload("splash/loadingBK.png");
				UIAssetManager.manager.unload("splash/loadingParsnip.png");
			}
			// bg is released here, so the early return is required: the frame must not reach the
			// drawing code that still references the disposed texture.
			bg.dispose();
			System.gc();
			UIAssetManager.done();
			StartGame.game.gotoHome();
			return;
		}
		// The HTTP queue keeps advancing during the splash, because the constructor reset it.
		HttpServiceQueue.getInstance().update();

		Gdx.gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		bgStage.act(delta);
		// Each stage applies its own viewport just before drawing, because the two viewports scale
		// differently and share the GL viewport state.
		bgStage.getViewport().apply();
		bgStage.draw();

		logoStage.act(delta);
		logoStage.getViewport().apply();
		logoStage.draw();
		// Gameplay and UI assets are loaded a step per frame, so the splash keeps drawing while
		// loading continues.
		GamePlayAsset.getInstance().doLoad();
		UIAssetManager.manager.update();
	}

	@Override
	public void resize(int width, int height) {
		// Both viewports must be updated, because each stage keeps its own viewport.
		bgStage.getViewport().update(width, height);
		logoStage.getViewport().update(width, height);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
		// Hiding this screen releases its resources right away, so it cannot be shown again after
		// that.
		dispose();
	}

	@Override
	public void dispose() {
		// The null checks allow dispose to run even if the constructor did not finish. The
		// background texture is not handled here; render releases it.
		GameMusicManager.stop();
		if (logo != null) {
			logo.dispose();
		}
		if (bgStage != null) {
			bgStage.dispose();
		}
		if (logoStage != null) {
			logoStage.dispose();
		}
	}

	@Override
	public Stage getUiStage() {
		// The logo stage is the one handed out as this screen's UI stage.
		return logoStage;
	}

}
