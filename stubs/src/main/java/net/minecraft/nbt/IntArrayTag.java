// Stand-in for Minecraft's IntArrayTag (a UUID is stored as four ints).
package net.minecraft.nbt;

import java.util.Arrays;

public record IntArrayTag(int[] value) implements Tag {
    @Override public byte getId() { return 11; }
    @Override public Tag m_6426_() { return new IntArrayTag(value.clone()); }
    @Override public String toString() { return Arrays.toString(value); }
}
