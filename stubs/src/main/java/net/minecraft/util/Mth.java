// Stand-in for Minecraft: net.minecraft.util.Mth (a plain shell; members are added from the project's callers).
package net.minecraft.util;

public class Mth {
}
