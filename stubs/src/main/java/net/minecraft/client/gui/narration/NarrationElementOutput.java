// Stand-in for Minecraft's NarrationElementOutput: where a widget's narration text goes.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
    void add(String text);
}
