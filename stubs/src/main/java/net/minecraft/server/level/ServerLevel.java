// Stand-in for Minecraft's ServerLevel: a dimension on the server, with its saved data and particle counts.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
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

    /** One game tick: time moves on and every entity ticks. */
    public void tick() {
        gameTime++;
        for (Entity e : getAllEntities()) if (!e.m_213877_()) e.tick();
    }

    public boolean m_8624_(ServerPlayer player, ParticleOptions type, boolean force, double x, double y, double z,
                           int count, double dx, double dy, double dz, double speed) {
        if (player.m_284548_() != this) return false;
        particles.merge(player.m_36316_().getName() + " " + type, count, Integer::sum);
        return true;
    }

    public int m_8767_(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.merge("world " + type, count, Integer::sum);
        return m_6907_().size();
    }

    /** The particles sent since the last call, by receiver and type. */
    public Map<String, Integer> takeParticles() {
        Map<String, Integer> out = new TreeMap<>(particles);
        particles.clear();
        return out;
    }
}
