// Stand-in for Minecraft: net.minecraft.util.RandomSource (a plain shell; members are added from the project's callers).
package net.minecraft.util;

public interface RandomSource {
}
