// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    /** Registers every static @SubscribeEvent method of the class. */
    void register(Object target);

    /** Hands the event to each listener of its type; true when it ends cancelled. */
    boolean post(Event event);
}
