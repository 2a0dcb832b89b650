/*
 * Tests cars carrying more than one player. A second player is seated on a tagged armor stand that
 * follows the car and is removed when that passenger dismounts or logs out. The flight-check
 * counters stay at zero for players riding or standing on a car, and passenger sync packets go
 * only to nearby players.
 */
package nl.caltevel.racing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Passenger seats, the flight guard and the passenger sync. */
class PassengerTest {
    @TempDir Path dir;

    @Test
    void aSecondPlayerSitsOnAnInvisibleSeatThatFollowsTheCar() {
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Bea", "login Cem", "login Dan");
            String car = game.summon("car caltevel_racing:nightshade automobility:street automobility:diamond 0 64 2");
            game.run("interact Bea " + car);
            // The interaction is cancelled with PASS and seats the second player on a new armor
            // stand.
            assertEquals(List.of("interact: cancelled, PASS"), game.run("interact Cem " + car));
            String seat = game.idOf("armor_stand");
            assertTrue(game.data("entity " + seat).equals("data {GZCarPassengerSeat:1}"));
            game.run("tp Bea 10 64 10", "tick");
            // After the car moves to 10 64 10, the seat is at 10.55 64.45 10.15.
            assertTrue(game.run("entity " + seat).get(0).endsWith("at 10.55 64.45 10.15"));
            assertEquals(List.of("interact: nothing happened"), game.run("interact Dan " + car), "one passenger seat a car");
            game.run("dismount Cem", "tick");
            // The seat is removed a tick after its passenger dismounts.
            assertTrue(game.run("entities").stream().noneMatch(l -> l.contains("armor_stand")));
            game.run("interact Cem " + car, "logout Cem");
            assertTrue(game.run("entities").stream().noneMatch(l -> l.contains("armor_stand")), "the seat goes when its passenger logs out");
        }
    }

    @Test
    void floatingCountersStayZeroOnACarAndGrowElsewhere() {
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Bea", "login Cem");
            String car = game.summon("car caltevel_racing:nightshade automobility:street automobility:diamond 0 64 2");
            // One player rides, another stands on the car at y 65, and 30 ticks pass.
            game.run("interact Bea " + car, "tp Cem 0 65 2", "tick 30");
            assertTrue(game.run("player Bea").contains("floating aboveGround 0 vehicleAboveGround 0 floating false vehicleFloating false"));
            assertTrue(game.run("player Cem").contains("floating aboveGround 0 vehicleAboveGround 0 floating false vehicleFloating false"), "standing on a car");
            // The local client, neither riding nor standing on the car, counts 30 ticks above
            // ground and is flagged as floating.
            assertTrue(game.run("player Alex").contains("floating aboveGround 30 vehicleAboveGround 0 floating true vehicleFloating false"));
        }
    }

    @Test
    void passengerSyncGoesToNearbyPlayersOnly() {
        try (TestGame game = new TestGame(dir)) {
            // The fourth player is sent far away, to 500 64 500.
            game.run("login Alex", "login Bea", "login Cem", "login Dan", "tp Dan 500 64 500");
            String car = game.summon("car caltevel_racing:nightshade automobility:street automobility:diamond 0 64 2");
            game.run("interact Bea " + car);
            List<String> out = game.run("tick 40");
            // Over 40 ticks, only the nearby third player receives the passengers and teleport
            // packets, and the far player receives none.
            assertEquals(List.of("[to Cem] ClientboundSetPassengersPacket[vehicle=" + car + ", passengers=[2]]",
                    "[to Cem] ClientboundTeleportEntityPacket[id=2, x=0.0, y=64.75, z=2.0, yaw=0.0, pitch=0.0]"), out);
        }
    }
}
