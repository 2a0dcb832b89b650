// Stand-in for Minecraft's ClientboundSetPassengersPacket: a vehicle and the ids riding it.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundSetPassengersPacket(int vehicle, List<Integer> passengers) implements Packet<Object> {
    public ClientboundSetPassengersPacket(Entity vehicle) {
        this(vehicle.m_19879_(), vehicle.m_20197_().stream().map(Entity::m_19879_).toList());
    }
}
