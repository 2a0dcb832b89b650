// Stand-in for Minecraft's Screen: a titled GUI with widgets; clicks go to the widgets, Escape closes it when m_6913_ allows.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Only Escape is handled in m_7933_ here; Minecraft's Screen also moves focus between widgets with
 * Tab and the arrow keys.
 */
public abstract class Screen {
    private final Component title;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    protected Minecraft minecraft;
    public int f_96543_, f_96544_;
    protected Font f_96547_;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }
    public List<AbstractWidget> widgets() { return List.copyOf(widgets); }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    protected void m_7856_() {}
    public void m_86600_() {}
    public boolean m_7043_() { return true; }
    public boolean m_6913_() { return true; }
    public void m_7379_() { minecraft.m_91152_(null); }

    protected <T extends AbstractWidget> T m_142416_(T widget) { widgets.add(widget); return widget; }
    protected void m_169413_() { widgets.clear(); }

    /**
     * Fills one flat colour in every case, whereas Minecraft's version draws a gradient over a
     * level and a textured background without one.
     */
    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        for (AbstractWidget w : widgets()) w.render(g, mouseX, mouseY, partial);
    }

    public boolean m_6375_(double x, double y, int button) {
        for (AbstractWidget w : widgets()) {
            if (w.mouseClicked(x, y, button)) {
                widgets.forEach(o -> o.setFocused(o == w));
                return true;
            }
        }
        return false;
    }

    public boolean m_7933_(int key, int scan, int modifiers) {
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return false;
    }
}
