// Stand-in for Minecraft's EditBox: a one-line text field with a length cap that takes focus when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, textColor = 0xE0E0E0;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String value) { this.value = value.length() > maxLength ? value.substring(0, maxLength) : value; }
    public String m_94155_() { return value; }
    public void m_94182_(boolean bordered) { this.bordered = bordered; }
    public void m_94199_(int max) { maxLength = max; if (value.length() > max) value = value.substring(0, max); }
    public void m_94202_(int color) { textColor = color; }
    /**
     * The colour is ignored here, unlike Minecraft, which keeps it for drawing the text while the
     * box is not editable.
     */
    public void m_94205_(int color) {}

    @Override public void onClick(double mx, double my) { setFocused(true); }

    @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (bordered) g.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, 0xFFA0A0A0);
        g.m_280056_(font, value + (isFocused() ? "_" : ""), m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, textColor, true);
    }

    @Override protected void m_168797_(NarrationElementOutput output) { output.add(value); }
}
