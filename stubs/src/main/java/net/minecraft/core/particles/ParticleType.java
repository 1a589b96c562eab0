// Stand-in for Minecraft: net.minecraft.core.particles.ParticleType (a plain shell; members are added from the project's callers).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
