// Stand-in for Automobility's AutomobileEntity: a car with its components and speeds; each tick it moves hSpeed
// blocks along its yaw (yaw 0 faces +z), and a move into a solid block is refused with horizontal collision set.
package io.github.foundationgames.automobility.entity;

import io.github.foundationgames.automobility.automobile.AutomobileEngine;
import io.github.foundationgames.automobility.automobile.AutomobileFrame;
import io.github.foundationgames.automobility.automobile.AutomobileWheel;
import io.github.foundationgames.automobility.automobile.attachment.RearAttachment;
import io.github.foundationgames.automobility.item.AutomobileItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class AutomobileEntity extends Entity {
    public static final EntityType<AutomobileEntity> TYPE = EntityType.register("automobility:automobile", 1.5f, 1.0f, 1, AutomobileEntity::new);
    private final RearAttachment rearAttachment = new RearAttachment();
    private AutomobileFrame frame = AutomobileFrame.EMPTY;
    private AutomobileWheel wheel = AutomobileWheel.EMPTY;
    private AutomobileEngine engine = AutomobileEngine.EMPTY;
    private float hSpeed, vSpeed;

    public AutomobileEntity(Level level) { super(TYPE, level); }

    public void setComponents(AutomobileFrame frame, AutomobileWheel wheel, AutomobileEngine engine) {
        this.frame = frame;
        this.wheel = wheel;
        this.engine = engine;
    }

    public AutomobileFrame getFrame() { return frame; }
    public AutomobileWheel getWheels() { return wheel; }
    public AutomobileEngine getEngine() { return engine; }
    public float getHSpeed() { return hSpeed; }
    public float getVSpeed() { return vSpeed; }
    public void setSpeed(float horizontal, float vertical) { hSpeed = horizontal; vSpeed = vertical; }
    public RearAttachment getRearAttachment() { return rearAttachment; }
    public ItemStack asPrefabItem() { return AutomobileItem.stack(frame, wheel, engine); }

    @Override public void tick() {
        double yaw = Math.toRadians(m_146908_());
        double dx = -Math.sin(yaw) * hSpeed, dz = Math.cos(yaw) * hSpeed;
        if (dx == 0 && dz == 0) return;
        AABB moved = m_20191_().m_82386_(dx, 0, dz);
        f_19862_ = !level.m_45756_(this, moved);
        if (f_19862_) hSpeed = 0;
        else m_6034_(m_20185_() + dx, m_20186_(), m_20189_() + dz);
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128359_("frame", frame.id().toString());
        tag.m_128359_("wheels", wheel.id().toString());
        tag.m_128359_("engine", engine.id().toString());
        tag.m_128350_("horizontalSpeed", hSpeed);
        tag.m_128350_("verticalSpeed", vSpeed);
        tag.m_128350_("rearAttachmentYaw", rearAttachment.yaw());
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        setComponents(AutomobileFrame.REGISTRY.getOrDefault(tag.m_128461_("frame")), AutomobileWheel.REGISTRY.getOrDefault(tag.m_128461_("wheels")),
                AutomobileEngine.REGISTRY.getOrDefault(tag.m_128461_("engine")));
        setSpeed(tag.m_128457_("horizontalSpeed"), tag.m_128457_("verticalSpeed"));
        rearAttachment.setYaw(tag.m_128457_("rearAttachmentYaw"));
    }

    @Override public String toString() {
        return super.toString() + " " + frame.id() + " " + wheel.id() + " " + engine.id() + " speed " + hSpeed;
    }
}
