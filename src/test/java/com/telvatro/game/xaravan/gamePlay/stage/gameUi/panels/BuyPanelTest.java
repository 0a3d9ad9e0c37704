/*
 * Opens the shop by calling UIStage's private showBuy through reflection on the game's thread. It
 * then finds the gold item whose label reads the localized fill-stone title and checks the item's
 * preset amount. Next it buys the item through the buy and confirm buttons. Finally it waits until
 * stone and gold have moved by that item's amount and price.
 */
package com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.telvatro.game.xaravan.HeadlessGame;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import org.junit.Test;

import java.lang.reflect.Method;

import static com.telvatro.game.xaravan.HeadlessGame.all;
import static com.telvatro.game.xaravan.HeadlessGame.await;
import static com.telvatro.game.xaravan.HeadlessGame.button;
import static com.telvatro.game.xaravan.HeadlessGame.onGame;
import static com.telvatro.game.xaravan.HeadlessGame.tap;
import static com.telvatro.game.xaravan.HeadlessGame.text;
import static com.telvatro.game.xaravan.HeadlessGame.ui;
import static org.junit.Assert.assertEquals;

// the shop as the UI's buy button opens it, for the signed-up player of the headless desktop game
public class BuyPanelTest {

    // the Fill item of a storage with little free space is bought as it opens, its slider untouched
    @Test
    public void fillItemBuysItsStartAmount() throws Exception {
        HeadlessGame.village();
        // Read before the purchase; later checks add to or subtract from these values.
        int stone = LoadStage.gameInfo.resources.getCurval_stone(), gold = LoadStage.gameInfo.resources.getGold();
        int free = LoadStage.gameInfo.resources.getCapacity_stone() - stone;
        String title = text("bundle.fill") + " " + text("bundle.stone");
        GoldItemPnl fill = onGame(() -> {
            Method showBuy = UIStage.class.getDeclaredMethod("showBuy");
            showBuy.setAccessible(true);
            showBuy.invoke(UIStage.instance);
            // Only the item with a Label exactly equal to the title is returned; if none is found,
            // null comes back and the assertion below fails.
            for (GoldItemPnl item : all(ui(), GoldItemPnl.class))
                for (Label label : all(item, Label.class))
                    if (title.equals(label.getText().toString()))
                        return item;
            return null;
        });
        // The start amount is the free capacity capped at 1000: with 1500 capacity and 1200 stone
        // it is 300, and with 5000 free it is 1000.
        assertEquals(Math.min(1000, free), fill.value);
        tap(() -> button(fill, text("bundle.buy")));
        tap(() -> button(ui(), text("Yeah")));
        // Awaited, not asserted, because the purchase lands on some later frame after the confirm
        // tap; gold is checked only once the stone has moved.
        await(() -> LoadStage.gameInfo.resources.getCurval_stone() == stone + fill.value);
        assertEquals(gold - fill.requiredGoldVal, (int) LoadStage.gameInfo.resources.getGold());
    }
}
