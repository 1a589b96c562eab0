/*
 * Client-side rendering for the giant and noble residents, plus a snowfall particle effect. The
 * mod-bus register handler binds each resident type to a GeckoLib renderer whose model picks
 * geometry and texture files from the entity's variant. The nested Snow class listens on the
 * default bus instead. Every other client tick, it scatters snowflake particles around the local
 * player while they stand in the tree area defined by EncounterRules78 and in one fixed dimension.
 */
package com.obtevan.demoniclegends.update19819.client;

import com.obtevan.demoniclegends.update19819.CelestialResident78;
import com.obtevan.demoniclegends.update19819.Content78;
import com.obtevan.demoniclegends.update19819.EncounterRules78;
import com.obtevan.demoniclegends.update19819.GiantResident78;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.minepiece.GenericArmorLayer;
import net.mcreator.minepiece.GenericItemLayer;
import net.mcreator.minepiece.entity.BanditEntity;
import net.mcreator.minepiece.entity.CharlosEntity;
import net.mcreator.minepiece.entity.model.BanditModel;
import net.mcreator.minepiece.entity.model.CharlosModel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ResidentsClient78 {

    private ResidentsClient78() {
    }

    /**
     * All resources live under the demoniclegends namespace.
     */
    private static ResourceLocation resource(String path) {
        return new ResourceLocation("demoniclegends", path);
    }

    public static final class GiantModel extends BanditModel {

        @Override
        public ResourceLocation getModelResource(BanditEntity entity) {
            // Geometry uses variant modulo 4 but the texture uses the full variant, so variant 6
            // pairs viking_2 geometry with the viking_6 texture.
            return resource("geo/residents78/viking_" + ((GiantResident78) entity).variant() % 4 + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(BanditEntity entity) {
            return resource("textures/entity/residents78/viking_" + ((GiantResident78) entity).variant() + ".png");
        }
    }

    public static final class NobleModel extends CharlosModel {

        @Override
        public ResourceLocation getModelResource(CharlosEntity entity) {
            // Unlike giants, nobles use the raw variant for both files, so every variant needs its
            // own geometry file.
            return resource("geo/residents78/noble_" + ((CelestialResident78) entity).variant() + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(CharlosEntity entity) {
            return resource("textures/entity/residents78/noble_" + ((CelestialResident78) entity).variant() + ".png");
        }
    }

    public static final class GiantRenderer extends DynamicGeoEntityRenderer<BanditEntity> {

        public GiantRenderer(EntityRendererProvider.Context context) {
            // The item layer draws held items over the geometry that GiantModel picks.
            super(context, new GiantModel());
            addRenderLayer(new GenericItemLayer(this));
            this.f_114477_ = 1.4F;
        }

        @Override
        public void preRender(PoseStack stack, BanditEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                              VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
                              int packedOverlay, float red, float green, float blue, float alpha) {
            // One renderer instance draws every giant, so the scale is reset from each entity
            // before every frame; without this one giant's scale would carry over to the next
            // giant drawn.
            float scale = ((GiantResident78) animatable).scale();
            this.scaleWidth = this.scaleHeight = scale;
            super.preRender(stack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight,
                    packedOverlay, red, green, blue, alpha);
        }
    }

    /**
     * Draws both armour and held-item layers; nothing is rescaled per entity.
     */
    public static final class NobleRenderer extends DynamicGeoEntityRenderer<CharlosEntity> {

        public NobleRenderer(EntityRendererProvider.Context context) {
            super(context, new NobleModel());
            addRenderLayer(new GenericArmorLayer(this));
            addRenderLayer(new GenericItemLayer(this));
            this.f_114477_ = 0.5F;
        }
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Content78.GIANT.get(), GiantRenderer::new);
        event.registerEntityRenderer(Content78.NOBLE.get(), NobleRenderer::new);
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
    public static final class Snow {

        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent event) {
            Minecraft client = Minecraft.m_91087_();
            // Skips the start phase, any tick with no player or level, the state flagged by
            // m_91104_, and every odd game tick, halving the spawn rate.
            if (event.phase != TickEvent.Phase.END || client.f_91074_ == null || client.f_91073_ == null
                    || client.m_91104_() || client.f_91073_.m_46467_() % 2L != 0L) return;

            LocalPlayer player = client.f_91074_;
            if (!EncounterRules78.belowTree(player.m_20185_(), player.m_20186_(), player.m_20189_())
                    || !client.f_91073_.m_46472_().equals(Level.f_46428_)) return;

            // Looked up from the registry and cast to SimpleParticleType; if the lookup returns
            // null the effect is skipped.
            SimpleParticleType particle = (SimpleParticleType) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minecraft:snowflake"));
            if (particle == null) return;

            RandomSource random = client.f_91073_.f_46441_;
            for (int index = 0; index < 8; index++) {
                // Horizontal spread is ±18 blocks around the player.
                double x = player.m_20185_() + (random.m_188500_() - 0.5D) * 36D;
                double z = player.m_20189_() + (random.m_188500_() - 0.5D) * 36D;
                // Height is 8 to 20 blocks above the player, capped at 164; a player at y=160 gets
                // 168 to 180, so every flake starts at 164.
                double y = Math.min(164D, player.m_20186_() + 8D + random.m_188500_() * 12D);
                // Flakes are only added in air blocks, so none start inside terrain or the tree.
                if (client.f_91073_.m_8055_(BlockPos.m_274561_(x, y, z)).m_60795_()) {
                    // The small sideways and downward velocities give a slow drift.
                    client.f_91073_.m_7106_(particle, x, y, z, 0.015D, -0.025D, 0D);
                }
            }
        }
    }
}
