// Stand-in for Minecraft's Component: chat text, literal or translated through the loaded en_us language files.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, false); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, true); }
    static MutableComponent m_237119_() { return new MutableComponent("", false); }
}
