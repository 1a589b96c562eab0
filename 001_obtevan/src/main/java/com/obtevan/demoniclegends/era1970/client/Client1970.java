/*
 * Registers the client renderers for the PUDDING and TORNADO entities during the mod-bus renderer
 * registration event, and defines GeckoLib models and cached renderers for the pudding and
 * wind-tornado entities. PuddingModel lets the loaded animation run, then pins three hair bones
 * back to neutral position and scale and holds their rotation to a small range. TornadoRenderer
 * sizes and spins the tornado model from the entity's envelope, radius and height. It then draws
 * sixteen orbiting pieces whose material comes from the entity, and it culls against the entity's
 * own visual bounds.
 */
package com.obtevan.demoniclegends.era1970.client;

import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;
import com.obtevan.demoniclegends.era1970.Content1970;
import com.obtevan.demoniclegends.era1970.PuddingEntity;
import com.obtevan.demoniclegends.era1970.WindTornado;
import com.obtevan.demoniclegends.update19816.client.TornadoRenderer75;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Client1970 {
    /**
     * Called once by Forge on the mod bus; each entity type from Content1970 is bound to a
     * renderer factory taking the provider context.
     */
    @SubscribeEvent
    public static void renderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Content1970.PUDDING.get(), PuddingRenderer::new);
        event.registerEntityRenderer(Content1970.TORNADO.get(), TornadoRenderer75::new);
    }

    public static final class PuddingModel extends GeoModel<PuddingEntity> {
        /**
         * Runs the normal animation pass first, then overrides the three hair bones on top of
         * whatever pose it produced.
         */
        @Override
        public void setCustomAnimations(final PuddingEntity animatable, final long instanceId, final AnimationState<PuddingEntity> animationState) {
            super.setCustomAnimations(animatable, instanceId, animationState);
            // Bones absent from the loaded geometry are skipped rather than failing, so the model
            // file may omit any of these names.
            for (final String name : new String[]{"hair2", "ponytail_-1", "ponytail_1"}) {
                final CoreGeoBone bone = getAnimationProcessor().getBone(name);
                if (bone == null) continue;
                // Position and scale are reset unconditionally, which discards any translation or
                // stretching the animation applied to these bones.
                bone.setPosX(0f);
                bone.setPosY(0f);
                bone.setPosZ(0f);
                bone.setScaleX(1f);
                bone.setScaleY(1f);
                bone.setScaleZ(1f);
                // Each rotation axis is clamped to the range -0.06 to 0.06; for example 0.5
                // becomes 0.06, -0.2 becomes -0.06, and 0.03 is kept.
                bone.setRotX(Math.max(-0.06f, Math.min(0.06f, bone.getRotX())));
                bone.setRotY(Math.max(-0.06f, Math.min(0.06f, bone.getRotY())));
                bone.setRotZ(Math.max(-0.06f, Math.min(0.06f, bone.getRotZ())));
            }
        }

        @Override
        public ResourceLocation getModelResource(final PuddingEntity object) {
            return new ResourceLocation("demoniclegends", "geo/pudding1970.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(final PuddingEntity object) {
            return new ResourceLocation("demoniclegends", "textures/entity/pudding1970.png");
        }

        @Override
        public ResourceLocation getAnimationResource(final PuddingEntity animatable) {
            // The animation file is resolved from the "minepiece" namespace, unlike the model and
            // texture, so that asset must exist there.
            return new ResourceLocation("minepiece", "animations/boa_hancock.animation.json");
        }
    }

    public static final class PuddingRenderer extends CachedGeoRenderer<PuddingEntity> {
        public PuddingRenderer(final EntityRendererProvider.Context context) {
            super(context, new PuddingModel());
            batchBones = true;
            this.f_114477_ = 0.35f;
        }
    }

    public static final class TornadoModel extends GeoModel<WindTornado> {
        @Override
        public ResourceLocation getModelResource(final WindTornado object) {
            return new ResourceLocation("demoniclegends", "geo/wind_tornado1970.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(final WindTornado object) {
            return new ResourceLocation("demoniclegends", "textures/entity/wind_tornado1970.png");
        }

        @Override
        public ResourceLocation getAnimationResource(final WindTornado animatable) {
            return new ResourceLocation("demoniclegends", "animations/wind_tornado1970.animation.json");
        }
    }

    public static final class TornadoRenderer extends CachedGeoRenderer<WindTornado> {
        public TornadoRenderer(final EntityRendererProvider.Context context) {
            super(context, new TornadoModel());
            batchBones = true;
            this.f_114477_ = 0f;
        }

        /**
         * Draws the GeckoLib model scaled by the envelope and spun over time, then, unless the
         * envelope is nearly zero, draws sixteen debris pieces on rising spirals.
         */
        @Override
        public void m_7392_(final WindTornado entity, final float yaw, final float partialTick,
                            final PoseStack pose, final MultiBufferSource buffer, final int light) {
            // The envelope scales both dimensions; for example radius 4, height 10 and envelope
            // 0.5 give scaleWidth 2 and scaleHeight 5.
            final float envelope = entity.envelope(partialTick);
            scaleWidth = (float) entity.radius() * envelope;
            scaleHeight = (float) entity.height() * envelope;
            pose.m_85836_();
            // The spin angle is 8 times (f_19797_ plus partialTick), so it advances smoothly
            // between ticks.
            pose.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTick) * 8f));
            // The yaw argument is passed as 0 so the only rotation on the model is the time-based
            // spin applied just above.
            super.m_7392_(entity, 0f, partialTick, pose, buffer, light);
            pose.m_85849_();
            // An envelope below 0.05 skips all debris, so nothing orbits a tornado that has almost
            // vanished.
            if (envelope < 0.05) return;
            final float time = entity.f_19797_ + partialTick;
            for (int index = 0; index < 16; index++) {
                // Pieces share a base angle of time*0.13 and are spaced 2π/16 apart; for example
                // index 4 sits a quarter turn ahead of index 0.
                final double angle = time * 0.13 + index * Math.PI * 2.0 / 16.0;
                // The orbit radius fraction grows with index from 0.3 at index 0 to about 0.909 at
                // index 15; with radius 4, envelope 1 and index 8 the orbit radius is 2.5.
                final double radius = entity.radius() * (0.3 + 0.65 * (index / 16.0)) * envelope;
                final double x = Math.cos(angle) * radius;
                // Height starts at index/16 of 80% of the height, rises by 0.06 per tick and wraps
                // at 85% of the height; with height 10, index 8 and time 0 it is 4, and it wraps
                // back at 8.5.
                final double y = ((index / 16.0) * entity.height() * 0.8 + time * 0.06) % (entity.height() * 0.85);
                final double z = Math.sin(angle) * radius;
                pose.m_85836_();
                pose.m_85837_(x, y, z);
                pose.m_252781_(Axis.f_252436_.m_252977_(time * 11f + index * 22));
                pose.m_252781_(Axis.f_252529_.m_252977_(index * 37 + time * 4f));
                // Size cycles through 0.55, 0.72 and 0.89 as index%3 goes 0, 1, 2, and is then
                // shrunk by the envelope.
                final float scale = (0.55f + (index % 3) * 0.17f) * envelope;
                pose.m_85841_(scale, scale, scale);
                pose.m_85837_(-0.5, -0.5, -0.5);
                Minecraft.m_91087_().m_91289_().m_110912_(entity.material(index), pose, buffer,
                        light, OverlayTexture.f_118083_);
                pose.m_85849_();
            }
        }

        @Override
        public boolean m_5523_(final WindTornado entity, final Frustum camera,
                               final double x, final double y, final double z) {
            // Visibility is decided only by entity.visualBounds() checked against the frustum; the
            // x, y and z arguments are ignored.
            return camera.m_113029_(entity.visualBounds());
        }

        @Override
        public RenderType getRenderType(final WindTornado animatable, final ResourceLocation texture,
                                        final MultiBufferSource bufferSource, final float partialTick) {
            return RenderType.m_110473_(texture);
        }
    }
}
