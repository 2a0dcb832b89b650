/*
 * Registers an Automobility car into a player's garage after checking distance, garage ownership
 * and lock ownership. registerNearest picks the closest live car and passes it to registerPlaced.
 * registerPlaced runs the checks in order, leaves the storing to RaceManager.storePlacedCar and
 * tells the player in red why any step failed.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.entity.AutomobileEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class RaceGarageRegistration {
    private static final String LOCK_OWNER = "GZCarLockOwner";
    private static final String LOCK_TIER = "GZCarLockTier";
    private static final double REGISTER_RANGE = 6.0;

    private RaceGarageRegistration() {}

    public static void registerNearest(ServerPlayer player) {
        // The box search is widened by 6 and then filtered against REGISTER_RANGE squared (36), so
        // cars in the corners of the box beyond that limit are left out.
        List<AutomobileEntity> cars = player.m_284548_().m_6443_(AutomobileEntity.class, player.m_20191_().m_82400_(REGISTER_RANGE), car -> !car.m_213877_());
        AutomobileEntity nearest = cars.stream()
                .filter(car -> car.m_20280_(player) <= REGISTER_RANGE * REGISTER_RANGE)
                .min(Comparator.comparingDouble(car -> car.m_20280_(player)))
                .orElse(null);
        if (nearest == null) {
            player.m_213846_(Component.m_237113_("No Automobility car found within 6 blocks. Stand next to the car and try again.").m_130940_(ChatFormatting.RED));
            RaceManager.sendSnapshot(player);
            return;
        }
        registerPlaced(player, nearest);
    }

    public static boolean registerPlaced(ServerPlayer player, AutomobileEntity car) {
        if (car.m_20280_(player) > REGISTER_RANGE * REGISTER_RANGE) {
            player.m_213846_(Component.m_237113_("Move closer to the vehicle first.").m_130940_(ChatFormatting.RED));
            return false;
        }
        if (!GarageOwnership.mayStore(player, car)) {
            player.m_213846_(Component.m_237113_("This vehicle is already registered to another player’s garage.").m_130940_(ChatFormatting.RED));
            return false;
        }
        int tier = car.getPersistentData().m_128451_(LOCK_TIER);
        String owner = car.getPersistentData().m_128461_(LOCK_OWNER);
        // The lock blocks only when tier is above 0 and a stored owner differs from this player's
        // UUID string; at tier 0 the owner is ignored.
        if (tier > 0 && !owner.isEmpty() && !owner.equals(player.m_20148_().toString())) {
            player.m_213846_(Component.m_237113_("This vehicle belongs to another player.").m_130940_(ChatFormatting.RED));
            return false;
        }
        // Only a failed store also sends a fresh snapshot; the earlier refusals send just the
        // message.
        if (!RaceManager.storePlacedCar(player, car)) {
            player.m_213846_(Component.m_237113_("Vehicle could not be stored. Your garage was not changed.").m_130940_(ChatFormatting.RED));
            RaceManager.sendSnapshot(player);
            return false;
        }
        return true;
    }
}
