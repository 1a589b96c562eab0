// Stand-in for Minecraft: net.minecraft.server.packs.resources.ResourceManagerReloadListener (a plain shell; members are added from the project's callers).
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
}
