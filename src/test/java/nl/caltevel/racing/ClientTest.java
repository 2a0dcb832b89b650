/*
 * Drives the client-side minigames and the HUD through TestGame commands, then checks the printed
 * screen lines, chat and item data. Each test builds its own world in the temporary directory. The
 * lockpick tests share a locked-car setup. The repair tests share a crashed car and the press
 * helper, which times key presses against a rotating marker. The order of run calls matters,
 * because each command acts on the state left by the ones before it, such as the open screen or
 * the held item.
 */
package nl.caltevel.racing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On the local client: the lockpick and repair minigames, the race HUD and the car models. */
class ClientTest {
    /**
     * JUnit fills this with a fresh directory for each test, so each TestGame starts on an empty
     * world and config.
     */
    @TempDir Path dir;

    /** Bea's tier 1 lock on a car beside Alex, the local client, who holds a lockpick. */
    private TestGame lockedCar() {
        TestGame game = new TestGame(dir);
        game.run("login Alex", "login Bea");
        String car = game.summon("car caltevel_racing:nightshade automobility:street automobility:diamond 2 64 0");
        // The second player fits the lock by interacting while holding it. Only after that does
        // the local client, holding the pick, interact with the locked car, and the tests expect
        // that interaction to leave the lockpick screen open.
        game.run("give Bea caltevel_racing:car_lock_t1", "interact Bea " + car, "give Alex caltevel_racing:car_key_lockpick", "interact Alex " + car);
        return game;
    }

    @Test
    void clickingTheLockpickCirclesInOrderUnlocksTheCar() {
        try (TestGame game = lockedCar()) {
            assertTrue(game.run("screen").get(0).equals("screen LockpickScreen"));
            // Key 256 is sent while the screen is open, and the lockpick screen must still be
            // shown afterwards.
            assertEquals("screen LockpickScreen", game.run("key 256", "screen").get(0), "Escape does not abandon the attempt");
            List<String> out = List.of();
            // Clicks the circles labelled 1 to 7 in order and keeps only the output of the seventh
            // click, which must be the single unlock message.
            for (int i = 1; i <= 7; i++) out = game.clickText(Integer.toString(i));
            assertEquals(List.of("[Alex] Lock bypassed. The vehicle is now unlocked."), out);
            assertEquals("screen none", game.run("screen").get(0));
        }
    }

    @Test
    void missingTheCirclesFailsThePick() {
        try (TestGame game = lockedCar()) {
            game.clickText("1");
            // One correct click, then three clicks at 5 5, a point the test treats as off every
            // circle; the fourth such miss is the one asserted to fail the pick.
            game.run("click 5 5", "click 5 5", "click 5 5");
            assertEquals(List.of("[Alex] Lockpick failed."), game.run("click 5 5"));
            // A failed pick costs durability: Damage 2 leaves 22 of 24.
            assertTrue(game.run("player Alex").contains("slot 0 (held): 1 caltevel_racing:car_key_lockpick {Damage:2} (durability 22/24) \"Car Key Lockpick\""));
        }
    }

    /** Presses the stage's key on the tick the marker passes the stage's highlighted point, or the opposite point. */
    private static List<String> press(TestGame game, int stage, boolean onTarget) {
        int[] at = game.textAt(Integer.toString(stage));
        // The target is the angle from the point 213,120 to the label offset by 3,4, turned half a
        // turn when the press should miss. The marker is modelled as moving step radians per tick:
        // 0.125 for stage 1, 0.15 for stage 2 and 0.175 for stage 3.
        double target = Math.atan2(at[1] + 4 - 120, at[0] + 3 - 213) + (onTarget ? 0 : Math.PI), step = 0.10 + stage * 0.025;
        // Counts ticks until the marker angle ticks*step lies within half a step of the target.
        // atan2 of the sine and cosine wraps the difference into minus pi to pi, so a target just
        // below zero still matches the tick near a full turn. The window is one step wide, so the
        // loop ends within one turn.
        int ticks = 0;
        while (Math.abs(Math.atan2(Math.sin(ticks * step - target), Math.cos(ticks * step - target))) > step / 2) ticks++;
        // No tick command is sent when the marker already matches at tick 0.
        if (ticks > 0) game.run("tick " + ticks);
        // Presses key 48 plus the stage, for example 49 for stage 1, and returns what that press
        // printed.
        return game.run("key " + (48 + stage));
    }

    /** A car that Bea crashed into a block, its chassis at 78. */
    private static String damagedCar(TestGame game) {
        game.run("login Alex", "login Bea", "block 0 64 12");
        String car = game.summon("car caltevel_racing:nightshade automobility:street automobility:diamond 0 64 9");
        // The second player drives. After 20 ticks the car is set to speed 1.2 toward the block
        // three blocks ahead, and three ticks later the crash has brought the chassis to 78.
        game.run("interact Bea " + car, "tick 20", "speed " + car + " 1.2", "tick 3");
        return car;
    }

