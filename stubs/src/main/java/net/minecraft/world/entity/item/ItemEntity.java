// Stand-in for Minecraft's ItemEntity: a stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM, level);
        this.stack = stack.copy();
        m_6034_(x, y, z);
    }

    public ItemStack getItem() { return stack; }
    /**
     * Saves only the stack, unlike Minecraft, which also keeps the item's age, pickup delay and
     * health.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.m_128365_("Item", stack.m_41739_(new CompoundTag())); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { stack = ItemStack.m_41712_(tag.m_128469_("Item")); }
    @Override public String toString() { return super.toString() + " (" + stack + ")"; }
}
