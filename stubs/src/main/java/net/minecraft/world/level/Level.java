// Stand-in for Minecraft's Level: game time, the entities in it and the solid blocks set by the console.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Set<BlockPos> solid = new HashSet<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public abstract MinecraftServer getServer();
    public boolean m_5776_() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public long m_46467_() { return gameTime; }

    public Collection<Entity> getAllEntities() { return List.copyOf(entities.values()); }
    public Entity m_6815_(int id) { return entities.get(id); }

    /** Adds the entity; false when an entity with its UUID is already here. */
    public boolean m_7967_(Entity e) {
        if (entities.values().stream().anyMatch(o -> o.m_20148_().equals(e.m_20148_()))) return false;
        e.setLevel(this);
        entities.put(e.m_19879_(), e);
        return true;
    }

    public void removeEntity(Entity e) {
        if (entities.remove(e.m_19879_()) != null) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e != except && e.m_20191_().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public void setSolid(BlockPos pos) { solid.add(pos); }

    /** False where the box meets a solid block. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Only the console's solid blocks are tested, each as a full cube; Minecraft also counts
        // entity collision shapes, the world border and real block shapes.
        for (BlockPos p : solid) {
            AABB block = new AABB(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1);
            if (block.intersects(box)) return false;
        }
        return true;
    }
}
