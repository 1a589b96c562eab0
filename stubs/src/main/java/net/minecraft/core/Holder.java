// Stand-in for Minecraft: net.minecraft.core.Holder (a plain shell; members are added from the project's callers).
package net.minecraft.core;

public interface Holder<T> {
    public static class Reference<T> implements Holder<T> {
    }
}
