// Stand-in for Minecraft's Font: a plain fixed-width font, 6 pixels a character and 9 a line.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }
}
