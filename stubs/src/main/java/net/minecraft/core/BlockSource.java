// Stand-in for Minecraft: net.minecraft.core.BlockSource (a plain shell; members are added from the project's callers).
package net.minecraft.core;

public interface BlockSource {
}
