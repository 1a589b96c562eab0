/*
 * Poses Loki's 27-bone rig using a rig file and a motion file that are loaded lazily, once, and
 * then reused. apply decides whether this pose path runs at all. When it does, a punch, sword or
 * kick clip may be sampled into the bone matrices. Bones 16–19 are then either snapped to the
 * right hand through two hand sockets or scaled nearly to nothing. Every call to apply, including
 * the early exit, ends by handing the same array to LokiArms112.apply, which works on the matrices
 * as posed here.
 */
package com.obtevan.demoniclegends.update19814;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiHandConstraint;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.demoniclegends.client.Motion;
import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.update19852.LokiArms112;

import java.io.IOException;
import java.io.InputStream;


import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class LokiPose73 {
    /**
     * geometry, motion and gripBasis are filled together by load; a non-null geometry is what
     * marks loading as done.
     */
    private static Geometry geometry;
    private static Motion motion;
    private static Quaternionf gripBasis;

    private LokiPose73() {}

    /**
     * Being synchronized, together with the null check, means the resources are read once even if
     * several threads pose at the same time. An IOException is rethrown unchecked, so rendering
     * fails loudly instead of posing with missing data.
     */
    private static synchronized void load() {
        if (geometry != null) return;
        try (InputStream rigIn = LokiPose73.class.getResourceAsStream("/assets/demoniclegends/models/entity/loki.wgb");
             InputStream motionIn = LokiPose73.class.getResourceAsStream("/assets/demoniclegends/models/entity/loki_motion.dlanim")) {
            geometry = Geometry.readRig(rigIn);
            motion = Motion.read(motionIn);
            Matrix4f[] rest = new Matrix4f[27];
            for (int i = 0; i < rest.length; i++) rest[i] = new Matrix4f();
            sample("idle", 0f, rest);
            // gripBasis is the inverse of bone 15's rotation in the idle clip at time 0. bind
            // applies it to cancel the hand's rest orientation before adding its own tilt.
            gripBasis = rest[15].getNormalizedRotation(new Quaternionf()).conjugate();
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    public static void apply(LegendEntity entity, float ageInTicks, Matrix4f[] matrices) {
        // Any entity that isn't a plain, unchained Loki, or any array that isn't exactly 27
        // matrices, skips this class's posing and gets only LokiArms112.
        if (entity.profile() != Profile.LOKI || entity.dragon() || ElbafChains.chained(entity)
            || matrices.length != 27) {
            LokiArms112.apply(entity, ageInTicks, matrices);
            return;
        }
        load();
        String animation = entity.combatClip();
        // A clip plays only while no action is running (action 0) and the combat clip name starts
        // with punch_, sword_ or kick_.
        boolean playAction = entity.action() == 0 && entity.combatAnimating()
            && (animation.startsWith("punch_") || animation.startsWith("sword_")
                || animation.startsWith("kick_"));
        if (playAction) melee(animation, entity.combatTime(ageInTicks), matrices);
        // Holding the hammer rebinds bones 16–19 to the hand. Without the hammer they are scaled
        // by 0.0001, which collapses them to a point so they don't show.
        if (entity.m_21205_().m_150930_(DemonicLegends.HAMMER.get())) {
            bind(matrices);
        } else {
            for (int i = 16; i <= 19; i++) matrices[i].scale(.0001f);
        }
        LokiArms112.apply(entity, ageInTicks, matrices);
    }

    /** Samples a clip into the bone matrices and rebinds the hammer to the right hand. */
    public static void melee(String clip, float seconds, Matrix4f[] out) {
        load();
        sample(clip, seconds, out);
        bind(out);
    }

    /**
     * Bones are walked in index order, and each one copies its parent's finished matrix, so a
     * parent must come before its children. Bones 2, 5 and 13 are forced onto bone 0 whatever the
     * rig says. From each pose, indices 3–5 are applied as a translation and indices 0–2 as X, Y
     * and Z rotations in degrees, turned about the bone's pivot in Z, then Y, then X order.
     */
    private static void sample(String clip, float seconds, Matrix4f[] out) {
        float[] pose = new float[9];
        for (int i = 0; i < out.length; i++) {
            Geometry.Bone bone = geometry.bones.get(i);
            motion.sample(clip, bone.name(), seconds, pose);
            int parent = bone.parent();
            if (i == 2 || i == 5 || i == 13) parent = 0;
            Matrix4f local = out[i];
            if (parent < 0) local.identity();
            else local.set(out[parent]);
            local.translate(pose[3], pose[4], pose[5])
                .translate(bone.x(), bone.y(), bone.z())
                .rotateZ(rad(pose[2])).rotateY(rad(pose[1])).rotateX(rad(pose[0]))
                .translate(-bone.x(), -bone.y(), -bone.z());
        }
    }

    /**
     * The hammer matrix starts from the hand (bone 15). It moves to the palm socket, undoes the
     * rest rotation, tilts −35° about X, and then shifts by minus the grip socket so that the grip
     * point sits on the palm. All four hammer bones receive this same matrix.
     */
    public static void bind(Matrix4f[] out) {
        load();
        Vector3f grip = LokiHandConstraint.socket("primary_grip");
        Vector3f palm = LokiHandConstraint.socket("right_palm");
        Matrix4f attachment = new Matrix4f(out[15]).translate(palm).rotate(gripBasis)
            .rotateX((float) Math.toRadians(-35)).translate(-grip.x, -grip.y, -grip.z);
        for (int i = 16; i <= 19; i++) out[i].set(attachment);
    }

    /**
     * Uses float pi; for example, 90 degrees gives about 1.5708.
     */
    private static float rad(float degrees) { return degrees * 3.1415927f / 180f; }
}
