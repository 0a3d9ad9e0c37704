/*
 * Shows a native village building that can be attacked. When it is selected, it adds a button to
 * its normal UI button row that opens the local symbol panel.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

public class NativeBuildingActor extends BaseObjectActor implements InVillage, Attacable {
    public NativeBuildingActor(Model building) {
        super(building);
        init();
    }


    @Override
    public void showNormalUiButtons() {
        // Base buttons are added first, so the symbol button is appended after them.
        super.showNormalUiButtons();
        MyGameTextButton buySymbol = new MyGameTextButton(UIAssetManager.resourceBundle.get("symbolActive"), SkinStyle.DEFAULT);
        buySymbol.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The button plays the click sound before it opens the panel; its label comes from
                // the resource bundle key symbolActive.
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                UIStage.instance.showLocalSymbolPanel();
            }
        });
        uiButtonGroup.addActor(buySymbol);
    }

    @Override
    public boolean remove() {
        return super.remove();
    }
}
