// Stand-in for Minecraft's ChatFormatting: the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting { GRAY, DARK_GRAY, GOLD, RED, GREEN, AQUA, YELLOW }
