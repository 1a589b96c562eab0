/*
 * Computes the Fenrir mouth position by replaying an exported bone rig and its keyframed
 * animations. rig loads and caches the bones, clips, mouth bone and mouth point per form. local
 * picks a clip from the action id, samples rotation, position and scale for each bone from the
 * root down to the mouth bone, and multiplies them into one matrix. mouth supplies elapsed action
 * time and crouch from the entity and turns the local point into world coordinates with
 * FenrirSpace.world.
 */
package com.obtevan.demoniclegends.fenrir;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Vector3d;

/** Reads the exported rig and animations to locate the mouth point from the animated bone chain. */
public final class FenrirSockets {
    private record Bone(String name, String parent, double[] pivot) {}
    private record Rig(Map<String, Bone> bones, JsonObject clips, String mouthBone, double[] point) {}
    /**
     * Cache keyed by form and touched only inside the synchronized rig method.
     */
    private static final Map<Integer, Rig> RIGS = new HashMap<>();

    private static JsonObject json(String path) {
        // A missing resource fails in requireNonNull before the catch, which covers only read
        // errors.
        try (InputStream stream = Objects.requireNonNull(FenrirSockets.class.getResourceAsStream("/assets/demoniclegends/" + path));
             InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Fenrir rig export is missing", exception);
        }
    }

    private static double[] vector(JsonArray array) {
        // Reads the first three numbers of the array, ignoring any beyond them.
        return new double[]{array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble()};
    }

    private static synchronized Rig rig(int form) {
        return RIGS.computeIfAbsent(form, ignored -> {
            // The form argument is not used here: every form loads the fenrir_full files.
            String model = "fenrir_full"; JsonObject data = json("models/fenrir/" + model + ".rig.json");
            Map<String, Bone> bones = new LinkedHashMap<>();
            for (JsonElement entry : data.getAsJsonArray("bones")) {
                JsonObject bone = entry.getAsJsonObject();
                bones.put(bone.get("name").getAsString(), new Bone(bone.get("name").getAsString(),
                    bone.get("parent").isJsonNull() ? null : bone.get("parent").getAsString(), vector(bone.getAsJsonArray("pivot"))));
            }
            JsonObject mouth = data.getAsJsonObject("mouth");
            return new Rig(bones, json("animations/fenrir/" + model + ".animation.json").getAsJsonObject("animations"),
                mouth.get("bone").getAsString(), vector(mouth.getAsJsonArray("point")));
        });
    }

    public static void warm() { rig(2); }

    private static double[] sample(JsonObject channel, double time, double fallback) {
        if (channel == null) return new double[]{fallback, fallback, fallback};
        double before = Double.NEGATIVE_INFINITY; double after = Double.POSITIVE_INFINITY; double[] start = null; double[] end = null;
        for (var key : channel.entrySet()) {
            // Keys are parsed as times; start takes the latest key at or before time and end the
            // earliest key at or after it.
            double frame = Double.parseDouble(key.getKey()); if (frame <= time && frame > before) { before = frame; start = vector(key.getValue().getAsJsonArray()); }
            if (frame >= time && frame < after) { after = frame; end = vector(key.getValue().getAsJsonArray()); }
        }
        // Before the first key it holds the first value, after the last key it holds the last, and
        // on an exact key both sides match so no blend is needed.
        if (start == null) return end; if (end == null || before == after) return start;
        // E.g. keys at 0 and 1 with values 0 and 8, sampled at 0.25, give amount 0.25 and value 2.
        double amount = (time - before) / (after - before);
        return new double[]{start[0] + (end[0]-start[0])*amount, start[1] + (end[1]-start[1])*amount, start[2] + (end[2]-start[2])*amount};
    }

