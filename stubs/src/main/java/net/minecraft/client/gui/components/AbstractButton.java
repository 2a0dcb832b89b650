// Stand-in for Minecraft's AbstractButton: a widget that runs onPress when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void m_5691_();

    @Override public void onClick(double mx, double my) { m_5691_(); }
}
