// Stand-in for Minecraft Forge: net.minecraftforge.fml.ModList (a plain shell; members are added from the project's callers).
package net.minecraftforge.fml;

public class ModList {
}
