/*
 * Registers, on the client only, a GeckoLib renderer for the kong type. The renderer draws the
 * model at 1.6 times its size with a 0.6 shadow. The model, texture and animation come from fixed
 * paths in the mod's namespace, so every kong instance uses the same three resources.
 */
package com.obtevan.demoniclegends.kong19539.client;

import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;
import com.obtevan.demoniclegends.kong19539.Content19539;
import com.obtevan.demoniclegends.kong19539.KongEntity19539;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.model.GeoModel;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class KongClient19539 {

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The renderer factory is called with the context while renderers are being built, so KONG
        // must already be registered by then.
        event.registerEntityRenderer(Content19539.KONG.get(), Renderer::new);
    }

    public static final class Renderer extends CachedGeoRenderer<KongEntity19539> {
        public Renderer(EntityRendererProvider.Context context) {
            // Each renderer builds its own Model instance.
            super(context, new Model());
            scaleWidth = 1.6f;
            scaleHeight = 1.6f;
            batchBones = true;
            f_114477_ = 0.6f;
        }
    }

    public static final class Model extends GeoModel<KongEntity19539> {
        @Override
        public ResourceLocation getModelResource(KongEntity19539 entity) {
            return new ResourceLocation("demoniclegends", "geo/kong19539.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(KongEntity19539 entity) {
            return new ResourceLocation("demoniclegends", "textures/entity/kong19539.png");
        }

        @Override
        public ResourceLocation getAnimationResource(KongEntity19539 entity) {
            return new ResourceLocation("demoniclegends", "animations/kong19539.animation.json");
        }
    }

    private KongClient19539() {
    }
}
