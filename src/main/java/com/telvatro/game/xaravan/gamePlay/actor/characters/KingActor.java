/*
 * A recoverable troop that shoots KingShotActor projectiles and offers a selectable ability button
 * during an attack. When at its normal position it walks to a random free cell around the building
 * it belongs to. Its fire runnable waits out whatever remains of the fire-speed cooldown since the
 * last shot, then repeats shots forever, each followed by the inherited delay action. The button
 * built by getButtonUIContainer toggles selection: the first click flashes the background and
 * hands a ForceMoveTroops to the attack UI stage, and a second click calls deSelect. Death removes
 * the button.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.AbilityCharacter;
import com.telvatro.game.xaravan.gamePlay.stage.attack.ForceMoveTroops;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.MyParticleEffect;
import com.telvatro.tool.component.MyGameLabel;

import java.util.List;

public class KingActor extends RecoverableTroop implements AbilityCharacter {

    /**
     * Built by getButtonUIContainer and removed from its parent in onDead.
     */
    Container<Group> abContainer;

    /**
     * Any pending action on this image is read as the button's selected state.
     */
    Image currentBKImage;
    Group abilityGroup;

    public KingActor(Vector2 position, Troop troopModel, CharacterSupport place, Float mapWidth, Float mapHeigth) {
        super(position, troopModel, place, 1.29f, WorldIsometricUtil.isoBound.cellHalfHeight, mapWidth, mapHeigth);
    }

    private void setEffectPosition() {
        Vector2 fireV = new Vector2();
        fireV.x = this.getX() + this.getOriginX();
        fireV.y = this.getY() + this.getOriginY() + WorldIsometricUtil.isoBound.cellWidth;

    }

    @Override
    protected void initAnimate() {
        // Animation key frames are chosen by the troop type number, each with its own frame
        // duration.
        initAttackAnimate(0.078f, "" + troopModel.getType());
        initIdleAnimate(0.135f, "" + troopModel.getType());
        initRunAnimate(0.085f, "" + troopModel.getType());
    }

    @Override
    protected TextureAtlas getAtlas() {
        return DynamicAsset.getInstance().getBaseCharactersAtlas();
    }

    @Override
    protected Runnable getOnWorkActRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Chooses the projectile type for the current target, then returns to idle.
                actArrow = getActArrowByTarget();
                gotoIdleAct();
            }
        };
    }

    @Override
    protected Runnable normalPositionRunnable() {
        return findDefenceRunnable();
    }

    private Runnable findDefenceRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // The cast requires place's model to be a Building.
                Building building = (Building) place.getModel();
                // Clears the current path before a new destination is set.
                setPath(null);
                newPosition = findFreeCell(place.getFreePositions(building.getArray() / 2f));
            }
        };
    }

    /**
     * Picks a random position and, if its cell is not free, removes it from the caller's list and
     * tries again recursively, so the list shrinks with each rejected cell.
     */
    private Position findFreeCell(List<Position> freePositions) {
        Position randomFromPositions = getRandomFromPositions(freePositions);
        CellInfo cellInfo = WorldIsometricUtil.toCellInfoPath(randomFromPositions);
        if (cellInfo.cellType != CellType.free) {
            freePositions.remove(randomFromPositions);
            randomFromPositions = findFreeCell(freePositions);
        }
        return randomFromPositions;
    }

    @Override
    protected void positionChanged() {
        // Runs the base position handling first, then the effect point.
        super.positionChanged();
        setEffectPosition();
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    protected void onDead() {
        GameSoundEffectManager.play("sound/deadking.mp3");
        if (abContainer != null) {
            abContainer.remove();
        }
        super.onDead();
    }


    /**
     * Built once per actor, so the same runnable, and its lastShoot, last for every call to
     * getFireRunnable.
     */
    private final Runnable fireRunnable = makeFireRunnable();

    @Override
    public Runnable getFireRunnable() {
        return fireRunnable;
    }

    private Runnable makeFireRunnable() {
        return new Runnable() {
            // A value of 0 means the first shot needs no wait, because the elapsed time is huge
            // and the remaining time clamps to 0.
            long lastShoot = 0;

            @Override
            public void run() {
                if (target != null) {
                    // Example: with fireSpeed 1.5s and a last shot 500ms ago, the remaining wait
                    // is 1.0s; once a full cooldown has passed, it is 0.
                    float remainingTimeToNextShoot = Math.max(0, troopModel.getFireSpeed() - (TimeUtil.currentTimeMillis() - lastShoot) / 1000f);
                    actArrow = getActArrowByTarget();
                    reInitDelay();
                    gotoAttackAct();
                    // After the wait, each repetition fires at once and then lasts until the
                    // inherited delay action finishes, which paces the shots.
                    setCurrentAction(Actions.delay(remainingTimeToNextShoot, Actions.repeat(RepeatAction.FOREVER, Actions.parallel(
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    lastShoot = TimeUtil.currentTimeMillis();
                                    // The target is checked again on every repetition, since it
                                    // can become null while the action repeats.
                                    if (target != null) {
                                        elapsedTime = 0;
                                        KingShotActor shootActor = makeShootActor();
                                        // The shot is added to the king's parent, so it shares the
                                        // king's coordinate space without being tied to the king.
                                        getParent().addActor(shootActor);
                                        GameSoundEffectManager.play(attSoundKey());
                                    }
                                }
                            }), delay))));

                    // The action is stored as the current action first, then attached so it runs.
                    addAction(getCurrentAction());
                }
            }
        };
    }

    @Override
    public String attSoundKey() {
        return "sound/sshamshir2.mp3";
    }

    private KingShotActor makeShootActor() {
        return new KingShotActor(this, target) {
            @Override
            protected void onArrowHitTarget(CharacterSupport enemy) {
                    // The hit applies the troop's power multiplied by the inherited pow through
                    // changeLife.
                    enemy.changeLife(troopModel.getPower() * pow);
            }
        };
    }

    // to set upgrade effect
    @Override
    public void gotoAttackMode() {
        super.gotoAttackMode();
        // The upgrade particle is created only when the catalog marks this type as a king.
        if(GameCatalog.getInstance().isKing(getModel().getType())) {
            upgradeEffect = new MyParticleEffect();
            upgradeEffect.load("particles/upgrade");
            upgradeEffect.scaleEffect(0.05f * Constants.r);
            upgradeEffect.start();
        }
    }

    @Override
    public Container getButtonUIContainer() {
        // Each call builds a new group and replaces abilityGroup, currentBKImage and abContainer,
        // so deSelect and the click listener act on the latest button.
        abilityGroup = new Group();
        abilityGroup.setSize(100, 130);
        abilityGroup.setOrigin(Align.bottom);

        currentBKImage = new Image(UIAssetManager.getGraphics().createPatch("redB"));
        currentBKImage.setSize(98, 115);
        currentBKImage.setPosition(1, 15, Align.bottomLeft);
        abilityGroup.addActor(currentBKImage);
        Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(troopModel.getType()));
        // Falls back to a generic sprite when no head sprite exists for the type's system name.
        if (tRegion == null) {
            tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        }
        Image tImage = new Image(new SpriteDrawable(tRegion));
        tImage.setSize(93, 93);
        tImage.setPosition(4, 127, Align.topLeft);
        abilityGroup.addActor(tImage);


        Image currentBKImage2 = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
        currentBKImage2.setColor(Color.FIREBRICK);
        currentBKImage2.setSize(100, 100);
        currentBKImage2.setPosition(0, 0, Align.bottomLeft);

        // A bottom strip 100 by 35 holds the tinted image, under the label centred at x 50.
        Container<Image> group1 = new Container<Image>(currentBKImage2).align(Align.bottomLeft).size(100, 35);
        group1.setActor(currentBKImage2);
        group1.setPosition(0, 0);


        Container<Container> imageContainer = new Container<Container>(group1).align(Align.bottomLeft).size(100, 35);
        imageContainer.setPosition(0, 1);
        abilityGroup.addActor(imageContainer);
        MyGameLabel countLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("targetForce"), SkinStyle.smalldefault);

        countLabel.setPosition(50, 2, Align.bottom);
        abilityGroup.addActor(countLabel);

        final RepeatAction reColorAction = new RepeatAction();
        // A count of -1 repeats forever, cycling yellow to white every second until deSelect
        // clears it.
        reColorAction.setCount(-1);
        reColorAction.setAction(Actions.sequence(
                Actions.color(Color.YELLOW, 0.5f),
                Actions.color(Color.WHITE, 0.5f)));
        abContainer = new Container<>(abilityGroup).size(100, 130);
        // Must come after abContainer is assigned, because ForceMoveTroops is built with it.
        final ForceMoveTroops forceMoveTroops = getDrappable();
        // In replay mode no listener is added, so the button does not react to clicks.
        if (((AttackShabikhonScreen) WorldScreen.instance).screenModeEnum != ScreenModeEnum.attackReplayShabikhon) {
            abilityGroup.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only reColorAction is ever added to this image, so pending actions mean the
                    // button is selected and this click deselects it.
                    if (currentBKImage.getActions().size > 0) {
                        deSelect();
                        UIStageAttackShabikhon.instance.normalModeShabikhon.deselectAllMenu();
                    } else {
                        MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.forceTarget"));
                        currentBKImage.addAction(reColorAction);
                        abilityGroup.setScale(1.11f);
                        if (!forceMoveTroops.isDroppped()) {
                            initAbility(forceMoveTroops);
                            // The panel key is the type plus 10000; for example, type 3 gives
                            // 10003.
                            UIStageAttackShabikhon.instance.normalModeShabikhon.backgroundTroopPanelOutMap.remove(Integer.valueOf(getModel().getType() + 10000));
                        }
                    }
                }
            });
        }

        return abContainer;
    }

    @Override
    public void deSelect() {
        // Clearing the actions ends the selected state that clicked() checks.
        currentBKImage.clearActions();
        currentBKImage.setColor(Color.WHITE);
        abilityGroup.setScale(1);
    }

    @Override
    public boolean initAbility(ForceMoveTroops forceMoveTroops) {

        // Clears the other menu selections before this one becomes the selected droppable; always
        // returns true.
        UIStageAttackShabikhon.instance.normalModeShabikhon.deselectAllMenu();
        UIStageAttackShabikhon.instance.normalModeShabikhon.selectedDrppable = forceMoveTroops;
        UIStageAttackShabikhon.instance.normalModeShabikhon.releaseIn = 2;
        return true;
    }

    @Override
    public ForceMoveTroops getDrappable() {
        // Each call returns a new ForceMoveTroops around the current abContainer.
        return new ForceMoveTroops(abContainer, this);
    }
}
