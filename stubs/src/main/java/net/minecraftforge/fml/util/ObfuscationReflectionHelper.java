// Stand-in for Forge's ObfuscationReflectionHelper: finds a field by its SRG name (the stand-ins carry those names).
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;

public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {}

    public static Field findField(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Unable to find field " + name + " on " + owner.getName(), e);
        }
    }
}
