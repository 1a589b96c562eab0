// Stand-in for Minecraft: net.minecraft.client.renderer.entity.RenderLayerParent (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
}
