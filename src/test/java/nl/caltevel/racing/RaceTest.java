/*
 * Drives whole races through the console verbs. A host stages a lobby, the countdown holds racers
 * at the start, and gates count only in order. Finishers are paid from the pot plus a bonus. The
 * other cases check that a host leaving keeps the race going, that a config threshold makes the
 * race unranked with refunds, and that solo races can be switched off. Each case builds the same
 * lobby from saved token files and a built course. The leaderboard is read after a restart to show
 * that it outlives the game.
 */
package nl.caltevel.racing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start and countdown, racing to the finish with rewards, and the leaderboard. */
class RaceTest {
    /**
     * Each test gets an empty world folder, and the leaderboard case opens the same folder again
     * to read what the first game saved.
     */
    @TempDir Path dir;

    /** Bea hosts her two-lap circuit with a buy-in of 100 and a 3 second delay, Cem joins; both have 500 tokens. */
    private TestGame lobby() {
        // These are written before the game is built so that the logins below read them; after
        // hosting and joining, each player holds 400.
        TestGame.savedTokens(dir, "Bea", 500);
        TestGame.savedTokens(dir, "Cem", 500);
        TestGame game = new TestGame(dir);
        game.run("login Alex", "login Bea", "login Cem", "creative Bea 0");
        // The lobby gets the id R1, which join and settings then name; the last field of host is
        // the lap count.
        game.run("action Bea host:" + game.buildCourse("Bea", true) + ":100:2", "action Cem join:R1", "action Bea settings:R1:3:false");
        return game;
    }

    /**
     * Returns the last HUD packet sent to that player, because reduce keeps the later of each
     * pair; it throws if none was sent.
     */
    private static String hud(List<String> out, String name) {
        return out.stream().filter(l -> l.startsWith("[to " + name + "] HudPacket")).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void rankedRaceRunsThroughTheGatesAndPaysThePot() {
        try (TestGame game = lobby()) {
            assertTrue(game.run("action Bea start:R1").containsAll(List.of("[Bea] Race staged • GO in 3 seconds", "[Cem] Race staged • GO in 3 seconds")));
            // After one tick the countdown shows 3 and the target is the start gate at 0 64 0,
            // with Cem second of two.
            assertEquals("[to Cem] HudPacket[countdown=3, lap=1, laps=2, checkpoint=1, total=3, target=BlockPos{x=0, y=64, z=0}, finished=false, position=2, racers=2]",
                    hud(game.run("tick"), "Cem"));
            // Moving Cem off the start lets the next check show that staging pulls racers back.
            game.run("tp Cem 5 64 5");
            List<String> out = game.run("tick 9");
            assertTrue(game.run("player Cem").get(0).endsWith("at 0.50 64.00 0.50"), "racers are held at the start in the last 10 seconds");
            assertTrue(out.containsAll(List.of("particles Cem happy_villager: 24", "particles Bea electric_spark: 14")));
            // The 1 + 9 + 50 = 60 ticks cover the 3 second delay; at GO the countdown is 0 and the
            // target moves on to the gate at 10 64 0.
            assertTrue(game.run("tick 50").stream().anyMatch(l -> l.startsWith("[to Cem] HudPacket[countdown=0, lap=1, laps=2, checkpoint=1, total=3, target=BlockPos{x=10, y=64, z=0}")));
            // Reaching the third gate first does nothing, so the later stop at 10 64 0 is what
            // advances the HUD to checkpoint 2.
            game.run("tp Cem 20 64 10", "tick");
            assertTrue(hud(game.run("tp Cem 10 64 0", "tick"), "Cem").contains("checkpoint=2,"), "gates count only in order");
            for (String gate : new String[]{"20 64 10", "0 64 0", "10 64 0"}) game.run("tp Cem " + gate, "tick");
            // Bea never moved, so she is still on lap 1, checkpoint 1, behind Cem.
            assertTrue(hud(game.run("tick 5"), "Bea").contains("lap=1, laps=2, checkpoint=1, total=3, target=BlockPos{x=10, y=64, z=0}, finished=false, position=2,"));
            out = game.run("tp Cem 20 64 10", "tick");
            // The pot is 2 × 100 = 200; 60% of it is 120, and the bonus of 100 makes 220.
            assertTrue(out.contains("[Cem] Finished #1 • +220 Race Tokens"), "60% of the 200 pot and the 100 bonus");
            assertTrue(hud(out, "Cem").contains("finished=true, position=1,"));
            // Bea needs the same five visits in order (10, 20, 0, 10 and 20) to finish.
            for (String gate : new String[]{"10 64 0", "20 64 10", "0 64 0", "10 64 0", "20 64 10"}) out = game.run("tp Bea " + gate, "tick");
            // 25% of 200 is 50, and the bonus of 60 makes 110.
            assertTrue(out.contains("[Bea] Finished #2 • +110 Race Tokens"), "25% of the pot and the 60 bonus");
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[to Cem] SnapshotPacket") && l.contains("lobbies=[]")), "the lobby closes when all finished");
            // Cem has 500 − 100 + 220 = 620, and Bea has 500 − 100 + 110 = 510.
            assertEquals("data {GZRaceTokens:620}", game.data("player Cem"));
            assertEquals("data {GZRaceTokens:510}", game.data("player Bea"));
        }
        // A second start on the same folder is a fresh game, so the standings here must come from
        // what the first game saved.
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Cem");
            // Cem's win earns 10 points and Bea's second place earns 6; both count as podiums.
            assertEquals(List.of("[to Cem] LeaderboardPacket[leaders=[LeaderView[name=Cem, wins=1, podiums=1, races=1, points=10], "
                    + "LeaderView[name=Bea, wins=0, podiums=1, races=1, points=6]]]"), game.run("action Cem leaderboard"));
        }
    }

