/*
 * Opens a summoned car's trunk with key 75 and moves items in and out. It shows that the items are
 * saved on the car entity and survive a restart on the same folder. It also shows that the trunk
 * is refused once the car is locked and that its items drop where the car stood when the car is
 * killed.
 */
package nl.caltevel.racing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A car's trunk, opened with the K key. */
class TrunkTest {
    @TempDir Path dir;

    @Test
    void trunkKeepsItsItemsOnTheCarAndDropsThemWhenTheCarIsDestroyed() {
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Bea");
            game.summon("car caltevel_racing:dust_scout automobility:off_road automobility:copper 2 64 0");
            // The key press is handled on the next tick, and put moves the pearls from Alex's slot
            // 0 to trunk slot 3.
            game.run("key 75", "tick", "give Alex minecraft:ender_pearl 2", "put Alex 0 3");
            assertTrue(game.run("player Alex").contains("menu chest of 54 slots"));
            game.run("tp Alex 40 64 40", "tick");
            assertTrue(game.run("player Alex").contains("menu null"), "the trunk closes out of reach");
        }
        try (TestGame game = new TestGame(dir)) {
            // This moves Alex back within reach of the car at 2 64 0.
            game.run("login Alex", "login Bea", "tp Alex 0.5 64 0.5");
            String car = game.idOf("dust_scout");
            assertTrue(game.data("entity " + car).contains("GZVehicleTrunk:[{id:\"minecraft:ender_pearl\",Count:2,Slot:3}]"));
            game.run("key 75", "tick", "take Alex 3", "close Alex");
            assertTrue(game.run("player Alex").contains("slot 0 (held): 2 minecraft:ender_pearl \"item.minecraft.ender_pearl\""));
            // Slot 9 gets the pearls so there is something to drop later; only then does Bea lock
            // the car.
            game.run("key 75", "tick", "put Alex 0 9", "close Alex", "give Bea caltevel_racing:car_lock_t1", "interact Bea " + car);
            assertTrue(game.run("key 75", "tick").contains("[Alex actionbar] This vehicle is locked."));
            game.run("kill " + car);
            // The pearls drop at the car's own position, 2 64 0.
            assertTrue(game.run("entities").stream().anyMatch(l -> l.matches("minecraft:item #\\d+ at 2.00 64.00 0.00 \\(2 minecraft:ender_pearl\\)")));
        }
    }
}
