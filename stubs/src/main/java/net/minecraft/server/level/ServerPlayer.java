// Stand-in for Minecraft's ServerPlayer: a logged-in player with its connection and server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

import standin.Output;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        f_8924_ = server;
        f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }

    public void m_213846_(Component message) { Output.println("[" + m_36316_().getName() + "] " + message.getString()); }

    /** Teleports the player, who stops riding first. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        m_8127_();
        if (target != level) {
            level.removeEntity(this);
            level = target;
            target.m_7967_(this);
        }
        m_6034_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
    }

    /** Whether this player is the one the stand-in client plays as. */
    public boolean isLocal() { return f_8924_.getPlayerList().isLocal(this); }
}
