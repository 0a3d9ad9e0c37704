/*
 * A movable village object drawn without grass. Outside normal screen mode, its sprite switches to
 * the model's mainClose image. getInstance returns the first object registered under map type 145
 * in the play info, or null when there is none.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.splash.actor.Movable;

import java.util.Collection;

public class HiddenStorageTower extends BaseObjectActor implements Movable, InVillage, CharSequence {
    public HiddenStorageTower instance = this;

    public HiddenStorageTower(Model tower) {
        super(tower);
        showGrass = false;
        init();
        if (WorldScreen.instance.screenModeEnum != ScreenModeEnum.normal) {
            Sprite sprite = DynamicAsset.getInstance().getSprite(model, "mainClose");
            // The replacement sprite takes the base sprite's position and size, so it draws in the
            // same spot.
            sprite.setBounds(baseSprite.getX(), baseSprite.getY(), baseSprite.getWidth(), baseSprite.getHeight());
            baseSprite = sprite;
        }
    }

    public static HiddenStorageTower getInstance() {
        Collection<BaseObjectActor> values = WorldScreen.instance.gamePlayInfo.mapTypes.get(145).values();
        if (values.size() == 0) return null;
        return (HiddenStorageTower) values.iterator().next();
    }

    @Override
    public int length() {
        return 0;
    }

    @Override
    public char charAt(int index) {
        return 0;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return null;
    }
}
