/*
 * Tests race lobbies through lobby actions and the packets printed for each player. Hosting and
 * joining charge the buy-in and leaving refunds it, settings are clamped and sent to every racer,
 * teleport to start needs a mount, and racers of one lobby cannot hit each other while PvP is off.
 * start writes any config and token balances before the game begins, then saves a circuit course
 * whose id the tests put into their host actions.
 */
package nl.caltevel.racing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hosting, joining and leaving, lobby settings, teleport to start and the PvP guard. */
class LobbyTest {
    @TempDir Path dir;
    /**
     * Id of the circuit saved by start; it is set again in each test.
     */
    private String course;

    /** Alex (the local client, no tokens), Bea and Cem (500 tokens each) online, and Bea's circuit saved. */
    private TestGame start(String config) {
        // Written before the TestGame exists, so the config is read at start-up.
        if (config != null) TestGame.config(dir, "caltevel-racing", config);
        TestGame.savedTokens(dir, "Bea", 500);
        TestGame.savedTokens(dir, "Cem", 500);
        TestGame game = new TestGame(dir);
        game.run("login Alex", "login Bea", "login Cem", "creative Bea 0", "creative Cem 0");
        course = game.buildCourse("Bea", true);
        return game;
    }

    /** The last packet printed for the player. */
    private static String last(List<String> out, String name) {
        // Keeps only the lines sent to the player and reduces them to the last one. orElseThrow
        // fails the test when no packet was sent.
        return out.stream().filter(l -> l.startsWith("[to " + name + "]")).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void hostChargesTheBuyInAndClampsItAndTheLaps() {
        try (TestGame game = start(null)) {
            // The action arguments are course id, buy-in and laps.
            List<String> out = game.run("action Bea host:" + course + ":200:5000");
            assertTrue(out.contains("[Bea] Hosting Bea Loop • R1 • 15s staging • PvP OFF"));
            // The host pays the buy-in: 500 - 200 leaves 300.
            assertTrue(last(out, "Bea").contains("tokens=300,"));
            // The 5000 laps are clamped to 99.
            assertTrue(last(out, "Bea").contains("LobbyView[id=R1, courseName=Bea Loop, courseId=" + course + ", players=1, buyIn=200, laps=99, started=false, host=true, startDelay=15, pvp=false, racers=[Bea]]"));
            String sprint = game.buildCourse("Cem", false);
            // A negative buy-in becomes 0, and on a non-circuit course 7 laps become 1. The second
            // lobby gets id R2.
            assertTrue(last(game.run("action Cem host:" + sprint + ":-5:7"), "Cem").contains("LobbyView[id=R2, courseName=Cem Loop, courseId=" + sprint + ", players=1, buyIn=0, laps=1,"));
            assertTrue(game.run("action Cem host:" + course + ":900:1").contains("[Cem] Not enough Race Tokens for this buy-in."));
            // The refused host keeps 500, because the earlier lobby had a buy-in of 0.
            assertEquals("data {GZRaceTokens:500}", game.data("player Cem"));
        }
    }

    @Test
    void hostingStopsAtTheMaximumOfLobbies() {
        try (TestGame game = start("[multiplayer]\nmaxActiveRaces = 1\n")) {
            game.run("action Bea host:" + course + ":0:1");
            assertTrue(game.run("action Cem host:" + course + ":0:1").contains("[Cem] The server already has the maximum number of active races (1)."));
        }
    }

    @Test
    void joinChargesLeaveRefundsAndTheHostLeavingDissolvesTheLobby() {
        try (TestGame game = start(null)) {
            game.run("action Bea host:" + course + ":100:1");
            // The local client has no tokens, so a buy-in of 100 is refused.
            assertTrue(game.run("action Alex join:R1").contains("[Alex] Not enough Race Tokens to join."));
            assertTrue(game.run("action Cem join:R1").containsAll(List.of("[Bea] Cem joined the race", "[Cem] Cem joined the race")));
            assertEquals("data {GZRaceTokens:400}", game.data("player Cem"));
            assertTrue(game.run("action Cem leave").contains("[Bea] Cem left the race"));
            assertEquals("data {GZRaceTokens:500}", game.data("player Cem"));
            game.run("action Cem join:R1");
            // When the host leaves, the lobby is removed and the list sent to the other racer is
            // empty. Both players end with their 500 tokens.
            assertTrue(last(game.run("action Bea leave"), "Cem").contains("lobbies=[]"));
            assertEquals("data {GZRaceTokens:500}", game.data("player Bea"));
            assertEquals("data {GZRaceTokens:500}", game.data("player Cem"));
        }
    }

    @Test
    void aFullLobbyRefusesMoreRacers() {
        try (TestGame game = start("[multiplayer]\nmaxPlayersPerRace = 1\n")) {
            game.run("action Bea host:" + course + ":0:1");
            // With a maximum of 1, the host alone fills the lobby.
            assertTrue(game.run("action Cem join:R1").contains("[Cem] That race is full (max 1 racers)."));
        }
    }

    @Test
    void hostSettingsAreClampedAndToldToTheRacers() {
        try (TestGame game = start(null)) {
            game.run("action Bea host:" + course + ":0:1", "action Cem join:R1");
            // A delay of 1 is raised to 3, and 999 below is lowered to 120.
            assertTrue(game.run("action Bea settings:R1:1:true").containsAll(List.of("[Bea] Settings: 3s start delay • PvP ON", "[Cem] Settings: 3s start delay • PvP ON")));
            assertTrue(game.run("action Bea settings:R1:999:false").contains("[Cem] Settings: 120s start delay • PvP OFF"));
            assertTrue(game.run("action Cem settings:R1:50:true").stream().noneMatch(l -> l.contains("Settings")), "only the host changes settings");
        }
    }

    @Test
    void pvpFollowsTheConfigWhenHostsMayNotToggleIt() {
        try (TestGame game = start("[multiplayer]\nallowHostPvpToggle = false\ndefaultPvp = true\n")) {
            game.run("action Bea host:" + course + ":0:1");
            // The host's false is ignored, and PvP stays at the configured default, on.
            assertTrue(game.run("action Bea settings:R1:30:false").contains("[Bea] Settings: 30s start delay • PvP ON"));
        }
    }

    @Test
    void teleportToStartNeedsACarOrAHorse() {
        try (TestGame game = start(null)) {
            game.run("action Bea host:" + course + ":0:1");
            assertTrue(game.run("action Bea tp").contains("[Bea] Store and select a car in your Race Garage before teleporting."));
            String horse = game.summon("horse 5 64 5");
            // Riding the horse is enough, and the host is then moved to the start at 0.5 64.5 0.5.
            game.run("interact Bea " + horse, "action Bea tp");
            assertTrue(game.run("player Bea").get(0).endsWith("at 0.50 64.50 0.50"));
        }
    }

    @Test
    void teleportDeploysTheSelectedGarageCarWithTheRacerInIt() {
        try (TestGame game = start(null)) {
            // After the held car item is registered, the teleport deploys that last_patrol at the
            // start with the racer seated in it.
            game.run("creative Bea 20", "hold Bea 1", "action Bea registerheld", "action Bea host:" + course + ":0:1", "action Bea tp");
            assertTrue(game.run("player Bea").get(1).matches("yaw 0.0 pitch 0.0 vehicle automobility:automobile #\\d+ at 0.50 64.50 0.50 caltevel_racing:last_patrol .*"));
        }
    }

    @Test
    void teleportCanBeDisabled() {
        try (TestGame game = start("[teleport]\nenabled = false\n")) {
            game.run("action Bea host:" + course + ":0:1");
            assertTrue(game.run("action Bea tp").contains("[Bea] Race teleport is disabled in the server config."));
        }
    }

    @Test
    void racersOfOneLobbyCannotHitEachOtherWhilePvpIsOff() {
        try (TestGame game = start(null)) {
            game.run("action Bea host:" + course + ":0:1", "action Cem join:R1");
            assertEquals(List.of("attack: cancelled"), game.run("attack Cem Bea"));
            // The local client is not in the lobby, so its hit lands.
            assertEquals(List.of("attack: hit landed"), game.run("attack Alex Bea"));
            game.run("action Bea settings:R1:15:true");
            // With PvP on, racers in the same lobby can hit each other.
            assertEquals(List.of("attack: hit landed"), game.run("attack Cem Bea"));
        }
    }
}
