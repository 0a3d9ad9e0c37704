package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.telvatro.game.xaravan.HeadlessGame;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.ui.SelectComponent;
import org.junit.Test;

import java.util.List;

import static com.telvatro.game.xaravan.HeadlessGame.all;
import static com.telvatro.game.xaravan.HeadlessGame.await;
import static com.telvatro.game.xaravan.HeadlessGame.button;
import static com.telvatro.game.xaravan.HeadlessGame.click;
import static com.telvatro.game.xaravan.HeadlessGame.onGame;
import static com.telvatro.game.xaravan.HeadlessGame.text;
import static org.junit.Assert.assertEquals;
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
        for (SelectComponent option : options) {
            Object before = option.getValue().getValue();
            onGame(() -> {
                Vector2 at = UIStage.instance.stageToScreenCoordinates(button(option, ">").localToStageCoordinates(new Vector2(20, 20)));
                UIStage.instance.touchDown((int) at.x, (int) at.y, 0, 0);
                return UIStage.instance.touchUp((int) at.x, (int) at.y, 0, 0);
            });
            assertNotEquals(before, option.getValue().getValue());
        }
    }

    // the fee is taken when the join is confirmed, not when its panel is closed, and comes back when the server refuses
    @Test
    public void feeIsKeptWhenTheJoinIsClosedOrRefused() throws Exception {
        HeadlessGame.village();
        int gold = onGame(() -> WorldScreen.instance.gameInfo.resources.getGold());
        XLeagueCreatePanel panel = onGame(() -> {
            UIStage.instance.showCreateLeaguePanel(null);
            XLeagueCreatePanel created = newest(XLeagueCreatePanel.class);
            all(created, TextField.class).forEach(field -> field.setText("Cup"));
            return created;
        });
        onGame(() -> {
            click(starting(panel, text("createLeague")));
            newest(XLeagueJoinPanel.class).onExitClicked();
            return null;
        });
        assertEquals(gold, (int) onGame(() -> WorldScreen.instance.gameInfo.resources.getGold()));

        // joined with no troops: the server refuses
        assertEquals(gold - 4, (int) onGame(() -> {
            click(starting(panel, text("createLeague")));
            click(starting(newest(XLeagueJoinPanel.class), text("joinLeague")));
            return WorldScreen.instance.gameInfo.resources.getGold();
        }));
        await(() -> WorldScreen.instance.gameInfo.resources.getGold() == gold);
    }

    private static TextButton starting(Actor root, String text) {
        return all(root, TextButton.class).stream().filter(button -> button.getText().toString().startsWith(text)).findFirst().get();
    }

    private static <T> T newest(Class<T> type) {
        List<T> panels = all(UIStage.instance.getRoot(), type);
        return panels.get(panels.size() - 1);
    }
}
