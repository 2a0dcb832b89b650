/*
 * Tests the Race Garage: storing a held car item or a nearby car with its trunk and lock,
 * deploying and recalling a stored car, and refusing a car that is owned or registered by someone
 * else. Garage contents live in player data, so two tests open a second TestGame on the same
 * directory to show that the garage outlasts a restart. Each test starts with three players
 * online.
 */
package nl.caltevel.racing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Storing cars in the garage, spawning them, and who owns them. */
class GarageTest {
    /**
     * Summon arguments for an interceptor with plated wheels and an iron engine; the trailing
     * space lets a position be appended.
     */
    private static final String INTERCEPTOR = "car caltevel_racing:interceptor automobility:plated automobility:iron ";
    @TempDir Path dir;

    private TestGame start() {
        TestGame game = new TestGame(dir);
        game.run("login Alex", "login Bea", "login Cem");
        return game;
    }

    @Test
    void heldAndNearbyCarsAreStoredWithClassRatingTrunkAndLock() {
        try (TestGame game = start()) {
            assertTrue(game.run("action Bea registerheld").contains("[Bea] Hold a complete Automobility car item in your main hand."));
            // Creative slot 17 gives a complete car item. Registering it stores a class B car
            // rated 422 at index 0 and selects it.
            List<String> out = game.run("creative Bea 17", "action Bea registerheld");
            assertTrue(out.contains("[Bea] Vehicle stored in your Race Garage."));
            assertTrue(out.get(out.size() - 1).contains("cars=[VehicleView[frame=caltevel_racing:nightshade, engine=automobility:diamond, wheels=automobility:street, clazz=B, rating=422, stored=true]], selected=0,"));
            assertTrue(game.run("player Bea").stream().noneMatch(l -> l.startsWith("slot")), "the held car was used up");
            assertTrue(game.run("action Bea registernearby").contains("[Bea] No Automobility car found within 6 blocks. Stand next to the car and try again."));
            String car = game.summon(INTERCEPTOR + "3 64 0");
            // The car is locked by the player who will own it. Five golden carrots then go from
            // inventory slot 0 into trunk slot 7, and the trunk is closed before the car is
            // registered.
            game.run("give Bea caltevel_racing:car_lock_t1", "interact Bea " + car, "give Bea minecraft:golden_carrot 5", "action Bea trunk", "put Bea 0 7", "close Bea");
            // The third player is refused because the car carries another player's lock.
            assertTrue(game.run("action Cem registernearby").contains("[Cem] This vehicle belongs to another player."));
            out = game.run("action Bea registernearby");
            assertTrue(out.contains("[Bea] Vehicle, trunk and attachments stored in your Race Garage."));
            assertTrue(String.join("\n", out).contains("VehicleView[frame=caltevel_racing:interceptor, engine=automobility:iron, wheels=automobility:plated, clazz=C, rating=323, stored=true]]"));
            // Registering a nearby car removes its entity from the world.
            assertTrue(game.run("entities").stream().noneMatch(l -> l.startsWith("automobility:automobile")));
            String data = game.data("player Bea");
            // The lock's owner id and tier are kept with the stored vehicle in the player's data.
            assertTrue(data.contains("GZCarLockOwner:\"1d6ad2d6-9534-3cac-b82a-95a793dcf5ea\",GZCarLockTier:1,VehicleEntity:{"), data);
            assertTrue(data.contains("GZVehicleTrunk:[{id:\"minecraft:golden_carrot\",Count:5,Slot:7}]"), data);
            // Indexes start at 0, so 1 selects the interceptor, the second car stored.
            assertTrue(game.run("action Bea select:1").get(0).contains("selected=1,"));
        }
    }

    @Test
    void storedCarsSpawnAheadOrAreRecalledAndRefusedWithoutRoom() {
        try (TestGame game = start()) {
            assertTrue(game.run("cmd Bea gzracespawn").contains("[Bea] Your Race Garage is empty."));
            // Stores two cars: slot 17 becomes index 0 and slot 20 becomes index 1, the
            // last_patrol.
            game.run("creative Bea 17", "action Bea registerheld", "creative Bea 20", "action Bea registerheld");
            assertTrue(game.run("cmd Bea gzracespawn 1").contains("[Bea] Selected vehicle spawned from your Race Garage."));
            // The car appears three blocks along z from the player. After the teleport to 10 64 10
            // below, it appears at 10 64 13.
            assertTrue(game.run("entities").stream().anyMatch(l -> l.matches("automobility:automobile #\\d+ at 0.50 64.00 3.50 caltevel_racing:last_patrol .*")));
            game.run("tp Bea 10 64 10");
            assertTrue(game.run("cmd Bea gzracespawn 1").contains("[Bea] Selected vehicle spawned from your Race Garage."));
            // Spawning the same index again moves the live car instead of adding a second one.
            assertEquals(1, game.run("entities").stream().filter(l -> l.matches("automobility:automobile #\\d+ at 10.00 64.00 13.00 caltevel_racing:last_patrol .*")).count(), "the live car is recalled, not copied");
            game.run("block 10 64 13");
            // The block fills the spawn point, so even the other car, index 0, is refused.
            assertTrue(game.run("cmd Bea gzracespawn 0").contains("[Bea] There is not enough room for the vehicle here."));
            String live = game.idOf("last_patrol");
            // Killing the live car does not clear its deployed state, so a later spawn of the same
            // index is refused.
            game.run("kill " + live, "tp Bea 30 64 30");
            assertTrue(game.run("cmd Bea gzracespawn 1").contains("[Bea] This car is already deployed. Store it before deploying it again."));
        }
    }

    @Test
    void ownedCarsAreRefusedToOthersAndTheGarageSurvivesRespawnAndRestart() {
        try (TestGame game = start()) {
            // Without an index, the selected car, index 0, is spawned.
            game.run("creative Bea 17", "action Bea registerheld", "cmd Bea gzracespawn");
            String car = game.idOf("nightshade");
            assertTrue(game.run("action Cem registernearby").contains("[Cem] This vehicle is already registered to another player’s garage."));
            // The crowbar refusal comes on the action bar, while the lock refusal below comes in
            // chat.
            assertTrue(game.run("give Cem automobility:crowbar", "interact Cem " + car).contains("[Cem actionbar] This vehicle belongs to another player"));
            assertTrue(game.run("give Cem caltevel_racing:car_lock_t1", "hold Cem 1", "interact Cem " + car).contains("[Cem] This vehicle belongs to another player."));
            assertTrue(game.run("give Bea automobility:crowbar", "interact Bea " + car).stream().noneMatch(l -> l.contains("belongs")), "the owner may");
            String garage = game.data("player Bea");
            game.run("respawn Bea");
            // The garage data after the respawn equals the data from before it.
            assertEquals(garage, game.data("player Bea"));
        }
        try (TestGame game = start()) {
            // The deployed car is still in the world after the restart and stays registered to its
            // owner, who alone can store it.
            assertTrue(game.run("action Cem registernearby").contains("[Cem] This vehicle is already registered to another player’s garage."));
            assertTrue(game.run("action Bea registernearby").contains("[Bea] Vehicle, trunk and attachments stored in your Race Garage."));
        }
    }
}
