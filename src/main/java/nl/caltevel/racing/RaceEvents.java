/*
 * Hooks the racing features into Forge's event bus and routes each event to the system that
 * handles it. At the end phase, server ticks drive RaceManager. At the end of each server player's
 * tick, the flight guard and passenger seats run for every player. A player on an AutomobileEntity
 * also gets vehicle damage and a periodic passenger sync to nearby players. Attacks and entity
 * interactions are filtered in a fixed order.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.entity.AutomobileEntity;

import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class RaceEvents {
    private RaceEvents() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(RaceEvents::serverTick);
        MinecraftForge.EVENT_BUS.addListener(RaceEvents::playerTick);
        MinecraftForge.EVENT_BUS.addListener(RaceEvents::livingAttack);
        MinecraftForge.EVENT_BUS.addListener(RaceEvents::entityInteract);
        MinecraftForge.EVENT_BUS.addListener(RaceEvents::commands);
        MinecraftForge.EVENT_BUS.addListener(CarMechanicSystem::logout);
        MinecraftForge.EVENT_BUS.addListener(PassengerSeatSystem::logout);
    }

    private static void commands(RegisterCommandsEvent e) { CarMechanicSystem.commands(e); }
    private static void serverTick(TickEvent.ServerTickEvent e) { if (e.phase == TickEvent.Phase.END) RaceManager.tick(e.getServer()); }

    private static void playerTick(TickEvent.PlayerTickEvent e) {
        // Only the END phase for server-side players is handled; client-side players are ignored.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        AutomobilityFlightGuard.tick(p);
        PassengerSeatSystem.tick(p);
        if (!(p.m_20202_() instanceof AutomobileEntity car)) return;
        VehicleDamageSystem.tick(p, car);
        // The configured interval is clamped to at least 10, so a setting of 5 behaves as 10; with
        // 20, sync runs whenever m_46467_ is a multiple of 20.
        int interval = Math.max(10, RacingConfig.PASSENGER_SYNC_INTERVAL.get());
        if (p.m_9236_().m_46467_() % interval == 0) sync(p, car);
    }

    private static void sync(ServerPlayer rider, AutomobileEntity car) {
        double r = RacingConfig.PASSENGER_SYNC_RANGE.get();
        // The range is squared once for comparison with each player's m_20280_ to the car; a range
        // of 64 gives 4096.
        double sq = r * r;
        // Both packets are built once and reused for every recipient, and the rider itself is
        // skipped.
        ClientboundSetPassengersPacket setPassengersPacket = new ClientboundSetPassengersPacket(car);
        ClientboundTeleportEntityPacket teleportPacket = new ClientboundTeleportEntityPacket(rider);
        for (ServerPlayer o : rider.m_284548_().m_6907_()) {
            if (o == rider || o.m_20280_(car) > sq) continue;
            o.f_8906_.m_9829_(setPassengersPacket);
            o.f_8906_.m_9829_(teleportPacket);
        }
    }

    private static void livingAttack(LivingAttackEvent e) {
        if (e.getEntity() instanceof ServerPlayer victim && e.getSource().m_7639_() instanceof ServerPlayer attacker
                && RaceManager.shouldBlockRacePvp(attacker, victim)) {
            e.setCanceled(true);
        }
    }

    private static void entityInteract(PlayerInteractEvent.EntityInteract e) {
        // Order matters: once a handler cancels the event the later ones are skipped, so mechanic
        // interaction wins over seating, and seating wins over CarSecurity.
        CarMechanicSystem.interact(e);
        if (!e.isCanceled()) PassengerSeatSystem.interact(e);
        if (!e.isCanceled()) CarSecurity.interact(e);
    }

}
