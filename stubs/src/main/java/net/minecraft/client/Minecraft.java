// Stand-in for Minecraft's client: its font, its local player (mirroring the local ServerPlayer) and the open screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font f_91062_ = new Font();
    public LocalPlayer f_91074_;
    public Screen f_91080_;

    public static Minecraft m_91087_() { return INSTANCE; }

    /** Opens the screen at GUI size (its init runs), or closes the open one with null. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** The server-side player this client plays as, or null before anyone logs in. */
    public ServerPlayer serverPlayer() { return f_91074_ == null ? null : f_91074_.serverPlayer(); }
}
