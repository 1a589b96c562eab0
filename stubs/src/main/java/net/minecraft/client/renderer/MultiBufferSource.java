// Stand-in for Minecraft: net.minecraft.client.renderer.MultiBufferSource (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    public static class BufferSource implements MultiBufferSource {
    }
}
