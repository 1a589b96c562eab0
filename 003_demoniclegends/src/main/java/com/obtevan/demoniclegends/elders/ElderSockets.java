/*
 * Finds an elder's mouth in world space by replaying its current clip on a bone rig loaded once
 * from elder_sockets.json. The static block builds one Rig per ElderForm.Kind and turns each clip
 * into per-bone rotation, position and scale tracks. mouth samples those tracks at the clip's
 * elapsed time, chains bone matrices from parent to child, and transforms the rig's socket point.
 * It then turns that point by body yaw into world space. Poses are cached per mob and rebuilt only
 * when the tick or the clip changes.
 */
package com.obtevan.demoniclegends.elders;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ElderSockets {
    private static final Map<ElderForm.Kind, Rig> RIGS = new EnumMap<>(ElderForm.Kind.class);
    /**
     * Weak keys let a removed mob's cached pose be collected with no explicit cleanup.
     */
    private static final Map<Mob, State> STATES = new WeakHashMap<>();

    private ElderSockets() {}

    public static Vec3 mouth(Mob entity) {
        if (!(entity instanceof ElderForm form)) return entity.m_20191_().m_82399_();
        Rig rig = RIGS.get(form.elderKind());
        State state = STATES.computeIfAbsent(entity, e -> new State(rig.bones.length));
        long tick = entity.m_9236_().m_46467_();
        String clip = form.elderClip();
        // Later calls in the same tick on the same clip reuse state.local, so head turns made
        // later in that tick are not seen.
        if (state.tick != tick || !state.clip.equals(clip)) {
            state.tick = tick;
            state.clip = clip;
            // Elapsed clip time in seconds at 20 ticks per second; for example, start 100 and tick
            // 130 give 1.5.
            float second = (tick - form.elderClipStart()) / 20f;
            Track[][] tracks = rig.clips.get(clip);
            for (int i = 0; i < rig.bones.length; i++) {
                Bone bone = rig.bones[i];
                Arrays.fill(state.rot, 0f);
                Arrays.fill(state.pos, 0f);
                Arrays.fill(state.scale, 1f);
                // A clip name with no entry in the rig leaves every bone at rest: zero rotation
                // and offset, unit scale.
                if (tracks != null) {
                    tracks[i][0].at(second, state.rot, 0f);
                    tracks[i][1].at(second, state.pos, 0f);
                    tracks[i][2].at(second, state.scale, 1f);
                }
                // The bone named head also follows the mob's pitch and its head yaw relative to
                // its body yaw.
                if (bone.name.equals("head")) {
                    state.rot[0] += entity.m_146909_();
                    state.rot[1] += entity.f_20885_ - entity.f_20883_;
                }
                Matrix4f matrix = state.matrices[i];
                // The parent matrix must already be rebuilt in this pass, so each bone's parent
                // index has to come before its own in the bones array.
                if (bone.parent < 0) matrix.identity(); else matrix.set(state.matrices[bone.parent]);
                // The X offset and the Y and X rotations are subtracted while the others are
                // added, so rig data must keep this sign convention.
                matrix.translate(bone.pivot[0] - state.pos[0], bone.pivot[1] + state.pos[1], bone.pivot[2] + state.pos[2])
                    .rotateZ((float) Math.toRadians(bone.rotation[2] + state.rot[2]))
                    .rotateY((float) Math.toRadians(bone.rotation[1] - state.rot[1]))
                    .rotateX((float) Math.toRadians(bone.rotation[0] - state.rot[0]))
                    .scale(state.scale[0], state.scale[1], state.scale[2])
                    .translate(-bone.pivot[0], -bone.pivot[1], -bone.pivot[2]);
            }
            state.matrices[rig.bone].transformPosition(rig.point[0], rig.point[1], rig.point[2], state.local);
        }
        // Turns the socket point by 180 minus body yaw and divides by 16 to go from model units to
        // blocks. For example, yaw 0 and local (0, 16, 16) give cos -1 and sin about 0, so the
        // offset is (0, 1, -1).
        double radians = Math.toRadians(180F - entity.f_20883_);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return entity.m_20182_().m_82520_((state.local.x * cos + state.local.z * sin) / 16D,
            state.local.y / 16F, (-state.local.x * sin + state.local.z * cos) / 16D);
    }

    private static float[] vector(JsonElement element) {
        JsonArray array = element.getAsJsonArray();
        return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    private static Track track(JsonElement element) {
        // A missing channel becomes an empty track, and Track.at leaves an empty track at its fill
        // value; a bare array becomes one constant frame at time 0.
        if (element == null) return new Track(new float[0], new float[0][]);
        if (element.isJsonArray()) return new Track(new float[]{0f}, new float[][]{vector(element)});
        // The TreeMap sorts keyframes by time, which the binary search in Track.at depends on.
        TreeMap<Float, float[]> frames = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            try {
                JsonElement value = entry.getValue();
                if (value.isJsonObject()) value = value.getAsJsonObject().get("vector");
                frames.put(Float.parseFloat(entry.getKey()), vector(value));
            } catch (RuntimeException ignored) {}
        }
        float[] times = new float[frames.size()];
        float[][] values = new float[frames.size()][];
        int index = 0;
        for (Map.Entry<Float, float[]> entry : frames.entrySet()) { times[index] = entry.getKey(); values[index++] = entry.getValue(); }
        return new Track(times, values);
    }

    private record Track(float[] times, float[][] values) {
        void at(float second, float[] out, float fill) {
            Arrays.fill(out, fill);
            if (times.length == 0) return;
            // Example: times [0, 1] with X values 0 and 90 at second 0.25 miss with -2. That gives
            // before 0, upper 1 and alpha 0.25, so the output is 22.5.
            int found = Arrays.binarySearch(times, second);
            if (found >= 0) { System.arraycopy(values[found], 0, out, 0, 3); return; }
            int after = -found - 1;
            // Before the first keyframe or after the last, both indices land on one frame, so the
            // pose holds that frame's value.
            int before = Math.max(0, after - 1);
            int upper = Math.min(times.length - 1, after);
            float alpha = before == upper ? 0f : Math.max(0f, Math.min(1f, (second - times[before]) / (times[upper] - times[before])));
            for (int axis = 0; axis < 3; axis++) out[axis] = values[before][axis] + (values[upper][axis] - values[before][axis]) * alpha;
        }
    }

    private record Bone(String name, int parent, float[] pivot, float[] rotation) {}
    /**
     * bone is the socket bone's index, and point is the socket position in the same units as the
     * pivots.
     */
    private record Rig(Bone[] bones, Map<String, Track[][]> clips, int bone, float[] point) {}

    private static final class State {
        long tick = Long.MIN_VALUE;
        String clip = "";
        final Matrix4f[] matrices;
        final Vector3f local = new Vector3f();
        final float[] rot = new float[3];
        final float[] pos = new float[3];
        final float[] scale = new float[3];
        State(int bones) { matrices = new Matrix4f[bones]; for (int i = 0; i < bones; i++) matrices[i] = new Matrix4f(); }
    }

    static {
        // Every Kind needs a rig entry with bones, clips, bone and point. Any failure becomes an
        // ExceptionInInitializerError, which leaves the class unusable.
        try (InputStreamReader reader = new InputStreamReader(
            ElderSockets.class.getResourceAsStream("/assets/demoniclegends/elder_sockets.json"), StandardCharsets.UTF_8)) {
            JsonObject all = JsonParser.parseReader(reader).getAsJsonObject();
            for (ElderForm.Kind kind : ElderForm.Kind.values()) {
                JsonObject rigRoot = all.getAsJsonObject(kind.name());
                JsonArray boneArray = rigRoot.getAsJsonArray("bones");
                Bone[] bones = new Bone[boneArray.size()];
                for (int i = 0; i < bones.length; i++) {
                    JsonObject b = boneArray.get(i).getAsJsonObject();
                    bones[i] = new Bone(b.get("name").getAsString(), b.get("parent").getAsInt(), vector(b.get("pivot")), vector(b.get("rotation")));
                }
                Map<String, Track[][]> clips = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : rigRoot.getAsJsonObject("clips").entrySet()) {
                    JsonObject clipBones = entry.getValue().getAsJsonObject().getAsJsonObject("bones");
                    // Tracks are indexed by bone, then by channel: 0 is rotation, 1 is position, 2
                    // is scale.
                    Track[][] tracks = new Track[bones.length][3];
                    for (int i = 0; i < bones.length; i++) {
                        JsonObject bone = clipBones.getAsJsonObject(bones[i].name);
                        tracks[i][0] = track(bone == null ? null : bone.get("rotation"));
                        tracks[i][1] = track(bone == null ? null : bone.get("position"));
                        tracks[i][2] = track(bone == null ? null : bone.get("scale"));
                    }
                    clips.put(entry.getKey(), tracks);
                }
                RIGS.put(kind, new Rig(bones, clips, rigRoot.get("bone").getAsInt(), vector(rigRoot.get("point"))));
            }
        } catch (Exception error) { throw new ExceptionInInitializerError(error); }
    }
}
