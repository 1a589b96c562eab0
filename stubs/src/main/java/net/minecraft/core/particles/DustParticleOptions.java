// Stand-in for Minecraft: net.minecraft.core.particles.DustParticleOptions (a coloured dust particle).
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    protected final Vector3f f_175797_; protected final float f_175798_;
    public DustParticleOptions(Vector3f color, float scale) { f_175797_ = color; f_175798_ = Math.max(0.01F, Math.min(4.0F, scale)); }
    public Vector3f m_252837_() { return f_175797_; }
    public float m_175813_() { return f_175798_; }
    public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.f_123811_; }
}
