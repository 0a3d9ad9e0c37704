/*
 * Runs a troop-producing defensive building that draws smoke and fire particles and a looping red
 * flag over its sprite, and releases batches of defending troops during an attack. runAttackAction
 * walks the defence cards and, for each recognized card, schedules timed spawns. Each spawn
 * rewrites the card's shared Troop model to a mirror troop type, builds the matching troop actor
 * at this building's cell and adds it to the gameplay stage. setEffectPosition recomputes the
 * particle and flag positions whenever the actor moves. act picks the flag frame that
 * additionalDraw renders, so act must run before draw. On purchase, the only building of its type
 * triggers the soldier-making tutorial step.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ArcherActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.CataferacketActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.GharatgarActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ShamshirzanActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.TutorialListener;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.tool.MyParticleEffect;

import java.util.Map;

public class SolderMakerActor extends BaseMakerActor implements Attacable, DefInHome {

    /**
     * Both particle effects stay null when effects are disabled in user settings, which is why
     * every use checks for null.
     */
    private MyParticleEffect smoke;
    private MyParticleEffect fireD;
    /**
     * The flag frame is chosen in act and drawn in additionalDraw; it stays null until act has run
     * with an animation present.
     */
    Sprite currentFrame;
    /**
     * Starts at a random value in [1, 2) seconds so flags on several buildings do not wave in
     * step.
     */
    float elapsedTime;
    float flagX;
    float flagY;
    /**
     * The flag is half a cell wide and 84% as tall as it is wide, e.g. a half width of 64 gives a
     * 64 by 53.76 flag.
     */
    float flagW = WorldIsometricUtil.isoBound.cellHalfWidth;
    float flagH = WorldIsometricUtil.isoBound.cellHalfWidth * .84f;

    public SolderMakerActor(Model model) {

        super(model);
        elapsedTime = CommonUtil.randomNotSafe.nextFloat() + 1;
        damageType=DamageTypeEnum.troop;
        init();
        if (UserData.getEnableEffect()) {
            initEffect();
        }
        // Every flag frame is tinted opaque red and sized once here; the animation then loops them
        // at 0.11 seconds per frame.
        Array<? extends Sprite> flag = CommonUtil.createSprites(DynamicAsset.getInstance().getCombineAtlas().findRegions("flag"));
        for (Sprite sprite : flag) {
            sprite.setColor(new Color(0xce0000ff));
            sprite.setSize(flagW, flagH);
        }
        animation = new SpriteAnimation(.11f, flag, Animation.PlayMode.LOOP);
    }

    @Override
    protected void runAttackAction() {
        // Only the listed defence card ids spawn troops; any other card in the defence list is
        // skipped.
        for (final Integer cardId : WorldScreen.instance.gameInfo.cartInDefList()) {
            if(cardId==504||cardId==505||cardId==513||cardId==521||cardId==525||cardId==526||cardId==527
                    ||cardId==528) {
                // Delay 0, interval 0.2 s and repeat count n-1 make the task run n times, e.g.
                // card 513 has a count of 2, so one troop spawns at once and a second 0.2 s later.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        // The same Troop object from carts is fetched on every run, and its type,
                        // favorites and target are overwritten with the mirror troop's catalog
                        // values before each actor is built from it.
                        Troop model = WorldScreen.instance.gameInfo.carts.get(cardId);
                        NormalModeShabikhon normalModeShabikhon = ((UIStageAttackShabikhon) WorldScreen.instance.uiStage).normalModeShabikhon;
                        model.getEntity().setType(getMirrorCard(cardId));
                        Troop tempModel = (Troop) GameCatalog.getInstance().getModelInstance(getMirrorCard(cardId));
                        model.setFavorite(tempModel.getFavorite());
                        model.setFavoriteList(tempModel.getFavoriteList());
                        model.setTarget(tempModel.getTarget());
                        // Troops start at the cell under this building and get a random offset of
                        // nextFloat times xO minus xOT on each axis, using the attack mode's
                        // shared random.
                        CellInfo cellInfo = WorldIsometricUtil.toCellInfoPath(getPosition());
                        Vector2 startPi = new Vector2(cellInfo.x, cellInfo.y);
                        BaseTroop baseTroop;
                        // The actor class follows the card: 504/526 archers, 505/527 Gharatgar,
                        // 513/528 Cataferacket, and 521/525 fall through to Shamshirzan.
                        if(cardId==504||cardId==526)
                            baseTroop = new ArcherActor(startPi, model, SolderMakerActor.this, normalModeShabikhon.random.nextFloat() * normalModeShabikhon.xO - normalModeShabikhon.xOT, normalModeShabikhon.random.nextFloat() * normalModeShabikhon.yO - normalModeShabikhon.yOT);
                        else if(cardId==505||cardId==527)
                            baseTroop = new GharatgarActor(startPi, model, SolderMakerActor.this, normalModeShabikhon.random.nextFloat() * normalModeShabikhon.xO - normalModeShabikhon.xOT, normalModeShabikhon.random.nextFloat() * normalModeShabikhon.yO - normalModeShabikhon.yOT);
                        else if(cardId==513||cardId==528)
                            baseTroop = new CataferacketActor(startPi, model, SolderMakerActor.this, normalModeShabikhon.random.nextFloat() * normalModeShabikhon.xO - normalModeShabikhon.xOT, normalModeShabikhon.random.nextFloat() * normalModeShabikhon.yO - normalModeShabikhon.yOT);
                        else
                            baseTroop = new ShamshirzanActor(startPi, model, SolderMakerActor.this, normalModeShabikhon.random.nextFloat() * normalModeShabikhon.xO - normalModeShabikhon.xOT, normalModeShabikhon.random.nextFloat() * normalModeShabikhon.yO - normalModeShabikhon.yOT);

                        // Defence mode plus the AI lookup point the new troop at an aggressor
                        // before it joins the stage.
                        baseTroop.gotoDefenceMode();
                        ShabikhonAI.getInstance().findAggressorAttackToTarget(baseTroop);
                        WorldScreen.instance.gamePlayStage.addActor(baseTroop);
                    }
                }, 0, .2f, getCardCount(cardId) - 1);
            }

        }
        // Called once after all spawns are scheduled, not once per spawn.
        removeListeners();
    }


    /**
     * Sets how many troops each card releases: 5 for 504, 505 and 521, 2 for 513, 10 for 525 to
     * 527 and 4 for 528. The filter in runAttackAction never passes an id that would reach the 0
     * default.
     */
    private int getCardCount(Integer type) {
        int cardCount = 5;
        switch (type) {
            case 504:
            case 505:
            case 521:
                cardCount = 5;
                break;
            case 513:
                cardCount = 2;
                break;
            case 525:
            case 526:
            case 527:
                cardCount = 10;
                break;
            case 528:
                cardCount = 4;
                break;
            default:
                cardCount = 0;
                break;
        }
        return cardCount;
    }

    // Troop type spawned for a defence card
    private int getMirrorCard(Integer type) {
        // 521 and 525 break without assigning, so they keep the initial 11; the other handled
        // cards pair 504/526 with 12, 505/527 with 17 and 513/528 with 60.
        int mirrorCard = 11;
        switch (type) {
            case 504:
                mirrorCard = 12;
                break;
            case 505:
                mirrorCard = 17;
                break;
            case 513:
                mirrorCard = 60;
                break;
            case 521:
            case 525:
                break;
            case 526:
                mirrorCard = 12;
                break;
            case 527:
                mirrorCard = 17;
                break;
            case 528:
                mirrorCard = 60;
                break;
            default:
                mirrorCard = 0;
                break;
        }
        return mirrorCard;
    }

    /**
     * Both effects are scaled by Constants.r and started at once, then placed relative to the
     * current actor position.
     */
    private void initEffect() {
        smoke = new MyParticleEffect();
        smoke.load("particles/smook");
        smoke.scaleEffect(0.047f * Constants.r);
        smoke.start();
        fireD = new MyParticleEffect();
        fireD.load("particles/fireD");
        fireD.scaleEffect(0.037f * Constants.r);
        fireD.start();
        setEffectPosition();
    }

    @Override
    protected void positionChanged() {
        // Overridden so the particles and flag follow the building whenever it is moved.
        super.positionChanged();
        setEffectPosition();
    }

    private void setEffectPosition() {
        Vector2 smokeV = new Vector2();
        Vector2 fireV = new Vector2();
        // Offsets are in cell units from the actor's position, e.g. smoke sits 2.236 cell widths
        // right and 1.565 cell heights up.
        smokeV.x = getX() + WorldIsometricUtil.isoBound.cellWidth * 2.236f;
        smokeV.y = getY() + WorldIsometricUtil.isoBound.cellHeight * 1.565f;
        fireV.x = getX() + WorldIsometricUtil.isoBound.cellWidth * 2.24f;
        fireV.y = getY() + WorldIsometricUtil.isoBound.cellHeight * 1.23f;
        // The flag anchor is updated even when the particles are null, so the flag still follows
        // the building with effects disabled.
        flagX = getX() + WorldIsometricUtil.isoBound.cellWidth * 1.857f;
        flagY = getY() + WorldIsometricUtil.isoBound.cellHeight * 2.83f;
        if (smoke != null)
            smoke.setPosition(smokeV.x, smokeV.y);
        if (fireD != null)
            fireD.setPosition(fireV.x, fireV.y);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsedTime += delta;
        if (animation != null) {
            // Position and size are reapplied to the returned frame on every tick, so whichever
            // sprite the loop yields is drawn at the flag anchor.
            currentFrame = animation.getKeyFrame(elapsedTime, true);
            currentFrame.setPosition(flagX, flagY);
            currentFrame.setSize(flagW, flagH);
        }
    }

    @Override
    protected void disableParticle() {
        super.disableParticle();
        // After the base disabling, both effects go to the inherited complete; additionalDraw then
        // stops drawing any effect that reports isComplete.
        complete(fireD);
        complete(smoke);
    }

    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        // Each effect is given the frame delta as it draws, so it advances only while it is still
        // being drawn.
        if (fireD != null && !fireD.isComplete())
            fireD.draw(batch, Gdx.graphics.getDeltaTime());
        if (smoke != null && !smoke.isComplete())
            smoke.draw(batch, Gdx.graphics.getDeltaTime());
        // The flag is drawn after the particles and before the base class's additional drawing, so
        // it appears on top of the smoke and fire.
        if (animation!=null)
            currentFrame.draw(batch);
        super.additionalDraw(batch, parentAlpha);
    }

    @Override
    public void newObjectCreateOnBuy() {
        // mapTypes groups placed buildings by model type, and the MAKE_SOLDIER tutorial message is
        // posted only when exactly one building of this type is on the map.
        Map<Long, BaseObjectActor> buySoldierMaker = WorldScreen.instance.gamePlayInfo.mapTypes.get(model.getType());
        if (buySoldierMaker.size() == 1) {
            MessageManager.getInstance().dispatchMessage(1, new Integer(TutorialListener.MAKE_SOLDIER));
        }
    }
}
