// Stand-in for Automobility's AutomobileEngine: engine kinds with the stand-in's own torque and speed values.
package io.github.foundationgames.automobility.automobile;

import net.minecraft.resources.ResourceLocation;

public record AutomobileEngine(ResourceLocation id, float torque, float speed) {
    public static final AutomobileEngine EMPTY = new AutomobileEngine(new ResourceLocation("automobility", "empty"), 0, 0);
    public static final ComponentRegistry<AutomobileEngine> REGISTRY = new ComponentRegistry<>(AutomobileEngine::id, EMPTY);
    public static final AutomobileEngine STONE = register("stone", 0.5f, 0.9f);
    public static final AutomobileEngine COPPER = register("copper", 0.6f, 1.0f);
    public static final AutomobileEngine IRON = register("iron", 0.75f, 1.15f);
    public static final AutomobileEngine GOLD = register("gold", 0.9f, 1.3f);
    public static final AutomobileEngine DIAMOND = register("diamond", 1.0f, 1.5f);

    private static AutomobileEngine register(String id, float torque, float speed) {
        return REGISTRY.register(new AutomobileEngine(new ResourceLocation("automobility", id), torque, speed));
    }
}
