/*
 * Draws the race HUD on the client from the last HudPacket given to apply. render shows either a
 * centred finish banner or a panel with lap, position, checkpoint and distance, plus a countdown
 * when one is set. It shows nothing once the packet is more than five seconds old.
 */
package nl.caltevel.racing;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public final class RaceHud {
    private static RaceNetwork.HudPacket state;
    private static long received;

    private RaceHud() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(RaceHud::render);
    }

    public static void apply(RaceNetwork.HudPacket p) {
        state = p;
        received = System.currentTimeMillis();
    }

    private static void render(RenderGuiOverlayEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        // State older than 5000 ms is not drawn, so the HUD stays visible only while packets keep
        // arriving at least every five seconds.
        if (state == null || mc.f_91074_ == null || System.currentTimeMillis() - received > 5000) return;
        GuiGraphics g = e.getGuiGraphics();
        int sw = g.m_280182_();
        if (state.finished()) {
            int w = 116, x = (sw - w) / 2, y = 38;
            panel(g, x, y, w, 28);
            // Position is shown as at least 1, and so are position and racers on the panel.
            g.m_280137_(mc.f_91062_, "FINISH  #" + Math.max(1, state.position()), sw / 2, y + 10, 0xFF61D7FF);
            return;
        }
        int x = 12, y = 12, w = 128, h = 62;
        panel(g, x, y, w, h);
        g.m_280509_(x, y, x + 3, y + h, 0xFF00AEEF);
        g.m_280056_(mc.f_91062_, "LAP", x + 10, y + 9, 0xFFA8B9C8, false);
        g.m_280056_(mc.f_91062_, state.lap() + " / " + state.laps(), x + 78, y + 9, 0xFFFFFFFF, false);
        g.m_280056_(mc.f_91062_, "POSITION", x + 10, y + 23, 0xFFA8B9C8, false);
        g.m_280056_(mc.f_91062_, Math.max(1, state.position()) + " / " + Math.max(1, state.racers()), x + 78, y + 23, 0xFF61D7FF, false);
        g.m_280056_(mc.f_91062_, "CHECKPOINT", x + 10, y + 37, 0xFFA8B9C8, false);
        // checkpoint is shown one-based and capped at total: checkpoint 0 of 5 shows "1 / 5",
        // while checkpoint 4 and checkpoint 5 both show "5 / 5".
        g.m_280056_(mc.f_91062_, Math.min(state.checkpoint() + 1, state.total()) + " / " + state.total(), x + 78, y + 37, 0xFFFFFFFF, false);
        BlockPos t = state.target();
        if (t != null) {
            double d = mc.f_91074_.m_20182_().m_82554_(Vec3.m_82512_(t));
            g.m_280056_(mc.f_91062_, Math.round(d) + "m TO GATE", x + 10, y + 50, 0xFF79E7FF, false);
        }
        // A negative countdown shows nothing; 0 gives "GO!" at scale 2.8 in its own colour, 1 to 3
        // give the digit at 2.6, and larger values give "STARTING IN Ns" at 1.25.
        if (state.countdown() >= 0) {
            int cx = sw / 2;
            String text = state.countdown() == 0 ? "GO!" : state.countdown() <= 3 ? Integer.toString(state.countdown()) : "STARTING IN " + state.countdown() + "s";
            float scale = state.countdown() == 0 ? 2.8f : state.countdown() <= 3 ? 2.6f : 1.25f;
            int color = state.countdown() == 0 ? 0xFF55FF77 : 0xFFFFD86B;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, 48, 0);
            g.m_280168_().m_85841_(scale, scale, 1);
            g.m_280137_(mc.f_91062_, text, 0, 0, color);
            g.m_280168_().m_85849_();
        }
    }

    /**
     * The first call spans one pixel beyond the panel on each side, the second covers the panel
     * itself, and the third is a one-pixel strip just inside the top edge.
     */
    private static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xCC203748);
        g.m_280509_(x, y, x + w, y + h, 0xE6111A22);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0xFF294656);
    }
}
