// Stand-in for Minecraft: net.minecraft.client.particle.Particle (a client particle; none are made here).
package net.minecraft.client.particle;

public abstract class Particle {
}
