// Stand-in for Automobility's AutomobilityItems: the library's items, registered under automobility: ids.
package io.github.foundationgames.automobility.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class AutomobilityItems {
    public static final Registered<Item> CROWBAR = register("crowbar", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final Registered<Item> AUTOMOBILE = register("automobile", () -> new AutomobileItem(new Item.Properties().m_41487_(1)));
    public static final Registered<Item> AUTOMOBILE_FRAME = register("automobile_frame", () -> new AutomobileFrameItem(new Item.Properties().m_41487_(16)));
    public static final Registered<Item> AUTOMOBILE_WHEEL = register("automobile_wheel", () -> new AutomobileWheelItem(new Item.Properties()));
    public static final Registered<Item> AUTOMOBILE_ENGINE = register("automobile_engine", () -> new AutomobileEngineItem(new Item.Properties().m_41487_(16)));

    private AutomobilityItems() {}

    private static Registered<Item> register(String id, Supplier<Item> item) {
        return new Registered<>(BuiltInRegistries.ITEM.register(new ResourceLocation("automobility", id), item.get()));
    }

    /** An item the library has registered. */
    public record Registered<T>(T require) {}
}
