/*
 * Draws a SPAWN button on the race tablet's garage page and, on a left click inside it, sends the
 * gzracespawn command with the tablet's selected car index. Rendering and clicks recompute the
 * position from the screen size with the same formulas, so the drawn button and the hit area
 * match. The page and the index are read by reflection from RaceTabletScreen fields.
 */
package nl.caltevel.racing;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "caltevel_racing", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GarageSpawnClient {
    private static final int BUTTON_W = 58;
    private static final int BUTTON_H = 20;

    private GarageSpawnClient() {}

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof RaceTabletScreen screen) || !isGaragePage(screen)) return;
        int x = buttonX(screen);
        int y = buttonY(screen);
        boolean hover = inside(event.getMouseX(), event.getMouseY(), x, y);
        GuiGraphics g = event.getGuiGraphics();
        // The fill and edge colours switch while the cursor is over the button.
        int bg = hover ? 0xFF173545 : 0xFF10232E;
        int edge = hover ? 0xFF2C667E : 0xFF203F4F;
        g.m_280509_(x, y, x + BUTTON_W, y + BUTTON_H, bg);
        // A 1-pixel edge line across the top of the button.
        g.m_280509_(x, y, x + BUTTON_W, y + 1, edge);
        g.m_280653_(Minecraft.m_91087_().f_91062_, Component.m_237113_("SPAWN"),
                x + BUTTON_W / 2, y + 6, 0xFFEAF7FF);
    }

    @SubscribeEvent
    public static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only button 0 is handled.
        if (event.getButton() != 0 || !(event.getScreen() instanceof RaceTabletScreen screen) || !isGaragePage(screen)) return;
        int x = buttonX(screen);
        int y = buttonY(screen);
        if (!inside(event.getMouseX(), event.getMouseY(), x, y)) return;
        // The click is cancelled even with no local player, so the tablet never also handles a
        // press on the button.
        if (Minecraft.m_91087_().f_91074_ != null) {
            // For example, index 2 sends "gzracespawn 2", which GarageSpawnService parses as
            // garageIndex.
            Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("gzracespawn " + garageCarIndex(screen));
        }
        event.setCanceled(true);
    }

    private static int buttonX(RaceTabletScreen screen) {
        // The panel width is clamped to 320–460. For a screen width of 854, uiW is 460, uiX is
        // 197, contentX is 275, and the button x is 398.
        int uiW = Math.min(460, Math.max(320, screen.f_96543_ - 20));
        int uiX = (screen.f_96543_ - uiW) / 2;
        int contentX = uiX + 78;
        return contentX + 123;
    }

    private static int buttonY(RaceTabletScreen screen) {
        // For a screen height of 480, uiH is 250, uiY is 115, contentY is 149, and the button y is
        // 328.
        int uiH = Math.min(250, Math.max(210, screen.f_96544_ - 20));
        int uiY = (screen.f_96544_ - uiH) / 2;
        int contentY = uiY + 34;
        return contentY + 179;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y) {
        // The bounds are half-open, so x + BUTTON_W itself is outside.
        return mouseX >= x && mouseX < x + BUTTON_W && mouseY >= y && mouseY < y + BUTTON_H;
    }

    // Reads the tablet's private selected-car field
    private static int garageCarIndex(RaceTabletScreen screen) {
        try {
            Field carIndex = RaceTabletScreen.class.getDeclaredField("carIndex");
            carIndex.setAccessible(true);
            // A negative index becomes 0, and a reflection failure also falls back to the first
            // car.
            return Math.max(0, carIndex.getInt(screen));
        } catch (ReflectiveOperationException ignored) {
            return 0;
        }
    }

    // Reads the tablet's private page field
    private static boolean isGaragePage(RaceTabletScreen screen) {
        try {
            Field page = RaceTabletScreen.class.getDeclaredField("page");
            page.setAccessible(true);
            Object value = page.get(screen);
            // Compares by toString, so a field whose value prints as GARAGE matches. A null value
            // or a lookup failure hides the button and ignores clicks.
            return value != null && "GARAGE".equals(value.toString());
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
