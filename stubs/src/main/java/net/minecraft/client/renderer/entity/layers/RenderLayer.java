// Stand-in for Minecraft: net.minecraft.client.renderer.entity.layers.RenderLayer (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
}
