/*
 * Moves a player's Automobility car between the world and a garage list kept in the player's
 * persistent data. store checks ownership, passengers, the lock owner and a garage claim, saves
 * the full entity tag through RaceManager.storeEntry and then removes the car. deploy reads one
 * entry by index: if that entry points at a car that is still live, the car is recalled; if not, a
 * new entity is built from the saved tag, or from component data when there is none.
 * GarageOwnership.claim runs on both paths, and the garage id it is given stays with the car
 * across store and deploy.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.automobile.AutomobileData;
import io.github.foundationgames.automobility.entity.AutomobileEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GarageStorage {
    private static final String GARAGE = "GZRaceGarage";

    /**
     * Returns false after messaging the player through fail. Every check runs before anything is
     * written, so a refusal leaves the car in the world untouched.
     */
    public static boolean store(ServerPlayer player, AutomobileEntity vehicle) {
        // All four conditions share the ownership message, so a removed car, a car in another
        // level or a failed distance check reads to the player as an ownership refusal.
        if (vehicle.m_213877_() || vehicle.m_9236_() != player.m_9236_() || vehicle.m_20280_(player) > 36.0D
                || !GarageOwnership.mayStore(player, vehicle)) {
            return fail(player, "This car belongs to another player's garage.");
        }
        // Only other riders block storing; the player may still be sitting in the car.
        if (vehicle.m_20197_().stream().anyMatch(passenger -> passenger != player)) {
            return fail(player, "The other passengers must leave the vehicle first.");
        }
        String lockOwner = vehicle.getPersistentData().m_128461_("GZCarLockOwner");
        // An empty lock owner means no lock is recorded, so anyone passing the earlier checks may
        // store the car.
        if (!lockOwner.isEmpty() && !lockOwner.equals(player.m_20148_().toString())) {
            return fail(player, "This vehicle belongs to another player.");
        }
        // Reusing the saved garage id keeps one identity for the car across repeated store and
        // deploy cycles; the entity UUID is used only the first time.
        UUID id = vehicle.getPersistentData().m_128403_("GZGarageVehicleId")
                ? vehicle.getPersistentData().m_128342_("GZGarageVehicleId") : vehicle.m_20148_();

        if (!GarageOwnership.claim(player, vehicle, id)) {
            return fail(player, "This car is already registered to another garage.");
        }
        // Capture the complete AutomobileEntity state, not only its component items.
        CompoundTag auto = vehicle.asPrefabItem().m_41698_("Automobile").m_6426_();
        VehicleTrunk.closeViewers(vehicle);
        // The full tag is written before the storing marker is set below, so the saved tag does
        // not carry that marker.
        CompoundTag full = vehicle.m_20240_(new CompoundTag());
        // Drops the Passengers key so that the player riding along is not saved inside the vehicle
        // entry.
        full.m_128473_("Passengers");
        CompoundTag entry = RaceManager.storeEntry(player, auto, lockOwner,
                vehicle.getPersistentData().m_128451_("GZCarLockTier"), true, id);
        // deploy prefers this VehicleEntity tag over the Automobile component tag whenever it is
        // present.
        entry.m_128365_("VehicleEntity", full);

        // Mark the car as being stored before it is removed.
        vehicle.getPersistentData().m_128379_("GZGarageStoring", true);
        vehicle.m_20153_();
        vehicle.m_146870_();
        RaceManager.sendSnapshot(player);
        player.m_213846_(Component.m_237113_("Vehicle, trunk and attachments stored in your Race Garage."));
        return true;
    }

    /**
     * Returns the placed car, or null on any refusal. An index out of range returns null without a
     * message.
     */
    public static AutomobileEntity deploy(ServerPlayer player, int index, ServerLevel level, double x, double y, double z, float yaw) {
        ListTag garage = player.getPersistentData().m_128437_(GARAGE, 10);
        if (index < 0 || index >= garage.size()) return null;
        CompoundTag entry = garage.m_128728_(index);
        // An entry that has an EntityUUID but is not marked Stored describes a car that is
        // currently out in the world.
        if (entry.m_128403_("EntityUUID") && !entry.m_128471_("Stored")) {
            // A car that is still live is recalled instead of duplicated.
            Entity live = null;
            // Searches each server level and stops at the first one that has an entity with this
            // UUID.
            for (ServerLevel world : player.f_8924_.m_129785_()) {
                live = world.m_8791_(entry.m_128342_("EntityUUID"));
                if (live != null) break;
            }
            if (live instanceof AutomobileEntity car && car.m_9236_() == level && !car.m_213877_()) {
                if (!GarageOwnership.mayStore(player, car) || !car.m_20197_().isEmpty()) {
                    fail(player, "This car cannot be recalled while occupied or owned by another player.");
                    return null;
                }
                // Shifts the car's box by the offset from its current position to the target. For
                // example, a car at x=10 sent to x=14 has its box moved by +4 on x, and room is
                // then checked at the destination.
                AABB moved = car.m_20191_().m_82386_(x - car.m_20185_(), y - car.m_20186_(), z - car.m_20189_());
                if (!level.m_45756_(car, moved)) {
                    fail(player, "There is not enough room for the vehicle here.");
                    return null;
                }
                UUID id = entry.m_128403_("GZGarageVehicleId") ? entry.m_128342_("GZGarageVehicleId") : car.m_20148_();
                if (!GarageOwnership.claim(player, car, id)) return null;
                entry.m_128362_("GZGarageVehicleId", id);
                VehicleTrunk.closeViewers(car);
                car.m_6021_(x, y, z);
                car.m_146922_(yaw);
                car.m_20256_(Vec3.f_82478_);
                car.getRearAttachment().setYaw(yaw);
                return car;
            }
            // Reached when the live car is missing, is in another level or has been removed; the
            // entry is left as it is.
            fail(player, "This car is already deployed. Store it before deploying it again.");
            return null;
        }
        AutomobileEntity car = new AutomobileEntity(level);
        // A new random id is given only to entries that never received one.
        UUID id = entry.m_128403_("GZGarageVehicleId") ? entry.m_128342_("GZGarageVehicleId") : UUID.randomUUID();
        try {
            // Type 10 is the NBT compound tag id, so this branch runs only when a full entity tag
            // was saved.
            if (entry.m_128425_("VehicleEntity", 10)) {
                var full = entry.m_128469_("VehicleEntity").m_6426_();
                full.m_128473_("Passengers");
                // Numeric motion and control values are removed and the input flags are set false,
                // so the restored car starts at rest with no held controls.
                for (String number : new String[] { "engineSpeed", "boostSpeed", "boostTimer",
                        "boostPower", "verticalSpeed", "horizontalSpeed", "angularSpeed",
                        "steering", "turboCharge", "fallTicks", "despawnCountdown" }) {
                    full.m_128473_(number);
                }
                for (String bool : new String[] { "accelerating", "braking", "steeringLeft",
                        "steeringRight", "holdingDrift", "drifting", "burningOut" }) {
                    full.m_128379_(bool, false);
                }
                full.m_128473_("Motion");
                full.m_128473_("addedVelocity");
                full.m_128473_("lastVelocity");
                car.m_20258_(full);
            } else {
                // Entries without a full entity tag are rebuilt from component data, and from the
                // separate Frame, Wheels and Engine strings when the Automobile tag is empty.
                CompoundTag auto = entry.m_128469_("Automobile");
                if (auto.m_128456_()) {
                    // Build the library's component tag from the separate Frame/Wheels/Engine fields.
                    auto = new CompoundTag();
                    auto.m_128359_("frame", entry.m_128461_("Frame"));
                    auto.m_128359_("wheels", entry.m_128461_("Wheels"));
                    auto.m_128359_("engine", entry.m_128461_("Engine"));
                }
                AutomobileData data = new AutomobileData();
                data.read(auto);
                car.setComponents(data.getFrame(), data.getWheel(), data.getEngine());
                // Lock owner and tier are copied into the car's persistent data only when the
                // entry holds them.
                for (String nested : new String[] { "GZCarLockOwner", "GZCarLockTier" }) {
                    if (entry.m_128441_(nested)) car.getPersistentData().m_128365_(nested, entry.m_128423_(nested).m_6426_());
                }
            }
        } catch (RuntimeException exception) {
            fail(player, "Could not read the stored vehicle; its garage data has been kept.");
            return null;
        }
        // These calls run after the tag is loaded, so they override the id, position, rotation and
        // motion that the tag set.
        car.m_20084_(id);
        car.m_6034_(x, y, z);
        car.m_146922_(yaw);
        car.m_146926_(0);
        car.m_20256_(Vec3.f_82478_);
        car.getPersistentData().m_128473_("GZGarageStoring");
        car.getRearAttachment().setYaw(yaw);

        // Room, then claim, then spawn. The entry is only updated once the spawn succeeds.
        if (!level.m_45756_(car, car.m_20191_())) {
            fail(player, "There is not enough room for the vehicle here.");
            return null;
        }
        if (!GarageOwnership.claim(player, car, id)) {
            fail(player, "This vehicle is registered to another garage.");
            return null;
        }
        if (!level.m_7967_(car)) {
            fail(player, "Could not spawn this vehicle here; it remains in your garage.");
            return null;
        }
        // With EntityUUID set and Stored false, the next deploy of this index takes the recall
        // path instead of spawning a second car.
        entry.m_128362_("GZGarageVehicleId", id);
        entry.m_128362_("EntityUUID", car.m_20148_());
        entry.m_128379_("Stored", false);
        // The edited list is written back under the garage key on the player.
        player.getPersistentData().m_128365_(GARAGE, garage);
        return car;
    }

    /**
     * Returns false so that store can return its result directly; deploy ignores the result.
     */
    private static boolean fail(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_(message));
        return false;
    }
}
