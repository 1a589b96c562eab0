/*
 * A render layer that draws the third eye on any humanoid-model renderer, positioned by the
 * model's own head part instead of a custom skeleton. During layer registration, Events reads the
 * event's renderer map through reflection and attaches one layer per matching living renderer. On
 * each frame the layer checks ThirdEye112.enabled, moves the pose stack into head space and emits
 * the shared eye mesh with the eye texture.
 */
package com.obtevan.demoniclegends.update19852.client;

import com.obtevan.demoniclegends.races1960.client.RaceMeshes;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.LoggerFactory;

/** Vanilla-rig eye for humanoid transformations, parented to the model's own
 *  head part. */
public final class VanillaEye112 extends RenderLayer {
    public VanillaEye112(RenderLayerParent parent) { super(parent); }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, Entity entity, float walking,
                        float speed, float delta, float age, float yaw, float pitch) {
        // Non-living entities, entities not enabled by ThirdEye112 and models that are not
        // humanoid are skipped.
        if (!(entity instanceof LivingEntity living) || !ThirdEye112.enabled(living) ||
                !(m_117386_() instanceof HumanoidModel<?> model)) return;
        // The push is paired with the pop in finally, so the head transform never leaks into later
        // layers even if drawing throws.
        pose.m_85836_();
        try {
            // Applies the head part's m_104299_ to the stack so the eye mesh moves with the head.
            model.f_102808_.m_104299_(pose);
            var buffer = buffers.m_6299_(RenderType.m_110458_(ThirdEye112.TEX));
            RaceMeshes.eye(pose, buffer, light);
        } finally { pose.m_85849_(); }
    }

    // Adds the eye layer to every living renderer with a humanoid model, read from
    // the event's private renderer map.
    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Events {
        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers event) {
            try {
                // The event exposes no accessor for this map, so the private "renderers" field is
                // opened by name. If the field is renamed, the lookup throws and is handled below.
                Field field = EntityRenderersEvent.AddLayers.class.getDeclaredField("renderers");
                field.setAccessible(true);
                Map<?, ?> renderers = (Map<?, ?>) field.get(event);
                for (Object raw : renderers.values()) {
                    // Only renderers whose model is a HumanoidModel get the layer, matching the
                    // cast checked again at render time.
                    if (raw instanceof LivingEntityRenderer<?, ?> renderer &&
                            renderer.m_7200_() instanceof HumanoidModel<?>) {
                        renderer.m_115326_(new VanillaEye112((RenderLayerParent) renderer));
                    }
                }
            } catch (ReflectiveOperationException e) {
                // On failure no eye layers are added and loading continues with a warning.
                LoggerFactory.getLogger("NewEraThirdEye")
                        .warn("Humanoid transformation eye layers unavailable", e);
            }
        }
    }
}