    @Test
    void theHostLeavingARunningRaceLeavesItToTheOthers() {
        try (TestGame game = lobby()) {
            // The 60 ticks get past the 3 second delay before Bea leaves.
            game.run("action Bea start:R1", "tick 60");
            assertTrue(game.run("action Bea leave").contains("[Cem] Bea left the race"));
            List<String> out = List.of();
            for (String gate : new String[]{"10 64 0", "20 64 10", "0 64 0", "10 64 0", "20 64 10"}) out = game.run("tp Cem " + gate, "tick");
            // Bea's buy-in stays in the pot, so 60% of 200 plus 100 still gives 220.
            assertTrue(out.contains("[Cem] Finished #1 • +220 Race Tokens"), "the pot is still paid");
        }
    }

    @Test
    void tooFewRacersMakeAnUnrankedRaceWithRefunds() {
        // Two racers fall short of the minimum of 3, so starting makes the race unranked; the
        // config must be written before the game starts.
        TestGame.config(dir, "caltevel-racing", "[multiplayer]\nminPlayersForRewards = 3\n");
        try (TestGame game = lobby()) {
            List<String> out = game.run("action Bea start:R1");
            assertTrue(out.contains("[Bea] UNRANKED TEST RACE • buy-ins refunded • no Race Tokens or leaderboard progress will be awarded."));
            assertTrue(out.contains("[Cem] Race staged • GO in 3 seconds • UNRANKED"));
            // The 100 Cem paid on joining is back at staging: 400 + 100 = 500.
            assertEquals("data {GZRaceTokens:500}", game.data("player Cem"));
            game.run("tick 60");
            for (String gate : new String[]{"10 64 0", "20 64 10", "0 64 0", "10 64 0", "20 64 10"}) out = game.run("tp Cem " + gate, "tick");
            assertTrue(out.contains("[Cem] Unranked test finished • no Tokens / leaderboard progress"));
            assertEquals("data {GZRaceTokens:500}", game.data("player Cem"));
            // Unranked finishes add no leaderboard rows.
            assertTrue(game.run("action Cem leaderboard").contains("[to Cem] LeaderboardPacket[leaders=[]]"));
        }
    }

    @Test
    void soloRacesCanBeDisabled() {
        // With Cem gone, Bea is the only racer, which this setting forbids.
        TestGame.config(dir, "caltevel-racing", "[multiplayer]\nallowSoloTestRaces = false\n");
        try (TestGame game = lobby()) {
            game.run("action Cem leave");
            assertTrue(game.run("action Bea start:R1").contains("[Bea] Solo test races are disabled in the server config."));
        }
    }
}
