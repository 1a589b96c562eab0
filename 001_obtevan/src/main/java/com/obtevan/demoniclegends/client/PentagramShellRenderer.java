/*
 * Draws a PentagramShell with EnergyOrbRenderer: in flight as a small orb turned to face its
 * motion and stretched along it, and after impact as a growing sphere that fades out.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.PentagramShell;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class PentagramShellRenderer
    extends EntityRenderer<PentagramShell> {
    private static final net.minecraft.resources.ResourceLocation WHITE =
        new net.minecraft.resources.ResourceLocation("demoniclegends", "textures/entity/blast.png");

    public PentagramShellRenderer(EntityRendererProvider.Context c) { super(c); this.f_114477_ = 0; }

    @Override public ResourceLocation m_5478_(PentagramShell e) { return WHITE; }

    @Override
    public void m_7392_(PentagramShell e, float yaw, float partial, PoseStack p,
        MultiBufferSource b, int l) {
        p.m_85836_();
        // Ticks plus partial tick over 20 give the animation time, which is passed on multiplied
        // by 4 or 6.
        float age = (e.f_19797_ + partial) / 20F;
        if (e.impacted()) {
            // Size grows from 2 by 30 per unit of impactAge, and fade reaches 0 at 0.6; at 0.3 the
            // size is 11 and the fade 0.5.
            EnergyOrbRenderer.render(p, b, 2 + e.impactAge(partial) * 30,
                age * 4, Math.max(0, 1 - e.impactAge(partial) / .6F), true);
        } else {
            net.minecraft.world.phys.Vec3 m = e.m_20184_();
            // Heading and pitch come from the velocity, so a shell with zero velocity gets
            // atan2(0, 0) = 0 for both.
            float heading = (float) Math.toDegrees(Math.atan2(
                m.f_82481_, m.f_82479_)) - 90;
            float pitch = (float) Math.toDegrees(Math.atan2(
                m.f_82480_, m.m_165924_()));
            p.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180 - heading));
            p.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(pitch));
            // Stretches the orb 2.1 times along its local z axis, after both turns.
            p.m_85841_(1, 1, 2.1F);
            EnergyOrbRenderer.render(p, b, .85F, age * 6, 1, false);
        }
        p.m_85849_(); super.m_7392_(e, yaw, partial, p, b, l);
    }
}
