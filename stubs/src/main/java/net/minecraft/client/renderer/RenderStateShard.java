// Stand-in for Minecraft: net.minecraft.client.renderer.RenderStateShard (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    public static class TextureStateShard extends RenderStateShard {
    }
}
