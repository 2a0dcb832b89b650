// Stand-in for Automobility's AutomobileFrameItem: a frame as an item.
package io.github.foundationgames.automobility.item;

import io.github.foundationgames.automobility.automobile.AutomobileFrame;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AutomobileFrameItem extends Item {
    public AutomobileFrameItem(Properties properties) { super(properties); }

    public ItemStack createStack(AutomobileFrame frame) {
        ItemStack stack = new ItemStack(this);
        stack.m_41698_("Automobile").m_128359_("frame", frame.id().toString());
        return stack;
    }
}
