/*
 * Registers the trunk key mapping through the given mod event bus and adds a client tick listener
 * on the Forge bus. At the end of each tick, every press queued since the last tick is drained.
 * Each press made while a player exists and no screen is open sends the "trunk" action through
 * RaceNetwork, and other presses are discarded.
 */
package nl.caltevel.racing;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

import org.lwjgl.glfw.GLFW;

/** Client key binding that sends the trunk action while in game with no screen open. */
public final class TrunkKey {
    private static final KeyMapping OPEN = new KeyMapping(
        "key.caltevel_racing.trunk",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_K,
        "key.categories.caltevel_racing");

    public static void register(IEventBus bus) {
        bus.addListener((RegisterKeyMappingsEvent event) -> event.register(OPEN));
        MinecraftForge.EVENT_BUS.addListener(TrunkKey::tick);
    }

    private static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so presses are processed once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        while (OPEN.m_90859_()) {
            if (Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_().f_91080_ == null) {
                RaceNetwork.sendAction("trunk");
            }
        }
    }
}
