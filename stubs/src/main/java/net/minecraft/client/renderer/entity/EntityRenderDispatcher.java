// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRenderDispatcher (the renderer of each entity type, built on reload; render places the pose and calls it).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraft.client.renderer.LevelRenderer;
import org.joml.Quaternionf;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher implements ResourceManagerReloadListener {
    private Map<EntityType<?>, EntityRenderer<?>> f_114362_ = new HashMap<>();
    private Map<String, EntityRenderer<? extends Player>> f_114363_ = new HashMap<>();
    public Camera f_114358_ = new Camera();

    public Quaternionf m_253208_() { return f_114358_.m_253121_(); }
    /**
     * Reads the light at the entity's block position and ignores partialTick; Minecraft instead
     * asks the entity's renderer, which can raise block light, for example to full for a burning
     * entity.
     */
    public <E extends Entity> int m_114394_(E entity, float partialTick) { return LevelRenderer.m_109541_(entity.m_9236_(), entity.m_20183_()); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) return (EntityRenderer<? super T>) f_114363_.getOrDefault(player.m_108564_(), f_114363_.get("default"));
        return (EntityRenderer<? super T>) f_114362_.get(entity.m_6095_());
    }

    /** The reload: builds the renderers from the registered factories, then Forge's AddLayers goes to the mod bus. */
    public void m_6213_(ResourceManager manager) {
        Minecraft mc = Minecraft.m_91087_();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, mc.m_91291_(), mc.m_91289_(), new ItemInHandRenderer(), manager, mc.m_167973_(), mc.f_91062_);
        f_114362_ = EntityRenderers.m_174049_(context);
        f_114363_ = EntityRenderers.m_174051_(context);
        ModLoader.get().postEvent(new EntityRenderersEvent.AddLayers(f_114362_, f_114363_, context));
    }

    /**
     * Only the renderer's offset and render call run here; Minecraft's version also draws the
     * shadow, fire and hitboxes.
     */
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
