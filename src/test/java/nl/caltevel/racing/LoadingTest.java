/*
 * Checks start-up: the commands, key bindings and models are present, and the TOML config files
 * are written with their defaults and comments, then read again on the next start. It also checks
 * that the creative tab lists its items in a fixed order. The config test starts one game only to
 * write the files, edits them and then starts another.
 */
package nl.caltevel.racing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod loads, its config files govern the game, and its creative tab lists its items. */
class LoadingTest {
    @TempDir Path dir;

    @Test
    void modLoadsWithCommandsChannelsAndKeys() {
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex");
            assertTrue(game.run("cmd Alex gzracespawn").contains("[Alex] Your Race Garage is empty."));
            // With no vehicle nearby, key 75 and a tick give the trunk hint on the action bar.
            assertTrue(game.run("key 75", "tick").contains("[Alex actionbar] Stand next to a vehicle to open its trunk."));
            assertEquals(16, game.run("models").size());
        }
    }

    @Test
    void editedConfigValueGovernsTheNextStart() throws IOException {
        // Starting and closing one game writes the default config files into the directory.
        new TestGame(dir).close();
        Path file = dir.resolve("config/caltevel-racing.toml");
        String toml = Files.readString(file);
        assertTrue(toml.contains("#Maximum number of active race lobbies on the server at once.\n\t#Range: 1 ~ 100\n\tmaxActiveRaces = 8"));
        assertTrue(Files.readString(dir.resolve("config/caltevel-racing-mechanics.toml")).contains("crashMinSpeed = 0.45"));
        // A lockpick price of 0 is accepted, while 0 laps lies outside the allowed range of
        // maxLaps.
        Files.writeString(file, toml.replace("carKeyLockpickPrice = 100", "carKeyLockpickPrice = 0").replace("maxLaps = 99", "maxLaps = 0"));
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex");
            assertTrue(game.run("action Alex shop:lockpick").contains("[Alex] Purchased Car Key Lockpick for 0 Race Tokens."));
        }
        // The file is rewritten on start, so the invalid value is back at 99.
        assertTrue(Files.readString(file).contains("maxLaps = 99"), "an out-of-range value is reset to its default");
    }

    @Test
    void creativeTabListsItemsPrefabsThenFrames() {
        try (TestGame game = new TestGame(dir)) {
            List<String> tab = game.run("tab");
            assertEquals("Tab caltevel_racing:racing \"CalteVel Racing\" icon 1 caltevel_racing:race_tablet", tab.get(0));
            // One tab header line, then 10 items, 16 prefab cars and 16 frames, for 43 lines in
            // all.
            assertEquals(1 + 10 + 16 + 16, tab.size());
            assertEquals("9: 1 caltevel_racing:body_parts", tab.get(10));
            assertTrue(tab.get(18).contains("frame:\"caltevel_racing:nightshade\",wheels:\"automobility:street\",engine:\"automobility:diamond\""));
            assertTrue(tab.get(42).endsWith("automobility:automobile_frame {Automobile:{frame:\"caltevel_racing:dust_scout\"}}"));
            game.run("login Alex", "creative Alex 17");
            assertTrue(game.run("player Alex").stream().anyMatch(l -> l.startsWith("slot 0 (held): 1 automobility:automobile") && l.contains("nightshade")));
        }
    }
}
