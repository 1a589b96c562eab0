// Stand-in for Minecraft Forge: net.minecraftforge.common.capabilities.ForgeCapabilities (a plain shell; members are added from the project's callers).
package net.minecraftforge.common.capabilities;

public class ForgeCapabilities {
}
