// Stand-in for Minecraft Forge: net.minecraftforge.client.extensions.common.IClientItemExtensions (a plain shell; members are added from the project's callers).
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
}
