// Stand-in for Minecraft: net.minecraft.client.particle.Particle (a plain shell; members are added from the project's callers).
package net.minecraft.client.particle;

public class Particle {
}
