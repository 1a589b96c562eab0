// Stand-in for Minecraft: net.minecraft.client.renderer.culling.Frustum (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
