// Stand-in for Minecraft: net.minecraft.client.renderer.entity.LivingEntityRenderer (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
}