    /** Returns the sampled mouth point in the rig's local coordinates at the given time of the requested action. */
    public static Vec3 local(int form, int action, double seconds, double crouchLocal) {
        // Actions 40 to 43 use fixed attack clips, 1 up to the FenrirMove count use that move's
        // clip, and anything else plays idle.
        Rig rig = rig(form); String clip = action >= 40 && action <= 43 ? switch (action) {
            case 40 -> "claw_right"; case 41 -> "claw_left"; case 42 -> "bite"; default -> "ground_slam"; }
            : action > 0 && action <= FenrirMove.values().length ? FenrirMove.at(action - 1).clip : "idle";
        // Rescales the fixed attacks' time by a factor over 0.6, e.g. action 43 at 0.3 s samples
        // ground_slam at 0.3 × 1.6 / 0.6 = 0.8 s.
        if (action >= 40 && action <= 43) seconds *= (action == 43 ? 1.6 : action == 42 ? .9 : 1.1) / .6;
        JsonObject animation = rig.clips.getAsJsonObject(clip); if (animation == null) animation = rig.clips.getAsJsonObject("idle");
        // Looping clips wrap, e.g. 2.5 s in a 2 s loop samples 0.5 s; other clips are not wrapped,
        // and sample holds their last key past the end.
        double length = animation.get("animation_length").getAsDouble(); if (animation.get("loop").getAsBoolean()) seconds %= length;
        // Walks from the mouth bone up through its parents and reverses, so the matrix is built
        // root first.
        List<Bone> hierarchy = new ArrayList<>(); for (Bone bone = rig.bones.get(rig.mouthBone); bone != null; bone = bone.parent == null ? null : rig.bones.get(bone.parent)) hierarchy.add(bone); Collections.reverse(hierarchy);
        Matrix4d matrix = new Matrix4d();
        for (Bone bone : hierarchy) {
            JsonObject frames = animation.getAsJsonObject("bones").getAsJsonObject(bone.name);
            // Bones or channels without keys fall back to zero rotation and translation and unit
            // scale.
            double[] rotation = sample(frames == null ? null : frames.getAsJsonObject("rotation"), seconds, 0);
            double[] translate = sample(frames == null ? null : frames.getAsJsonObject("position"), seconds, 0);
            double[] scale = sample(frames == null ? null : frames.getAsJsonObject("scale"), seconds, 1);
            // Crouch bends the neck: at crouch 1 it takes 65 degrees off the x rotation and 16.64
            // units off the y offset, which is 1.04 after the division by 16.
            if (form == 2 && bone.name.equals("neck")) { rotation[0] -= 65.0 * crouchLocal; translate[1] -= 16.64 * crouchLocal; }
            // Per bone: move to the pivot plus the keyed offset in sixteenths, rotate Z then Y
            // then X, scale, and move back, so rotation and scale act around the pivot.
            matrix.translate(bone.pivot[0]+translate[0]/16.0, bone.pivot[1]+translate[1]/16.0, bone.pivot[2]+translate[2]/16.0)
                .rotateZ(Math.toRadians(rotation[2])).rotateY(Math.toRadians(rotation[1])).rotateX(Math.toRadians(rotation[0]))
                .scale(scale[0], scale[1], scale[2]).translate(-bone.pivot[0], -bone.pivot[1], -bone.pivot[2]);
        }
        Vector3d result = matrix.transformPosition(new Vector3d(rig.point));
        return new Vec3(result.x, result.y, result.z);
    }

    /** Returns the world-space mouth position for the entity's current action. */
    public static Vec3 mouth(LivingEntity fenrir) {
        CompoundTag data = fenrir.getPersistentData();
        // Elapsed ticks since FenrirActionStart173 at 20 per second, e.g. 30 ticks gives 1.5 s.
        double seconds = (fenrir.m_9236_().m_46467_() - data.m_128454_("FenrirActionStart173")) / 20.0;
        Vec3 local = local(FenrirController.form(fenrir), data.m_128451_("FenrirAction173"), seconds, FenrirController.crouch(fenrir));
        // Negates x and z to turn the rig's axes into the side and ahead arguments that
        // FenrirSpace.world expects.
        return FenrirSpace.world(fenrir, -local.f_82479_, local.f_82480_, -local.f_82481_);
    }

    private FenrirSockets() {}
}
