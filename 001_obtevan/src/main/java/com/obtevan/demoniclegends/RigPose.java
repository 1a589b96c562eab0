/*
 * Computes per-bone transform matrices for a legend entity's rig, for hit regions. Rig geometry
 * and motion clips are read from bundled resources once per model id and cached. `sample` builds a
 * 9-value pose per bone in this order: baseline clip, walk or sprint blend, action or combat clip,
 * head look and a Loki forearm correction, then `KidBodyPose.adjust`. It then composes the pose
 * with the parent bone's matrix. Bones must come after their parents in geometry order, because
 * each parent's matrix is read from the same result array. The returned array belongs to the
 * `Buffer` and is overwritten on its next use.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.demoniclegends.client.Motion;
import com.obtevan.demoniclegends.kid.KidBodyPose;
import com.obtevan.demoniclegends.update19521.Runtime19521;
import com.obtevan.neronaimu.MinePieceCombat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/** Samples per-bone rig matrices of a legend entity for hit regions. */
public final class RigPose {
    /**
     * The cache is never evicted, and access is serialized through the synchronized `model`
     * method.
     */
    private static final Map<String, Model> MODELS = new HashMap<>();
    private record Model(Geometry geometry, Motion motion) {}
    private static synchronized Model model(String id) {
        return MODELS.computeIfAbsent(id, unused -> {
            String name = "/assets/demoniclegends/models/entity/" + id;
            // A missing resource fails `requireNonNull`, and read errors are rethrown as
            // `IllegalStateException`. Either exception leaves nothing cached, so a later call
            // tries again.
            try { return new Model(Geometry.readRig(Objects.requireNonNull(RigPose.class.getResourceAsStream(name + ".wgb"))), Motion.read(Objects.requireNonNull(RigPose.class.getResourceAsStream(name + "_motion.dlanim")))); }
            catch (IOException e) { throw new IllegalStateException("Cannot load hit-region rig " + id, e); }
        });
    }

    /**
     * Allocates a fresh `Buffer`, so callers of this overload get matrices that no later call
     * overwrites.
     */
    public static Matrix4f[] sample(LegendEntity entity, float partial, boolean firstPerson) { return sample(entity, partial, firstPerson, new Buffer()); }

    /** Reusable working arrays and bone matrices for one model. */
    public static final class Buffer {
        private String id; private Matrix4f[] matrices = new Matrix4f[0];
        /**
         * Each array is a pose: indices 0–2 are rotations in degrees about x, y, z, 3–5 are
         * translation and 6–8 are scale, matching the order applied at the end of `sample`.
         */
        private final float[] idle = new float[9], walk = new float[9], pose = new float[9], action = new float[9];
        void ensure(String modelId, int bones) {
            // Matrices are reallocated only when the model id or bone count changes; otherwise the
            // same objects are reused.
            if (modelId.equals(id) && matrices.length == bones) return;
            id = modelId; matrices = new Matrix4f[bones];
            for (int i = 0; i < bones; i++) matrices[i] = new Matrix4f();
        }
    }

