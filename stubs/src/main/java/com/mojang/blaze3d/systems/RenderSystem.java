// Stand-in for Mojang's Blaze3D (Minecraft's renderer): com.mojang.blaze3d.systems.RenderSystem (GPU state: a shell that keeps the values it is given).
package com.mojang.blaze3d.systems;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class RenderSystem {
    private static final float[] shaderColor = {1F, 1F, 1F, 1F};
    private static final Matrix4f modelView = new Matrix4f(), projection = new Matrix4f();
    private static ShaderInstance shader;

    /**
     * Always true in this stub, while Minecraft checks whether the calling thread is its render
     * thread.
     */
    public static boolean isOnRenderThread() { return true; }
    public static Matrix4f getModelViewMatrix() { return modelView; }
    public static Matrix4f getProjectionMatrix() { return projection; }
    public static ShaderInstance getShader() { return shader; }
    public static void setShader(java.util.function.Supplier<ShaderInstance> s) { shader = s.get(); }
    public static float[] getShaderColor() { return shaderColor; }
    public static void setShaderColor(float r, float g, float b, float a) { shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a; }
    /**
     * This and the state calls below do nothing here, while Minecraft's set GPU state.
     */
    public static void setShaderTexture(int unit, net.minecraft.resources.ResourceLocation texture) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean mask) {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableCull() {}
    public static void disableCull() {}
}
