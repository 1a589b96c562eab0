// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRenderer (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
}
