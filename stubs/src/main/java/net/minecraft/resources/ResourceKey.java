// Stand-in for Minecraft: net.minecraft.resources.ResourceKey (a plain shell; members are added from the project's callers).
package net.minecraft.resources;

public class ResourceKey<T> {
}
