/*
 * Client side of the genie entity. Renderer registration runs on the mod bus: the Renderer builds
 * a Model, and each frame Model.setCustomAnimations passes the entity's timing, aim and state to
 * GeniePose101, which writes the bone transforms. The nested Input class listens on the Forge bus
 * instead. While Genie101.active holds for the local player, it turns attack key presses into a
 * Punch packet sent to the server.
 */
package com.obtevan.demoniclegends.update19841.client;

import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;
import com.obtevan.demoniclegends.gear419529.Gear4Network19529;
import com.obtevan.demoniclegends.update19838.Coating98;
import com.obtevan.demoniclegends.update19841.Genie101;
import com.obtevan.demoniclegends.update19841.GenieContent101;
import com.obtevan.demoniclegends.update19841.GenieEntity101;
import com.obtevan.demoniclegends.update19841.GenieMotion101;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GenieClient101 {
    /**
     * GeckoLib model whose model, texture and animation resources are the same for every genie
     * entity.
     */
    public static final class Model extends GeoModel<GenieEntity101> {
        private static final ResourceLocation MODEL = new ResourceLocation(
                "demoniclegends", "geo/luffy_genie19841.geo.json");
        private static final ResourceLocation SKIN = new ResourceLocation(
                "demoniclegends", "textures/entity/luffy_genie19841.png");
        private static final ResourceLocation ANIMATION = new ResourceLocation(
                "demoniclegends", "animations/luffy_genie19841.animation.json");
        @Override public ResourceLocation getModelResource(GenieEntity101 entity) { return MODEL; }
        @Override public ResourceLocation getTextureResource(GenieEntity101 entity) { return SKIN; }
        @Override public ResourceLocation getAnimationResource(GenieEntity101 entity) { return ANIMATION; }
        /**
         * active becomes GeniePose101's cloud flag, which shows the haki bones; it holds when the
         * owner is a player or Coating98 is enabled. Age plus partial tick gives smooth limb
         * timing. Tick count plus partial tick divided by 20 gives seconds, e.g. (60 + 0.5) / 20 =
         * 3.025, which drives the 3-second bob period.
         */
        @Override public void setCustomAnimations(GenieEntity101 entity, long instanceId,
                                                  AnimationState<GenieEntity101> state) {
            super.setCustomAnimations(entity, instanceId, state);
            boolean active = ZoanForms.owner(entity) instanceof Player || Coating98.enabled(entity);
            // Bones are looked up by name through the animation processor; GeniePose101 skips any
            // name that yields null.
            GeniePose101.apply(name -> (GeoBone) getAnimationProcessor().getBone(name), entity.side(),
                    entity.age() + state.getPartialTick(), entity.aim(),
                    (entity.f_19797_ + state.getPartialTick()) / 20D, active, entity.mode(), entity.from());
        }
    }

    /**
     * GeoRenderer scaled by GenieMotion101.SCALE. It also sets f_114477_ to 2 and turns on bone
     * batching.
     */
    public static final class Renderer extends CachedGeoRenderer<GenieEntity101> {
        public Renderer(EntityRendererProvider.Context context) {
            super(context, new Model());
            batchBones = true;
            withScale(GenieMotion101.SCALE);
            f_114477_ = 2F;
        }

        // While a running motion plays, the body faces the slam yaw instead of the entity yaw.
        @Override
        protected void applyRotations(GenieEntity101 entity, PoseStack pose, float age,
                                      float yaw, float partial) {
            // The running test uses the same side, age and mode the pose code uses, so the body
            // turns to slamYaw exactly while a motion plays.
            super.applyRotations(entity, pose, age,
                    GenieMotion101.running(entity.side(), entity.age(), entity.mode())
                            ? entity.slamYaw() : yaw, partial);
        }
        /**
         * A maximum death rotation of zero keeps the genie upright instead of tipping over when it
         * dies.
         */
        @Override protected float getDeathMaxRotation(GenieEntity101 entity) { return 0F; }
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Binds the genie entity type to this renderer; the Renderer constructor runs once per
        // registration context.
        event.registerEntityRenderer(GenieContent101.TYPE, Renderer::new);
    }

    /** While the genie is active, attack presses send a punch to the server instead of swinging. */
    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
    public static final class Input {
        /**
         * Highest priority lets this handler cancel the attack before other listeners see it.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void punch(InputEvent.InteractionKeyMappingTriggered event) {
            Minecraft client = Minecraft.m_91087_();
            // Skipped for non-attack keys, while a screen is open, when there is no local player,
            // or when the genie is not active for that player.
            if (!event.isAttack() || client.f_91080_ != null || client.f_91074_ == null
                    || !Genie101.active(client.f_91074_)) return;
            Gear4Network19529.CHANNEL
                    .sendToServer(new Gear4Network19529.Punch());
            // Cancelling stops the vanilla attack, and setSwingHand(false) also suppresses the arm
            // swing, so the server packet is the only effect.
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    private GenieClient101() { }
}
