/*
 * Runs a camp building on the isometric map that holds troop characters, counts the cells they
 * fill, and draws a looping flag animation plus an optional fire particle. The constructor must
 * build the flag animation before init() and initLocal(), and initLocal() must create fireD before
 * setEffectPosition() places it. Troops join through addTroop and leave through removeCharacter,
 * and both keep campSize in step with the characters list. When an attack runs, every held
 * character becomes a defender in the shabikhon defender list. act() chooses the flag frame that
 * additionalDraw later draws, so act has to run before the first draw.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.ConstructionMode;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.DefenceBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.Defenceable;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.models.CampDefence;
import com.telvatro.game.xaravan.gamePlay.logic.models.InProgressSoldier;
import com.telvatro.game.xaravan.gamePlay.logic.models.InQueueTroop;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.MyParticleEffect;
import com.telvatro.tool.component.MyGameLabel;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.List;

public class CampActor extends DefenceBuildingActor implements InVillage, Attacable, Defenceable,DefInHome {

	private MyParticleEffect fireD;
	public List<Position> freePoints;
	private List<BaseCharacter> characters = new ArrayList<>();
	private List<CampDefence> campDefences = new ArrayList<>();
	/**
	 * Starts at a random value in [1, 2), so each camp's flag begins at a different point in its
	 * animation loop.
	 */
	float elapsedTime = CommonUtil.randomSafe.nextFloat() + 1;
	float flagW = WorldIsometricUtil.isoBound.cellHalfWidth;
	float flagH = WorldIsometricUtil.isoBound.cellHalfWidth * 0.84f;
    /**
     * Sum of the cell space of the troops added by addTroop, less the cell space of those passed
     * to removeCharacter.
     */
    private Integer campSize = 0;
    MyGameLabel valueS = new MyGameLabel("0", SkinStyle.smalldefault);
	Group groupVS=new Group();
    Sprite currentFrame;
	float flagX, flagY;


	public CampActor(Model model) {
		super(model);
		damageType = DamageTypeEnum.troop;
		Array<? extends Sprite> flag = DynamicAsset.getInstance().getMySprites("flag");
		for (Sprite f : flag) {
			f.setColor(new Color(0x4a8fcfff));
			f.setSize(flagW, flagH);
		}
		animation = new SpriteAnimation(0.1f, flag, Animation.PlayMode.LOOP);
		init();
		initLocal();
		// Sets every key frame to flagW by flagH again once init() and initLocal() have run.
		Sprite[] keyFrames = animation.getKeyFrames();
		for (Sprite f : keyFrames) {
			f.setSize(flagW, flagH);
		}
		// Has to follow initLocal(), because that call is where fireD is created when effects are
		// on.
		setEffectPosition();
		initDefenders();
	}

	@Override
	public Group getImageGroup(float W, float H) {
		Group group = new Group();
		Sprite s = new Sprite(baseSprite);
		s.setColor(Color.WHITE);
		Image im = new Image(new SpriteDrawable(s));
		if (im.getWidth() > im.getHeight()) {
			im.setSize(W, W / im.getPrefWidth() * im.getPrefHeight());
		} else {
			im.setHeight(H);
			im.setWidth(H / im.getPrefHeight() * im.getPrefWidth());
		}
		group.setSize(im.getWidth(), im.getHeight());
		group.addActor(im);
		return group;
	}

	@Override
	protected Position getCopyOfCornerBuldingPosition() {
		Position campPos = new Position(getModel().getPosition());
		campPos.i -= 2;
		campPos.j += 2;
		return campPos;
	}

	@Override
	protected int getCellSpaceBuilding() {
		return 3;
	}

	@Override
	protected void initDeadSprite() {
		initDeadSprite(3);
	}

	@Override
	protected void initDeadSprite(int cell) {
		deadSprite = new Image(new SpriteDrawable(DynamicAsset.getInstance().getSpriteGamePlay("Dist" + cell)));
		WorldIsometricUtil.TargetInfo targetInfo = WorldIsometricUtil.getTargetInfo(
				new Position(model.getPosition().i - 2, model.getPosition().j + 2),
				3, new Vector2(deadSprite.getWidth(), deadSprite.getHeight()));
		deadSprite.setBounds(targetInfo.bound.x, targetInfo.bound.y, targetInfo.bound.w, targetInfo.bound.h);
		deadSprite.setOrigin(Align.center);
		deadSprite.setScale(CommonUtil.randomSafe.nextBoolean() ? -1 : 1, 1);
		WorldScreen.instance.groundEffectStage.addActor(deadSprite);
	}

	public List<BaseCharacter> getCharacters() {
		return characters;
	}

	public void setCharacters(List<BaseCharacter> characters) {
		this.characters = characters;
	}

	@Override
	public Object onUpgradeFinish(boolean levelUpHappened) {
		super.onUpgradeFinish(levelUpHappened);
		// Returns a new list, so callers keep the current characters even if this camp's list
		// changes later.
		return new ArrayList<>(characters);
	}

	private void initLocal() {
		// The 32 offsets form a 6x6 grid with its central 2x2 block, (3..4, 3..4), left out.
		// getRandomPosition picks from them.
		freePoints = new ArrayList<>();
		freePoints.add(new Position(1, 1));
		freePoints.add(new Position(1, 2));
		freePoints.add(new Position(1, 3));
		freePoints.add(new Position(1, 4));
		freePoints.add(new Position(1, 5));
		freePoints.add(new Position(1, 6));
		freePoints.add(new Position(2, 1));
		freePoints.add(new Position(2, 2));
		freePoints.add(new Position(2, 3));
		freePoints.add(new Position(2, 4));
		freePoints.add(new Position(2, 5));
		freePoints.add(new Position(2, 6));
		freePoints.add(new Position(3, 1));
		freePoints.add(new Position(3, 2));
		freePoints.add(new Position(3, 5));
		freePoints.add(new Position(3, 6));
		freePoints.add(new Position(4, 1));
		freePoints.add(new Position(4, 2));
		freePoints.add(new Position(4, 5));
		freePoints.add(new Position(4, 6));
		freePoints.add(new Position(5, 1));
		freePoints.add(new Position(5, 2));
		freePoints.add(new Position(5, 3));
		freePoints.add(new Position(5, 4));
		freePoints.add(new Position(5, 5));
		freePoints.add(new Position(5, 6));
		freePoints.add(new Position(6, 1));
		freePoints.add(new Position(6, 2));
		freePoints.add(new Position(6, 3));
		freePoints.add(new Position(6, 4));
		freePoints.add(new Position(6, 5));
		freePoints.add(new Position(6, 6));

		// When effects are disabled, fireD stays null; setEffectPosition and additionalDraw both
		// check for that.
		if (UserData.getEnableEffect()) {
			fireD = new MyParticleEffect();
			fireD.load("particles/realFire");
			fireD.scaleEffect(Constants.r* 0.028f);
			fireD.start();
		}

	}

	@Override
	public void commitNewPosition() {
		super.commitNewPosition();
	}

	@Override
	public void fillCellUsed() {
		super.fillCellUsed();
		// First marks the whole model footprint with false, then marks the 3-cell block at the
		// shifted corner with true.
		WorldIsometricUtil.fillCellPath(getModel().getPosition(), model.getCellSpace(), false);
		Position campPos = new Position(getModel().getPosition());
		campPos.i -= 2;
		campPos.j += 2;
		WorldIsometricUtil.fillCellPath(campPos, 3, true);
	}

	@Override
	protected void runAttackAction() {
		// Each held character switches to defence: its current action and target are cleared, and
		// it joins the shabikhon defender list. The camp's own listeners are removed afterwards.
		for (BaseCharacter character : characters) {
			character.statusEnum = StatusEnum.inDefence;
			character.setCurrentAction(null);
			character.target = null;
			UIStageAttackShabikhon.instance.normalModeShabikhon.defenderList.add(character);
		}
		removeListeners();
	}

	@Override
	protected void positionChanged() {
		super.positionChanged();
		setEffectPosition();
	}

	@Override
	public boolean handleMessage(Telegram msg) {
		// Message 112 drops a troop that is in camp from this camp's list, unless the camp is
		// still being built. extraInfo must be a BaseTroop.
		if (statusEnum != StatusEnum.inBuilding && msg.message == 112 && ((BaseTroop) msg.extraInfo).statusEnum == StatusEnum.inCamp) {
			characters.remove(msg.extraInfo);
		}
		return super.handleMessage(msg);
	}

	private void setEffectPosition() {
		Vector2 fireV = new Vector2();
		// The fire sits 3.43 cell widths and 2.8 cell heights from the actor's corner, and the
		// flag sits 4.17 and 5. positionChanged recomputes both.
		fireV.x = getX() + WorldIsometricUtil.isoBound.cellWidth * 3.43f;
		fireV.y = getY() + WorldIsometricUtil.isoBound.cellHeight * 2.8f;
		flagX = getX() + WorldIsometricUtil.isoBound.cellWidth * 4.17f;
		flagY = getY() + WorldIsometricUtil.isoBound.cellHeight * 5f;
		if (fireD != null) {
			fireD.setPosition(fireV.x, fireV.y);
		}
	}

	private void initDefenders() {
		// Keeps only the defending troop entries whose camp id matches this building's model id.
		if (WorldScreen.instance.gameInfo.defendingTroops != null) {
			for (CampDefence defendingTroop : WorldScreen.instance.gameInfo.defendingTroops) {
				if (defendingTroop.getCamp() == model.getId()) {
					campDefences.add(defendingTroop);
				}
			}
		}
	}

	@Override
	public boolean remove() {
		// Removes every held character from the stage and empties the list before the camp itself
		// is removed.
		for (BaseCharacter baseCharacter : characters) {
			baseCharacter.remove();
		}
		characters.clear();
		return super.remove();
	}

	public Position getRandomPosition() {
		// Maps a random free offset p to a map cell (camp.i + 1 - p.i, camp.j + p.j). For example,
		// a camp at (10,10) with p = (2,5) gives (9,15).
		Position position = freePoints.get(CommonUtil.randomSafe.nextInt(freePoints.size()));
		return new Position(model.getPosition().i +  1 - position.i, model.getPosition().j  + position.j);
	}

	@Override
    public void showNormalUiButtons() {
        super.showNormalUiButtons();

		// The assign-defenders button appears only when the camp is active or normal, or being
		// upgraded, and only when the model's stealing capacity is positive.
		if ((statusEnum == StatusEnum.inActive || statusEnum == StatusEnum.inNormal || constructionMode == ConstructionMode.inUpgrade) && model.getStealingCapacity() > 0) {
			MyGameTextButton makeSolder = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.AssignDefenders"), SkinStyle.DEFAULT);
			makeSolder.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					GameSoundEffectManager.play("sound/click.mp3");
					UIStage.instance.onCampDefenderClicked(CampActor.this);
				}
			});
			uiButtonGroup.addActor(makeSolder);
		}

		// The total adds the cell count of every queued troop still in training to the campSize of
		// every actor in map type 7, each cast to CampActor. For example, queued troops of 1 and 5
		// cells plus camps holding 10 and 20 give 36.
		int fill = 0;
		if (WorldScreen.instance.gameInfo.inProgressTroops != null) {
			for (InProgressSoldier inProgressTroop : WorldScreen.instance.gameInfo.inProgressTroops) {
				for (InQueueTroop queueTroop : inProgressTroop.getSoldier()) {
					fill += GameCatalog.getInstance().getCellCount(queueTroop.getType());
				}
			}
		}
		for (BaseObjectActor objectActor : WorldScreen.instance.gamePlayInfo.mapTypes.get(7).values()) {
			CampActor camp = (CampActor) objectActor;
			fill += camp.getCampSize();
		}

		valueS.setText(UIAssetManager.resourceBundle.get("clan.troopForDonate") + ":" + fill);
		// The label group is sized to its text, scaled to 0.3 * r around its centre, and put on
		// the upper effect stage. onUnselect takes it off again.
		groupVS.setSize(valueS.getPrefWidth(), valueS.getPrefHeight());
		groupVS.setOrigin(Align.center);
		groupVS.addActor(valueS);
		groupVS.setPosition(getX() + getWidth() / 1.5f,
				getY() + getOriginY(), Align.center);

		groupVS.setTransform(true);
		groupVS.setScale(0.3f* Constants.r);
		WorldScreen.instance.upEffectStage.addActor(groupVS);


    }

	@Override
	public void onUnselect() {
		super.onUnselect();
		groupVS.remove();
	}

	@Override
	protected void disableParticle() {
		super.disableParticle();
		// Completes the fire effect along with the base particles; completing it stops
		// additionalDraw from drawing it.
		complete(fireD);
	}

	@Override
	protected void additionalDraw(Batch batch, float parentAlpha) {
		// The fire is drawn only until it completes. The flag frame is drawn next, before the base
		// class draws.
		if (fireD != null && !fireD.isComplete()) {
			fireD.draw(batch, Gdx.graphics.getDeltaTime());
		}
		if (animation != null) {
			currentFrame.draw(batch);
		}
		super.additionalDraw(batch, parentAlpha);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		elapsedTime += delta;
		if (animation != null) {
			// getKeyFrame loops over elapsedTime, and the frame is placed at the flag spot set by
			// setEffectPosition.
			currentFrame = animation.getKeyFrame(elapsedTime, true);
			currentFrame.setPosition(flagX, flagY);
		}
	}

	public Integer getCampSize() {
		return campSize;
	}

	public void addCampSize(Integer campSize) {
		this.campSize = this.campSize + campSize;
	}

	public void addTroop(BaseCharacter baseCharacter){
		// Adds the troop and its cell space together; removeCharacter undoes both.
		characters.add(baseCharacter);
		addCampSize(baseCharacter.getModel().getCellSpace());
	}

	public List<CampDefence> getCampDefences() {
		return campDefences;
	}

	@Override
	protected void onDead() {
		for (BaseCharacter character : characters) {
			// Applies changeLife to each held character with one more than its troop strength
			// before the base death handling runs.
			character.changeLife(character.troopModel.getStrength() + 1);
		}
		super.onDead();
	}

	public void removeDefence(CampDefence removedDef) {
		// Decrements the entry's count and drops the entry from the list when the count reaches 0.
		removedDef.setCount(removedDef.getCount() - 1);
		if (removedDef.getCount() == 0) {
			campDefences.remove(removedDef);
		}
	}

	public void removeCharacter(BaseCharacter character) {
		// Undoes addTroop by taking the character out and subtracting its cell space.
		characters.remove(character);
		campSize -= character.getModel().getCellSpace();

	}
}
