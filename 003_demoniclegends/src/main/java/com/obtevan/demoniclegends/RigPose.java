/*
 * Computes per-bone matrices for an entity's hit-region rig by sampling and blending animation
 * clips, with rig and motion data loaded once per model id and cached. For each bone, the idle
 * clip is blended toward walk or sprint by movement speed, an action or combat clip is faded in
 * and out over that, then head look and profile tweaks apply. The nine resulting channels are
 * composed onto the parent bone's matrix. Looping callers pass a Buffer so arrays are reused
 * between calls.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.demoniclegends.client.Motion;
import com.obtevan.demoniclegends.kid.KidBodyPose;
import com.obtevan.neronaimu.MinePieceCombat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/** Shared rig+clip sampler for the hit-region rig of an entity. */
public final class RigPose {
    /**
     * Rig and clip data for one model id, loaded together.
     */
    private record Model(Geometry geometry, Motion motion) {}

    /**
     * Cache with no eviction; access goes only through the synchronized model method.
     */
    private static final Map<String, Model> MODELS = new HashMap<>();

    /**
     * A missing resource makes requireNonNull throw and an IOException becomes
     * IllegalStateException; either way computeIfAbsent stores nothing, so the next call retries
     * the load.
     */
    private static synchronized Model model(String modelId) {
        return MODELS.computeIfAbsent(modelId, key -> {
            String base = "/assets/demoniclegends/models/entity/" + key;
            try {
                return new Model(
                        Geometry.readRig(Objects.requireNonNull(RigPose.class.getResourceAsStream(base + ".wgb"))),
                        Motion.read(Objects.requireNonNull(RigPose.class.getResourceAsStream(
                                base + "_motion.dlanim"))));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot load hit-region rig " + modelId, e);
            }
        });
    }

    /** Posed rig as per-bone matrices. Allocates fresh arrays — use the
     *  reusable {@link Buffer} form in per-tick loops. */
    public static Matrix4f[] sample(LegendEntity e, float partial, boolean hurtBind) {
        return sample(e, partial, hurtBind, new Buffer());
    }

    /** Reusable scratch for {@link #sample(LegendEntity, float, boolean, Buffer)}. */
    public static final class Buffer {
        /**
         * Model id the matrices were sized for; null until the first ensure.
         */
        private String id;
        private Matrix4f[] matrices = new Matrix4f[0];
        /**
         * Nine channels per bone: 0–2 rotation in degrees, 3–5 translation, 6–8 scale, as consumed
         * when the matrix is built.
         */
        private final float[] idle = new float[9];
        private final float[] walk = new float[9];
        private final float[] pose = new float[9];
        private final float[] actionPose = new float[9];

        /**
         * Reallocates only when the model id or bone count changes; otherwise the old matrices are
         * kept and overwritten by the caller.
         */
        void ensure(String id, int count) {
            if (!id.equals(this.id) || matrices.length != count) {
                this.id = id;
                matrices = new Matrix4f[count];
                for (int i = 0; i < count; i++) matrices[i] = new Matrix4f();
            }
        }
    }

