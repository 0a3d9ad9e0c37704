package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvatro.game.xaravan.HeadlessGame;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.ui.SelectComponent;
import org.junit.Test;

import java.util.List;

import static com.telvatro.game.xaravan.HeadlessGame.all;
import static com.telvatro.game.xaravan.HeadlessGame.await;
import static com.telvatro.game.xaravan.HeadlessGame.button;
import static com.telvatro.game.xaravan.HeadlessGame.onGame;
import static org.junit.Assert.assertNotEquals;

// the tournament create panel as the tournament list opens it, for the signed-up player of the headless desktop game
public class XLeagueCreatePanelTest {

    // a tap on each option's ">" arrow, at its place on the screen, moves the option on from its default
    @Test
    public void optionArrowsTakeTaps() throws Exception {
        HeadlessGame.village();
        XLeagueCreatePanel panel = onGame(() -> {
            UIStage.instance.showCreateLeaguePanel(null);
            return all(UIStage.instance.getRoot(), XLeagueCreatePanel.class).get(0);
        });
        // its opening effects have ended
        List<SelectComponent> options = await(() -> all(panel, Actor.class).stream().anyMatch(Actor::hasActions)
                ? null : all(panel, SelectComponent.class));
        // each arrow is tapped through the stage's touch input, so hit testing and touchable flags
        // take part, unlike click()
        for (SelectComponent option : options) {
            Object before = option.getValue().getValue();
            onGame(() -> {
                // 20 units in from the arrow's bottom-left corner, taken to screen coordinates,
                // whose y runs downward
                Vector2 at = UIStage.instance.stageToScreenCoordinates(button(option, ">").localToStageCoordinates(new Vector2(20, 20)));
                // touchDown then touchUp at one point make a click for the arrow's listener
                UIStage.instance.touchDown((int) at.x, (int) at.y, 0, 0);
                return UIStage.instance.touchUp((int) at.x, (int) at.y, 0, 0);
            });
            // read after the job has returned
            assertNotEquals(before, option.getValue().getValue());
        }
    }
}
