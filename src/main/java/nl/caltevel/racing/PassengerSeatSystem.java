/*
 * Lets a second player ride along in an Automobility car on a flagged ArmorStand that follows the
 * car. SEATS maps each passenger's UUID to the car's and stand's UUIDs. interact creates an entry,
 * tick repositions the stand on every player tick, and remove, reached from tick or logout, drops
 * the entry and calls m_20153_ and m_146870_ on the stand.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.entity.AutomobileEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class PassengerSeatSystem {
    private static final Map<UUID, Seat> SEATS = new HashMap<>();

    private PassengerSeatSystem() {}

    public static void interact(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !(e.getTarget() instanceof AutomobileEntity car)) return;
        // Skips when the player's m_6144_ is true or m_20202_ is set, and when the car's m_6688_
        // is null or is this player.
        if (p.m_6144_() || p.m_20202_() != null || car.m_6688_() == null || car.m_6688_() == p) return;
        // Only one passenger per car: any existing entry for this car's UUID blocks a new seat,
        // found by a linear scan over all seats.
        boolean occupied = SEATS.values().stream().anyMatch(x -> x.car.equals(car.m_20148_()));
        if (occupied) return;
        ArmorStand seat = new ArmorStand(p.m_9236_(), car.m_20185_(), car.m_20186_(), car.m_20189_());
        seat.m_6842_(true);
        seat.m_20242_(true);
        seat.m_20331_(true);
        seat.m_20225_(true);
        seat.getPersistentData().m_128379_("GZCarPassengerSeat", true);
        // If m_7967_ rejects the stand, nothing is recorded and the event is not cancelled.
        if (!p.m_9236_().m_7967_(seat)) return;
        SEATS.put(p.m_20148_(), new Seat(car.m_20148_(), seat.m_20148_()));
        p.m_7998_(seat, true);
        // Cancelling stops RaceEvents from passing this interaction on to CarSecurity.
        e.setCanceled(true);
    }

    public static void tick(ServerPlayer p) {
        Seat s = SEATS.get(p.m_20148_());
        if (s == null) return;
        // The seat ends when m_20202_ is not an ArmorStand, when the car's UUID no longer resolves
        // to an AutomobileEntity, or when the car's m_213877_ is true.
        if (!(p.m_20202_() instanceof ArmorStand seat)) {
            remove(p);
            return;
        }
        if (!(p.m_284548_().m_8791_(s.car) instanceof AutomobileEntity car) || car.m_213877_()) {
            remove(p);
            return;
        }
        // The offsets rotate with the car's yaw: at yaw 0, x gains side and z gains back; at yaw
        // 90, x loses back and z gains side.
        double yaw = Math.toRadians(car.m_146908_());
        double side = MechanicConfig.PASSENGER_SEAT_SIDE_OFFSET.get();
        double back = MechanicConfig.PASSENGER_SEAT_BACK_OFFSET.get();
        double x = car.m_20185_() + Math.cos(yaw) * side - Math.sin(yaw) * back;
        double z = car.m_20189_() + Math.sin(yaw) * side + Math.cos(yaw) * back;
        seat.m_6021_(x, car.m_20186_() + MechanicConfig.PASSENGER_SEAT_Y_OFFSET.get(), z);
        seat.m_146922_(car.m_146908_());
    }

    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) remove(p);
    }

    private static void remove(ServerPlayer p) {
        // The entry is removed first, so a repeated call finds nothing and returns.
        Seat s = SEATS.remove(p.m_20148_());
        if (s == null) return;
        Entity ent = p.m_284548_().m_8791_(s.stand);
        if (ent != null) {
            ent.m_20153_();
            ent.m_146870_();
        }
    }

    private record Seat(UUID car, UUID stand) {}
}
