// Stand-in for Minecraft's AbstractHorse: a rideable animal with one seat.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AbstractHorse extends LivingEntity {
    public AbstractHorse(Level level) { super(EntityType.HORSE, level); }
}
