// Stand-in for Minecraft's Entity: id, UUID, position, rotation, motion, riding, removal and saved data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final EntityType<?> type;
    private final int id = IDS.incrementAndGet();
    private final RandomSource random = new RandomSource();
    private final List<Entity> passengers = new ArrayList<>();
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = Vec3.f_82478_;
    private Entity vehicle;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private boolean silent, noGravity, invulnerable, invisible, shiftKeyDown;
    public float f_19789_;
    public boolean f_19862_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level.getServer(); }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public RandomSource m_217043_() { return random; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public void m_146926_(float pitch) { xRot = pitch; }
    public Vec3 getDeltaMovement() { return motion; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }

    /** Moves the entity and everything riding it. */
    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        // Moves passengers at once, where Minecraft's setPos leaves them until riders are
        // positioned on a later tick.
        for (Entity p : passengers) p.m_6034_(x, y + getPassengersRidingOffset(), z);
    }

    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    protected double getPassengersRidingOffset() { return type.height() * 0.75; }

    public AABB m_20191_() {
        double w = type.width() / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }

    /** The direction the entity faces; yaw 0 looks along +z. */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double m_20238_(Vec3 p) { return m_20182_().m_82557_(p); }
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }

    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle.passengers.size() >= vehicle.type.seats() || vehicle.m_213877_()) return false;
        if (this.vehicle != null) m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        m_6034_(vehicle.x, vehicle.y + vehicle.getPassengersRidingOffset(), vehicle.z);
        return true;
    }

    public void m_8127_() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    public void m_20153_() { for (Entity p : new ArrayList<>(passengers)) p.m_8127_(); }
    public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public LivingEntity m_6688_() { return !passengers.isEmpty() && passengers.get(0) instanceof LivingEntity l ? l : null; }

    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }
    public boolean m_6084_() { return !m_213877_(); }
    public void m_146870_() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }

    /** Takes the entity out of its level with the given reason, posting EntityLeaveLevelEvent. */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        m_20153_();
        // Stops riding for every reason, where Minecraft does so only for reasons that destroy the
        // entity.
        m_8127_();
        removalReason = reason;
        level.removeEntity(this);
    }

    public void m_20225_(boolean silent) { this.silent = silent; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean isInvisible() { return invisible; }
    public boolean isNoGravity() { return noGravity; }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean isSilent() { return silent; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    /** One game tick of this entity. */
    public void tick() {}

    public CompoundTag m_20240_(CompoundTag tag) {
        // Writes only UUID, position, motion, rotation and ForgeData, so flags such as Silent,
        // NoGravity and Invulnerable, which Minecraft also saves, are lost on reload.
        tag.m_128362_("UUID", uuid);
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(motion.f_82479_, motion.f_82480_, motion.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(new NumericTag((byte) 5, yRot));
        rotation.add(new NumericTag((byte) 5, xRot));
        tag.m_128365_("Rotation", rotation);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        ListTag pos = tag.m_128437_("Pos", 6), motionTag = tag.m_128437_("Motion", 6), rotation = tag.m_128437_("Rotation", 5);
        if (pos.size() == 3) m_6034_(d(pos, 0), d(pos, 1), d(pos, 2));
        motion = motionTag.size() == 3 ? new Vec3(d(motionTag, 0), d(motionTag, 1), d(motionTag, 2)) : Vec3.f_82478_;
        if (rotation.size() == 2) { yRot = (float) d(rotation, 0); xRot = (float) d(rotation, 1); }
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(new NumericTag((byte) 6, v));
        return list;
    }

    private static double d(ListTag list, int i) { return ((NumericTag) list.get(i)).value().doubleValue(); }

    @Override public String toString() {
        return String.format(java.util.Locale.ROOT, "%s #%d at %.2f %.2f %.2f", type, id, x, y, z);
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean m_146965_() { return destroy; }
    }
}
