// Stand-in for Minecraft's EntityType: an entity kind with its registry id, box size and seats.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = register("minecraft:player", 0.6f, 1.8f, 0);
    public static final EntityType<Entity> HORSE = register("minecraft:horse", 1.4f, 1.6f, 1);
    public static final EntityType<Entity> ARMOR_STAND = register("minecraft:armor_stand", 0.5f, 1.975f, 1);
    public static final EntityType<Entity> ITEM = register("minecraft:item", 0.25f, 0.25f, 0);
    private final float width, height;
    private final int seats;

    private EntityType(float width, float height, int seats) {
        this.width = width;
        this.height = height;
        this.seats = seats;
    }

    public static <T extends Entity> EntityType<T> register(String id, float width, float height, int seats) {
        EntityType<T> type = new EntityType<>(width, height, seats);
        BuiltInRegistries.f_256780_.register(new ResourceLocation(id), type);
        return type;
    }

    public float width() { return width; }
    public float height() { return height; }
    public int seats() { return seats; }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.f_256780_.m_7981_(this)); }
}
