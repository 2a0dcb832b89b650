// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), one offhand slot and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int selected;

    public ItemStack getSelected() { return f_35974_.get(selected); }

    /** Merges into stacks of the same item and tag up to the stack size, then fills empty slots; false when something is left. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (ItemStack s : f_35974_) {
            if (!s.m_41619_() && ItemStack.isSameItemSameTags(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(move);
                stack.m_41774_(move);
                if (stack.m_41619_()) return true;
            }
        }
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                ItemStack put = stack.copy();
                put.m_41764_(Math.min(stack.getCount(), stack.getMaxStackSize()));
                f_35974_.set(i, put);
                stack.m_41774_(put.getCount());
                if (stack.m_41619_()) return true;
            }
        }
        return false;
    }

    /**
     * 37 slots with no armor, unlike Minecraft's inventory, which also holds four armor slots for
     * 41 in all.
     */
    @Override public int m_6643_() { return 37; }
    @Override public ItemStack m_8020_(int slot) { return slot < 36 ? f_35974_.get(slot) : offhand.get(0); }
    @Override public void m_6836_(int slot, ItemStack stack) { if (slot < 36) f_35974_.set(slot, stack); else offhand.set(0, stack); }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = m_8020_(slot); m_6836_(slot, ItemStack.f_41583_); return s; }
    /**
     * Does nothing here, unlike Minecraft, which counts changes.
     */
    @Override public void m_6596_() {}
    /**
     * Always true here, unlike Minecraft, which refuses a removed or distant player.
     */
    @Override public boolean m_6542_(Player player) { return true; }

    public ListTag save() {
        ListTag list = new ListTag();
        for (int i = 0; i < m_6643_(); i++) {
            if (m_8020_(i).m_41619_()) continue;
            CompoundTag t = m_8020_(i).m_41739_(new CompoundTag());
            t.putByte("Slot", (byte) (i < 36 ? i : 150));
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            int slot = t.getByte("Slot") & 255;
            m_6836_(slot == 150 ? 36 : slot, ItemStack.m_41712_(t));
        }
    }
}
