/*
 * Draws the ImuRitual effect from the elapsed time t, which is the entity's age plus the partial
 * tick. The effect has two glowing sigils that grow in and fade out, five black tapered pillars
 * with thorns and top branches, and, while t is from 54 up to but not including 70, a jagged black
 * and red bolt with a widening ring. All shapes are built with EffectGeometry helpers into one
 * glow buffer and one solid buffer, both taken from the buffer source. The texture it reports is
 * EffectGeometry.WHITE.
 */
package com.obtevan.demoniclegends.elders.client;

import com.obtevan.demoniclegends.elders.ImuRitual;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class ImuRitualRenderer extends EntityRenderer<ImuRitual> {
    public ImuRitualRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(ImuRitual entity) {
        return EffectGeometry.WHITE;
    }

    /**
     * Draws four concentric rings, a five-point star at 0.75 radius and an 80-step border pattern,
     * all scaled from radius. The stroke width w is the larger of 0.055 and 0.65% of radius, so
     * radius 64 gives about 0.416 and radius 12 gives 0.078.
     */
    private static void sigil(VertexConsumer consumer, Matrix4f pose, double radius, double y, double phase, int alpha) {
        double w = Math.max(0.055, radius * 0.0065);
        int tone = 245;
        EffectGeometry.ring(consumer, pose, radius, y, w * 1.7, 250, 250, 250, alpha);
        EffectGeometry.ring(consumer, pose, radius * 0.90, y, w, tone, tone, tone, alpha);
        EffectGeometry.ring(consumer, pose, radius * 0.81, y, w * 1.2, tone, tone, tone, alpha);
        EffectGeometry.ring(consumer, pose, radius * 0.765, y, w * 0.7, 225, 225, 225, alpha);

        // pentagram: each point connects to the one two steps further round
        for (int i = 0; i < 5; i++) {
            double outer = -Math.PI / 2 + i * Math.PI * 2 / 5;
            // Because inner is two steps on from outer, i=0 joins -90° to 54°, and five such lines
            // close the star.
            double inner = -Math.PI / 2 + (i + 2) * Math.PI * 2 / 5;
            EffectGeometry.line(consumer, pose, EffectGeometry.circle(outer, radius * 0.75, y), EffectGeometry.circle(inner, radius * 0.75, y), w * 1.25, tone, tone, tone, alpha);
        }

        // The 80 steps of π/40 (4.5° each) go once round the circle at radius 0.852, between the
        // 0.81 and 0.90 rings. q and n are circle results at radius 1 and height 0, a quarter turn
        // apart, and they give the directions used to offset each stroke.
        for (int i = 0; i < 80; i++) {
            double angle = i * Math.PI / 40;
            var p = EffectGeometry.circle(angle, radius * 0.852, y);
            var q = EffectGeometry.circle(angle, 1, 0);
            var n = EffectGeometry.circle(angle + Math.PI / 2, 1, 0);
            double amp = radius * 0.020;
            double side = radius * 0.012;
            var pa = p.m_82546_(q.m_82490_(amp));
            var pb = p.m_82549_(q.m_82490_(amp));
            EffectGeometry.line(consumer, pose, pa, pb, w * 0.57, tone, tone, tone, alpha);
            // The sideways step flips sign with the parity of i, so the strokes form a zigzag.
            var pc = pb.m_82549_(n.m_82490_(side * (i % 2 == 0 ? 1 : -1)));
            EffectGeometry.line(consumer, pose, pb, pc, w * 0.57, tone, tone, tone, alpha);
            // Steps 0, 3, 6 and so on draw a short crossbar through p. The other steps join pc
            // back to a point near pa.
            if (i % 3 == 0) {
                EffectGeometry.line(consumer, pose, p.m_82546_(n.m_82490_(side)), p.m_82549_(n.m_82490_(side)), w * 0.55, tone, tone, tone, alpha);
            } else {
                EffectGeometry.line(consumer, pose, pc, pa.m_82549_(n.m_82490_(side * 0.7)), w * 0.55, tone, tone, tone, alpha);
            }
        }

    }

    @Override
    public void m_7392_(ImuRitual entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        float t = entity.age() + partial;
        // grow reaches 1 at t=28, so at t=14 the outer sigil has radius 32. fade stays at 1 until
        // t=150, then falls to 0 at t=180, so t=165 gives alpha 127.
        float grow = Math.min(1f, t / 28f);
        float fade = Math.min(1f, (180f - t) / 30f);
        Matrix4f m = pose.m_85850_().m_252922_();

        var glow = EffectGeometry.glow(buffers);
        // One large sigil sits at the entity's height. One small sigil sits just above the base.
        sigil(glow, m, 64f * grow, entity.height(), t, (int) (255 * fade));
        sigil(glow, m, 12f * grow, 0.06, t, (int) (255 * fade));

        var solid = EffectGeometry.solid(buffers);
        int rays = 5; int bands = 18; int sides = 12;
        // Pillar height rises linearly to full height by t=45.
        float h = entity.height() * Math.min(1f, t / 45f);
        for (int r = 0; r < rays; r++) {
            // There are five pillars at radius 49, 72° apart, turned by -0.25 rad.
            double a = r * Math.PI * 2 / rays - 0.25;
            var centre = EffectGeometry.circle(a, 49, 0);
            double sway = r * 3.1;
            for (int band = 0; band < bands; band++) {
                double y0 = h * band / (float) bands;
                double y1 = h * (band + 1) / (float) bands;
                // Width tapers from 6.0 at the base to 4.2 at the top edge of band 17. A factor
                // between 0.7 and 1.0 then varies it by pillar and band.
                double width0 = (4.2 + 1.8 * (1 - band / (double) bands)) * (0.85 + 0.15 * Math.sin(sway + band * 1.8));
                double width1 = (4.2 + 1.8 * (1 - (band + 1) / (double) bands)) * (0.85 + 0.15 * Math.sin(sway + (band + 1) * 1.8));
                for (int side = 0; side < sides; side++) {
                    double s0 = side * Math.PI / (sides / 2.0);
                    double s1 = (side + 1) * Math.PI / (sides / 2.0);
                    var v0 = centre.m_82549_(EffectGeometry.circle(s0, width0, y0));
                    var v1 = centre.m_82549_(EffectGeometry.circle(s1, width0, y0));
                    // Only the top edge of each band gets the small time-based angular shift, so
                    // each band slowly twists against the one below.
                    var v2 = centre.m_82549_(EffectGeometry.circle(s1 + 0.02 * Math.sin(t * 0.06 + band), width1, y1));
                    var v3 = centre.m_82549_(EffectGeometry.circle(s0 + 0.02 * Math.sin(t * 0.06 + band), width1, y1));
                    EffectGeometry.quad(solid, m, v0, v3, v2, v1, 0, 0, 0, 255);
                }
                // Bands 0, 3, …, 15 each get a thorn, six per pillar. The thorn runs 5 units
                // outward at angle spike and two band heights up, then hooks back 2 units and up
                // one band height.
                if (band % 3 == 0) {
                    double spike = sway + band;
                    var base = centre.m_82549_(EffectGeometry.circle(spike, width0, y0));
                    var tip = base.m_82520_(Math.cos(spike) * 5.0, h / bands * 2f, Math.sin(spike) * 5.0);
                    var tail = tip.m_82520_(-Math.cos(spike) * 2.0, h / bands * 1f, -Math.sin(spike) * 2.0);
                    EffectGeometry.line(solid, m, base, tip, 2.3, 0, 0, 0, 255);
                    EffectGeometry.line(solid, m, tip, tail, 0.8, 0, 0, 0, 255);
                }
            }
            // Nine branches ring each pillar top at radius 5, 2 below the top. Their rise sways
            // between 1 and 11 over time.
            for (int branch = 0; branch < 9; branch++) {
                double ba = branch * Math.PI * 2 / 9 + sway;
                var s = centre.m_82549_(EffectGeometry.circle(ba, 5, h - 2f));
                var e = s.m_82520_(Math.cos(ba) * 2.0, 6.0 + 5.0 * Math.sin(ba + t * 0.05), Math.sin(ba) * 2.0);
                EffectGeometry.line(solid, m, s, e, 1.1, 0, 0, 0, 255);
            }
        }

        if (t >= 54f && t < 70f) {
            // Over the 16-unit window pulse grows from 0 toward 8, so the ring radius goes from 4
            // toward 12.
            double pulse = (t - 54f) * 0.5;
            Vec3 prev = new Vec3(0, entity.height() + 5f, 0);
            for (int i = 1; i <= 14; i++) {
                double yy = (entity.height() + 5f) * (1 - i / 14.0);
                // Wobble is keyed to floor(t/2), so the bolt's shape jumps every 2 time units
                // instead of moving smoothly. The last point has no wobble, which pins the bolt's
                // foot at x=0, z=0 on the ground.
                double wob = i == 14 ? 0 : Math.sin(i * 8.3 + Math.floor(t / 2f)) * 2.7;
                double wob2 = i == 14 ? 0 : Math.cos(i * 5.9 + Math.floor(t / 2f)) * 2.7;
                Vec3 next = new Vec3(wob, yy, wob2);
                // Each segment is drawn twice: a 2.6-wide black solid stroke and a 1.05-wide red
                // glow stroke over it.
                EffectGeometry.line(solid, m, prev, next, 2.6, 0, 0, 0, 255);
                EffectGeometry.line(glow, m, prev, next, 1.05, 255, 12, 28, 255);
                // At i = 3, 6, 9 and 12 a side fork runs 9 units out and 6 down.
                if (i % 3 == 0) {
                    EffectGeometry.line(solid, m, next, next.m_82520_(Math.sin(i) * 9.0, -6.0, Math.cos(i) * 9.0), 1.0, 0, 0, 0, 255);
                    EffectGeometry.line(glow, m, next, next.m_82520_(Math.sin(i) * 9.0, -6.0, Math.cos(i) * 9.0), 0.4, 255, 12, 28, 255);
                }
                prev = next;
            }
            EffectGeometry.ring(glow, m, 4.0 + pulse, 0.2, 0.7, 255, 12, 28, 255);
        }
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }
}
