/*
 * Registers the gzracespawn command and spawns a vehicle from the player's GZRaceGarage list three
 * blocks ahead of them. Without an argument it uses the stored GZRaceSelectedVehicle index. The
 * index is clamped into the list and saved as the new selection, then GarageStorage.deploy is
 * called. Every outcome sends the player a RaceManager snapshot, and the command returns 1 on a
 * spawn and 0 otherwise.
 */
package nl.caltevel.racing;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import io.github.foundationgames.automobility.entity.AutomobileEntity;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "caltevel_racing", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GarageSpawnService {
    /**
     * The same key GarageOwnership indexes and carries over on clone.
     */
    private static final String GARAGE = "GZRaceGarage";
    private static final String SELECTED = "GZRaceSelectedVehicle";
    private static final String LOCK_OWNER = "GZCarLockOwner";
    private static final String LOCK_TIER = "GZCarLockTier";

    private GarageSpawnService() {}

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Both forms require a source whose entity is a ServerPlayer.
        // IntegerArgumentType.integer(0) rejects negative arguments at parse time.
        dispatcher.register(Commands.m_82127_("gzracespawn")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .executes(ctx -> spawnSelected(ctx.getSource().m_81375_()) ? 1 : 0)
                .then(Commands.m_82129_("garageIndex", IntegerArgumentType.integer(0))
                        .executes(ctx -> spawnAtIndex(ctx.getSource().m_81375_(),
                                IntegerArgumentType.getInteger(ctx, "garageIndex"))
                                ? 1 : 0)));
    }

    /**
     * The stored index may be stale or missing; spawnAtIndex clamps it.
     */
    public static boolean spawnSelected(ServerPlayer player) {
        return spawnAtIndex(player, player.getPersistentData().m_128451_(SELECTED));
    }

    public static boolean spawnAtIndex(ServerPlayer player, int requestedIndex) {
        // 9 = list tag type
        if (!player.getPersistentData().m_128425_(GARAGE, 9)) {
            fail(player, "Your Race Garage is empty.");
            return false;
        }
        ListTag garage = player.getPersistentData().m_128437_(GARAGE, 10);
        if (garage.isEmpty()) {
            fail(player, "Your Race Garage is empty.");
            return false;
        }
        // With 3 cars, a request of 7 becomes 2. The selection is saved before deploy, so it
        // persists even if spawning fails.
        int selected = Math.max(0, Math.min(garage.size() - 1, requestedIndex));
        player.getPersistentData().m_128405_(SELECTED, selected);
        ServerLevel level = player.m_284548_();
        // Spawn 3 blocks in front of the player along the horizontal look direction
        Vec3 look = player.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // Looking straight up or down leaves an almost zero vector, so +Z is used instead of
        // normalizing it.
        if (horizontal.m_82556_() < 0.0001) horizontal = new Vec3(0.0, 0.0, 1.0);
        // For a look of (0.6, -0.8, 0), the horizontal part (0.6, 0, 0) becomes (3, 0, 0); y stays
        // at the player's feet.
        horizontal = horizontal.m_82541_().m_82490_(3.0);
        double x = player.m_20185_() + horizontal.f_82479_, y = player.m_20186_(), z = player.m_20189_() + horizontal.f_82481_;
        AutomobileEntity car = GarageStorage.deploy(player, selected, level, x, y, z, player.m_146908_());
        // A null car gives no success message, but the snapshot still refreshes the client.
        if (car == null) {
            RaceManager.sendSnapshot(player);
            return false;
        }
        player.m_213846_(Component.m_237113_("Selected vehicle spawned from your Race Garage.").m_130940_(ChatFormatting.GREEN));
        RaceManager.sendSnapshot(player);
        return true;
    }

    private static Entity findEntity(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.m_129785_()) { Entity entity = level.m_8791_(uuid); if (entity != null) return entity; }
        return null;
    }

    /**
     * Every failure pairs a red chat message with a fresh snapshot.
     */
    private static void fail(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.RED));
        RaceManager.sendSnapshot(player);
    }
}
