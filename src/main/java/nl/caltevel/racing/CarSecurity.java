/*
 * Handles server-side right-clicks on Automobility vehicles. Holding a lock item installs a lock,
 * which stores the clicker's UUID and a tier from 1 to 3 in the vehicle's persistent data. On a
 * locked vehicle, non-owners are blocked unless they hold a lockpick. Starting a pick puts a
 * pending Attempt for the player in ATTEMPTS and sends the client the tier and a seed. finish
 * later takes that entry back, rechecks it, and on a non-admin success clears both lock keys.
 * Crowbar use is also gated by GarageOwnership.mayStore and the lock owner.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.item.AutomobilityItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class CarSecurity {
    private static final String OWNER = "GZCarLockOwner";
    private static final String TIER = "GZCarLockTier";
    /**
     * Holds at most one pending attempt per player UUID: a new begin overwrites the earlier one,
     * and finish removes the entry before any check, so each attempt can be finished at most once.
     */
    private static final Map<UUID, Attempt> ATTEMPTS = new HashMap<>();

    private CarSecurity() {}

    /**
     * Checks run in a fixed order: lock items first, then the crowbar, then unlocked vehicles, the
     * admin pick, the owner, and finally everyone else. Returning without consume leaves the
     * normal interaction untouched.
     */
    public static void interact(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof ServerPlayer p)
                || !(e.getTarget() instanceof AutomobileEntity car)) return;
        ItemStack held = p.m_21120_(e.getHand());
        int installTier = lockTier(held);
        // consume runs even when install refuses, so a lock item never triggers the vehicle's
        // normal interaction.
        if (installTier > 0) {
            install(p, car, held, installTier);
            consume(e);
            return;
        }
        // A tier of 0 or less is treated as no lock, and an empty owner string as no lock owner.
        int tier = car.getPersistentData().m_128451_(TIER);
        String owner = car.getPersistentData().m_128461_(OWNER);
        if (held.m_150930_(AutomobilityItems.CROWBAR.require())) {
            // The crowbar is refused if garage ownership denies it, or if a lock set by a
            // different player is present; otherwise the event is left alone and the crowbar acts
            // normally.
            if (!GarageOwnership.mayStore(p, car) || (tier > 0 && !owner.isEmpty() && !owner.equals(p.m_20148_().toString()))) {
                p.m_5661_(Component.m_237113_("This vehicle belongs to another player").m_130940_(ChatFormatting.RED), true);
                consume(e);
            }
            return;
        }
        if (tier <= 0) return;
        // The admin pick is checked before the owner test so a lock's owner can also run admin
        // tests; admin attempts never remove the lock (see finish).
        if (held.m_150930_(CalteVelRacing.ADMIN_LOCKPICK.get())) {
            begin(p, car, tier, true);
            consume(e);
            return;
        }
        // The owner uses their own locked vehicle as normal, with no cancellation.
        if (owner.equals(p.m_20148_().toString())) return;
        if (held.m_150930_(CalteVelRacing.CAR_KEY_LOCKPICK.get())) {
            begin(p, car, tier, false);
        } else {
            p.m_5661_(Component.m_237113_("Locked vehicle • Security Tier " + tier + " • use a Car Key Lockpick").m_130940_(ChatFormatting.RED), true);
        }
        // Cancelled in both branches, so a non-owner cannot use a locked vehicle directly.
        consume(e);
    }

    /**
     * An owner may install again: for example, a tier 3 lock over tier 1 sets tier 3, and a lower
     * tier overwrites a higher one the same way. One item is used unless the ability flag f_35937_
     * is set.
     */
    private static void install(ServerPlayer p, AutomobileEntity car, ItemStack held, int tier) {
        String owner = car.getPersistentData().m_128461_(OWNER);
        if (!owner.isEmpty() && !owner.equals(p.m_20148_().toString())) {
            p.m_213846_(Component.m_237113_("You cannot replace another player's vehicle lock.").m_130940_(ChatFormatting.RED));
            return;
        }
        if (!GarageOwnership.mayStore(p, car)) {
            p.m_213846_(Component.m_237113_("This vehicle belongs to another player.").m_130940_(ChatFormatting.RED));
            return;
        }
        car.getPersistentData().m_128359_(OWNER, p.m_20148_().toString());
        car.getPersistentData().m_128405_(TIER, tier);
        if (!p.m_150110_().f_35937_) held.m_41774_(1);
        p.m_213846_(Component.m_237113_("Installed Security Tier " + tier + " on this vehicle.").m_130940_(ChatFormatting.GREEN));
    }

    /**
     * The expiry is in game ticks: with LOCKPICK_ATTEMPT_SECONDS at 15 it falls 300 ticks after
     * the current time.
     */
    private static void begin(ServerPlayer p, AutomobileEntity car, int tier, boolean admin) {
        // Attempt expires after the configured number of seconds (20 ticks each)
        long expiry = p.f_8924_.m_129783_().m_46467_() + (long)RacingConfig.LOCKPICK_ATTEMPT_SECONDS.get() * 20L;
        ATTEMPTS.put(p.m_20148_(), new Attempt(car.m_19879_(), tier, expiry, admin));
        // The seed mixes the entity id, the player's UUID hash and the truncated game time, so
        // repeat attempts get different seeds; the int arithmetic may wrap.
        int seed = car.m_19879_() * 31 + p.m_20148_().hashCode() + (int)p.f_8924_.m_129783_().m_46467_();
        RaceNetwork.sendLockpick(p, car.m_19879_(), tier, seed);
    }

    /**
     * Returns silently when there is no attempt, the entity differs, or now is past expiresAt;
     * finishing on the expiry tick itself still counts.
     */
    public static void finish(ServerPlayer p, int entityId, boolean success) {
        Attempt a = ATTEMPTS.remove(p.m_20148_());
        long now = p.f_8924_.m_129783_().m_46467_();
        if (a == null || a.entityId != entityId || now > a.expiresAt) return;
        // Squared distance: the player must stay within 8 blocks of the vehicle
        if (!(p.m_284548_().m_6815_(entityId) instanceof AutomobileEntity car) || car.m_20280_(p) > 64) return;
        ItemStack main = p.m_21205_(), off = p.m_21206_();
        // The main hand is preferred and the offhand is the fallback. The pick must match the
        // attempt kind: the admin pick for admin attempts and the car key lockpick otherwise.
        ItemStack pick = isValidPick(main, a.admin) ? main : off;
        if (!isValidPick(pick, a.admin)) return;
        if (success) {
            if (a.admin) {
                p.m_213846_(Component.m_237113_("ADMIN TEST SUCCESS • lock kept installed for another test.").m_130940_(ChatFormatting.GREEN));
            } else {
                car.getPersistentData().m_128473_(OWNER);
                car.getPersistentData().m_128473_(TIER);
                p.m_213846_(Component.m_237113_("Lock bypassed. The vehicle is now unlocked.").m_130940_(ChatFormatting.GREEN));
            }
        } else {
            p.m_213846_(Component.m_237113_(a.admin ? "ADMIN TEST FAILED • lock kept installed." : "Lockpick failed.").m_130940_(ChatFormatting.RED));
        }
        // Durability loss applies only to non-admin attempts by players without the f_35937_ flag.
        if (!a.admin && !p.m_150110_().f_35937_) {
            // The hand is found by identity against the main-hand stack and passed to the break
            // callback.
            InteractionHand hand = p.m_21205_() == pick ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            int damage = success ? RacingConfig.LOCKPICK_SUCCESS_DAMAGE.get() : RacingConfig.LOCKPICK_FAIL_DAMAGE.get();
            // A configured damage of 0 or less skips wear entirely.
            if (damage > 0) pick.m_41622_(damage, p, x -> x.m_21190_(hand));
        }
    }

    private static boolean isValidPick(ItemStack stack, boolean admin) {
        return admin ? stack.m_150930_(CalteVelRacing.ADMIN_LOCKPICK.get()) : stack.m_150930_(CalteVelRacing.CAR_KEY_LOCKPICK.get());
    }
    public static int securityTier(AutomobileEntity car) { return car.getPersistentData().m_128451_(TIER); }
    /**
     * Maps the three lock items to tiers 1–3; any other stack gives 0, meaning "not a lock item".
     */
    private static int lockTier(ItemStack stack) {
        if (stack.m_150930_(CalteVelRacing.CAR_LOCK_T1.get())) return 1;
        if (stack.m_150930_(CalteVelRacing.CAR_LOCK_T2.get())) return 2;
        if (stack.m_150930_(CalteVelRacing.CAR_LOCK_T3.get())) return 3;
        return 0;
    }
    private static void consume(PlayerInteractEvent.EntityInteract e) { e.setCanceled(true); e.setCancellationResult(InteractionResult.SUCCESS); }

    private record Attempt(int entityId, int tier, long expiresAt, boolean admin) {}
}
