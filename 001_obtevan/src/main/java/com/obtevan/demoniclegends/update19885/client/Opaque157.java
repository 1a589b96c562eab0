/*
 * Prepares a shader pass for Imu rendering and supplies a fallback Nika animation clip name.
 */
package com.obtevan.demoniclegends.update19885.client;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

/** Sets the shader's opacity uniform per pass; opaque passes also restore depth test and writes. */
public final class Opaque157 {
    public static void setup(ShaderInstance shader, boolean translucent) {
        Uniform opacity = shader.m_173348_("ImuOpaque157");
        // A shader without the ImuOpaque157 uniform is left untouched; translucent passes keep
        // whatever depth state the caller set.
        if (opacity != null) opacity.m_142617_(translucent ? 0 : 1);
        if (!translucent) {
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
        }
    }
    public static String nikaClip(String clip) {
        // Null and the three listed names all become standing_idle.
        return clip == null || clip.equals("invisibility") || clip.equals("empty") || clip.equals("undefined")
                ? "standing_idle" : clip;
    }
    private Opaque157() {}
}
