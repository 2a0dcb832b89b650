// Stand-in for Automobility's AutomobileWheelItem: a wheel as an item.
package io.github.foundationgames.automobility.item;

import io.github.foundationgames.automobility.automobile.AutomobileWheel;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AutomobileWheelItem extends Item {
    public AutomobileWheelItem(Properties properties) { super(properties); }

    public ItemStack createStack(AutomobileWheel wheel) {
        ItemStack stack = new ItemStack(this);
        stack.m_41698_("Automobile").m_128359_("wheels", wheel.id().toString());
        return stack;
    }
}