    /** Reuses {@code buffer}: the returned matrices are only valid until its
     *  next {@code sample} call. */
    public static Matrix4f[] sample(LegendEntity e, float partial, boolean hurtBind, Buffer buffer) {
        Model model = model(e.modelId());
        buffer.ensure(e.modelId(), model.geometry.bones.size());
        Matrix4f[] matrices = buffer.matrices;
        float[] idle = buffer.idle;
        float[] walk = buffer.walk;
        float[] out = buffer.pose;
        float[] action = buffer.actionPose;
        float time = (e.f_19797_ + partial) / 20F;
        float speed = e.f_267362_.m_267711_(partial);
        // Walk weight saturates at speed 0.25: speed 0.1 gives 0.4, speed 0.3 gives 1.
        float walkW = Math.min(1F, speed * 4F);
        // Giant non-dragon profiles advance the gait from f_267362_'s m_267590_ value rather than
        // the clock.
        float walkTime = (!e.profile().giant() || e.dragon()) ? time
                : e.f_267362_.m_267590_(partial) / 20F;
        if (e.avatar() && e.profile() == Profile.LOKI && !e.dragon()) {
            // Loki's humanoid avatar runs the gait clock at 1.1× when m_20142_ is true (the flag
            // that also picks sprint) and 0.8× otherwise.
            walkTime = time * (e.m_20142_() ? 1.1F : 0.8F);
        }
        String idleClip = e.yokai() ? "hover" : e.dragon() && !e.m_20096_() ? "flight" : "idle";
        boolean lokiGuard = e.profile() == Profile.LOKI && !e.dragon()
                && e.action() == 0 && MinePieceCombat.guarding(e);
        // Loki guard wins over everything; actions 20 and up use the entity's own clip; an empty
        // string means no action layer.
        String actionClip = lokiGuard ? "loki_guard"
                : e.action() >= 20 ? e.actionClip()
                : e.action() == 7 ? "pentagram_shotgun"
                : e.action() == 6 ? "ragnir_lightning_beam"
                : e.action() == 5 ? "pentagram_summon"
                : e.action() == 3 ? "hammer_ground_slam"
                : e.action() == 4 ? "hammer_double_slam"
                : e.action() == 2 ? "nidhogg_charged_blast"
                : e.combatAnimating() ? e.combatClip() : "";
        float actionTime = lokiGuard ? time
                : e.action() != 0 ? PlayerDragonCombat.animationTime(e, partial)
                : e.combatTime(partial);
        // Weight is min(t / fadeIn, (length − t) / fadeOut) clamped to 0–1: fadeIn 0.06, clip
        // length 1.0 and t 0.03 give 0.5, and t 0.96 with fadeOut 0.08 also gives 0.5.
        float attackBlend = 0.06F;
        if (e.avatar() && e.profile() == Profile.LOKI) {
            attackBlend = 0.025F;
        }
        float attackOut = e.action() == 21 ? 0.1F : 0.08F;
        float actionW = lokiGuard ? 1F : actionClip.isEmpty() ? 0F : Mth.m_14036_(Math.min(actionTime / attackBlend,
                (model.motion.length(actionClip) - actionTime) / attackOut), 0F, 1F);
        // The hurtBind path uses current values without interpolation, here and for head yaw and
        // pitch.
        float bodyYaw = hurtBind ? e.f_20883_ : Mth.m_14189_(partial, e.f_20884_, e.f_20883_);

        // Each bone reads its parent's matrix from this same pass, so the rig must list parents
        // before their children.
        for (int index = 0; index < matrices.length; index++) {
            Geometry.Bone b = model.geometry.bones.get(index);
            model.motion.sample(idleClip, b.name(), time, idle);
            // Dragons get no walk layer unless m_20096_ is true.
            if (walkW > 0F && (!e.dragon() || e.m_20096_())) {
                model.motion.sample(e.m_20142_() ? "sprint" : "walk", b.name(), walkTime, walk);
                for (int channel = 0; channel < 9; channel++) {
                    out[channel] = Mth.m_14179_(walkW, idle[channel], walk[channel]);
                }
            } else System.arraycopy(idle, 0, out, 0, 9);
            // Bones without a track in the action clip keep the idle and walk pose untouched.
            if (!actionClip.isEmpty() && model.motion.hasTrack(actionClip, b.name())) {
                model.motion.sample(actionClip, b.name(), actionTime, action);
                // Action 2 fades the body bone on its own slower 0.45 / 0.35 second ramps.
                float weight = e.action() == 2 && b.name().equals("body")
                        ? Mth.m_14036_(Math.min(actionTime / 0.45F,
                        (model.motion.length(actionClip) - actionTime) / 0.35F), 0F, 1F) : actionW;
                for (int channel = 0; channel < 9; channel++) {
                    // Rotation channels use the angle lerp also used for body yaw; translation and
                    // scale blend linearly.
                    out[channel] = channel < 3 ? Mth.m_14189_(weight, out[channel], action[channel])
                            : Mth.m_14179_(weight, out[channel], action[channel]);
                }
            }
            if (b.name().equals("head") && actionClip.isEmpty()) {
                // Head follows the look direction, clamped, so the hit region
                // rotates with the head.
                float yawOffset = Mth.m_14177_(
                        (hurtBind ? e.f_20885_ : Mth.m_14189_(partial, e.f_20886_, e.f_20885_)) - bodyYaw);
                float pitch = hurtBind ? e.m_146909_() : Mth.m_14179_(partial, e.f_19860_, e.m_146909_());
                // Look offsets are clamped before being applied: a 40° yaw difference turns the
                // head only 25°, and pitch stops at ±18°, inverted for the humanoid Loki.
                out[1] -= Mth.m_14036_(yawOffset, -25F, 25F);
                out[0] += (e.profile() == Profile.LOKI && !e.dragon() ? -1 : 1) * Mth.m_14036_(pitch, -18F, 18F);
            }
            if (e.profile() == Profile.LOKI && !e.dragon() && e.action() == 0
                    && !actionClip.isEmpty() && !lokiGuard) {
                if (b.name().equals("right_forearm")) {
                    // Cancels the forearm's rest rotation while the clip plays.
                    out[0] -= b.rx() * actionW;
                    out[1] -= b.ry() * actionW;
                    out[2] -= b.rz() * actionW;
                }
            }

            Matrix4f matrix = matrices[index];
            // KidBodyPose gets the blended channels last, before they are baked into the matrix.
            KidBodyPose.adjust(b.name(), e, out, partial);
            if (b.parent() < 0) matrix.identity(); else matrix.set(matrices[b.parent()]);
            // Rotations and scale act about the bone's pivot: move to the pivot plus the animated
            // offset, rotate Z, Y, X, scale, then move back.
            matrix.translate(out[3] + b.x(), out[4] + b.y(), out[5] + b.z())
                    .rotateZ(degrees(b.rz() + out[2])).rotateY(degrees(b.ry() + out[1]))
                    .rotateX(degrees(b.rx() + out[0])).scale(out[6], out[7], out[8])
                    .translate(-b.x(), -b.y(), -b.z());
            matrices[index] = matrix;
        }
        return matrices;
    }

    private static float degrees(float degrees) { return degrees * (float) Math.PI / 180F; }
}
