// Stand-in for Minecraft: net.minecraft.client.model.EntityModel (an entity's model: animation state set by setupAnim; drawing is the subclass's).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    protected final Function<ResourceLocation, RenderType> f_103107_;
    public float f_102608_;
    public boolean f_102609_;
    /**
     * False by default here; Minecraft's model starts with this flag true.
     */
    public boolean f_102610_;

    protected EntityModel() { this(RenderType::m_110458_); }
    protected EntityModel(Function<ResourceLocation, RenderType> renderType) { this.f_103107_ = renderType; }

    public final RenderType m_103119_(ResourceLocation texture) { return f_103107_.apply(texture); }
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);
    public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) {}
    public abstract void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a);
    public void m_102624_(EntityModel<T> other) { other.f_102608_ = f_102608_; other.f_102609_ = f_102609_; other.f_102610_ = f_102610_; }
}
