// Stand-in for Minecraft: net.minecraft.nbt.Tag (a plain shell; members are added from the project's callers).
package net.minecraft.nbt;

public interface Tag {
}
