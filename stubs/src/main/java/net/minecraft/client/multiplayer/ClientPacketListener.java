// Stand-in for Minecraft's ClientPacketListener: the client's connection; a command it sends runs on the server as its player.
package net.minecraft.client.multiplayer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer player;

    public ClientPacketListener(ServerPlayer player) { this.player = player; }

    public void m_246623_(String command) {
        player.f_8924_.m_129892_().m_230957_(new CommandSourceStack(player, 0, player.f_8924_), command);
    }
}
