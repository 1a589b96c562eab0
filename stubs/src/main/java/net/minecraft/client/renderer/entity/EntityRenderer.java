// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRenderer (draws an entity: a shell; shadow size and the distance/frustum culling decision stay).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    private final Font font;
    protected float f_114477_;
    protected float f_114478_ = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
        this.font = context.m_174028_();
    }

    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return entity.m_6000_(camX, camY, camZ) && frustum.m_113029_(entity.m_6921_().m_82400_(0.5));
    }
    public Vec3 m_7860_(T entity, float partialTick) { return Vec3.f_82478_; }
    /** The name tag: Forge's RenderNameTagEvent says whether it shows and what it reads (drawing it is a shell). */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderNameTagEvent(entity, entity.m_5446_(), this, pose, buffers, light, partialTick));
    }
    public abstract ResourceLocation m_5478_(T entity);
    public Font m_114481_() { return font; }
    public EntityRenderDispatcher m_114482_() { return f_114476_; }
}
