/*
 * Attaches a coating layer to each humanoid mob renderer and clears the tint cache on resource
 * reload. At render time, the layer passes two model parts per entity to HakiArms82.living. Which
 * pair it uses depends on Limbs152.legs, and Limbs152.oneArm can skip the second part.
 */
package com.obtevan.demoniclegends.update19830.client;

import com.obtevan.demoniclegends.update19823.client.HakiArms82;
import com.obtevan.demoniclegends.update19880.Limbs152;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/*
   Adds a layer to every humanoid mob renderer that redraws the arms
   (or legs) of a coated entity.
*/

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NpcHands89<T extends LivingEntity> extends RenderLayer<T, HumanoidModel<T>> {
    public NpcHands89(RenderLayerParent<T, HumanoidModel<T>> parent) {
        super(parent);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        // f_20532_ and MISC-category types are skipped, and the layer goes only on renderers whose
        // model is a HumanoidModel.
        for (EntityType type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            if (type == EntityType.f_20532_ || type.m_20674_() == MobCategory.MISC)
                continue;
            try {
                LivingEntityRenderer renderer = event.getRenderer(type);
                if (renderer != null && renderer.m_7200_() instanceof HumanoidModel) {
                    renderer.m_115326_(new NpcHands89<>((RenderLayerParent) renderer));
                }
            } catch (ClassCastException ignored) {
                // renderer is not a living renderer; skipped
            }
        }
    }

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        // Clearing on reload drops tinted copies built from the old resources, so they are rebuilt
        // from the reloaded textures.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> Hue89.clear());
    }

    @Override
    public void m_6494_(PoseStack stack, MultiBufferSource source, int light, T entity,
            float swing, float swingAmount, float partial, float age, float yaw, float pitch) {
        HumanoidModel<T> model = m_117386_();
        boolean legs = Limbs152.legs(entity);
        // The same call draws the first limb, and the second is added unless the entity is
        // one-armed. Because legs replaces the pair, an entity gets either arms or legs, never
        // both.
        HakiArms82.living(entity, legs ? model.f_102813_ : model.f_102811_, stack, source, light);
        if (!Limbs152.oneArm(entity))
            HakiArms82.living(entity, legs ? model.f_102814_ : model.f_102812_, stack, source, light);
    }
}
