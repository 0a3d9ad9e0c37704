/*
 * A production building for exir that shows how full its output is and hands collected output to
 * the player's store. The fill sprite is picked by building level and step and drawn before the
 * base class's extra drawing. applyUiResource caps the collected amount to the free space in the
 * exir store. It then dispatches either message 59 with the amount or message 65 with a
 * capacity-full text, and returns what was taken.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class ExirMakerActor extends ResourceBaseVillage implements Attacable {

    public ExirMakerActor(Model model) {
        super("sound/food.mp3",model);
        // The sys-name lookup result is discarded.
        GameCatalog.getInstance().getSysName(model.getType());
    }

    @Override
    protected Sprite getSpriteRelease() {
        return UIAssetManager.getGameUI().createSprite("exir");
    }

    @Override
    protected void createFillStorageSprite(int step) {
        // Levels below 3 use one sprite family and higher levels another; the step times 20 is
        // appended, so step 3 adds "60". A missing sprite falls back to the "Unknone" gameplay
        // sprite so setBounds always has a target.
        if (model.getLevel()<3) {
            fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("24A1-2LF" + step * 20);
            if (fillStorageSprite == null) fillStorageSprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
            fillStorageSprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
        }else {
            fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("24A3-4LF" + step * 20);
            if (fillStorageSprite == null) fillStorageSprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
            fillStorageSprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
        }
    }


    @Override
    protected int applyUiResource() {
        int albali_gold;
        // Free space is capacity minus the current amount in the store.
        albali_gold = WorldScreen.instance.gameInfo.resources.getCapacity_exir() - WorldScreen.instance.gameInfo.resources.getCurval_exir();
        if (albali_gold > 0) {
            // With a capacity of 1000, a current amount of 900 and 250 waiting, currentVal is cut
            // to 100 and message 59 carries 100.
            if(currentVal>albali_gold){
                currentVal = albali_gold;
            }
            MessageManager.getInstance().dispatchMessage(59,new Integer(currentVal));
        }else {
            // With no free space nothing is collected: currentVal becomes 0, which is also the
            // return value.
            currentVal=0;
            MessageManager.getInstance().dispatchMessage(65,UIAssetManager.resourceBundle.get("bundle.capacityFull"));
        }
        return currentVal;
    }


    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        if (fillStorageSprite!=null)fillStorageSprite.draw(batch,parentAlpha);
        super.additionalDraw(batch, parentAlpha);
    }

}
