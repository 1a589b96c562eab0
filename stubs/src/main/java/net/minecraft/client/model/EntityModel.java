// Stand-in for Minecraft: net.minecraft.client.model.EntityModel (a plain shell; members are added from the project's callers).
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
}
