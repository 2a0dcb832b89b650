// Stand-in for Minecraft's AbstractWidget: a box on a screen with a label that takes clicks while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final int x, y;
    private final Component message;
    public int f_93618_, f_93619_;
    public boolean f_93623_ = true;
    private boolean hovered, focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public Component m_6035_() { return message; }
    public boolean m_198029_() { return hovered || focused; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public boolean isMouseOver(double mx, double my) { return mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_; }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        hovered = isMouseOver(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partial);
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial);
    protected abstract void m_168797_(NarrationElementOutput output);
    protected void m_168802_(NarrationElementOutput output) { output.add(message.getString()); }

    public boolean mouseClicked(double mx, double my, int button) {
        // No click sound is played and there is no visible flag here, unlike Minecraft, which
        // plays the button sound and ignores hidden widgets.
        if (!f_93623_ || button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    public void onClick(double mx, double my) {}
}
