/*
 * RostamActor is a hero troop with a once-only timed ability, driven from the Shabikhon attack
 * screen. On the home world screen, the constructor starts a work loop, and its idle positioning
 * sends it to a random tower building or back to place. On the attack screen, getButtonUIContainer
 * builds the ability button and keeps it in abContainer. Outside replay mode, a click records a
 * ROSTAM_ABILITY drop effect in the attack result, fires initAbility and removes the button.
 * initAbility scales the hero up and, on each of 20 quarter-second ticks, calls changeLife on
 * every nearby target and defender. onDead also removes the button if it was ever built.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropEffectDetail;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.HomeWorldScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.AbilityCharacter;
import com.telvatro.game.xaravan.gamePlay.stage.attack.ForceMoveTroops;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.MyParticleEffect;
import com.telvatro.tool.component.MyGameLabel;

import java.util.ArrayList;

public class RostamActor extends RecoverableTroop implements AbilityCharacter {

    Container<Group> abContainer;
    /**
     * Pixel radius of the ability, seven gridVatar units. It is read from isoBound when the object
     * is created, so isoBound must already be set up by then.
     */
    float vatar7 = WorldIsometricUtil.isoBound.gridVatar * 7;

    public RostamActor(Vector2 positionVector, Troop troop, CharacterSupport homeActor, Float xO, Float yO) {
        super(positionVector, troop, homeActor, 2.0f, WorldIsometricUtil.isoBound.cellHalfHeight * 1.7f, xO, yO);
        // Only the home world screen starts the work loop here. On any other screen the
        // constructor adds no action.
        if (WorldScreen.instance instanceof HomeWorldScreen) {
            setCurrentAction(normalWorkAction(5000, 9000));
            addAction(getCurrentAction());
        }

    }

    @Override
    protected void initAnimate() {
        initAttackAnimate(0.08f, "");
        initIdleAnimate(0.15f, "");
        initRunAnimate(0.11f, "");
    }

    @Override
    protected Runnable getOnWorkActRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // At work the hero turns toward its target and then idles. WorkerActor plays its
                // attack animation at this point instead.
                RostamActor.this.actArrow = RostamActor.this.getActArrowByTarget();
                RostamActor.this.gotoIdleAct();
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
                // The null and size checks come before the random pick, because Random.nextInt(0)
                // throws IllegalArgumentException.
                if (WorldScreen.instance.gamePlayInfo.getTowerBuildingActorMap() != null && WorldScreen.instance.gamePlayInfo.getTowerBuildingActorMap().size() > 0) {
                    // Picks a uniformly random value of the tower map by index into its values
                    // array. The cast requires every value to be a CharacterSupport.
                    target = (CharacterSupport) WorldScreen.instance.gamePlayInfo.getTowerBuildingActorMap().values().toArray()[CommonUtil.randomNotSafe.nextInt(WorldScreen.instance.gamePlayInfo.getTowerBuildingActorMap().size())];
                } else {
                    target = place;
                }
                // The old path is cleared before the new destination is set, so no stale path
                // toward the previous spot is kept.
                setPath(null);
                // Takes one random free position around the chosen target as the next place to
                // walk to.
                newPosition = getRandomFromPositions(target.getFreePositions(1));


            }
        };
    }


    @Override
    public String attSoundKey() {
        return "sound/manjanighShot.mp3";
    }


    @Override
    protected void onDead() {
        GameSoundEffectManager.play("sound/dead_rostam.mp3");
        // abContainer is only set once getButtonUIContainer has run, so a hero that dies without a
        // button skips this. Otherwise the button leaves the stage with the hero.
        if (abContainer != null) {
            abContainer.remove();
        }

        super.onDead();
    }


    @Override
    public Container getButtonUIContainer() {
        Group gAb = new Group();
        gAb.setSize(100, 130);
        gAb.setOrigin(Align.bottom);
        Image currentBKImage = new Image(UIAssetManager.getGraphics().createPatch("redB"));


        currentBKImage.setSize(98, 115);
        currentBKImage.setPosition(1, 15, Align.bottomLeft);

        gAb.addActor(currentBKImage);

        Sprite tRegion = DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(troopModel.getType()));
        // Falls back to the "Unknone" gameplay sprite when the troop type's system name has no
        // head sprite.
        if (tRegion == null) {
            tRegion = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        }
        Image tImage = new Image(new SpriteDrawable(tRegion));
        tImage.setSize(93, 93);
        tImage.setPosition(4, 127, Align.topLeft);
        gAb.addActor(tImage);
        Image currentBKImage2 = new Image(UIAssetManager.getGraphics().createPatch("innerBlue"));
        currentBKImage2.setColor(Color.FIREBRICK);
        currentBKImage2.setSize(100, 100);
        currentBKImage2.setPosition(0, 0, Align.bottomLeft);

        Container<Image> group1 = new Container<Image>(currentBKImage2).align(12).size(100, 35);
        group1.setActor(currentBKImage2);
        group1.setPosition(0, 0);

        Container<Container> imageContainer = new Container<Container>(group1).align(Align.bottomLeft).size(100, 35);
        imageContainer.setPosition(0, 1);
        gAb.addActor(imageContainer);

        MyGameLabel countLabel = new MyGameLabel(UIAssetManager.resourceBundle.get("gorzRostam"), SkinStyle.smalldefault);
        countLabel.setPosition(50, 2, Align.bottom);
        gAb.addActor(countLabel);
        // The container is kept in a field so that the click handler and onDead can remove it
        // later.
        abContainer = new Container<Group>(gAb).size(100, 130);

        // WorldScreen.instance is cast to AttackShabikhonScreen, so this method is only valid on
        // that screen. In replay mode no listener is added, and the button only shows.
        if ((((AttackShabikhonScreen) WorldScreen.instance).screenModeEnum != ScreenModeEnum.attackReplayShabikhon)) {
            gAb.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    DropEffectDetail dropEffectDetail = new DropEffectDetail();
                    AttackShabikhonScreen shabikhonScreen = ((AttackShabikhonScreen) WorldScreen.instance);
                    // The counter is raised before it is read, so each recorded effect gets the
                    // next unused id. For example, a lastSequenceId of 4 gives id 5.
                    shabikhonScreen.lastSequenceId++;
                    int effectId = shabikhonScreen.lastSequenceId;
                    dropEffectDetail.id = effectId;
                    dropEffectDetail.c = DropEffectDetail.ROSTAM_ABILITY;
                    // t is the time since the attack started, taken as the current time minus the
                    // stored start time.
                    dropEffectDetail.t = TimeUtil.currentTimeMillis() - shabikhonScreen.attackResultInfo.getStartMills();
                    dropEffectDetail.pi = getPosition().i.intValue();
                    dropEffectDetail.pj = getPosition().j.intValue();
                    // The drop effect is stored under its id in the attack result, next to the
                    // other recorded effects.
                    shabikhonScreen.attackResultInfo.getIdToDropEffect().put(effectId, dropEffectDetail);
                    initAbility(null);
                    // Removes the panel entry for this hero, keyed by troop type plus 10000. For
                    // example, type 7 uses key 10007.
                    UIStageAttackShabikhon.instance.normalModeShabikhon.backgroundTroopPanelOutMap.remove(Integer.valueOf(getModel().getType() + 10000));
                    // Removing the button is what keeps the ability to a single use.
                    abContainer.remove();

                }
            });
        }

        return abContainer;
    }

    @Override
    public boolean initAbility(ForceMoveTroops forceMoveTroops) {

        // Timeline: 0.25 s scale to 1.5x, then 20 repeats of a 0.25 s delay followed by one tick
        // (5 s in all), then 0.25 s back to normal scale, 5.5 s overall.
        this.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.25f), Actions.repeat(20, Actions.delay(0.25f, Actions.run(new Runnable() {
            @Override
            public void run() {

                // Each tick loops over a copy of the list, so a list that changes during
                // changeLife does not disturb the loop.
                for (CharacterSupport characterSupport : new ArrayList<CharacterSupport>(targets)) {
                    if (ShabikhonAI.getInstance().isLowerDstPixel(RostamActor.this, characterSupport, vatar7)) {
                        // Each target within vatar7 pixels gets a quarter of troop power times pow
                        // per tick. For example, power 40 and pow 1 give 10 per tick and 200 over
                        // the 20 ticks.
                        characterSupport.changeLife((troopModel.getPower() / 4.0f) * pow, false);
                    }
                }
                // Defenders are checked separately against the same radius, with a smaller amount.
                for (CharacterSupport characterSupport : new ArrayList<CharacterSupport>(UIStageAttackShabikhon.instance.normalModeShabikhon.defenderList)) {
                    if (ShabikhonAI.getInstance().isLowerDstPixel(RostamActor.this, characterSupport, vatar7)) {
                        // The amount is getPower() / 8 times pow. For example, power 40 and pow 1
                        // give 5 per tick.
                        characterSupport.changeLife((troopModel.getPower() / 8) * pow, false);
                    }
                }
            }
        }))), Actions.scaleTo(1, 1, 0.25f)));

        // A new particle effect is loaded from "particles/kingAb" and started, scaled by 0.2 times
        // Constants.r.
        changeLifeParticle = new MyParticleEffect();
        changeLifeParticle.load("particles/kingAb");
        changeLifeParticle.scaleEffect(0.2f * Constants.r);
        changeLifeParticle.start();


        activeAbilityGlowEffect(5, 8, new Color(-15657473), new Color(-1900545));

        // The method returns false in every case.
        return false;

    }

    @Override
    public void deSelect() {

    }

    @Override
    public ForceMoveTroops getDrappable() {
        return null;
    }
}
