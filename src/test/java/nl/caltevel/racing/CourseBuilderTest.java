/*
 * Builds a course through the Race Tablet actions and checks the chat replies and the gate
 * particles. It then starts a second game on the same directory to check that the saved course is
 * still there for a player who did not build it. A second test covers the save rules: too few
 * points, a blank name and a name over 32 characters.
 */
package nl.caltevel.racing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Building, saving and sharing a course. */
class CourseBuilderTest {
    @TempDir Path dir;

    @Test
    void builtCourseIsSavedForEveryoneAndKeptAfterRestart() {
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Bea", "login Cem", "creative Bea 0");
            assertTrue(game.run("action Bea new").contains("[Bea] Course Builder enabled. Right-click blocks with the Race Tablet to place checkpoints."));
            // Clicking the block at y 63 places the marker one block up, at y 64.
            assertTrue(game.run("useon Bea 0 63 0").contains("[Bea] START placed at 0, 64, 0"));
            // A point about 2.2 blocks from the start is refused as too close, while the point 10
            // blocks away below is accepted.
            assertTrue(game.run("useon Bea 1 63 2").contains("[Bea] Checkpoint is too close to the previous marker."));
            assertTrue(game.run("useon Bea 10 63 0").contains("[Bea] Checkpoint 1 placed at 10, 64, 0"));
            // The undo drops the point at 20 63 0, so the saved course keeps 20 64 10 as its last
            // point, as the check after the restart shows.
            game.run("useon Bea 20 63 0", "action Bea undo", "useon Bea 20 63 10", "action Bea togglecircuit");
            assertTrue(game.run("tick 10").containsAll(List.of("particles Bea happy_villager: 24", "particles Bea end_rod: 48", "particles Bea electric_spark: 30")));
            // The surrounding spaces are trimmed from the name.
            assertTrue(game.run("action Bea save:  Loop  ").contains("[Bea] Saved server-wide race: Loop"));
            assertTrue(game.run("tick 10").stream().noneMatch(l -> l.startsWith("particles")), "no gates once the builder saved");
        }
        // A new TestGame on the same directory acts as a server restart.
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Cem");
            assertTrue(game.run("action Cem open").get(0).contains("name=Loop, circuit=true, dimension=minecraft:overworld, "
                    + "points=[BlockPos{x=0, y=64, z=0}, BlockPos{x=10, y=64, z=0}, BlockPos{x=20, y=64, z=10}]"));
        }
    }

    @Test
    void shortCoursesAreRefusedAndBlankNamesReplaced() {
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Bea", "creative Bea 0", "action Bea new", "useon Bea 0 63 0");
            // A start alone is refused, and one more point makes the course savable.
            assertTrue(game.run("action Bea save:One").contains("[Bea] A course needs at least a start and one checkpoint/finish."));
            game.run("useon Bea 5 63 0");
            assertTrue(game.run("action Bea save:   ").contains("[Bea] Saved server-wide race: Unnamed Race"));
            // A 40-character name is cut to its first 32 characters.
            assertTrue(game.run("action Bea new", "useon Bea 0 63 0", "useon Bea 5 63 0", "action Bea save:" + "x".repeat(40))
                    .contains("[Bea] Saved server-wide race: " + "x".repeat(32)));
        }
    }
}
