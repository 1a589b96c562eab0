// Stand-in for Minecraft Forge: net.minecraftforge.common.util.NonNullSupplier.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
