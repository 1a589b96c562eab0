// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRenderDispatcher (the renderer of each entity type; render places the pose and calls it).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import org.joml.Quaternionf;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    /** The renderers by entity type (the host fills it on resource reload from the registered providers). */
    public final Map<EntityType<?>, EntityRenderer<?>> f_114362_ = new HashMap<>();
    public Camera f_114358_ = new Camera();

    public Quaternionf m_253208_() { return f_114358_.m_253121_(); }
    public <E extends Entity> int m_114394_(E entity, float partialTick) { return LevelRenderer.m_109541_(entity.m_9236_(), entity.m_20183_()); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) { return (EntityRenderer<? super T>) f_114362_.get(entity.m_6095_()); }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        pose.m_85836_();
        Vec3 offset = renderer.m_7860_(entity, partialTick);
        pose.m_85837_(x + offset.f_82479_, y + offset.f_82480_, z + offset.f_82481_);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }
}
