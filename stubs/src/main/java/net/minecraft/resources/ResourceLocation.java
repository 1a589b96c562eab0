// Stand-in for Minecraft: net.minecraft.resources.ResourceLocation (a plain shell; members are added from the project's callers).
package net.minecraft.resources;

public class ResourceLocation {
}
