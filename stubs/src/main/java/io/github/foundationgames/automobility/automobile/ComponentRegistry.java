// Stand-in for Automobility's component registries: components by id, with an empty component for unknown ids.
package io.github.foundationgames.automobility.automobile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public class ComponentRegistry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Function<T, ResourceLocation> idOf;
    private final T empty;

    public ComponentRegistry(Function<T, ResourceLocation> idOf, T empty) {
        this.idOf = idOf;
        this.empty = empty;
    }

    public T register(T component) {
        byId.put(idOf.apply(component), component);
        return component;
    }

    public T getOrDefault(String id) {
        try {
            return byId.getOrDefault(new ResourceLocation(id), empty);
        } catch (IllegalArgumentException e) {
            return empty;
        }
    }

    public Map<ResourceLocation, T> entries() { return byId; }
}
