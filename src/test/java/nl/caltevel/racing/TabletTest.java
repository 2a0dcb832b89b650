/*
 * Drives the Race Tablet screen as the local client would. It opens the tablet with use, reads
 * what the screen verb lists and clicks widgets or text at their drawn positions. The cases walk
 * through the pages, build and host a course with the builder, and join, leave and configure
 * lobbies. They also page past more lobbies than fit, and store, select and spawn garage cars and
 * buy from the shop. Each case checks the chat message a click produces or the redrawn screen.
 */
package nl.caltevel.racing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Race Tablet and its buttons, clicked on the local client. */
class TabletTest {
    @TempDir Path dir;

    /** Alex, the local client, holds a Race Tablet and has 500 tokens; Bea is online. */
    private TestGame start() {
        // The tokens are written before the game starts so that the login reads them.
        TestGame.savedTokens(dir, "Alex", 500);
        TestGame game = new TestGame(dir);
        game.run("login Alex", "login Bea", "creative Alex 0", "creative Bea 0");
        return game;
    }

    /**
     * This matches only text drawn from its first character, because the line must begin with the
     * quote and then the text.
     */
    private static boolean drawn(List<String> screen, String text) { return screen.stream().anyMatch(l -> l.startsWith("text \"" + text + "\"")); }

    @Test
    void tabletOpensOnHomeAndSwitchesPages() {
        try (TestGame game = start()) {
            game.run("use Alex");
            List<String> screen = game.run("screen");
            assertEquals("screen RaceTabletScreen", screen.get(0));
            assertTrue(drawn(screen, "TOKENS 500") && drawn(screen, "NO ACTIVE RACE"));
            game.clickWidget("RACES");
            assertTrue(drawn(game.run("screen"), "No active races."));
            game.clickWidget("GARAGE");
            assertTrue(drawn(game.run("screen"), "NO STORED VEHICLES"));
            game.clickWidget("SHOP");
            // The entry sits at 95 82 and is 147 by 58, so clickWidget would click at 95 + 73 =
            // 168 and 82 + 29 = 111.
            assertTrue(game.run("screen").contains("widget Car Key Lockpick / 100 TOKENS at 95 82 size 147 58"));
            game.clickWidget("TOP");
            assertTrue(drawn(game.run("screen"), "No multiplayer results yet."));
            // Pressing key 256 closes the tablet, after which the screen verb reports none.
            game.run("key 256");
            assertEquals("screen none", game.run("screen").get(0));
        }
    }

    @Test
    void aCourseIsBuiltSavedAndHostedByClicks() {
        try (TestGame game = start()) {
            game.run("use Alex");
            game.clickWidget("CREATE");
            assertTrue(game.clickWidget("NEW").contains("[Alex] Course Builder enabled. Right-click blocks with the Race Tablet to place checkpoints."));
            // The tablet is closed before the right-clicks, and each useon on a block at y 63
            // places one gate.
            game.run("key 256", "useon Alex 0 63 0", "useon Alex 10 63 0", "useon Alex 20 63 0");
            assertEquals("screen none", game.run("screen").get(0), "placing gates does not open the tablet");
            game.run("use Alex");
            assertTrue(drawn(game.run("screen"), "Placed: 3 gates"));
            // UNDO removes the last gate, and the circuit button's label then changes from OFF to
            // ON.
            game.clickWidget("UNDO");
            game.clickWidget("CIRCUIT OFF");
            assertTrue(drawn(game.run("screen"), "Placed: 2 gates") && game.run("screen").stream().anyMatch(l -> l.startsWith("widget CIRCUIT ON")));
            // Clicking the name field focuses it, so that type fills it.
            game.clickWidget("[New Race]");
            game.run("type Sunset Run");
            assertTrue(game.clickWidget("SAVE").contains("[Alex] Saved server-wide race: Sunset Run"));
            // The field showing 0 takes a buy-in of 40, which the host pays: 500 − 40 = 460.
            game.clickWidget("[0]");
            game.run("type 40");
            game.clickWidget("[1]");
            game.run("type 3");
            // The start delay was left at 15 and PvP was left off.
            assertTrue(game.clickWidget("HOST").contains("[Alex] Hosting Sunset Run • R1 • 15s staging • PvP OFF"));
            assertTrue(drawn(game.run("screen"), "TOKENS 460"));
        }
    }

