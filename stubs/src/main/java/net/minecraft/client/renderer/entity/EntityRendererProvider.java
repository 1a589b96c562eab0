// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRendererProvider (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    public static class Context {
    }
}
