// Stand-in for Minecraft's StringTag.
package net.minecraft.nbt;

/**
 * Quotes without escaping, unlike Minecraft.
 */
public record StringTag(String value) implements Tag {
    @Override public byte getId() { return 8; }
    @Override public Tag m_6426_() { return this; }
    @Override public String toString() { return '"' + value + '"'; }
}
