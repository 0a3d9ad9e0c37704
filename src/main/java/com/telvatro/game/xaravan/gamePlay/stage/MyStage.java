/*
 * Stage whose draw only renders the root group at alpha 1. It skips Stage.draw's camera update,
 * projection setup and batch begin and end, so the caller must begin the batch first.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

public class MyStage extends Stage {

    public MyStage(Viewport viewport, Batch batch) {
        super(viewport, batch);
    }

    @Override
    public void draw() {

        Group root = getRoot();
        if (!root.isVisible())
            return;

        Batch batch = getBatch();


        root.draw(batch, 1);


    }

}
