/*
 * Client screen for a timed click-the-targets minigame whose result goes to the server as an
 * action string. The targets come from the seed and their number from the tier, and the player
 * must click them in order within a tier-based time limit and miss budget. Hitting all of them,
 * running out of time or going past the miss budget calls success or fail, and the finished flag
 * makes sure only one result is sent per screen.
 */
package nl.caltevel.racing;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Client minigame screen for picking a car lock. */
public final class LockpickScreen extends Screen {
    /**
     * Sent back in the action string; this screen does not resolve it to an entity.
     */
    private final int entityId;
    private final int tier;
    private final List<Target> targets = new ArrayList<>();
    private int index;
    private int misses;
    /**
     * Zero means no deadline has been set yet; init relies on this to set it only once.
     */
    private long deadline;
    private boolean finished;

    private record Target(int x, int y) {}

    private LockpickScreen(int entityId, int tier, int seed) {
        super(Component.m_237113_("Car Lockpick"));
        this.entityId = entityId;
        // Clamps the tier to 1–3, so a tier of 0 plays as 1 and a tier of 7 plays as 3.
        this.tier = Math.max(1, Math.min(3, tier));
        // Seeding Random makes the same seed give the same target layout.
        Random random = new Random(seed);
        // Tier 1 gives 7 targets, tier 2 gives 9 and tier 3 gives 11.
        int count = 5 + this.tier * 2;
        for (int i = 0; i < count; i++) {
            // Offsets are relative to the 320×190 panel: x from 45 to 274, y from 48 to 152.
            targets.add(new Target(45 + random.nextInt(230), 48 + random.nextInt(105)));
        }
    }

    public static void open(int entityId, int tier, int seed) {
        Minecraft.m_91087_().m_91152_(new LockpickScreen(entityId, tier, seed));
    }

    @Override
    protected void m_7856_() {
        // Higher security tiers leave less time. Set once, so a resize (init again) keeps it.
        long base = switch (this.tier) { case 1 -> 10_000L; case 2 -> 8_500L; default -> 7_000L; };
        if (this.deadline == 0L) this.deadline = System.currentTimeMillis() + base;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        int w = 320, h = 190, x = this.f_96543_ / 2 - w / 2, y = this.f_96544_ / 2 - h / 2;
        g.m_280509_(x, y, x + w, y + h, 0xF00A0D11);
        g.m_280509_(x + 5, y + 5, x + w - 5, y + h - 5, 0xF0161B22);
        g.m_280137_(this.f_96547_, "CAR KEY OVERRIDE  •  SECURITY T" + tier, this.f_96543_ / 2, y + 10, 0xFFE05A);
        g.m_280137_(this.f_96547_, "Hit the circles in order before time runs out", this.f_96543_ / 2, y + 25, 0xA7B4C3);

        // Clamped at zero so the timer never shows a negative value; it turns red under 2.5
        // seconds.
        long left = Math.max(0, deadline - System.currentTimeMillis());
        g.m_280056_(this.f_96547_, String.format("TIME %.1fs", left / 1_000.0), x + 12, y + 42,
                left < 2_500 ? 0xFF5555 : 0xFFFFFF, false);
        g.m_280056_(this.f_96547_, "MISSES " + misses + "/" + maxMisses(), x + 235, y + 42, 0xFFFFFF, false);

        // Only the current target is drawn, so the order is shown one circle at a time.
        if (!finished && index < targets.size()) {
            Target target = targets.get(index);
            int cx = x + target.x, cy = y + target.y;
            int radius = switch (this.tier) { case 1 -> 14; case 2 -> 12; default -> 10; };
            // Draws nested squares shrinking by 3; at tier 1 these are sizes 14, 11, 8 and 5 with
            // alpha 48, 63, 78 and 93, getting more opaque toward the centre.
            for (int ring = radius; ring > 2; ring -= 3) {
                int alpha = 48 + (radius - ring) * 5;
                g.m_280509_(cx - ring, cy - ring, cx + ring, cy + ring, (alpha << 24) | 0x43E6FF);
            }
            g.m_280509_(cx - 4, cy - 4, cx + 4, cy + 4, 0xFFFFD45C);
            g.m_280137_(this.f_96547_, Integer.toString(index + 1), cx, cy - 4, 0x101010);
        }
        g.m_280137_(this.f_96547_, index + "/" + targets.size(), this.f_96543_ / 2, y + h - 18, 0x7EE787);
        // A timeout is only detected while the screen is rendering, at the first frame after the
        // deadline.
        if (!finished && left <= 0) fail();
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Every click returns true and so is consumed, including clicks after the game has
        // finished and clicks that are not the left button.
        if (finished || button != 0 || index >= targets.size()) return true;
        int w = 320, h = 190, x = this.f_96543_ / 2 - w / 2, y = this.f_96544_ / 2 - h / 2;
        Target target = targets.get(index);
        double dx = mouseX - (x + target.x), dy = mouseY - (y + target.y);
        // The hit radius is 2 larger than the drawn radius for each tier, which gives a little
        // slack at the edges.
        int radius = switch (this.tier) { case 1 -> 16; case 2 -> 14; default -> 12; };
        if (dx * dx + dy * dy <= radius * radius) {
            index++;
            if (index >= targets.size()) success();
        } else {
            misses++;
            // Fails only when misses exceeds the limit. At tier 1 the fourth miss fails, while
            // three misses are still allowed.
            if (misses > maxMisses()) fail();
        }
        return true;
    }

    private int maxMisses() {
        return switch (this.tier) { case 1 -> 3; case 2 -> 2; default -> 1; };
    }

    private void success() {
        // The finished guard stops a click and a render timeout from both sending a result.
        if (finished) return;
        finished = true;
        // The result is sent before m_7379_ is called.
        RaceNetwork.sendAction("lockpick:" + entityId + ":true");
        this.m_7379_();
    }

    private void fail() {
        if (finished) return;
        finished = true;
        RaceNetwork.sendAction("lockpick:" + entityId + ":false");
        this.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        // The game keeps running while the screen is open.
        return false;
    }

    @Override
    public boolean m_6913_() {
        // Escape does not close the screen, so an attempt cannot simply be abandoned.
        return false;
    }
}
