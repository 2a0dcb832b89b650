// Stand-in for Minecraft's ClientboundTeleportEntityPacket: an entity's position and rotation.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundTeleportEntityPacket(int id, double x, double y, double z, float yaw, float pitch) implements Packet<Object> {
    public ClientboundTeleportEntityPacket(Entity e) {
        // Rotation stays float; Minecraft packs angles into bytes.
        this(e.m_19879_(), e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
    }
}
