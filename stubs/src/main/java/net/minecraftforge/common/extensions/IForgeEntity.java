// Stand-in for Minecraft Forge: net.minecraftforge.common.extensions.IForgeEntity (a plain shell; members are added from the project's callers).
package net.minecraftforge.common.extensions;

public interface IForgeEntity {
}
