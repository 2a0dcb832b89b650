// Stand-in for Minecraft's EntityType: an entity kind with its registry id, box size and seats.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = register("minecraft:player", 0.6f, 1.8f, 0, null);
    public static final EntityType<Entity> HORSE = register("minecraft:horse", 1.4f, 1.6f, 1, AbstractHorse::new);
    public static final EntityType<Entity> ARMOR_STAND = register("minecraft:armor_stand", 0.5f, 1.975f, 1, l -> new ArmorStand(l, 0, 0, 0));
    public static final EntityType<Entity> ITEM = register("minecraft:item", 0.25f, 0.25f, 0, l -> new ItemEntity(l, 0, 0, 0, ItemStack.f_41583_));
    private final float width, height;
    private final int seats;
    private final Function<Level, T> factory;

    private EntityType(float width, float height, int seats, Function<Level, T> factory) {
        this.width = width;
        this.height = height;
        this.seats = seats;
        this.factory = factory;
    }

    /** A new kind of entity; one without a factory (players) is not saved with the world. */
    public static <T extends Entity> EntityType<T> register(String id, float width, float height, int seats, Function<Level, T> factory) {
        EntityType<T> type = new EntityType<>(width, height, seats, factory);
        BuiltInRegistries.f_256780_.register(new ResourceLocation(id), type);
        return type;
    }

    public T create(Level level) { return factory == null ? null : factory.apply(level); }
    public float width() { return width; }
    public float height() { return height; }
    /**
     * Minecraft's EntityType keeps no seat count; this stub adds one.
     */
    public int seats() { return seats; }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.f_256780_.m_7981_(this)); }
}
