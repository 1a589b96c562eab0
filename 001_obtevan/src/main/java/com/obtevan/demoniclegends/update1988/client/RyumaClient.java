/*
 * Handles client-only rendering for the boss: on the mod bus it binds a GeckoLib renderer whose
 * model uses this mod's geometry and texture but the minepiece biped animations. Its item layer
 * draws the main-hand stack on the itemMainHand bone, showing a shared SHUSUI stack whenever the
 * entity holds YORU.
 */
package com.obtevan.demoniclegends.update1988.client;

import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;
import com.obtevan.demoniclegends.update1988.PrimeRyumaEntity;
import com.obtevan.demoniclegends.update1988.RyumaContent;
import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RyumaClient {
    @SubscribeEvent public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(RyumaContent.PRIME_RYUMA.get(), Renderer::new);
    }

    public static final class Renderer extends CachedGeoRenderer<PrimeRyumaEntity> {
        public Renderer(EntityRendererProvider.Context ctx) {
            super(ctx, new Model());
            batchBones = true;
            f_114477_ = 0.5F;
            addRenderLayer(new KatanaLayer(this));
        }
        /**
         * The render type depends only on the texture; entity, buffer source and partial tick are
         * ignored.
         */
        @Override public RenderType getRenderType(PrimeRyumaEntity entity, net.minecraft.resources.ResourceLocation texture, net.minecraft.client.renderer.MultiBufferSource source, float partialTick) {
            return RenderType.m_110458_(texture);
        }
        /**
         * Zero means the body gets no extra rotation while dying.
         */
        @Override protected float getDeathMaxRotation(PrimeRyumaEntity entity) { return 0F; }
    }

    public static final class Model extends GeoModel<PrimeRyumaEntity> {
        @Override public net.minecraft.resources.ResourceLocation getModelResource(PrimeRyumaEntity entity) {
            return new net.minecraft.resources.ResourceLocation("demoniclegends", "geo/prime_ryuma1988.geo.json");
        }
        @Override public net.minecraft.resources.ResourceLocation getTextureResource(PrimeRyumaEntity entity) {
            return new net.minecraft.resources.ResourceLocation("demoniclegends", "textures/entity/prime_ryuma1988.png");
        }
        @Override public net.minecraft.resources.ResourceLocation getAnimationResource(PrimeRyumaEntity entity) {
            // Bones in the geometry file are matched by name against this animation file from
            // another namespace, so renaming a bone there stops it animating.
            return new net.minecraft.resources.ResourceLocation("minepiece", "animations/biped.animation.json");
        }
    }

    public static final class KatanaLayer extends software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer<PrimeRyumaEntity> {
        /**
         * Built once per layer instance and returned for every entity holding YORU.
         */
        private final ItemStack katana = new ItemStack(MinepieceModItems.SHUSUI.get());
        public KatanaLayer(Renderer renderer) { super(renderer); }
        @Override protected ItemStack getStackForBone(GeoBone bone, PrimeRyumaEntity entity) {
            // Null for any other bone, so only the main hand gets an item.
            if (!bone.getName().equals("itemMainHand")) return null;
            ItemStack held = entity.m_21205_();
            // Only YORU is swapped; any other held stack, empty included, is passed through
            // unchanged.
            return held.m_150930_(MinepieceModItems.YORU.get()) ? katana : held;
        }
        @Override protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, PrimeRyumaEntity entity) {
            // Every stack uses the right-hand third-person transform, whatever the bone or item.
            return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        }
        @Override protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, PrimeRyumaEntity entity, net.minecraft.client.renderer.MultiBufferSource source, float partialTick, int packedLight, int packedOverlay) {
            // The -90 degree turn about Axis.f_252529_ must be applied to the pose before super
            // draws, so the item is drawn in the turned frame; applying it after super would not
            // affect the item.
            poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-90F));
            super.renderStackForBone(poseStack, bone, stack, entity, source, partialTick, packedLight, packedOverlay);
        }
    }

    private RyumaClient() {}
}
