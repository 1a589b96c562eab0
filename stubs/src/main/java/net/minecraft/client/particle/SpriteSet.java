// Stand-in for Minecraft: net.minecraft.client.particle.SpriteSet (the sprites of a particle type; none are loaded in-process).
package net.minecraft.client.particle;

public interface SpriteSet {
}
