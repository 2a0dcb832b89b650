// Stand-in for Forge's RegisterKeyMappingsEvent: a mod adds its key mappings to the client's controls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping mapping) { KeyMapping.register(mapping); }
}
