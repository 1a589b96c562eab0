// Stand-in for Minecraft Forge: net.minecraftforge.fml.DistExecutor (a plain shell; members are added from the project's callers).
package net.minecraftforge.fml;

public class DistExecutor {
}
