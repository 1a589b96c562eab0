// Stand-in for Minecraft: net.minecraft.core.particles.ParticleOptions (a plain shell; members are added from the project's callers).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
