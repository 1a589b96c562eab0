/*
 * Geometry sink that draws boxes straight into the given vertex consumer. It does not draw arms:
 * for each arm it computes a world-space shoulder and hand target from the caster frame passed to
 * the constructor and appends them to the shared arms list for the caller to use.
 */
package com.obtevan.demoniclegends.expansion.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

class ArmCollector extends ExpansionClient.Empty {
    final VertexConsumer out; final Matrix4f matrix; final Entity caster; final float partial;
    final Vec3 right, center, forward; final List arms;

    ArmCollector(VertexConsumer out, Matrix4f matrix, Entity caster, float partial, Vec3 right, Vec3 center,
                 Vec3 forward, List arms) {
        this.out = out; this.matrix = matrix; this.caster = caster; this.partial = partial;
        this.right = right; this.center = center; this.forward = forward; this.arms = arms;
    }

    @Override public void box(float x, float y, float z, float sx, float sy, float sz, int r, int g, int b) {
        // Boxes go through the given matrix unchanged, so they land in whatever space the caller
        // set up on that matrix.
        ExpansionClient.cube(out, matrix, x, y, z, sx, sy, sz, r, g, b);
    }

    // Records each arm as {shoulder, hand target, (curl, 0, 0)}.
    @Override public void arm(float s, float w, float l, float side, float lift, float forward, float curl) {
        // The shoulder sits at 0.67 of the caster's height and is pushed along right by sign(s)
        // times the larger of .4 and 0.55 of its width; e.g. width 1 and negative s gives 0.55
        // opposite to right, while s of 0 leaves it at the centre.
        Vec3 root = ExpansionClient.pos(caster, partial).m_82520_(0, caster.m_20206_() * .67, 0)
                .m_82549_(right.m_82490_(Math.signum(s) * Math.max(.4, caster.m_20205_() * .55)));
        // The hand target starts at center and is offset by side along right, by lift straight up,
        // and by forward along the forward axis.
        Vec3 target = center.m_82549_(right.m_82490_(side)).m_82520_(0, lift, 0)
                .m_82549_(this.forward.m_82490_(forward));
        arms.add(new Vec3[] {root, target, new Vec3(curl, 0, 0)});
    }
}
