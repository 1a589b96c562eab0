// Stand-in for Minecraft Forge: net.minecraftforge.eventbus.api.IEventBus; the working bus is net.minecraftforge.eventbus.EventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);
    <T extends Event> void addListener(Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);
    <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClass, Consumer<T> consumer);
    <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClass, EventPriority priority, Consumer<T> consumer);
    void unregister(Object target);
    /** Runs the listeners by priority; returns true when the event ended canceled. */
    boolean post(Event event);
}