    @Test
    void theRepairScreensRepairAPartWithTimedKeys() {
        try (TestGame game = new TestGame(dir)) {
            String car = damagedCar(game);
            // Putting the local client on mechanic duty from the console hands it the tagged
            // repair kit and body parts checked at the end, so no parts are given here.
            game.run("console gzcarmechanic start Alex 10", "interact Alex " + car);
            List<String> screen = game.run("screen");
            assertEquals("screen VehicleRepairScreen", screen.get(0));
            // The 78% is the chassis health left by the crash in damagedCar.
            assertTrue(screen.contains("text \"78%  DAMAGED\" at 29 57"));
            game.clickText("BODY");
            assertTrue(game.run("screen").contains("text \"1x Body Parts\" at 21 216"));
            game.clickText("START REPAIR");
            assertEquals("screen CarRepairTimingScreen", game.run("screen").get(0));
            // All three timing stages must be hit in turn, and only the third press prints the
            // success message.
            press(game, 1, true);
            press(game, 2, true);
            assertTrue(press(game, 3, true).contains("[Alex] Vehicle component repaired successfully."));
            assertTrue(game.data("entity " + car).startsWith("data {GZDamageChassis:100.0,"));
            List<String> alex = game.run("player Alex");
            // The repair costs one kit use, taking durability from 10 to 9, and one of the four
            // duty body parts, leaving 3.
            assertTrue(alex.contains("slot 0 (held): 1 caltevel_racing:vehicle_repair_kit {GZMechanicDutyTool:1,Damage:1} (durability 9/10) \"Vehicle Repair Kit\""));
            assertTrue(alex.contains("slot 3: 3 caltevel_racing:body_parts {GZMechanicDutyTool:1} \"Body Parts\""));
        }
    }

    @Test
    void repairNeedsPartsAndAFreeCarAndAMissedTimingUsesNothing() {
        try (TestGame game = new TestGame(dir)) {
            String car = damagedCar(game);
            // Unlike the duty setup, this kit comes without parts and without the duty tag.
            game.run("give Alex caltevel_racing:vehicle_repair_kit", "interact Alex " + car);
            game.clickText("BODY");
            assertEquals(List.of("[Alex] You need Body Parts."), game.clickText("START REPAIR"));
            game.run("give Alex caltevel_racing:body_parts 2");
            game.clickText("START REPAIR");
            // Missing the first stage ends the repair, and the check below shows the kit still at
            // 10/10 with both parts kept.
            assertTrue(press(game, 1, false).contains("[Alex] Repair timing failed. No parts were consumed."));
            List<String> alex = game.run("player Alex");
            assertTrue(alex.contains("slot 0 (held): 1 caltevel_racing:vehicle_repair_kit (durability 10/10) \"Vehicle Repair Kit\"") && alex.contains("slot 1: 2 caltevel_racing:body_parts \"Body Parts\""));
            // Starts a repair on the car and leaves its timing screen open, so the car stays held
            // by that repair.
            game.run("interact Alex " + car);
            game.clickText("BODY");
            game.clickText("START REPAIR");
            // A second start on the same car while that repair is open is refused with the message
            // about another repairer, even though the same player asked.
            game.run("interact Alex " + car);
            game.clickText("BODY");
            assertEquals(List.of("[Alex] Another player is already repairing this vehicle."), game.clickText("START REPAIR"));
            // Logging out and back in ends the open repair, and starting again then works.
            game.run("logout Alex", "login Alex", "interact Alex " + car);
            game.clickText("BODY");
            game.clickText("START REPAIR");
            assertEquals("screen CarRepairTimingScreen", game.run("screen").get(0), "logging out drops the repair and its lock");
            // A second crashed car is made the same way, five blocks along x, so the local client
            // can move its repair there.
            game.run("dismount Bea", "block 5 64 12");
            String other = game.summon("car caltevel_racing:nightshade automobility:street automobility:diamond 5 64 9");
            game.run("interact Bea " + other, "tick 20", "speed " + other + " 1.2", "tick 3", "interact Alex " + other);
            game.clickText("BODY");
            game.clickText("START REPAIR");
            // Escape leaves the other car's timing screen before the first car is tried again.
            game.run("key 256", "interact Alex " + car);
            game.clickText("BODY");
            game.clickText("START REPAIR");
            assertEquals("screen CarRepairTimingScreen", game.run("screen").get(0), "repairing another car frees the first");
        }
    }

    @Test
    void theHudShowsTheCountdownLapPositionGateAndFinish() {
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Bea", "creative Bea 0");
            // Hosts with buy-in 0 and one lap on a non-circuit course, and the local client joins.
            // The HUD is read one tick after the start.
            game.run("action Bea host:" + game.buildCourse("Bea", false) + ":0:1", "action Alex join:R1", "tick 5", "action Bea start:R1", "tick");
            List<String> screen = game.run("screen");
            assertTrue(screen.containsAll(List.of("text \"LAP\" at 22 21", "text \"1 / 1\" at 90 21", "text \"POSITION\" at 22 35", "text \"2 / 2\" at 90 35",
                    "text \"CHECKPOINT\" at 22 49", "text \"2 / 3\" at 90 49", "text \"1m TO GATE\" at 22 62", "text \"STARTING IN 15s\" at 157 48")));
            // The countdown starts at 15 s. One tick after the start, 298 here and one more below
            // make 300 ticks, the tick on which GO! is asserted.
            game.run("tick 298");
            assertTrue(game.run("tick", "screen").contains("text \"GO!\" at 188 48"));
            // Teleports the local client to 10 64 0 and then to 20 64 10, with a tick at each,
            // after which the HUD shows a first-place finish.
            game.run("tp Alex 10 64 0", "tick", "tp Alex 20 64 10", "tick");
            assertTrue(game.run("screen").contains("text \"FINISH  #1\" at 183 48"));
        }
    }

    @Test
    void everyFrameModelBakes() {
        try (TestGame game = new TestGame(dir)) {
            List<String> models = game.run("models");
            // Every frame model is listed as baked, 16 in all, each with its cube count.
            assertEquals(16, models.size());
            assertTrue(models.containsAll(List.of("model caltevel_racing:frame_nightshade: 18 cubes", "model caltevel_racing:frame_dust_scout: 1 cubes")));
            assertTrue(game.run("summon car caltevel_racing:dust_scout automobility:off_road automobility:copper 0 64 0").get(0).contains("caltevel_racing:dust_scout"));
        }
    }
}
