// Stand-in for Minecraft's Abilities: creative players build instantly and use up nothing.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_;
}
