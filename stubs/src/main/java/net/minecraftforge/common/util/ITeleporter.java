// Stand-in for Minecraft Forge: net.minecraftforge.common.util.ITeleporter (a plain shell; members are added from the project's callers).
package net.minecraftforge.common.util;

public interface ITeleporter {
}
