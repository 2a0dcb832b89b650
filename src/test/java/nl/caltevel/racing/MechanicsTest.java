/*
 * Tests server-side mechanics: the console-only mechanic duty command with its tagged tools and
 * service car, crash damage stored as health values in the car's data, and the repair kit's
 * inspection. The crash helper replays the same collision, so repeated calls with 20-tick gaps add
 * up damage until a part reaches zero. Duty ends on stop, on logout and when the game stops.
 */
package nl.caltevel.racing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server side: mechanic duty, crash damage and the repair kit's inspection. */
class MechanicsTest {
    @TempDir Path dir;

    @Test
    void mechanicDutyGivesTaggedToolsAndAServiceCarAndTakesThemBack() {
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Bea", "login Cem");
            // A player cannot use the command; it is reported as unknown.
            assertTrue(game.run("cmd Bea gzcarmechanic start Bea 10").contains("[Bea] Unknown or incomplete command: gzcarmechanic start Bea 10"));
            // From the console, a value of 4 is reported as unknown or incomplete, while 10 below
            // is accepted.
            assertTrue(game.run("console gzcarmechanic start Bea 4").contains("Unknown or incomplete command: gzcarmechanic start Bea 4"));
            game.run("console gzcarmechanic start Bea 10");
            List<String> bea = game.run("player Bea");
            assertTrue(bea.contains("slot 0 (held): 1 caltevel_racing:vehicle_repair_kit {GZMechanicDutyTool:1} (durability 10/10) \"Vehicle Repair Kit\""));
            // The duty tools carry the GZMechanicDutyTool tag, and a service car is summoned at
            // 0.5 64 3.5.
            assertTrue(bea.contains("slot 3: 4 caltevel_racing:body_parts {GZMechanicDutyTool:1} \"Body Parts\""));
            assertTrue(game.run("entities").stream().anyMatch(l -> l.contains("at 0.50 64.00 3.50 caltevel_racing:haven_utility automobility:tractor automobility:iron")));
            game.run("console gzcarmechanic stop Bea");
            assertTrue(game.run("player Bea").stream().noneMatch(l -> l.startsWith("slot")));
            assertTrue(game.run("entities").stream().noneMatch(l -> l.contains("haven_utility")));
            game.run("console gzcarmechanic start Cem 10", "logout Cem");
            assertTrue(game.run("entities").stream().noneMatch(l -> l.contains("haven_utility")), "logging out ends duty");
            // Starts duty and then stops the game, so the restart below can show that no service
            // car remains.
            game.run("console gzcarmechanic start Alex 10", "stop");
        }
        try (TestGame game = new TestGame(dir)) {
            assertTrue(game.run("entities").stream().noneMatch(l -> l.contains("haven_utility")), "stopping the game ends duty");
        }
    }

    /** Drives the car Bea rides back to z 9 and, at speed 1.2, into the block at z 12 on the second tick. */
    private static List<String> crash(TestGame game, String car) {
        // The teleport puts the car three blocks in front of the block. The returned lines hold
        // the crash particles.
        return game.run("tp Bea 0 64 9", "speed " + car + " 1.2", "tick 2");
    }

    @Test
    void crashesDamageTheCarSlowItAndAPartAtZeroStopsIt() {
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Bea", "login Cem", "block 0 64 12");
            String car = game.summon("car caltevel_racing:nightshade automobility:street automobility:diamond 0 64 9");
            // At speed 0.3 the car reaches the block below the crash speed, so its data stays
            // empty.
            game.run("interact Bea " + car, "tick 20", "speed " + car + " 0.3", "tick 5");
            assertEquals("data {}", game.data("entity " + car), "a bump below the crash speed does nothing");
            assertTrue(crash(game, car).containsAll(List.of("particles world cloud: 5", "particles world crit: 4")));
            String data = game.data("entity " + car);
            // One crash at 1.2 leaves the chassis at 78 and the engine at 93.4.
            assertTrue(data.startsWith("data {GZDamageChassis:78.0,GZDamageEngine:93.4,GZDamage"), data);
            crash(game, car);
            // At speed 1.0, one tick leaves 0.9945, the drag of the damaged car.
            assertTrue(game.run("speed " + car + " 1.0", "tick", "entity " + car).get(0).endsWith("speed 0.9945"), "a damaged car drags");
            // The crash run right after the first, within 17 ticks, left the damage unchanged.
            assertEquals(data, game.data("entity " + car), "no second crash within 17 ticks");
            // Three more crashes follow, each after 20 ticks, so each one counts.
            for (int i = 0; i < 3; i++) {
                game.run("tick 20");
                crash(game, car);
            }
            assertTrue(game.run("tick 20").contains("particles world smoke: 4"), "a badly damaged car smokes");
            crash(game, car);
            assertTrue(game.data("entity " + car).startsWith("data {GZDamageChassis:0.0,"));
            // From z 5 at speed 1.0, after three ticks the car has only reached z 6 and its speed
            // is 0.
            game.run("tp Bea 0 64 5", "speed " + car + " 1.0", "tick 3");
            assertTrue(game.run("entity " + car).get(0).matches(".* at 0.00 64.00 6.00 .* speed 0.0"), "a broken car stops");
            // Inspecting with a repair kit sends the health of six parts, with the chassis first
            // at 0.
            assertTrue(game.run("give Cem caltevel_racing:vehicle_repair_kit", "interact Cem " + car).get(1).matches("\\[to Cem] Inspect\\[car=" + car + ", hp=\\[0, \\d+, \\d+, \\d+, \\d+, \\d+]]"));
        }
    }

    @Test
    void onlyASevereCrashBreaksAWeakWheel() {
        // Any damaged wheel falls below a threshold of 100, so only the crash decides whether a
        // wheel breaks.
        TestGame.config(dir, "caltevel-racing-mechanics", "[vehicleDamage]\nwheelBreakHealthThreshold = 100.0\n");
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Bea", "block 0 64 12");
            String car = game.summon("car caltevel_racing:nightshade automobility:street automobility:diamond 0 64 10");
            // Starts one block closer, at z 10, and hits at speed 0.9, a lighter crash.
            game.run("interact Bea " + car, "tick 20", "speed " + car + " 0.9", "tick 2");
            // The third key is a two-letter wheel whose health is still 1 or more.
            assertTrue(game.data("entity " + car).matches("data \\{GZDamageChassis:[\\d.]+,GZDamageEngine:[\\d.]+,GZDamage..:[1-9][\\d.]+}"), "a wheel is only damaged");
            game.run("tick 20");
            // After 20 ticks, a full crash at 1.2 brings one wheel to 0.
            crash(game, car);
            assertTrue(game.data("entity " + car).matches(".*GZDamage(FL|FR|RL|RR):0.0.*"), "a severe crash breaks it");
        }
    }

    @Test
    void brakingGraduallyDoesNoDamageAndAnUndamagedCarNeedsNoRepair() {
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Bea", "login Cem");
            String car = game.summon("car caltevel_racing:nightshade automobility:street automobility:diamond 0 64 2");
            game.run("interact Bea " + car, "tick 20");
            // Slows from 1.0 to 0.4 in steps of 0.1 per tick.
            for (int i = 10; i >= 4; i--) game.run("speed " + car + " " + i / 10.0, "tick");
            // The undamaged car gets the no-repair reply from the kit.
            assertTrue(game.run("give Cem caltevel_racing:vehicle_repair_kit", "interact Cem " + car).contains("[Cem] Vehicle diagnostics: no repair required."));
        }
    }
}
