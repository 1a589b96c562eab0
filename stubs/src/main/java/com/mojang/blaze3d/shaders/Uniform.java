// Stand-in for Mojang's Blaze3D (Minecraft's renderer): com.mojang.blaze3d.shaders.Uniform (a shader uniform: keeps nothing, no GPU here).
package com.mojang.blaze3d.shaders;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class Uniform {
    public void m_142617_(int value) {}
    public void m_142326_(int a, int b) {}
    public void m_5985_(float value) {}
    public void m_5808_(float x, float y, float z, float w) {}
    public void m_5941_(float[] values) {}
    public void m_200759_(Matrix3f m) {}
    public void m_5679_(Matrix4f m) {}
}
