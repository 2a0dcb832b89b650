/*
 * Checks car locks and lockpicking on the server. A lock item used on a summoned car writes an
 * owner and a tier into the car's data. A lockpick attempt takes two steps: an interact that sends
 * a start packet, then an action that reports success or failure. The cases cover who may replace
 * a lock, wear on the pick, the conditions under which an attempt is refused without output, and
 * the admin pick that keeps the lock installed.
 */
package nl.caltevel.racing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server side: car locks and lockpicking. */
class SecurityTest {
    @TempDir Path dir;
    /**
     * This is the id of the summoned car, set by lockedCar and used by pick and by the tests.
     */
    private String car;

    /** Bea's tier 3 lock on a car beside Cem, who holds a lockpick. */
    private TestGame lockedCar() {
        TestGame game = new TestGame(dir);
        game.run("login Alex", "login Bea", "login Cem");
        car = game.summon("car caltevel_racing:nightshade automobility:street automobility:diamond 2 64 0");
        game.run("give Bea caltevel_racing:car_lock_t3", "interact Bea " + car, "give Cem caltevel_racing:car_key_lockpick");
        return game;
    }

    /**
     * Interacting first opens an attempt, so each call starts a fresh one; the flag is the result
     * the client reports.
     */
    private List<String> pick(TestGame game, boolean success) {
        game.run("interact Cem " + car);
        return game.run("action Cem lockpick:" + car + ":" + success);
    }

    @Test
    void locksAreInstalledByTheirOwnerOnly() {
        try (TestGame game = lockedCar()) {
            assertTrue(game.data("entity " + car).startsWith("data {GZCarLockOwner:\"1d6ad2d6-9534-3cac-b82a-95a793dcf5ea\",GZCarLockTier:3"));
            // No slot lines remain for Bea, so installing the lock used up the item.
            assertTrue(game.run("player Bea").stream().noneMatch(l -> l.startsWith("slot")), "the lock was used up");
            assertTrue(game.run("give Cem caltevel_racing:car_lock_t1", "hold Cem 1", "interact Cem " + car).contains("[Cem] You cannot replace another player's vehicle lock."));
            // Slot 2 holds neither item Cem was given, so the interact only reports the lock.
            assertTrue(game.run("hold Cem 2", "interact Cem " + car).contains("[Cem actionbar] Locked vehicle • Security Tier 3 • use a Car Key Lockpick"));
        }
    }

    @Test
    void lockpickingUnlocksOnSuccessAndWearsThePick() {
        try (TestGame game = lockedCar()) {
            assertTrue(game.run("interact Cem " + car).get(0).startsWith("[to Cem] LockpickStartPacket[entityId=" + car + ", tier=3, seed="));
            // This reuses the attempt opened on the line above, and the failure leaves the tier in
            // place.
            assertEquals(List.of("[Cem] Lockpick failed."), game.run("action Cem lockpick:" + car + ":false"));
            assertTrue(game.data("entity " + car).contains("GZCarLockTier:3"));
            assertEquals(List.of("[Cem] Lock bypassed. The vehicle is now unlocked."), pick(game, true));
            // After one failed and one successful attempt the pick carries Damage 3, so 24 − 3 =
            // 21 uses remain.
            assertTrue(game.run("player Cem").contains("slot 0 (held): 1 caltevel_racing:car_key_lockpick {Damage:3} (durability 21/24) \"Car Key Lockpick\""));
            // Success removes both the owner and the tier, which leaves the data empty.
            assertTrue(game.data("entity " + car).equals("data {}"));
        }
    }

    @Test
    void attemptsForAnotherCarTooLateOrTooFarAwayAreRefused() {
        try (TestGame game = lockedCar()) {
            // Each refusal below first opens a fresh attempt so that only one condition fails, and
            // each refusal prints nothing.
            game.run("interact Cem " + car);
            assertEquals(List.of(), game.run("action Cem lockpick:1:true"));
            // The 401 ticks outlast the open attempt.
            game.run("interact Cem " + car, "tick 401");
            assertEquals(List.of(), game.run("action Cem lockpick:" + car + ":true"));
            // The point 20 64 20 is far from the car at 2 64 0.
            game.run("interact Cem " + car, "tp Cem 20 64 20");
            assertEquals(List.of(), game.run("action Cem lockpick:" + car + ":true"));
            assertTrue(game.data("entity " + car).contains("GZCarLockTier:3"));
        }
    }

    @Test
    void theAdminLockpickTestsWithoutUnlocking() {
        try (TestGame game = lockedCar()) {
            // The admin pick goes to slot 1 and is held, so it is used instead of the pick in slot
            // 0.
            game.run("give Cem caltevel_racing:admin_lockpick", "hold Cem 1");
            assertEquals(List.of("[Cem] ADMIN TEST SUCCESS • lock kept installed for another test."), pick(game, true));
            assertTrue(game.data("entity " + car).contains("GZCarLockTier:3"));
        }
    }
}
