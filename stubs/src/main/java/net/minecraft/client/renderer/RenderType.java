// Stand-in for Minecraft: net.minecraft.client.renderer.RenderType (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer;

public abstract class RenderType extends RenderStateShard {
    public static class CompositeState {
    }
}
