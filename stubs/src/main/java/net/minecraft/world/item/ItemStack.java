// Stand-in for Minecraft's ItemStack: an item with a count, a tag and damage kept in the tag.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public static ItemStack m_41712_(CompoundTag saved) {
        try {
            Item item = BuiltInRegistries.ITEM.get(new ResourceLocation(saved.m_128461_("id")));
            if (item == null) return f_41583_;
            ItemStack stack = new ItemStack(item, saved.getByte("Count"));
            if (saved.m_128425_("tag", 10)) stack.tag = saved.m_128469_("tag").m_6426_();
            return stack;
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", String.valueOf(BuiltInRegistries.ITEM.m_7981_(m_41720_())));
        out.putByte("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public boolean m_41619_() { return item == null || item == Items.AIR || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    public int getCount() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41774_(int amount) { count -= amount; }
    public void grow(int amount) { count += amount; }
    public int getMaxStackSize() { return m_41720_().getMaxStackSize(); }

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }

    public CompoundTag m_41698_(String key) {
        CompoundTag root = m_41784_();
        if (!root.m_128425_(key, 10)) root.m_128365_(key, new CompoundTag());
        return root.m_128469_(key);
    }

    public int getDamageValue() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        // Leaves out the Unbreaking chance and the client-side check that Minecraft applies before
        // damaging a stack.
        if (m_41720_().getMaxDamage() <= 0 || entity instanceof Player p && p.m_150110_().f_35937_) return;
        int damage = getDamageValue() + amount;
        m_41784_().m_128405_("Damage", damage);
        if (damage >= m_41720_().getMaxDamage()) {
            onBroken.accept(entity);
            m_41774_(1);
            tag.m_128405_("Damage", 0);
        }
    }

    public ItemStack copy() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && java.util.Objects.equals(a.tag, b.tag);
    }

    @Override public String toString() {
        if (m_41619_()) return "empty";
        return count + " " + item + (tag == null || tag.m_128456_() ? "" : " " + tag)
                + (item.getMaxDamage() > 0 ? " (durability " + (item.getMaxDamage() - getDamageValue()) + "/" + item.getMaxDamage() + ")" : "");
    }
}
