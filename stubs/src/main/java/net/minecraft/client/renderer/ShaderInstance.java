// Stand-in for Minecraft: net.minecraft.client.renderer.ShaderInstance (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer;

public class ShaderInstance {
}
