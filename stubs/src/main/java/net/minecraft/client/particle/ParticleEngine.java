// Stand-in for Minecraft: net.minecraft.client.particle.ParticleEngine (client particles: none are made, nothing is drawn).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    protected ClientLevel f_107287_;

    public ParticleEngine(ClientLevel level) { this.f_107287_ = level; }

    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) { return null; }
    public void m_107337_(ClientLevel level) { this.f_107287_ = level; }

    /** Makes a particle provider from the sprites of a particle type (Forge's RegisterParticleProvidersEvent takes these). */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }
}
