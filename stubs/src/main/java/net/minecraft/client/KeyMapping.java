// Stand-in for Minecraft's KeyMapping: counts presses of its key made while its context is active.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();
    private final String name, category;
    private final IKeyConflictContext context;
    private final int key;
    private int clicks;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.context = context;
        this.key = key;
        this.category = category;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }

    /** Adds a registered mapping to the client's controls. */
    public static void register(KeyMapping mapping) { REGISTERED.add(mapping); }

    /** A press of the key: each registered mapping on it whose context is active counts a click. */
    public static void click(int key) {
        for (KeyMapping m : REGISTERED) if (m.key == key && m.context.isActive()) m.clicks++;
    }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }
}
