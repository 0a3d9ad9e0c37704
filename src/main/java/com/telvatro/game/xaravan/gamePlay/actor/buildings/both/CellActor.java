/*
 * Draws a square block of tinted cell images on the ground-effect stage to mark the cells an
 * object covers, and moves them with it. The images go to GroundEffectStage rather than into this
 * group, so remove() must take them off that stage itself. rePosition finds each image by the
 * order the constructor built the list in.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.both;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.telvatro.game.xaravan.gamePlay.stage.GroundEffectStage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.ArrayList;
import java.util.List;

public class CellActor extends Group {
	/**
	 * Side length of the square in cells; rePosition reuses it, so it has to match the count the
	 * images were built with.
	 */
	private int cellCount ;
    List<Image> images ;
    Drawable tint ;

    public CellActor(Position center , int count ) {
		cellCount = count ;
		images  = new ArrayList<Image>() ;
		tint  = new TextureRegionDrawable ( UIAssetManager.getGraphics().findRegion("cell")).tint(new Color(0xFF009F));
		// Images are added row by row, so the image for offsets (i, j) sits at index i*count+j;
		// with count 2 and center (5,5) the cells are (5,5), (5,6), (4,5), (4,6) at indices 0 to
		// 3.
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < count; j++) {
		
				CellInfo info = WorldIsometricUtil.toCellInfo(center.i - i, center.j + j);
				
				Image image = new Image(tint) ;
				image.setPosition(info.x, info.y);
				image.setSize(WorldIsometricUtil.isoBound.cellWidth, WorldIsometricUtil.isoBound.cellHeight);
				images.add(image);
				GroundEffectStage.instance.addActor(image);
			}
		}
	}
	
	/**
	 * Gives every image a cell drawable tinted with the given colour, and the tint field ends up
	 * holding that drawable.
	 */
	public void tint(Color color) {
		for (Image image : images) {
	    	tint  = new TextureRegionDrawable ( UIAssetManager.getGraphics().findRegion("cell")).tint(color);
			image.setDrawable(tint);
		}
	}

	/**
	 * The images live on the ground-effect stage, not as children, so removing only the group
	 * would leave them drawn.
	 */
	@Override
	public boolean remove() {
		for (Image image : images) {
			image.remove();
		}
		return super.remove();
	}
	
	/**
	 * Moves the existing images without making new ones, walking i and j in the constructor's
	 * order so each index maps back to the same cell offset.
	 */
	public void rePosition(Position center ) {

		for (int i = 0; i < cellCount; i++) {
			for (int j = 0; j < cellCount; j++) {
			
				CellInfo info = WorldIsometricUtil.toCellInfo(center.i - i, center.j + j);
				
				Image image = images.get(i*cellCount+j) ;
				image.setPosition(info.x, info.y);
			}
		}
	}
	

}
