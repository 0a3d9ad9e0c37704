/*
 * Food storage building whose fill overlay shows how full the player's food store is, as a
 * percentage of capacity. The percentage is worked out once for the base constructor, then again
 * whenever message 50 or 51 arrives. The constructor registers for both messages and dispose
 * removes them. Finishing a purchase or a capacity upgrade dispatches message 51 with the new
 * total capacity, which in turn triggers a redraw of the fill level.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.BuyRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.UpgradeRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;

public class FoodStorageActor extends StorageBaseVillage implements InVillage, Attacable {

    public FoodStorageActor(Model townHall) {
        super(getDarsad(), (Building) townHall);
        MessageManager.getInstance().addListeners(this // listeners to add
                , 51
                , 50
        );
        // init runs after listener registration, while getDarsad was already evaluated for the
        // super call.
        this.init();
    }

    /**
     * Integer percent of food held: 450 * 100 / 1000 gives 45. On an AttackShabikhonScreen the
     * result is 0, and because the conditional short-circuits, the resources are never read there.
     */
    private static int getDarsad() {
        return (WorldScreen.instance instanceof AttackShabikhonScreen) ? 0 :WorldScreen.instance.gameInfo.resources.getCurval_food() * 100
                / WorldScreen.instance.gameInfo.resources.getCapacity_food() ;
    }

    @Override
    protected void createFillStorageSprite(int i) {
        // Levels below 4 use the "3A1-3LF" sprite set and higher levels use "3A4-7LF". The key
        // suffix is i * 20, worked out before concatenation.
        if (model.getLevel() < 4)
            fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("3A1-3LF" + i * 20);
        else
            fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("3A4-7LF" + i * 20);
        if (fillStorageSprite == null)
            fillStorageSprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
        fillStorageSprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
    }

    @Override
    public Group getImageGroup(float w, float h) {
        Group group = super.getImageGroup(w, h);
        Sprite fillStorageSprite;
        // The preview always uses the full ("100") sprite of the set chosen by level. Nothing is
        // added if that sprite is missing.
        if (model.getLevel() < 4)
            fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("3A1-3LF" + 100);
        else
            fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("3A4-7LF" + 100);
        if (fillStorageSprite != null) {
            Sprite mysprite;
            if (fillStorageSprite instanceof TextureAtlas.AtlasSprite) {
                mysprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) fillStorageSprite);
            } else {
                mysprite = new Sprite(fillStorageSprite);
            }
            mysprite.setColor(Color.WHITE);
            Image image = new Image(new SpriteDrawable(mysprite));
            image.setSize(group.getWidth(), group.getHeight());
            group.addActor(image);

        }
        return group;
    }

    @Override
    public boolean handleMessage(Telegram telegram) {
        // Both the food amount message and the capacity message change the ratio, so either one
        // recomputes the fill image from current game state.
        if (telegram.message == 50 || telegram.message == 51) {
            calcFillImage(getDarsad());
            return true;
        } else
            return super.handleMessage(telegram);
    }

    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        if (fillStorageSprite != null)
            fillStorageSprite.draw(batch, parentAlpha);
        super.additionalDraw(batch, parentAlpha);
    }

    @Override
    public void onBuyFinish() {
        super.onBuyFinish();
        // Assumes the pending runnable is a BuyRunnable. The value sent is the new total capacity:
        // for example, total 5000 plus 1500 from the bought building gives 6500.
        Integer oldVal = ((BuyRunnable) runnable).baseObjectActor.model.getCapacity();
        Integer oldTotal = WorldScreen.instance.gameInfo.resources.getCapacity_food();
        MessageManager.getInstance().dispatchMessage(51,
                new Integer(oldTotal + oldVal));
    }

    @Override
    public Object onUpgradeFinish(boolean levelUpHappened) {
        Object o = super.onUpgradeFinish(levelUpHappened);
        // Looks up the upgraded attribute and its current value, then asks the catalog what
        // capacity that value yields.
        Attribute attribute = Attribute.valueOf(((UpgradeRunnable) runnable).inProgressEntity.
                getAttribute());
        Integer oldVal = model.getEntity().getAttribute().get(attribute.name());
        Integer newVal2 = GameCatalog.getInstance().attribEffectOF(model.getType(),
                attribute, oldVal).getNewCapacity();
        // A capacity of 0 from the catalog means the upgrade does not affect capacity, so no
        // message is sent.
        if (newVal2 != 0) {
            Integer oldTotal = WorldScreen.instance.gameInfo.resources.getCapacity_food();
            MessageManager.getInstance().dispatchMessage(51,
                    new Integer(oldTotal + newVal2));
        }
        return o;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Removes exactly the two message codes added in the constructor, so the manager stops
        // delivering messages to a disposed actor.
        MessageManager.getInstance().removeListener(this
                , 51
                , 50);
    }
}
