// Stand-in for Minecraft: net.minecraft.client.renderer.entity.NoopRenderer (the renderer of an entity that is never drawn).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class NoopRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation BLOCKS = new ResourceLocation("textures/atlas/blocks.png");
    public NoopRenderer(EntityRendererProvider.Context context) { super(context); }
    @Override public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) { return false; }
    @Override public ResourceLocation m_5478_(T entity) { return BLOCKS; }
}
