/*
 * Road tile that adds group-editing tools to the normal selection menu. Extend grows the move
 * selection through connected road tiles one step per press, Row takes whole straight runs along
 * both axes, and Rotate turns every selected tile a quarter turn around this one. selectedActors
 * and extended carry that growth from one press to the next and are dropped on unselect. When a
 * purchase is accepted it starts buying another road beside this one, and positionOffset and
 * positionLast remember the direction so a chain of buys keeps going the same way.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.both;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.listeners.SelectPropertyModel;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.TutorialListener;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.splash.actor.Selectable;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.List;

public class RoadActor  extends BaseObjectActor  implements InVillage, Selectable{
	/**
	 * Set once a rotation is applied; while set, Extend and Row do nothing until the position is
	 * committed or found valid again.
	 */
	private boolean rotateFlag = false;
	/**
	 * Every road tile picked by Extend or Row since the first press; null until one of those
	 * buttons is used.
	 */
	ArrayList<RoadActor> selectedActors;
	/**
	 * Frontier for the next Extend or Row press: the tiles whose neighbours have not been explored
	 * yet.
	 */
	ArrayList<RoadActor> extended;
	/**
	 * Cell step, one of the four unit directions, from positionLast to this tile; used to place
	 * the next bought road.
	 */
	Position positionOffset = null ;
	/**
	 * Cell of the road this one was bought next to.
	 */
	Position positionLast = null ;

	public RoadActor(Model model) {
		super(model) ;
		showGrass =  false;
		cellType = CellType.ROAD;
		setDefaultTargetInfo();
		init();
		// Sets the pivot to 1.2 times the width, and a coin toss decides whether the base sprite
		// is flipped horizontally.
		setOriginY(getWidth()*1.2f);
		baseSprite.flip(CommonUtil.randomNotSafe.nextBoolean(), false);
	}
	
	@Override
	public void commitNewPosition() {
		super.commitNewPosition();
		// A commit ends the rotate state, so Extend and Row work again.
		rotateFlag = false;
	}
	
	/**
	 * True only if every selected entry that has an actor passes checkValidPosition at its undo
	 * position; the loop checks them all instead of stopping at the first failure.
	 */
	private boolean isSuccessPos() {
		List<SelectPropertyModel>  selectedList = UIStage.instance.findMoveListener().getSelectedList();
		boolean result = true ;
		for (SelectPropertyModel selectPropertyModel : selectedList) {
			if(selectPropertyModel.actor != null) {
				boolean validPosition = UIStage.instance.findMoveListener().checkValidPosition(selectPropertyModel.undoPosition, selectPropertyModel);
				if(!validPosition) {
					result = false;
				}
			}
		}
		return result;
	}
	
	@Override
	public void showNormalUiButtons() {
		super.showNormalUiButtons();
		
		MyGameTextButton btn = new MyGameTextButton(
				UIAssetManager.resourceBundle.get("bundle.extend") 
				, SkinStyle.green);
		btn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameSoundEffectManager.play("sound/click.mp3");
				// Ignored after a rotation, or when any selected tile sits on an invalid cell.
				if(!rotateFlag && isSuccessPos()) {
					
					// The first press seeds the frontier with this tile; later presses go on from
					// the frontier the previous press left.
					if(selectedActors == null) {
						selectedActors  = new ArrayList<RoadActor>();
						extended = new ArrayList<RoadActor>();
						extended.add(RoadActor.this);
					}
					// The frontier is copied and cleared because selectExtend refills extended
					// while the loop walks the copy.
					ArrayList<RoadActor> temp = new ArrayList<RoadActor>(extended);
					
					extended.clear();					
					for (RoadActor roadActor : temp) {
						// Example: roads at (3,3), (3,4), (3,5) with this at (3,3): the first
						// press selects (3,3) and (3,4) and leaves (3,4) as the frontier; the
						// second press reaches (3,5).
						selectExtend(selectedActors, roadActor, true);
					}
				}
				super.clicked(event, x, y);
			}
		});
		uiButtonGroup.addActor(btn);

		btn = new MyGameTextButton(
				UIAssetManager.resourceBundle.get("bundle.row") 
				, SkinStyle.green);
		btn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameSoundEffectManager.play("sound/click.mp3");
				if(!rotateFlag && isSuccessPos()) {
					
					if(selectedActors == null) {
						selectedActors  = new ArrayList<RoadActor>();
						extended = new ArrayList<RoadActor>();
						extended.add(RoadActor.this);
					}
					ArrayList<RoadActor> temp = new ArrayList<RoadActor>(extended);
					
					extended.clear();					
					for (RoadActor roadActor : temp) {
						// Each frontier tile adds its full runs along i and j, and the end tiles
						// of those runs become the new frontier.
						selectRow(selectedActors, roadActor);
					}
				
					
				}
				
				super.clicked(event, x, y);
			}
		});
		uiButtonGroup.addActor(btn);
		
		
		btn = new MyGameTextButton(
				UIAssetManager.resourceBundle.get("bundle.rotate") 
				, SkinStyle.green);
		btn.addListener(new ClickListener() {
			 
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Rotation needs more than one selected tile; with only this one nothing happens
				// and rotateFlag stays as it was.
				if(UIStage.instance.findMoveListener().getSelectedList().size()>1) {
					GameSoundEffectManager.play("sound/click.mp3");
					rotateFlag = true;
					
					selectRotate();
				}
				super.clicked(event, x, y);
			}
			
		});
		uiButtonGroup.addActor(btn);
	}

	@Override
	protected void additionalBuyAcceptAct() {
		
		boolean flag = false;
		// The chained purchase runs only when the prerequisites pass and the total cost of one
		// unit can be paid; otherwise flag stays false.
		if(CatalogUtil.checkBuyPreReqs(model.getType())){
			Cost cost = GameCatalog.getInstance().attributeCostOf(model.getType(), Attribute.total, 1);
			flag |= CatalogUtil.checkCost(cost);
			if(flag) {
				Model building = GameCatalog.getInstance().getModelInstance(model.getType());
				// The new model gets a fresh id before the cell search, and the random fallback
				// below uses that id.
				building.setId (CatalogUtil.makeNewIDFor(building.getType()) );
				 
				int i = model.getPosition().getI();
				int j = model.getPosition().getJ(); 
				Position offSet = null ;
				// prefer the last used direction, then the free neighbours, then any free cell
				if(this.positionOffset != null && WorldIsometricUtil.toCellInfo(
					i+	this.positionOffset.getI(), 
					j+	this.positionOffset.getJ()
				).cellType == CellType.free){
					// Example: this at (10,10) with positionOffset (0,1) and (10,11) free puts the
					// new road at (10,11) with the same step.
					offSet = this.positionOffset;
					i = i + offSet.getI();
					j = j + offSet.getJ() ;
				} else if(WorldIsometricUtil.toCellInfo(
					i,
					j+1
				).cellType == CellType.free ){
					j= j +1 ;
					offSet = new Position(0, 1);
				}else if(WorldIsometricUtil.toCellInfo(i+1,	j).cellType == CellType.free ){
					 i=i+1;
					offSet = new Position( 1, 0);
				}else if(WorldIsometricUtil.toCellInfo(i-1,	j).cellType == CellType.free ){
					i=i-1;
					offSet = new Position( -1, 0);
				}else if(WorldIsometricUtil.toCellInfo(i,j-1).cellType == CellType.free ){
					j = j - 1;
					offSet = new Position( 0, -1);
				}else {
					// No free neighbour: offSet stays null, so the new road is not tied to a
					// direction.
					Position free = WorldIsometricUtil.getRandomFreeCell(false,1,building.getId());
					i = free.getI();
					j = free.getJ() ;
				} 
				building.setPosition(new Position(i, j));
				BaseObjectActor clone = BaseObjectActor.newInstance(getClass(), building);
				clone.addToStage(false);
				clone.gotoBuyMode();

				((RoadActor)clone).buyArrow(this.model.getPosition(), offSet);
				// The clone holds this tile and the step just taken; this tile clears its own
				// pair, so only the newest road carries the chain on.
				buyArrow( null, null); 
				
				// Auto-unselect is turned off before the clone is selected, then the camera moves
				// to the clone's position.
				UIStage.instance.findMoveListener().disableAutoUnSelect();
				UIStage.instance.findMoveListener().manualSelectBuilding(clone);
				WorldScreen.instance.gestureListener.changePos(new Vector2(clone.getX() , clone.getY()));
			}
		}
		
		// Without a purchase the UI goes back to normal mode and, if the tutorial is on, the
		// tutorial may fire its next step.
		if(!flag){
			UIStage.instance.switchMode(UIStage.instance.normalMode);
			if (TutorialListener.isEnableTutorial()) {
				UIStage.instance.tutorialListener.checkToFireTutorial(  );
			}
		}
	}
	
	 /**
	  * The values are stored crosswise: fromPos goes to positionLast and position to
	  * positionOffset.
	  */
	 public void buyArrow(Position fromPos , Position position ) {
		positionOffset  = position; positionLast = fromPos;
	}

	 @Override
	public void additionalActValidPosition() {
		super.additionalActValidPosition();
		rotateFlag = false ;
		// Only a road still in buy-accept that was chained from another tile works out its step
		// again after being moved.
		if(statusEnum == StatusEnum.inBuyAccept && positionLast  != null) {
			int difI = Math.abs (model.getPosition().getI() - positionLast.getI());
			int difJ = Math.abs (model.getPosition().getJ() - positionLast.getJ());
			// Example: positionLast (10,10); moved to (11,10) gives difI 1, difJ 0 and offset
			// (1,0); moved to (11,11) is diagonal and clears the offset, so the next buy searches
			// the neighbours instead.
			if(  (  difI == 1 &&  difJ == 0) || (difI == 0 && difJ == 1)) {
				
				positionOffset = new Position();
				positionOffset.setI( model.getPosition().getI() - positionLast.getI());
				positionOffset.setJ( model.getPosition().getJ() - positionLast.getJ());
			}else {
				positionOffset = null;
			}
		}

	}

	/**
	 * With needNewSelect true the tile is explored: each of its four neighbours that is a road not
	 * yet in the list is selected and queued in extended without being explored itself, so one
	 * press grows the selection by one step. With an empty list the tile is taken as already
	 * selected and only getSelected() is called.
	 */
	private void selectExtend(List<RoadActor> selectedActors,RoadActor actor,boolean needNewSelect ) {
		if(selectedActors.size()> 0)
			UIStage.instance.findMoveListener().manualSelectBuilding(actor,false);
		else
		{
			UIStage.instance.findMoveListener().getSelected();
		}
		selectedActors.add(actor);
		if(!needNewSelect) {
			extended.add(actor);
			return;
		} 
		Integer i = actor.getPosition().i;
		Integer j = actor.getPosition().j;
		CellInfo cellInfo = WorldIsometricUtil.toCellInfo(i +1 , j );
		if(cellInfo.buildingActor instanceof RoadActor) {
			RoadActor roadActor = (RoadActor) cellInfo.buildingActor;
			if(!selectedActors.contains(roadActor))
				selectExtend(selectedActors, roadActor, false);
		}

		cellInfo = WorldIsometricUtil.toCellInfo(i -1 , j );
		if(cellInfo.buildingActor instanceof RoadActor) {
			RoadActor roadActor = (RoadActor) cellInfo.buildingActor;
			if(!selectedActors.contains(roadActor))
				selectExtend(selectedActors, roadActor, false);
		}
		
		cellInfo = WorldIsometricUtil.toCellInfo(i  , j +1 );
		if(cellInfo.buildingActor instanceof RoadActor) {
			RoadActor roadActor = (RoadActor) cellInfo.buildingActor;
			if(!selectedActors.contains(roadActor))
				selectExtend(selectedActors, roadActor, false);
		}
		
		cellInfo = WorldIsometricUtil.toCellInfo(i  , j -1 );
		if(cellInfo.buildingActor instanceof RoadActor) {
			RoadActor roadActor = (RoadActor) cellInfo.buildingActor;
			if(!selectedActors.contains(roadActor))
				selectExtend(selectedActors, roadActor, false);
		}
		
	}
	/**
	 * Walks outward from the tile along i, then along j, selecting road tiles on both sides; a
	 * side stops at its first non-road cell, and the walk ends when neither side found a road at
	 * that distance.
	 */
	private void selectRow(List<RoadActor> selectedActors,RoadActor actor ) {
		if(selectedActors.size()> 0)
			UIStage.instance.findMoveListener().manualSelectBuilding(actor,false );
		Integer i = actor.getPosition().i;
		Integer j = actor.getPosition().j;
		
		int off = 1;
		boolean finishI = false;
		RoadActor lastI0 = null;
		RoadActor lastI1 = null;
		boolean finishJ = false;
		while ( true ) {
			CellInfo cellInfo0 = WorldIsometricUtil.toCellInfo(i +off , j );
			CellInfo cellInfo1 = WorldIsometricUtil.toCellInfo(i -off , j );
			off ++;
			RoadActor roadActor =null;
			if(!finishI ) { 
				
				if(cellInfo0.buildingActor instanceof RoadActor) {
					roadActor = (RoadActor) cellInfo0.buildingActor;
					selectedActors.add(roadActor);
					UIStage.instance.findMoveListener().manualSelectBuilding(roadActor,false);
					lastI0 = roadActor;
				} else {
					finishI = true;
				}
			}
			if(!finishJ ) { 
				if(cellInfo1.buildingActor instanceof RoadActor) {
					roadActor = (RoadActor) cellInfo1.buildingActor;
					selectedActors.add(roadActor);
					UIStage.instance.findMoveListener().manualSelectBuilding(roadActor,false);
					lastI1 = roadActor;
				}else {
					finishJ = true;
				}
			}
			// Example along i with roads only at i+1, i+2 and i-1: at off 1 both sides hit, at off
			// 2 only i+2, at off 3 nothing, so lastI0 is the tile at i+2 and lastI1 the one at
			// i-1.
			if(roadActor == null)  break;
		}
		
		// The ends of the run join the frontier once each, so the next Row press goes on from
		// them.
		if(lastI0 != null && !extended.contains(lastI0))
			extended.add(lastI0);
		if(lastI1 != null&& !extended.contains(lastI1))
			extended.add(lastI1);
			
		// Same walk along j, with the trackers reset.
		off =1; finishI = false; finishJ = false;
		lastI0 = null; lastI1= null;
		while(true) {
			CellInfo cellInfo0 = WorldIsometricUtil.toCellInfo(i , j +off);
			CellInfo cellInfo1 = WorldIsometricUtil.toCellInfo(i , j-off);
			off ++;
			RoadActor roadActor =null;
			if(!finishI ) { 
				
				if(cellInfo0.buildingActor instanceof RoadActor) {
					roadActor = (RoadActor) cellInfo0.buildingActor;
					selectedActors.add(roadActor);
					UIStage.instance.findMoveListener().manualSelectBuilding(roadActor,false);
					lastI0 = roadActor;
				}else {
					finishI = true;
				}
			}
			if(!finishJ ) { 
				if(cellInfo1.buildingActor instanceof RoadActor) {
					roadActor = (RoadActor) cellInfo1.buildingActor;
					selectedActors.add(roadActor);
					UIStage.instance.findMoveListener().manualSelectBuilding(roadActor,false);
					lastI1 = roadActor;
				} else {
					finishJ = true;
				}
			}
			if(roadActor == null)  break;
		}
		if(lastI0 != null && !extended.contains(lastI0))
			extended.add(lastI0);
		if(lastI1 != null&& !extended.contains(lastI1))
			extended.add(lastI1);
		
	}
	
	
	/**
	 * Turns each selected tile's offset from this tile by a quarter turn: Vector2.rotate90(-1)
	 * maps (x, y) to (y, -x), so a tile at (i+1, j) moves to (i, j-1) while this tile stays where
	 * it is.
	 */
	private void selectRotate() {
		
		int i = getPosition().i;
		int j = getPosition().j;
		List<SelectPropertyModel>  selectedList = UIStage.instance.findMoveListener().getSelectedList();
		for (SelectPropertyModel selectProperty : selectedList) {
			Vector2 vec = new Vector2(selectProperty.actor.getPosition().getI() - i,
			 selectProperty.actor.getPosition().getJ() - j );
			vec.rotate90(-1);
			Position pos = new Position( vec.x + i  , vec.y +j);
			// The cell highlight, the model position and the entry's derived state are all updated
			// before validity is checked at the new cell.
			selectProperty.cellActor.rePosition(pos);
			selectProperty.actor.model.setPosition( pos );
			selectProperty.initAll();
			UIStage.instance.findMoveListener().checkValidPosition(pos, selectProperty);
		}
		
		
	}

	
	@Override
	public void onUnselect() {
		batchUnselect() ;
		super.onUnselect();
	}
	/**
	 * Drops the Extend and Row state so the next selection starts again from this tile.
	 */
	private void batchUnselect() {
		if(selectedActors != null) {
			selectedActors = null;
			extended = null;
		}
	}
	
}
