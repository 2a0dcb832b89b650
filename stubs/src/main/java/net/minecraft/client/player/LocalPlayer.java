// Stand-in for Minecraft's LocalPlayer: the client's view of the local ServerPlayer (its position mirrors it).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    public final ClientPacketListener f_108617_;
    private final ServerPlayer player;

    public LocalPlayer(ServerPlayer player) {
        this.player = player;
        this.f_108617_ = new ClientPacketListener(player);
    }

    public ServerPlayer serverPlayer() { return player; }
    public Vec3 m_20182_() { return player.m_20182_(); }
}
