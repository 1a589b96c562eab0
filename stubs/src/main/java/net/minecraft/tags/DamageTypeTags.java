// Stand-in for Minecraft: net.minecraft.tags.DamageTypeTags (a plain shell; members are added from the project's callers).
package net.minecraft.tags;

public class DamageTypeTags {
}
