/*
 * Places a village shop that can be attacked, spawns a trader character for it and adds a shop
 * button to its normal UI buttons. The constructor picks a random free world cell, converts it to
 * cell coordinates, and adds to the game stage a TajerActor built from catalog model 34 and linked
 * to this shop. The button opens the shop bazaar on the UI stage.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.characters.TajerActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class ShopActor extends BaseObjectActor implements InVillage, Attacable {

    public ShopActor(com.telvatro.game.xaravan.net.gamePlayEntity.Model shop) {
        super(shop);
        init();

        // The trader's start cell is chosen at random among free cells, not taken from the shop's
        // position.
        CellInfo cellInfo = WorldIsometricUtil.toCellInfo(WorldIsometricUtil.getRandomFreeCell());
        Vector2 vector2 = new Vector2(cellInfo.x, cellInfo.y);
        // The cast requires catalog entry 34 to be a Troop; any other type throws
        // ClassCastException.
        Troop model = (Troop) GameCatalog.getInstance().getModelInstance(34);
        // WorldScreen.instance and its game-play stage must already exist when a shop is
        // constructed.
        WorldScreen.instance.gamePlayStage.addActor(new TajerActor(vector2, model, this));

    }

    private WidgetGroup makeModal() {
        return null;
    }

    @Override
    public void showNormalUiButtons() {
        super.showNormalUiButtons();
        // The skin style name is the enum's string form in lower case.
        TextButton shopB = new TextButton(UIAssetManager.resourceBundle.get("general.shop"), GameSkinProviderFa.getInstance().getSkin(), SkinStyle.DEFAULT.toString().toLowerCase());
        shopB.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                UIStage.instance.showShopBazar();
            }
        });
        // Appended after the base buttons that super added.
        uiButtonGroup.addActor(shopB);
    }
}
