// Stand-in for Minecraft's ClientLevel: the client's side of a level, where item use runs its client half.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() { super(Level.OVERWORLD, true); }

    @Override public MinecraftServer getServer() { return null; }
}