    @Test
    void lobbyButtonsJoinLeaveApplyStartAndTeleport() {
        TestGame.savedTokens(dir, "Bea", 100);
        try (TestGame game = start()) {
            String course = game.buildCourse("Bea", false);
            // Bea hosts a one-lap lobby with a buy-in of 25 while Alex opens the tablet.
            game.run("action Bea host:" + course + ":25:1", "use Alex");
            game.clickWidget("RACES");
            assertTrue(game.clickWidget("JOIN").contains("[Bea] Alex joined the race"));
            // Joining charged Alex the buy-in: 500 − 25 = 475.
            assertTrue(drawn(game.run("screen"), "Racers: Bea, Alex") && drawn(game.run("screen"), "TOKENS 475"));
            // Teleporting needs a selected garage car, and Alex has not stored one.
            assertTrue(game.clickWidget("TELEPORT").contains("[Alex] Store and select a car in your Race Garage before teleporting."));
            assertTrue(game.clickWidget("LEAVE").contains("[Bea] Alex left the race"));
            // Alex now hosts R2, and Bea joins it below so that the race has two racers.
            game.clickWidget("CREATE RACE");
            game.clickWidget("HOST");
            game.run("action Bea join:R2");
            // Clicking PVP OFF turns PvP on, and the field showing 15 takes a 5 second delay;
            // after APPLY, Bea, who is in the lobby, gets the settings message.
            game.clickWidget("PVP OFF");
            game.clickWidget("[15]");
            game.run("type 5");
            assertTrue(game.clickWidget("APPLY").contains("[Bea] Settings: 5s start delay • PvP ON"));
            assertTrue(game.clickWidget("START RACE").contains("[Bea] Race staged • GO in 5 seconds"));
        }
    }

    @Test
    void theNextPageArrowPagesPastFourLobbies() {
        try (TestGame game = start()) {
            game.run("login Cem", "login Dan", "login Eve", "login Fay", "creative Cem 0", "creative Dan 0", "creative Eve 0", "creative Fay 0");
            for (String host : new String[]{"Bea", "Cem", "Dan", "Eve", "Fay"}) game.run("action " + host + " host:" + game.buildCourse(host, false) + ":0:1");
            game.run("use Alex");
            game.clickWidget("RACES");
            // textAt gives the glyph's top left, and characters are 8 pixels tall, so y + 10 lands
            // below the drawn arrow; the click must still page and join nothing.
            int[] next = game.textAt(">");
            assertTrue(game.run("click " + next[0] + " " + (next[1] + 10)).stream().noneMatch(l -> l.contains("joined")), "the lower part of the arrow");
            List<String> screen = game.run("screen");
            // Four lobbies fit on a page, so page two shows the fifth host's course and no longer
            // shows the first.
            assertTrue(!drawn(screen, "Bea Loop") && drawn(screen, "Fay Loop"));
        }
    }

    @Test
    void garageButtonsStoreSelectAndSpawnAndTheShopSells() {
        try (TestGame game = start()) {
            // Each hold picks the slot whose car STORE HELD then moves into the garage.
            game.run("creative Alex 17", "creative Alex 20", "use Alex", "hold Alex 1");
            game.clickWidget("GARAGE");
            game.clickWidget("STORE HELD");
            game.run("hold Alex 2");
            game.clickWidget("STORE HELD");
            List<String> screen = game.run("screen");
            // The first stored car is selected and shown as car 1 of 2.
            assertTrue(drawn(screen, "NIGHTSHADE") && drawn(screen, "CLASS  B   RATING  422") && drawn(screen, "SELECTED") && drawn(screen, "CAR 1 / 2"));
            game.clickWidget(">");
            game.clickWidget("SELECT");
            assertTrue(drawn(game.run("screen"), "LAST PATROL") && drawn(game.run("screen"), "SELECTED"));
            // SPAWN is found by its drawn text rather than as a widget, and clickText aims at its
            // middle: 5 characters × 3 = 15 pixels right and 4 pixels down.
            assertTrue(game.clickText("SPAWN").contains("[Alex] Selected vehicle spawned from your Race Garage."));
            assertTrue(drawn(game.run("screen"), "STATUS  DEPLOYED"));
            // The spawned car now appears in the entity list with a numeric id.
            assertTrue(game.idOf("last_patrol").matches("\\d+"));
            game.clickWidget("SHOP");
            assertTrue(game.clickWidget("Car Key Lockpick / 100 TOKENS").contains("[Alex] Purchased Car Key Lockpick for 100 Race Tokens."));
            // The purchase leaves 500 − 100 = 400, so the garage actions cost nothing.
            assertTrue(drawn(game.run("screen"), "TOKENS 400"));
        }
    }
}
