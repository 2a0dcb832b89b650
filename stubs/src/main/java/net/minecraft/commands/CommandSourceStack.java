// Stand-in for Minecraft's CommandSourceStack: who runs a command (the console or a player) and with what permission.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import standin.Output;

public class CommandSourceStack {
    private final Entity entity;
    private final int permission;
    private final MinecraftServer server;

    public CommandSourceStack(Entity entity, int permission, MinecraftServer server) {
        this.entity = entity;
        this.permission = permission;
        this.server = server;
    }

    public boolean m_6761_(int level) { return permission >= level; }
    public Entity m_81373_() { return entity; }
    public MinecraftServer m_81377_() { return server; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * Always delivered here; Minecraft drops the message for a silent source or one that does not
     * accept failures.
     */
    public void sendFailure(Component message) {
        if (entity instanceof ServerPlayer p) p.m_213846_(message);
        else Output.println(message.getString());
    }
}
