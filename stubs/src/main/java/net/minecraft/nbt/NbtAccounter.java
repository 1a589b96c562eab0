// Stand-in for Minecraft: net.minecraft.nbt.NbtAccounter (a plain shell; members are added from the project's callers).
package net.minecraft.nbt;

public class NbtAccounter {
}
