/*
 * A home defence building loops two sprite animations and, when runAttackAction is called, spawns
 * defending air troops from the player's defence cards. frameArenge keeps every frame of both
 * animations placed over the building. act picks the current frames, and additionalDraw renders
 * them under the inherited drawing. runAttackAction schedules one timed spawn series for each
 * matching card, then removes the building's input listeners.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BalloonActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ChamrooshActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class AirforceMaker extends BaseMakerActor implements Attacable , DefInHome {
    /**
     * Frames picked by act and drawn by additionalDraw; act has to run before the first draw.
     */
    Sprite currentFrame;
    Sprite currentFrame2;
    /**
     * Shared clock for both animations, in seconds.
     */
    float elapsedTime=0f;
    SpriteAnimation animation2;

    public AirforceMaker(Model model) {
        super(model);
        damageType = DamageTypeEnum.troop;
        init();
        // Both animations step every 0.11 seconds and loop.
        animation = new SpriteAnimation(0.11f, DynamicAsset.getInstance().getMySprites("26A1-4Lanim1"), Animation.PlayMode.LOOP);
        animation2 = new SpriteAnimation(0.11f, DynamicAsset.getInstance().getMySprites("26A1-4Lanim2"), Animation.PlayMode.LOOP);
        frameArenge();
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        frameArenge();
    }

    /**
     * Places every key frame of both animations at the actor's position with the base sprite's
     * size, so whichever frame is current draws in place. It runs again on every position change.
     */
    private void frameArenge() {
        if(animation!=null) {
            for (Sprite f : animation.getKeyFrames()) {
                f.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
            }
        }
        if(animation2!=null) {
            for (Sprite f : animation2.getKeyFrames()) {
                f.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Frames are picked with the time before this delta is added, so the first frame shown is
        // the one at time 0.
        currentFrame = animation.getKeyFrame(elapsedTime, true);
        currentFrame2 = animation2.getKeyFrame(elapsedTime, true);
        elapsedTime += delta;
    }




    @Override
    protected void runAttackAction() {

        // spawn defending air troops for each air card in the defence list
        for (final Integer integer : WorldScreen.instance.gameInfo.cartInDefList()) {
            // Only card types 509, 520 and 529 spawn troops; getMirrorCard and getCardCount cover
            // these three.
            if (integer.intValue()== 509 || integer.intValue() == 520 || integer.intValue() == 529) {
                // With a repeat count of getCardCount minus one, the task runs getCardCount times,
                // every 0.2 seconds: 529 spawns 5 troops over 0.8 seconds and 509 spawns one.
                Timer.schedule(new Timer.Task() {
                                   @Override
                                   public void run() {
                                       // Each run reads the same Troop from carts and overwrites
                                       // its type, favourites and target with those of the mirror
                                       // card's catalog model.
                                       Troop model = WorldScreen.instance.gameInfo.carts.get(integer.intValue());
                                       NormalModeShabikhon normalModeShabikhon = ((UIStageAttackShabikhon) WorldScreen.instance.uiStage).normalModeShabikhon;
                                       model.getEntity().setType(getMirrorCard(integer));
                                       Troop tempModel = (Troop) GameCatalog.getInstance().getModelInstance(getMirrorCard(integer));
                                       model.setFavorite(tempModel.getFavorite());
                                       model.setFavoriteList(tempModel.getFavoriteList());
                                       model.setTarget(tempModel.getTarget());
                                       CellInfo cellInfo = WorldIsometricUtil.toCellInfoPath(getPosition());
                                       Vector2 startPi = new Vector2(cellInfo.x, cellInfo.y);
                                       BaseTroop baseTroop;
                                       // 509 becomes a BalloonActor, while 520 and 529 become a
                                       // ChamrooshActor. The x offset is nextFloat() times xO
                                       // minus xOT, so with xO 40 and xOT 20 it falls in [-20,
                                       // 20); y works the same way.
                                       if(integer.intValue()== 509){
                                           baseTroop = new BalloonActor(startPi, model, AirforceMaker.this, normalModeShabikhon.random.nextFloat() * normalModeShabikhon.xO - normalModeShabikhon.xOT, normalModeShabikhon.random.nextFloat() * normalModeShabikhon.yO - normalModeShabikhon.yOT);
                                       }else{
                                           baseTroop = new ChamrooshActor(startPi, model, AirforceMaker.this, normalModeShabikhon.random.nextFloat() * normalModeShabikhon.xO - normalModeShabikhon.xOT, normalModeShabikhon.random.nextFloat() * normalModeShabikhon.yO - normalModeShabikhon.yOT);
                                       }
                                       // Defence mode is set before the AI looks for a target, and
                                       // the troop joins the stage last.
                                       baseTroop.gotoDefenceMode();
                                       ShabikhonAI.getInstance().findAggressorAttackToTarget(baseTroop);
                                       WorldScreen.instance.gamePlayStage.addActor(baseTroop);
                                   }
                               }
                        , 0, 0.2f, getCardCount(integer) - 1);
            }
        }
        // Listeners are removed once every spawn series has been scheduled.
        removeListeners();
    }

    /**
     * 509 maps to 140, 520 and 529 map to 130, and any other type maps to 0; every branch
     * overwrites the starting value.
     */
    private int getMirrorCard(Integer typ) {
        int mirrorCard = 130;
        switch (typ.intValue()){
            case 509:
                 mirrorCard = 140;
                break;
            case 520:
            case 529:
                mirrorCard = 130;
                break;
            default:
                mirrorCard = 0;
                break;
        }
        return mirrorCard;
    }

    /**
     * Troops per card: 509 gives 1, 520 gives 2, 529 gives 5, and any other type gives 0.
     */
    private int getCardCount(Integer typ) {
        int cardCount = 0;
        switch (typ.intValue()){
            case 509:
                cardCount = 1;
                break;
            case 520:
                cardCount = 2;
                break;
            case 529:
                cardCount = 5;
                break;
        }
        return cardCount;
    }

    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        // Animation frames are drawn before the inherited drawing, so whatever super draws sits on
        // top; parentAlpha is used as the frames' alpha.
        currentFrame.draw(batch, parentAlpha);
        currentFrame2.draw(batch, parentAlpha);
        super.additionalDraw(batch, parentAlpha);
    }

    /**
     * Sets level 5 on both the Building and its entity in place and returns the same object, so
     * the caller's model changes too.
     */
    private static Model fakeModelLvl(Model model) {
        int lvl = 5;
        ((Building) model).setLevel(lvl);
        ((Building) model).getEntity().setLevel(lvl);
        return model;
    }
}
