/*
 * Reads one animation clip's per-bone keyframes from a bundled JSON resource once, then answers
 * pose queries by animation tick. sample blends a bone's per-axis degree rotations linearly, while
 * rotation slerps arm keyframes with smoothstep easing. rotation also fades the pose in over ticks
 * 0 to 3 and out over ticks 20 to 24, and returns identity outside that window. rotate applies
 * that rotation to a vector.
 */
package com.obtevan.demoniclegends.update19817;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Native .dlanim keyframe interpolation for the 19817 sword grip. */
public final class NativeSword76 {

    /**
     * Parsed once at class initialization; an IOException is rethrown as
     * ExceptionInInitializerError, so the class fails to load instead of running without a clip.
     */
    private static final JsonObject CLIP = load();

    private static JsonObject load() {
        try (InputStream in = NativeSword76.class.getResourceAsStream(
                "/assets/demoniclegends/models/entity/loki_motion.dlanim")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("sword_to_left").getAsJsonObject("bones");
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * The tick maps to clip seconds as tick / 24 * 0.5, clamped to [0, 0.5]. The loop leaves a as
     * the last key earlier than that time and b as the first key at or after it. Example: tick 12
     * gives 0.25; with keys at 0, 0.2 and 0.5, a is 0.2 and b is 0.5, so f = 0.05 / 0.3 ≈ 0.167.
     * An unknown bone yields a zero vector.
     */
    public static Vector3f sample(String bone, double tick) {
        JsonArray keys = CLIP.getAsJsonArray(bone);
        if (keys == null) return new Vector3f();
        double time = Math.max(0.0, Math.min(0.5, tick / 24.0 * 0.5));
        JsonObject a = keys.get(0).getAsJsonObject();
        JsonObject b = a;
        for (JsonElement kf : keys) {
            b = kf.getAsJsonObject();
            if (b.get("time").getAsDouble() >= time) break;
            a = b;
        }
        double t0 = a.get("time").getAsDouble(), t1 = b.get("time").getAsDouble();
        // t1 equals t0 when the time is at or before the first key or past the last key, so f is 0
        // and that key's value is held.
        double f = t1 > t0 ? Math.max(0.0, Math.min(1.0, (time - t0) / (t1 - t0))) : 0.0;
        JsonArray p = a.getAsJsonArray("rotation"), q = b.getAsJsonArray("rotation");
        return new Vector3f((float) Math.toRadians(p.get(0).getAsDouble() + (q.get(0).getAsDouble() - p.get(0).getAsDouble()) * f),
                (float) Math.toRadians(p.get(1).getAsDouble() + (q.get(1).getAsDouble() - p.get(1).getAsDouble()) * f),
                (float) Math.toRadians(p.get(2).getAsDouble() + (q.get(2).getAsDouble() - p.get(2).getAsDouble()) * f));
    }

    /**
     * Rotation arrays hold [x, y, z] in degrees, and they are passed to rotationZYX in z, y, x
     * order.
     */
    private static Quaternionf key(JsonObject key) {
        JsonArray r = key.getAsJsonArray("rotation");
        return new Quaternionf().rotationZYX((float) Math.toRadians(r.get(2).getAsDouble()),
                (float) Math.toRadians(r.get(1).getAsDouble()), (float) Math.toRadians(r.get(0).getAsDouble()));
    }

    /**
     * Smoothstep eases in and out: f = 0.25 gives 0.0625 * 2.5 = 0.15625, and f = 0.5 gives 0.5.
     */
    private static double smooth(double f) {
        f = Math.max(0.0, Math.min(1.0, f));
        return f * f * (3.0 - 2.0 * f);
    }

    private static Quaternionf nativeRotation(int arm, double tick) {
        JsonArray keys = CLIP.getAsJsonArray(arm == 1 ? "right_arm" : "left_arm");
        if (keys == null) return new Quaternionf();
        // Unlike sample, this time is not clamped. rotation only calls this with ticks from 3 to
        // 20, which is roughly 0.0625 to 0.417 clip seconds.
        double time = tick / 24.0 * 0.5;
        JsonObject a = keys.get(0).getAsJsonObject();
        JsonObject b = a;
        for (JsonElement kf : keys) {
            b = kf.getAsJsonObject();
            if (b.get("time").getAsDouble() >= time) break;
            a = b;
        }
        double t0 = a.get("time").getAsDouble(), t1 = b.get("time").getAsDouble();
        double f = t1 > t0 ? smooth((time - t0) / (t1 - t0)) : 0.0;
        return key(a).slerp(key(b), (float) f);
    }

    public static Quaternionf rotation(int arm, double tick) {
        // At tick 3 and tick 20 the blend branches meet the keyframed pose exactly, so the motion
        // has no jump. Example: tick 22 gives smooth(0.5) = 0.5, which is halfway from the tick-20
        // pose back to identity.
        if (tick <= 0.0 || tick >= 24.0) return new Quaternionf();
        if (tick < 3.0) return new Quaternionf().slerp(nativeRotation(arm, 3.0), (float) smooth(tick / 3.0));
        if (tick > 20.0) return nativeRotation(arm, 20.0).slerp(new Quaternionf(), (float) smooth((tick - 20.0) / 4.0));
        return nativeRotation(arm, tick);
    }

    public static Vector3f rotate(Vector3f vector, int arm, double tick) {
        // JOML's transform rotates the passed vector in place and returns that same instance.
        return rotation(arm, tick).transform(vector);
    }

    private NativeSword76() {}
}
