// Stand-in for Minecraft: net.minecraft.nbt.CompoundTag (a plain shell; members are added from the project's callers).
package net.minecraft.nbt;

public class CompoundTag implements Tag {
}
