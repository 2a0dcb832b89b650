// Stand-in for Automobility's AutomobilePrefab: a named, complete car.
package io.github.foundationgames.automobility.automobile;

import io.github.foundationgames.automobility.item.AutomobileItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record AutomobilePrefab(ResourceLocation id, AutomobileFrame frame, AutomobileWheel wheel, AutomobileEngine engine) {
    public ItemStack toStack() { return AutomobileItem.stack(frame, wheel, engine); }
}
