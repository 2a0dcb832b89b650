// Stand-in for Automobility's AutomobileItem: a whole car as an item, and the list of prefabs.
package io.github.foundationgames.automobility.item;

import io.github.foundationgames.automobility.automobile.AutomobileEngine;
import io.github.foundationgames.automobility.automobile.AutomobileFrame;
import io.github.foundationgames.automobility.automobile.AutomobilePrefab;
import io.github.foundationgames.automobility.automobile.AutomobileWheel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AutomobileItem extends Item {
    public static final List<AutomobilePrefab> PREFABS = new ArrayList<>();

    public AutomobileItem(Properties properties) { super(properties); }

    public static void addPrefabs(AutomobilePrefab... prefabs) { PREFABS.addAll(Arrays.asList(prefabs)); }

    public static ItemStack stack(AutomobileFrame frame, AutomobileWheel wheel, AutomobileEngine engine) {
        ItemStack stack = new ItemStack(AutomobilityItems.AUTOMOBILE.require());
        CompoundTag tag = stack.m_41698_("Automobile");
        tag.m_128359_("frame", frame.id().toString());
        tag.m_128359_("wheels", wheel.id().toString());
        tag.m_128359_("engine", engine.id().toString());
        return stack;
    }
}
