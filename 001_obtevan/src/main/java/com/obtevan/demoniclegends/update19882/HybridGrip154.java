/*
 * Supplies hammer-head positions for entities whose lokiHybrid119() is true, using a separately
 * loaded rig in place of the SpecialRig. The avatar and non-avatar variants are each read once
 * from bundled resources and cached with a fixed head offset. point poses that rig through sample,
 * finds the bone named hammer and carries the head offset through its matrix. Every other name or
 * entity falls through to the SpecialRig.
 */
package com.obtevan.demoniclegends.update19882;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.SpecialRig;
import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.demoniclegends.client.Motion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class HybridGrip154 {
    private record Model(Geometry geometry, Motion motion, Vector3f head) {}
    /**
     * Keyed by the avatar flag, so it holds at most two models. computeIfAbsent loads each on
     * first request, and a load that throws stores nothing, so the next call tries again.
     */
    private static final Map<Boolean, Model> MODELS = new ConcurrentHashMap<>();

    private static Model model(boolean avatar) {
        return MODELS.computeIfAbsent(avatar, key -> {
            String path = "/assets/demoniclegends/models/entity/"
                    + (key ? "loki_hybrid_player153" : "loki_hybrid119");
            // A missing resource fails at requireNonNull with NullPointerException, which the
            // IOException catch does not wrap.
            try (InputStream geometry =
                         HybridGrip154.class.getResourceAsStream(path + ".wgb");
                 InputStream animation =
                         HybridGrip154.class.getResourceAsStream(path
                                 + "_motion.dlanim")) {
                return new Model(Geometry.readRig(Objects.requireNonNull(geometry)),
                        Motion.read(Objects.requireNonNull(animation)),
                        key ? new Vector3f(18.282578f, 75.00387f, -11.053682f)
                                : new Vector3f(17.031878f, 38.988735f, -37.519226f));
            } catch (IOException exception) {
                throw new IllegalStateException("Hybrid grip resources missing",
                        exception);
            }
        });
    }

    public static Vector3f localPoint(SpecialRig rig, String name,
                                      LegendEntity entity) {
        // Only the non-avatar variant returns its fixed offset here. A copy is returned so callers
        // cannot change the cached vector.
        if (entity.lokiHybrid119() && !entity.avatar()
                && name.equals("hammer_head")) return new Vector3f(model(false).head);
        return rig.localPoint(name);
    }

    public static Vector3f point(SpecialRig rig, String action, float time,
                                 String name, LegendEntity entity) {
        if (entity.lokiHybrid119() && name.equals("hammer_head")) {
            Model model = model(entity.avatar());
            Matrix4f[] matrices = sample(model.geometry, model.motion, action, time);
            int weapon = -1;
            // The loop does not stop at a match, so the last bone named hammer wins.
            for (int i = 0; i < matrices.length; i++) if (model.geometry.bones.get(i).name().equals("hammer")) weapon = i;
            if (weapon < 0) throw new IllegalStateException("No hybrid weapon bone");
            Vector3f hand = matrices[weapon].transformPosition(new Vector3f(model.head));
            // Avatar results are scaled by 24/650, about 0.0369: a point 650 units out comes back
            // at 24.
            return entity.avatar() ? hand.mul(24f / 650f) : hand;
        }
        return rig.point(action, time, name);
    }

    /**
     * Each matrix starts from the parent's finished matrix, so parents must precede children in
     * the bone list. pose holds rotation offsets in 0 to 2, translation offsets in 3 to 5 and
     * scale in 6 to 8.
     */
    public static Matrix4f[] sample(Geometry geometry, Motion motion, String animation, float time) {
        Matrix4f[] matrices = new Matrix4f[geometry.bones.size()];
        float[] pose = new float[9];
        for (int index = 0; index < matrices.length; index++) {
            Geometry.Bone bone = geometry.bones.get(index);
            motion.sample(animation, bone.name(), time, pose);
            // The chain below rotates and scales about the bone's pivot. Example: pivot (2,0,0),
            // no rotation, offset (0,1,0) and scale 1 move point (2,0,0) to (2,1,0).
            Matrix4f matrix = bone.parent() < 0 ? new Matrix4f()
                    : new Matrix4f(matrices[bone.parent()]);
            // rotations are in degrees
            matrix.translate(bone.x() + pose[3], bone.y() + pose[4], bone.z() + pose[5])
                    .rotateZ((bone.rz() + pose[2]) * 0.017453292f)
                    .rotateY((bone.ry() + pose[1]) * 0.017453292f)
                    .rotateX((bone.rx() + pose[0]) * 0.017453292f)
                    .scale(pose[6], pose[7], pose[8])
                    .translate(-bone.x(), -bone.y(), -bone.z());
            matrices[index] = matrix;
        }
        return matrices;
    }

    private HybridGrip154() {}
}
