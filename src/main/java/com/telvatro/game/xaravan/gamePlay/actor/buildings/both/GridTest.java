/*
 * Draws one sprite sized to a single isometric cell at a fixed point, with a random alpha so it is
 * partly see-through.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.both;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class GridTest extends Actor {

	Sprite sprite;
	
	public GridTest(float x , float y , Sprite region) {
		sprite = region ;
		sprite.setBounds(x, y, WorldIsometricUtil.isoBound.cellWidth, WorldIsometricUtil.isoBound.cellHeight);
		// nextInt(400)/1000f adds 0 to 0.399, so the alpha lands between 0.2 and 0.599.
		sprite.setAlpha(CommonUtil.randomNotSafe.nextInt(400)/1000f + 0.2f);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		sprite.draw(batch);
	}

	/**
	 * Frees the sprite's texture before the base Actor clear drops actions and listeners.
	 */
	@Override
	public void clear() {
		sprite.getTexture().dispose();
		super.clear();
	}
}
