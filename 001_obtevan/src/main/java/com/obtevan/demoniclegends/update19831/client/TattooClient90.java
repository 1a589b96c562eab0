/*
 * Draws a tier-based texture mark on one part of humanoid models. LEVELS maps an owner UUID to a
 * tier, and tier works out which UUID to look up for an entity. part draws one small quad per cube
 * of the given model part. layers registers a render layer that calls part on player renderers and
 * on each humanoid entity renderer it can reach. Tier 0, the default for unknown UUIDs, draws
 * nothing.
 */
package com.obtevan.demoniclegends.update19831.client;

import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.neronaimu.ImuEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TattooClient90 {
    /**
     * Tier per UUID, read during rendering; a missing entry counts as tier 0.
     */
    public static final Map<UUID, Integer> LEVELS = new HashMap<>();

    private TattooClient90() {}

    /**
     * The owner from ZoanForms is used if present, and an ImuEntity's avatar owner overrides it.
     * With neither, the entity's own UUID is the key, so a form or avatar shows its owner's tier.
     */
    public static int tier(LivingEntity entity) {
        LivingEntity owner = ZoanForms.owner(entity);
        if (entity instanceof ImuEntity imu && imu.avatarOwner() != null) owner = imu.avatarOwner();
        UUID id = owner == null ? entity.m_20148_() : owner.m_20148_();
        return LEVELS.getOrDefault(id, 0);
    }

    /**
     * Each tier needs its own texture file; tier 2 reads covenant_arm19831_2.png. No range check
     * is made, so any tier held in LEVELS needs a matching file.
     */
    public static ResourceLocation texture(int tier) {
        return new ResourceLocation("demoniclegends", "textures/effects/covenant_arm19831_" + tier + ".png");
    }

    public static void quad(VertexConsumer buffer, Matrix4f pose, Matrix3f normal, float x, float y,
                            float z, float size, int light) {
        draw(buffer, pose, normal, x, y, z, size, light, false);
    }

    /**
     * Same quad as {@link #quad}, with the V coordinate and the normal flipped.
     */
    public static void upright(VertexConsumer buffer, Matrix4f pose, Matrix3f normal, float x,
                               float y, float z, float size, int light) {
        draw(buffer, pose, normal, x, y, z, size, light, true);
    }

    /**
     * Builds a square in the plane of constant x, with corners (y,z), (y+size,z), (y+size,z+size)
     * and (y,z+size). U is 0 for the first two corners and 1 for the last two, and V runs 0,1,1,0.
     * The colour is opaque white, and the normal points along +X.
     */
    private static void draw(VertexConsumer buffer, Matrix4f pose, Matrix3f normal, float x,
                             float y, float z, float size, int light, boolean upright) {
        float[][] p = {{x, y, z}, {x, y + size, z}, {x, y + size, z + size}, {x, y, z + size}};
        for (int i = 0; i < 4; i++) {
            float u = i < 2 ? 0F : 1F;
            float v = i != 0 && i != 3 ? 1F : 0F;
            if (upright) v = 1F - v;
            buffer.m_252986_(pose, p[i][0], p[i][1], p[i][2]).m_6122_(255, 255, 255, 255)
                    .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                    .m_252939_(normal, upright ? -1F : 1F, 0F, 0F).m_5752_();
        }
    }

    /**
     * Nothing is drawn for tier 0, for invisible entities or for a hidden part. Thickness is the
     * smaller of the cube's X and Z extents in model pixels, and 0.85 of it over 16 gives the size
     * in block units, so a 4-pixel-wide cube gives 0.2125. The mark sits 0.03 pixel past max X,
     * 1.5 pixels in from min Y and 0.30 in from min Z, with a buffer fetched per cube.
     */
    public static void part(LivingEntity entity, ModelPart model, PoseStack pose,
                            MultiBufferSource source, int light) {
        int tier = tier(entity);
        if (tier == 0 || entity.m_20145_() || !model.f_104207_) return;
        model.m_171309_(pose, (entry, copy, index, cube) -> {
            float thickness = Math.min(cube.f_104338_ - cube.f_104335_,
                    cube.f_104340_ - cube.f_104337_);
            float width = thickness * 0.85F / 16F;
            // Mark on the cube's +X face
            quad(source.m_6299_(RenderType.m_110458_(texture(tier))),
                    entry.m_252922_(), entry.m_252943_(),
                    (cube.f_104338_ + 0.03F) / 16F,
                    (cube.f_104336_ + 1.5F) / 16F,
                    (cube.f_104337_ + 0.30F) / 16F, width, light);
        });
    }

    /**
     * Player skins get a typed layer. Other renderers are reached through renderers and take a raw
     * layer, which is why the unchecked and rawtypes warnings are suppressed. Only
     * LivingEntityRenderer instances with a HumanoidModel qualify, and their layer skips entities
     * that are not LivingEntity.
     */
    @SubscribeEvent
    @SuppressWarnings({"unchecked","rawtypes"})
    public static void layers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.m_115326_(new RenderLayer<>(renderer) {
                    @Override public void m_6494_(PoseStack pose, MultiBufferSource source, int light,
                            AbstractClientPlayer entity, float yaw, float delta, float age,
                            float headYaw, float headPitch, float scale) {
                        TattooClient90.part(entity, this.m_117386_().f_102812_, pose, source, light);
                    }
                });
            }
        }
        for (Object renderer : renderers(event)) {
            if (renderer instanceof LivingEntityRenderer living && living.m_7200_() instanceof HumanoidModel) {
                living.m_115326_(new RenderLayer((RenderLayerParent) living) {
                    @Override public void m_6494_(PoseStack pose, MultiBufferSource source, int light,
                            Entity entity, float yaw, float delta, float age,
                            float headYaw, float headPitch, float scale) {
                        if (entity instanceof LivingEntity livingEntity) {
                            TattooClient90.part(livingEntity, ((HumanoidModel) this.m_117386_()).f_102812_, pose,
                                    source, light);
                        }
                    }
                });
            }
        }
    }

    private static Collection<?> renderers(EntityRenderersEvent.AddLayers event) {
        // Reads the event's private renderer map; without it no NPC layers are added.
        try {
            Field field = EntityRenderersEvent.AddLayers.class.getDeclaredField("renderers");
            field.setAccessible(true);
            return ((Map<?, ?>)field.get(event)).values();
        } catch (ReflectiveOperationException error) {
            LoggerFactory.getLogger("NewEraCovenant").warn("Humanoid NPC tattoo layers unavailable", error);
            return List.of();
        }
    }
}
