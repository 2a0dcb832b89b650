// Stand-in for Minecraft's GuiGraphics: draws with Java2D on a GUI-sized image and records every string with its position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record DrawnString(String text, int x, int y) {}

    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final List<DrawnString> strings = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public BufferedImage image() { return image; }
    public List<DrawnString> strings() { return strings; }
    public PoseStack m_280168_() { return pose; }
    public int m_280182_() { return image.getWidth(); }
    public int guiHeight() { return image.getHeight(); }

    /** The game draws a colour with alpha 0 as opaque. */
    private static Color color(int argb) { return new Color((argb & 0xFF000000) == 0 ? argb | 0xFF000000 : argb, true); }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        g.setTransform(pose.last());
        // Fills get the alpha-0-as-opaque rule here too, unlike Minecraft, where only text gets it
        // and a zero-alpha fill draws nothing.
        g.setColor(color(argb));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
        g.setTransform(pose.last());
        g.setColor(color(argb));
        // The shadow flag is ignored here, unlike Minecraft, which draws a drop shadow under the
        // text when it is true.
        g.drawString(text, x, y + 8);
        Point2D at = pose.last().transform(new Point2D.Double(x, y), null);
        strings.add(new DrawnString(text, (int) Math.round(at.getX()), (int) Math.round(at.getY())));
        return x + font.width(text);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int argb) { m_280056_(font, text, centerX - font.width(text) / 2, y, argb, true); }
    public void m_280653_(Font font, Component text, int centerX, int y, int argb) { m_280137_(font, text.getString(), centerX, y, argb); }

    /** An item is drawn as a blank 16x16 placeholder. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        m_280509_(x, y, x + 16, y + 16, 0xFF8B8B8B);
    }
}
