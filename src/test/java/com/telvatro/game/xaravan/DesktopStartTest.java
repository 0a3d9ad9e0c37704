/*
 * Drives one new player through the headless desktop start with HeadlessGame.village, then checks
 * on the game's thread the state that start leaves behind. It checks the chosen language, the
 * saved catalog file, the home world screen and a town hall among the world's actors. It also
 * checks that the loaded user id is the one TestServer holds for that player's name.
 */
package com.telvatro.game.xaravan;

import com.badlogic.gdx.Gdx;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.TownHallActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.CatalogData;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameLanguage;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.HomeWorldScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.server.TestServer;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DesktopStartTest {

    // the desktop start, headless: splash, Persian, sign-up against the stand-in server, the loader, the village
    @Test
    public void newPlayerSignsUpAndReachesTheVillage() throws Exception {
        String player = HeadlessGame.village();
        HeadlessGame.onGame(() -> {
            assertEquals(GameLanguage.Fa, UserData.getLanguage());
            assertTrue(Gdx.files.local(CatalogData.CATALOG_LOCAL_PATH).exists());
            assertTrue(StartGame.game.getScreen() instanceof HomeWorldScreen);
            // A freshly signed-up village's town hall reports type 1.
            assertEquals(1, LoadStage.gameInfo.getTH().getType());
            // all walks the whole actor tree under the root, so this passes when a TownHallActor
            // sits at any depth, not only as a direct child.
            assertFalse(HeadlessGame.all(WorldScreen.instance.gamePlayStage.getRoot(), TownHallActor.class).isEmpty());
            assertEquals(TestServer.userId(player), LoadStage.gameInfo.userInfo.getUserId());
            // onGame takes a Callable, so the block must return a value; null is returned and
            // ignored.
            return null;
        });
    }
}
