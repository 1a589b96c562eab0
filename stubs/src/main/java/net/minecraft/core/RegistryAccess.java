// Stand-in for Minecraft: net.minecraft.core.RegistryAccess (only named by Forge's TagsUpdatedEvent).
package net.minecraft.core;

public interface RegistryAccess {
}
