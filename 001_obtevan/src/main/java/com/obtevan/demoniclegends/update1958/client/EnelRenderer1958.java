/*
 * Draws Enel two ways: transformed Enel as a Fenrir mesh with its own texture and clip, any other
 * Enel through the stock EnelRenderer kept as a delegate. clip picks the animation from guard,
 * synced punch, active skill and movement, in that order.
 */
package com.obtevan.demoniclegends.update1958.client;

import com.obtevan.demoniclegends.fenrir.client.FenrirMesh;
import com.obtevan.demoniclegends.fenrir.client.MoonBreakerClient;
import com.obtevan.demoniclegends.update1958.RuntimeBalance1958;
import com.obtevan.neronaimu.MinePieceCombat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.minepiece.client.renderer.EnelRenderer;
import net.mcreator.minepiece.entity.EnelEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class EnelRenderer1958 extends EntityRenderer<EnelEntity> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("demoniclegends", "textures/entity/enel_amara1958.png");

    /**
     * Stock renderer built from the same context, used for texture and drawing whenever Enel is
     * not transformed.
     */
    private final EntityRenderer<EnelEntity> normal;

    public EnelRenderer1958(EntityRendererProvider.Context context) {
        super(context);
        this.normal = new EnelRenderer(context);
    }

    @Override
    public ResourceLocation m_5478_(EnelEntity entity) {
        return RuntimeBalance1958.transformed(entity) ? TEXTURE : normal.m_5478_(entity);
    }

    /**
     * Guarding beats a synced punch, which beats an active skill, then movement. Example: squared
     * velocity 0.002 is idle; 0.01 while sprinting is sprint.
     */
    public static String clip(EnelEntity enel) {
        if (MinePieceCombat.guarding(enel)) return "guard";
        String sync = enel.getSyncedAnimation();
        if (sync != null && sync.contains("punch")) return "punch";
        if (MinePieceCombat.skillActive(enel)) return "thunderstrike";
        return enel.m_20184_().m_82556_() <= 0.003D
                ? "idle"
                : enel.m_20142_() ? "sprint" : "walk";
    }

    @Override
    public void m_7392_(EnelEntity entity, float yaw, float partial,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        if (RuntimeBalance1958.transformed(entity)) {
            // Shadow radius is set on every call because one renderer instance serves both forms:
            // 1.6 for the large form, 0.5 otherwise.
            this.f_114477_ = 1.6F;
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
            // Animation time is ticks plus the partial tick, in seconds.
            MoonBreakerClient.draw(FenrirMesh.get("fenrir_enel1958"), clip(entity),
                    (entity.f_19797_ + partial) / 20.0F,
                    pose, buffers, 1.0F, TEXTURE);
            // The pose is popped before super so the base renderer, which handles name tags, sees
            // the unrotated pose.
            pose.m_85849_();
            super.m_7392_(entity, yaw, partial, pose, buffers, packedLight);
            return;
        }
        this.f_114477_ = 0.5F;
        normal.m_7392_(entity, yaw, partial, pose, buffers, packedLight);
    }
}
