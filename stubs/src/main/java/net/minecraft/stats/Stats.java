// Stand-in for Minecraft: net.minecraft.stats.Stats (a plain shell; members are added from the project's callers).
package net.minecraft.stats;

public class Stats {
}
