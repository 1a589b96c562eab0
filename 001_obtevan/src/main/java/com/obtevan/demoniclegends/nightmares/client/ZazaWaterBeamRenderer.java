/*
 * Draws a water beam from the entity's position to the end given by its delta. Three overlapping
 * glow lines get narrower and brighter toward the core. Three helical strands then wind around the
 * beam and turn over time.
 */
package com.obtevan.demoniclegends.nightmares.client;

import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.obtevan.demoniclegends.nightmares.ZazaWaterBeam;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class ZazaWaterBeamRenderer extends EntityRenderer<ZazaWaterBeam> {
    public ZazaWaterBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(ZazaWaterBeam beam) {
        return EffectGeometry.WHITE;
    }

    @Override
    public void m_7392_(ZazaWaterBeam beam, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer consumer = EffectGeometry.glow(buffers);
        Vec3 local = beam.delta();
        Vec3 axis = local.m_82541_();
        // Chooses a helper vector that is not near the beam direction, falling back when the
        // vertical component's magnitude is 0.9 or more. Crossing with it and then with the axis
        // gives two directions perpendicular to the beam.
        Vec3 across = axis.m_82537_(Math.abs(axis.f_82480_) < .9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).m_82541_();
        Vec3 across2 = axis.m_82537_(across);
        // Adding the partial tick makes the twist move smoothly between ticks.
        double animation = beam.age() + partial;

        EffectGeometry.line(consumer, matrix, Vec3.f_82478_, local, 7.5, 30, 134, 255, 165);
        EffectGeometry.line(consumer, matrix, Vec3.f_82478_, local, 4.8, 135, 226, 255, 215);
        EffectGeometry.line(consumer, matrix, Vec3.f_82478_, local, 1.8, 235, 255, 255, 250);
        // The strands start 2π/3 apart. Each is 48 segments, with an angle step of 0.55 per
        // segment, about 26.4 radians or roughly 4.2 turns along the beam, at radius 3.5.
        for (int rope = 0; rope < 3; rope++) {
            Vec3 from = Vec3.f_82478_;
            for (int s = 0; s <= 48; s++) {
                double progress = s / 48.0;
                double angle = s * 0.55 - animation * .5 + rope * Math.PI * 2 / 3;
                Vec3 point = local.m_82490_(progress).m_82549_(across.m_82490_(Math.cos(angle) * 3.5)).m_82549_(across2.m_82490_(Math.sin(angle) * 3.5));
                if (s > 0) EffectGeometry.line(consumer, matrix, from, point, .5, 195, 245, 255, 240);
                from = point;
            }
        }
        super.m_7392_(beam, yaw, partial, pose, buffers, light);
    }
}
