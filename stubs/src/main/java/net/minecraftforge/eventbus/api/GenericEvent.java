// Stand-in for Minecraft Forge: net.minecraftforge.eventbus.api.GenericEvent: an event typed by a class (handlers of E<T> get only type T).
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

public class GenericEvent<T> extends Event implements IGenericEvent<T> {
    private final Class<T> type;
    public GenericEvent(Class<T> type) { this.type = type; }
    public Type getGenericType() { return type; }
}
