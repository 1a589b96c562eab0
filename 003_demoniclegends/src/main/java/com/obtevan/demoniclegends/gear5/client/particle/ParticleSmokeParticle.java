/*
 * A smoke particle and its provider: each tick the particle steps its sprite through the
 * provider's sprite set, grows f_107663_, damps its velocity and lowers the value given to
 * m_107271_ as f_107224_ climbs toward f_107225_.
 */
package com.obtevan.demoniclegends.gear5.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class ParticleSmokeParticle extends TextureSheetParticle {
    public static class ParticleSmokeParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public ParticleSmokeParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            return new ParticleSmokeParticle(level, x, y, z, vx, vy, vz, spriteSet);
        }
    }

    private final SpriteSet spriteSet;

    protected ParticleSmokeParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
        // This super constructor takes no velocity, so vx, vy and vz are stored below exactly as
        // the provider passed them.
        super(level, x, y, z);
        this.spriteSet = spriteSet;
        this.m_107250_(0.5F, 0.5F);
        this.f_107663_ *= 0.5F / 0.2F;
        this.f_107225_ = 32;
        this.f_107226_ = -0.005F;
        this.f_107219_ = false;
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.m_108339_(spriteSet);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        // The 1.02 growth compounds to about 1.88 times the start over 32 ticks, and the 0.9
        // damping leaves about 0.35 of the velocity after 10 ticks.
        super.m_5989_();
        // The sprite follows the particle's age through the sprite set.
        if (!this.f_107220_) this.m_108339_(this.spriteSet);
        // Smoke spreads, slows and fades.
        this.f_107663_ *= 1.02F;
        this.f_107215_ *= 0.9D; this.f_107216_ *= 0.9D; this.f_107217_ *= 0.9D;
        // With f_107225_ at 32, the value passed falls from 1 at f_107224_ 0 to 0.5 at 16 and 0 at
        // 32.
        this.m_107271_(1.0F - (float) this.f_107224_ / this.f_107225_);
    }
}
