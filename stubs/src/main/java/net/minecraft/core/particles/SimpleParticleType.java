// Stand-in for Minecraft: net.minecraft.core.particles.SimpleParticleType (a plain shell; members are added from the project's callers).
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}
