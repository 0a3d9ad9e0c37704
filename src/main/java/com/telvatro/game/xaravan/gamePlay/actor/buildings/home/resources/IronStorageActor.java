/*
 * Draws an iron storage building whose fill overlay tracks how full the player's iron stock is,
 * and keeps that overlay current through the message bus. The fill percentage is computed from the
 * shared WorldScreen resource totals. The constructor registers for messages 56 and 57, and
 * dispose unregisters them. Either message rebuilds the overlay from the latest totals. When a
 * purchase or upgrade finishes, the actor broadcasts the new total iron capacity on message 56, so
 * every listening storage refreshes too.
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

public class IronStorageActor extends StorageBaseVillage implements InVillage , Attacable {

    public IronStorageActor(Model model) {
        // getDarsad is static so it can run inside the super call, before this instance exists.
        super(getDarsad() , (Building) model);
        MessageManager.getInstance().addListeners(this, 56, 57);
        init();
    }

    /**
     * Returns 0 on the attack screen, otherwise current iron as an integer percentage of capacity;
     * for example 750 of 2000 gives 37. Integer division by a zero capacity would throw.
     */
    private static int getDarsad() {
        return (WorldScreen.instance instanceof AttackShabikhonScreen) ? 0 : (100 * WorldScreen.instance.gameInfo.resources.getCurval_iron()) / WorldScreen.instance.gameInfo.resources.getCapacity_iron();
    }

    @Override
    protected void createFillStorageSprite(int darsad) {
        // Levels below 4 and levels 4 and up use different key prefixes; the key suffix is darsad
        // times 20, so darsad 3 gives suffix 60. A missing key falls back to the "Unknone" sprite,
        // so fillStorageSprite is non-null after this method.
        if(model.getLevel() < 4) {
            fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("20A1-3LF" + darsad * 20);
            if (fillStorageSprite == null) {
                fillStorageSprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
            }
            fillStorageSprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
        } else {
            fillStorageSprite = DynamicAsset.getInstance().getSpriteCombine("20A4-7LF" + darsad * 20);
            if (fillStorageSprite == null) {
                fillStorageSprite = DynamicAsset.getInstance().getSpriteGamePlay("Unknone");
            }
            fillStorageSprite.setBounds(getX(), getY(), baseSprite.getWidth(), baseSprite.getHeight());
        }
    }

    @Override
    public Group getImageGroup(float maxW, float maxH) {
        // Lays the full-storage sprite (suffix 100) over the base group at the group's size;
        // nothing is added if that sprite is missing.
        Group group = super.getImageGroup(maxW, maxH);
        Sprite filledImg;
        if(model.getLevel() < 4) {
            filledImg = DynamicAsset.getInstance().getSpriteCombine("20A1-3LF100");
        } else {
            filledImg = DynamicAsset.getInstance().getSpriteCombine("20A4-7LF100");
        }
        if (filledImg != null) {
            Sprite sprite;
            // Copying as an AtlasSprite keeps the atlas region data, and the copy lets setColor
            // act without touching the sprite DynamicAsset returned.
            if(filledImg instanceof TextureAtlas.AtlasSprite) {
                sprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) filledImg);
            } else {
                sprite = new Sprite(filledImg);
            }
            sprite.setColor(Color.WHITE);
            Image image = new Image(new SpriteDrawable(sprite));
            image.setSize(group.getWidth(), group.getHeight());
            group.addActor(image);
        }
        return group;
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        // Both messages recompute the fill from the current totals rather than from the message
        // payload.
        if (msg.message == 57 || msg.message == 56) {
            calcFillImage(getDarsad());
        } else {
            return super.handleMessage(msg);
        }
        return true;
    }

    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        // The fill is drawn before the superclass's extra drawing, so that drawing lands on top of
        // it.
        if (fillStorageSprite != null) {
            fillStorageSprite.draw(batch, parentAlpha);
        }
        super.additionalDraw(batch , parentAlpha);
    }

    @Override
    public void onBuyFinish() {
        super.onBuyFinish();
        // Requires the runnable to be a BuyRunnable. The message carries the sum of the current
        // total and this building's capacity; for example 5000 plus 1500 sends 6500.
        Integer cap = ((BuyRunnable) runnable).baseObjectActor.model.getCapacity();
        Integer totalCap = WorldScreen.instance.gameInfo.resources.getCapacity_iron();
        MessageManager.getInstance().dispatchMessage(56, new Integer(totalCap + cap));
    }

    @Override
    public Object onUpgradeFinish(boolean levelUpHappened) {
        Object o = super.onUpgradeFinish(levelUpHappened);
        // The attribute that was upgraded is read from the runnable, its new value from the
        // entity, and the catalog turns that value into a capacity difference. The broadcast
        // happens only when that difference is non-zero.
        Attribute attribute = Attribute.valueOf(((UpgradeRunnable) runnable).inProgressEntity.getAttribute());
        Integer attrVal = model.getEntity().getAttribute().get(attribute.name());
        Integer diff = GameCatalog.getInstance().attribEffectOF(model.getType(), attribute, attrVal).getNewCapacity();
        if ( diff != 0 ) {
            Integer totalCap = WorldScreen.instance.gameInfo.resources.getCapacity_iron();
            MessageManager.getInstance().dispatchMessage(56, new Integer(totalCap + diff));
        }
        return o;
    }

    @Override
    public void dispose() {
        super.dispose();
        MessageManager.getInstance().removeListener(this, 56, 57);
    }
}
