// Stand-in for Minecraft's BuiltInRegistries: the game's item, entity type and creative tab registries.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final MappedRegistry<EntityType<?>> f_256780_ = new MappedRegistry<>(Registries.ENTITY_TYPE);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.f_279569_);
    private static final Map<ResourceKey<?>, MappedRegistry<?>> ALL = Map.of(Registries.ITEM, ITEM,
            Registries.ENTITY_TYPE, f_256780_, Registries.f_279569_, CREATIVE_MODE_TAB);

    private BuiltInRegistries() {}

    /**
     * Only these three keys resolve and any other gives null, whereas Minecraft's REGISTRY holds
     * every built-in registry.
     */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> byKey(ResourceKey<?> key) { return (MappedRegistry<T>) ALL.get(key); }
}
