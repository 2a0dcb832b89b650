// Stand-in for Automobility's AutomobileModels: model factories by model id.
package io.github.foundationgames.automobility.automobile.render;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class AutomobileModels {
    private static final Map<ResourceLocation, Function<EntityRendererProvider.Context, BaseModel>> MODELS = new LinkedHashMap<>();

    private AutomobileModels() {}

    public static void register(ResourceLocation id, Function<EntityRendererProvider.Context, BaseModel> factory) { MODELS.put(id, factory); }

    public static Map<ResourceLocation, Function<EntityRendererProvider.Context, BaseModel>> all() { return MODELS; }
}
