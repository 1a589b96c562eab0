// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.EnumProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;
    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) { super(name, clazz); this.values = List.copyOf(values); }
    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> clazz) { return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants())); }
    public Collection<T> m_6908_() { return values; }
    /**
     * Uses the lower-cased constant name; the game uses each value's serialized name.
     */
    public String m_6940_(T v) { return v.name().toLowerCase(java.util.Locale.ROOT); }
}
