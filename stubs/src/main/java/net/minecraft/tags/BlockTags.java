// Stand-in for Minecraft: net.minecraft.tags.BlockTags (a plain shell; members are added from the project's callers).
package net.minecraft.tags;

public class BlockTags {
}
