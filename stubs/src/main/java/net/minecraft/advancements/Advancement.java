// Stand-in for Minecraft: net.minecraft.advancements.Advancement (a plain shell; members are added from the project's callers).
package net.minecraft.advancements;

public class Advancement {
}
