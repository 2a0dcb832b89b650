// Stand-in for Automobility's AutomobileWheel: wheel kinds with the stand-in's own size and grip values.
package io.github.foundationgames.automobility.automobile;

import net.minecraft.resources.ResourceLocation;

public record AutomobileWheel(ResourceLocation id, float size, float grip) {
    public static final AutomobileWheel EMPTY = new AutomobileWheel(new ResourceLocation("automobility", "empty"), 0, 0);
    public static final ComponentRegistry<AutomobileWheel> REGISTRY = new ComponentRegistry<>(AutomobileWheel::id, EMPTY);
    public static final AutomobileWheel STANDARD = register("standard", 1.0f, 0.9f);
    public static final AutomobileWheel OFF_ROAD = register("off_road", 1.3f, 0.8f);
    public static final AutomobileWheel STREET = register("street", 1.0f, 1.0f);
    public static final AutomobileWheel PLATED = register("plated", 1.1f, 0.85f);
    public static final AutomobileWheel CARRIAGE = register("carriage", 1.4f, 0.6f);
    public static final AutomobileWheel TRACTOR = register("tractor", 1.6f, 0.7f);
    public static final AutomobileWheel BEJEWELED = register("bejeweled", 1.0f, 1.1f);

    private static AutomobileWheel register(String id, float size, float grip) {
        return REGISTRY.register(new AutomobileWheel(new ResourceLocation("automobility", id), size, grip));
    }
}
