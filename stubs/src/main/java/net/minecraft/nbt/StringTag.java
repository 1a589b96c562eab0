// Stand-in for Minecraft: net.minecraft.nbt.StringTag (a plain shell; members are added from the project's callers).
package net.minecraft.nbt;

public class StringTag implements Tag {
}
