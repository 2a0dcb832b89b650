// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, with the anti-flight counters.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

import standin.Output;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private boolean f_9736_;
    private int f_9737_;
    private boolean f_9738_;
    private int f_9739_;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void m_9829_(Packet<?> packet) {
        if (!player.isLocal()) Output.println("[to " + player.m_36316_().getName() + "] " + packet);
    }

    /** One tick of a client that reports it is floating: the counters the server kicks for flying grow. */
    public void tickFloating() {
        boolean riding = player.m_20202_() != null;
        f_9736_ = !riding;
        f_9738_ = riding;
        if (riding) f_9739_++; else f_9737_++;
    }

    public String floating() { return "aboveGround " + f_9737_ + " vehicleAboveGround " + f_9739_ + " floating " + f_9736_ + " vehicleFloating " + f_9738_; }
}
