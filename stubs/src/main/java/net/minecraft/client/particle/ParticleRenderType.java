// Stand-in for Minecraft: net.minecraft.client.particle.ParticleRenderType (how a particle sheet is drawn: names only, nothing is drawn).
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType f_107429_ = new ParticleRenderType() {}, f_107430_ = new ParticleRenderType() {}, f_107431_ = new ParticleRenderType() {},
            f_107432_ = new ParticleRenderType() {}, f_107433_ = new ParticleRenderType() {}, f_107434_ = new ParticleRenderType() {};
}
