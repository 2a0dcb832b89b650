/*
 * Resets four fields of a player's server connection and the player's f_19789_ each time tick is
 * called, but only while the player rides an entity from the automobility namespace or such an
 * entity lies in a probe box derived from the player's box. The four fields are looked up by
 * reflection once, when the class loads. A failed lookup leaves that field null, and the setters
 * then skip it, so only that one reset is lost.
 */
package nl.caltevel.racing;

import java.lang.reflect.Field;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Clears the server-side floating counters of the player's connection while the
 * player rides or stands on Automobility content.
 */
public final class AutomobilityFlightGuard {
    private static final Field ABOVE_GROUND_TICKS = field("f_9737_");
    private static final Field VEHICLE_ABOVE_GROUND_TICKS = field("f_9739_");
    private static final Field CLIENT_FLOATING = field("f_9736_");
    private static final Field CLIENT_VEHICLE_FLOATING = field("f_9738_");

    private AutomobilityFlightGuard() {}

    /**
     * Any Throwable during lookup yields null instead of failing class initialisation.
     */
    private static Field field(String srgName) {
        try {
            Field f = ObfuscationReflectionHelper.findField(ServerGamePacketListenerImpl.class, srgName);
            f.setAccessible(true);
            return f;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void tick(ServerPlayer player) {
        // Nothing is changed when the player has no connection, when m_5833_ reports true, or when
        // no Automobility entity is involved.
        if (player == null || player.f_8906_ == null || player.m_5833_()
                || !supportedByAutomobility(player)) return;
        ServerGamePacketListenerImpl connection = player.f_8906_;
        setInt(ABOVE_GROUND_TICKS, connection, 0);
        setInt(VEHICLE_ABOVE_GROUND_TICKS, connection, 0);
        setBool(CLIENT_FLOATING, connection, false);
        setBool(CLIENT_VEHICLE_FLOATING, connection, false);
        player.f_19789_ = 0.0f;
    }

    private static boolean supportedByAutomobility(ServerPlayer player) {
        Entity vehicle = player.m_20202_();
        if (vehicle != null && isAutomobility(vehicle)) return true;
        // The probe is the player's box adjusted by 0.28, 0.08, 0.28 and then by -0.36 on the
        // vertical axis; one matching entity inside it is enough.
        AABB feet = player.m_20191_().m_82377_(0.28, 0.08, 0.28).m_82386_(0, -0.36, 0);
        return !player.m_9236_().m_6249_(player, feet, AutomobilityFlightGuard::isAutomobility).isEmpty();
    }

    /**
     * The check compares the namespace of the entity type's registry key with "automobility"; any
     * exception during the lookup counts as a non-match.
     */
    private static boolean isAutomobility(Entity entity) {
        if (entity == null || entity.m_213877_()) return false;
        try {
            return "automobility".equals(BuiltInRegistries.f_256780_
                    .m_7981_(entity.m_6095_()).m_135827_());
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Write failures are swallowed, like lookup failures.
     */
    private static void setInt(Field field, Object target, int value) {
        if (field == null) return;
        try { field.setInt(target, value); } catch (Throwable ignored) {}
    }

    private static void setBool(Field field, Object target, boolean value) {
        if (field == null) return;
        try { field.setBoolean(target, value); } catch (Throwable ignored) {}
    }
}
