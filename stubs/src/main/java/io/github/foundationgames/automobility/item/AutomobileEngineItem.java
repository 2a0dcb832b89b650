// Stand-in for Automobility's AutomobileEngineItem: an engine as an item.
package io.github.foundationgames.automobility.item;

import io.github.foundationgames.automobility.automobile.AutomobileEngine;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AutomobileEngineItem extends Item {
    public AutomobileEngineItem(Properties properties) { super(properties); }

    public ItemStack createStack(AutomobileEngine engine) {
        ItemStack stack = new ItemStack(this);
        stack.m_41698_("Automobile").m_128359_("engine", engine.id().toString());
        return stack;
    }
}
