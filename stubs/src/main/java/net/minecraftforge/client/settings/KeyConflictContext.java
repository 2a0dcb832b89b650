// Stand-in for Forge's KeyConflictContext: IN_GAME mappings are active only while no screen is open.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;

    @Override public boolean isActive() {
        boolean screen = Minecraft.m_91087_().f_91080_ != null;
        return this == UNIVERSAL || (this == GUI) == screen;
    }
}
