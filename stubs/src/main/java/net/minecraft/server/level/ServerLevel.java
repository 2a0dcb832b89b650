// Stand-in for Minecraft's ServerLevel: a dimension on the server, with its saved data and particle counts.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage storage;
    private final Map<String, Integer> particles = new TreeMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage storage) {
        super(dimension, false);
        this.server = server;
        this.storage = storage;
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage m_8895_() { return storage; }

    public Entity m_8791_(UUID id) {
        for (Entity e : getAllEntities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** The level's entities other than players, as saved with the world. */
    public ListTag saveEntities() {
        ListTag list = new ListTag();
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer) continue;
            CompoundTag tag = e.m_20240_(new CompoundTag());
            tag.m_128359_("id", String.valueOf(BuiltInRegistries.f_256780_.m_7981_(e.m_6095_())));
            list.add(tag);
        }
        return list;
    }

    public void loadEntities(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            Entity e = BuiltInRegistries.f_256780_.get(new ResourceLocation(tag.m_128461_("id"))).create(this);
            e.m_20258_(tag);
            m_7967_(e);
        }
    }

    /** One game tick: time moves on and every entity ticks. */
    public void tick() {
        gameTime++;
        for (Entity e : getAllEntities()) if (!e.m_213877_()) e.tick();
    }

    public boolean m_8624_(ServerPlayer player, ParticleOptions type, boolean force, double x, double y, double z,
                           int count, double dx, double dy, double dz, double speed) {
        // Records the count instead of sending a packet, and skips Minecraft's distance check, so
        // any player in this level gets true however far away.
        if (player.m_284548_() != this) return false;
        particles.merge(player.m_36316_().getName() + " " + type, count, Integer::sum);
        return true;
    }

    public int m_8767_(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.merge("world " + type, count, Integer::sum);
        // Counts every player in the level, where Minecraft counts only those close enough to
        // receive the particles.
        return m_6907_().size();
    }

    /** The particles sent since the last call, by receiver and type. */
    public Map<String, Integer> takeParticles() {
        Map<String, Integer> out = new TreeMap<>(particles);
        particles.clear();
        return out;
    }
}
