// Stand-in for Minecraft Forge: net.minecraftforge.common.capabilities.ICapabilityProvider (a plain shell; members are added from the project's callers).
package net.minecraftforge.common.capabilities;

public interface ICapabilityProvider {
}
