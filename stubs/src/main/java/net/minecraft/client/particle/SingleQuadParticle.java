// Stand-in for Minecraft: net.minecraft.client.particle.SingleQuadParticle (a particle drawn as one camera-facing quad: its size; drawing is a shell).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    protected float f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    public float m_5902_(float partialTick) { return f_107663_; }
    public Particle m_107657_(float scale) { f_107663_ *= scale; m_107250_(0.2F * scale, 0.2F * scale); return this; }
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {}
}
