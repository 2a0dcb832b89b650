// Stand-in for Minecraft's numeric tags (byte, short, int, long, float, double): a number with its type id.
package net.minecraft.nbt;

public record NumericTag(byte getId, Number value) implements Tag {
    @Override public Tag m_6426_() { return this; }
    @Override public String toString() { return value.toString(); }
}