    /** Blends baseline, walk and action clips per bone and returns the bone matrices held by the buffer. */
    public static Matrix4f[] sample(LegendEntity entity, float partial, boolean firstPerson, Buffer buffer) {
        var model = model(entity.modelId()); buffer.ensure(entity.modelId(), model.geometry.bones.size());
        var result = buffer.matrices; float[] idle = buffer.idle, walk = buffer.walk, p = buffer.pose, action = buffer.action;
        // `seconds` is the age plus partial tick at 20 ticks per second. `walking` is the
        // `f_267362_` value at partial times four, capped at 1, so 0.1 gives a 0.4 walk blend.
        float seconds = (entity.f_19797_ + partial) / 20F, walking = Math.min(1F, entity.f_267362_.m_267711_(partial) * 4F);
        // Giants that are not dragons drive the walk clip from a `f_267362_` value divided by 20
        // instead of from age.
        float walkClock = entity.profile().giant() && !entity.dragon() ? entity.f_267362_.m_267590_(partial) / 20F : seconds;
        // Loki avatars that are not dragons run the walk clip at 1.1× time when `m_20142_` is set
        // (the same flag that selects "sprint") and 0.8× otherwise.
        if (entity.avatar() && entity.profile() == Profile.LOKI && !entity.dragon()) walkClock = seconds * (entity.m_20142_() ? 1.1F : .8F);
        String baseline = entity.yokai() ? "hover" : entity.dragon() && !entity.m_20096_() ? "flight" : "idle";
        boolean guard = entity.profile() == Profile.LOKI && !entity.dragon() && entity.action() == 0 && MinePieceCombat.guarding(entity);
        // Guarding overrides everything. Action 20 or above uses the entity's own clip, a few
        // action numbers map to fixed clips, and otherwise the combat clip plays if one is
        // animating. An empty string means no clip.
        String clip = guard ? "loki_guard" : entity.action() >= 20 ? entity.actionClip()
            : entity.action() == 7 ? "pentagram_shotgun"
            : entity.action() == 6 ? "ragnir_lightning_beam"
            : entity.action() == 5 ? "pentagram_summon"
            : entity.action() == 3 ? "hammer_ground_slam"
            : entity.action() == 4 ? "hammer_double_slam"
            : entity.action() == 2 ? "nidhogg_charged_blast" : entity.combatAnimating() ? entity.combatClip() : "";
        float clipTime = guard ? seconds : entity.action() != 0 ? PlayerDragonCombat.animationTime(entity, partial) : entity.combatTime(partial);
        // The blend ramps in over `clipIn` and out over `clipOut`. Example: with a 1.0 s clip and
        // `clipIn` .06, time .03 gives .5, and time .96 gives .04/.08 = .5. Guard forces full
        // strength.
        float clipIn = entity.avatar() && entity.profile() == Profile.LOKI ? .025F : .06F, clipOut = entity.action() == 21 ? .1F : .08F, clipBlend = guard ? 1F : clip.isEmpty() ? 0F
            : Mth.m_14036_(Math.min(clipTime / clipIn, (model.motion.length(clip) - clipTime) / clipOut), 0F, 1F);
        // First-person sampling uses the current body yaw without interpolating from the previous
        // tick.
        float body = firstPerson ? entity.f_20883_ : Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_);
        for (int i = 0; i < result.length; i++) {
        var bone = model.geometry.bones.get(i); model.motion.sample(baseline, bone.name(), seconds, idle);
        // The walk clip blends in only when moving and not as an airborne dragon. Otherwise the
        // baseline pose is copied unchanged.
        if (walking > 0 && (!entity.dragon() || entity.m_20096_())) { model.motion.sample(entity.m_20142_() ? "sprint" : "walk", bone.name(), walkClock, walk); for (int j = 0; j < 9; j++) p[j] = Mth.m_14179_(walking, idle[j], walk[j]); }
        else System.arraycopy(idle, 0, p, 0, 9);
        // Action 2 gives the "body" bone its own slower ramp (.45 in, .35 out). Rotations blend
        // with the same function used for yaw angles above, while translation and scale use a
        // plain lerp.
        if (!clip.isEmpty() && model.motion.hasTrack(clip, bone.name())) { model.motion.sample(clip, bone.name(), clipTime, action); float strength = entity.action() == 2 && bone.name().equals("body") ? Mth.m_14036_(Math.min(clipTime / .45F, (model.motion.length(clip) - clipTime) / .35F), 0, 1) : clipBlend; for (int j = 0; j < 9; j++) p[j] = j < 3 ? Mth.m_14189_(strength, p[j], action[j]) : Mth.m_14179_(strength, p[j], action[j]); }
        if (Runtime19521.head(bone.name(), "head", entity) && Runtime19521.headIdle(clip, entity)) {
            float look = firstPerson ? entity.f_20885_ : Mth.m_14189_(partial, entity.f_20886_, entity.f_20885_);
            float pitch = firstPerson ? entity.m_146909_() : Mth.m_14179_(partial, entity.f_19860_, entity.m_146909_());
            // Head yaw is the look yaw minus the body yaw, wrapped and then clamped to ±25°. Pitch
            // is clamped to ±18° and its sign is flipped for non-dragon Loki.
            p[1] -= Mth.m_14036_(Mth.m_14177_(look - body), -25, 25);
            p[0] += (entity.profile() == Profile.LOKI && !entity.dragon() ? -1 : 1) * Mth.m_14036_(pitch, -18, 18);
        }
        if (entity.profile() == Profile.LOKI && !entity.dragon() && entity.action() == 0 && !clip.isEmpty() && !guard && bone.name().equals("right_forearm")) {
            // Removes the forearm's rest rotation in proportion to the clip blend, so at full
            // blend the clip rotation replaces it instead of adding to it.
            p[0] -= bone.rx() * clipBlend; p[1] -= bone.ry() * clipBlend; p[2] -= bone.rz() * clipBlend;
        }
        Matrix4f m = result[i]; KidBodyPose.adjust(bone.name(), entity, p, partial);
        // Roots start from identity. Children copy the parent matrix, which is why parents must
        // already be computed.
        if (bone.parent() < 0) m.identity(); else m.set(result[bone.parent()]);
        // Applies the pose about the bone pivot: translate to the pivot plus the pose offset,
        // rotate Z, Y, then X, scale, and translate the pivot back.
        result[i] = m.translate(p[3] + bone.x(), p[4] + bone.y(), p[5] + bone.z()).rotateZ(rad(bone.rz() + p[2])).rotateY(rad(bone.ry() + p[1])).rotateX(rad(bone.rx() + p[0])).scale(p[6], p[7], p[8]).translate(-bone.x(), -bone.y(), -bone.z());
        }
        return result;
    }

    private static float rad(float degrees) { return degrees * 3.1415927F / 180F; }
}
