/*
 * A village building adds one localized button after its inherited buttons; clicking it opens the
 * alchemy panel for this building.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class AlchemyActor extends BaseObjectActor implements InVillage, Attacable {

    public AlchemyActor( Model alchemy) {
        super( alchemy);
        init();
    }

    @Override
    public void showNormalUiButtons() {
        super.showNormalUiButtons();
        // The label is read from the resource bundle and styled with the default skin style name
        // in lower case.
        TextButton shopB = new TextButton(UIAssetManager.resourceBundle.get("bundle.alchemy"), GameSkinProviderFa.getInstance().getSkin(), SkinStyle.DEFAULT.toString().toLowerCase());
        shopB.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Passes this building, so the panel acts on this instance.
                UIStage.instance.showAlchemyPanel(AlchemyActor.this);
            }
        });
        // Added after the inherited buttons, so it comes last in uiButtonGroup.
        uiButtonGroup.addActor(shopB);

    }

}
