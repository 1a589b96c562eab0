// Stand-in for Minecraft: net.minecraft.tags.ItemTags (a plain shell; members are added from the project's callers).
package net.minecraft.tags;

public class ItemTags {
}
