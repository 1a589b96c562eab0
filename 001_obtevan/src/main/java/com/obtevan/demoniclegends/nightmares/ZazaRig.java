/*
 * Loads a bone-and-animation model from a JSON resource once, when the class initialises, and uses
 * it to find where a hand bone sits at a given moment of an animation. sample blends keyframes
 * linearly per bone and channel. localPoint walks from the named bone up through its parents,
 * applying each bone's pivot, rest rotation and animated rotation and offset. palm turns that
 * model-space point toward the entity's f_20883_ angle, scales it by the kind's height over the
 * model's body_height, and adds it to m_20182_.
 */
package com.obtevan.demoniclegends.nightmares;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

public final class ZazaRig {
    /**
     * Static fields initialise in the order they are written, so MODEL must come before BONES,
     * whose initialiser reads it. A missing or unreadable resource throws here and makes the class
     * unusable.
     */
    private static final JsonObject MODEL = load();
    private static final Map<String, JsonObject> BONES = bones();

    private ZazaRig() {}

    private static JsonObject load() {
        // The path is absolute from the classpath root. A null stream is turned into an
        // IOException so the single catch wraps every load failure the same way.
        try (InputStream input = ZazaRig.class.getResourceAsStream("/assets/demoniclegends/nightmares/rain_god_zaza.json")) {
            if (input == null) throw new FileNotFoundException("rain_god_zaza.json");
            return JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot load Zaza attack rig", exception);
        }
    }

    /**
     * A LinkedHashMap keeps the file's bone order. If two bones share a name, the later one
     * replaces the earlier.
     */
    private static Map<String, JsonObject> bones() {
        Map<String, JsonObject> result = new LinkedHashMap<>();
        for (JsonElement element : MODEL.getAsJsonArray("bones")) {
            JsonObject bone = element.getAsJsonObject();
            result.put(bone.get("name").getAsString(), bone);
        }
        return result;
    }

    /**
     * An absent array becomes a zero vector. Only the first three elements are read, and each call
     * returns a new array that callers may change freely.
     */
    private static double[] vector(JsonArray array) {
        return array == null ? new double[3] : new double[]{array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble()};
    }

    /**
     * Returns a zero vector if the animation, bone or channel is absent. For looping animations,
     * time is clamped at zero and wrapped, so with length 2.0 a time of 5.3 samples at about 1.3.
     */
    private static double[] sample(String name, String bone, String channel, double time) {
        JsonObject animations = MODEL.getAsJsonObject("animations");
        if (!animations.has(name)) return new double[3];
        JsonObject animation = animations.getAsJsonObject(name);
        double length = animation.get("animation_length").getAsDouble();
        if (animation.get("loop").getAsBoolean() && length > 0.0) time = Math.max(0.0, time) % length;
        JsonObject bones = animation.getAsJsonObject("bones");
        if (!bones.has(bone) || !bones.getAsJsonObject(bone).has(channel)) return new double[3];
        double previousTime = -Double.MAX_VALUE;
        double nextTime = Double.MAX_VALUE;
        double[] previous = null;
        double[] next = null;
        // Keys are time strings, and the scan finds the latest key at or before time and the
        // earliest at or after it, so JSON key order does not matter.
        for (Map.Entry<String, JsonElement> entry : bones.getAsJsonObject(bone).getAsJsonObject(channel).entrySet()) {
            double keyTime = Double.parseDouble(entry.getKey());
            if (keyTime <= time && keyTime > previousTime) {
                previousTime = keyTime;
                previous = vector(entry.getValue().getAsJsonArray());
            }
            if (keyTime >= time && keyTime < nextTime) {
                nextTime = keyTime;
                next = vector(entry.getValue().getAsJsonArray());
            }
        }
        // Before the first key the earliest key is held, and after the last key the latest one is
        // held.
        if (previous == null) return next == null ? new double[3] : next;
        // Landing exactly on a key makes both times equal, so the previous value is returned
        // without dividing by zero.
        if (next == null || nextTime == previousTime) return previous;
        // With keys 0.5→[0,10,0] and 1.0→[0,30,0], time 0.75 gives amount 0.5 and a result of
        // [0,20,0].
        double amount = (time - previousTime) / (nextTime - previousTime);
        return new double[]{
                previous[0] + (next[0] - previous[0]) * amount, previous[1] + (next[1] - previous[1]) * amount,
                previous[2] + (next[2] - previous[2]) * amount
        };
    }

    /**
     * Angles are in degrees and are applied about X, then Y, then Z. For example, point (0,1,0)
     * with rotation (90,0,0) becomes about (0,0,1).
     */
    private static double[] rotate(double[] point, double[] rotation) {
        double x = Math.toRadians(rotation[0]), y = Math.toRadians(rotation[1]), z = Math.toRadians(rotation[2]);
        double py = point[1] * Math.cos(x) - point[2] * Math.sin(x);
        double pz = point[1] * Math.sin(x) + point[2] * Math.cos(x);
        double px = point[0] * Math.cos(y) + pz * Math.sin(y);
        pz = -point[0] * Math.sin(y) + pz * Math.cos(y);
        point = new double[]{px * Math.cos(z) - py * Math.sin(z), px * Math.sin(z) + py * Math.cos(z), pz};
        return point;
    }

    /**
     * The start is the bone's pivot, unless one of its cubes has a name ending in _slender_palm;
     * then the first such cube's origin is used. The name must be a key of BONES, and the bone
     * must have a cubes array.
     */
    public static Vec3 localPoint(String animation, double seconds, String name) {
        JsonObject current = BONES.get(name);
        double[] point = vector(current.getAsJsonArray("pivot"));
        for (JsonElement element : current.getAsJsonArray("cubes")) {
            JsonObject cube = element.getAsJsonObject();
            if (cube.get("name").getAsString().endsWith("_slender_palm")) {
                point = vector(cube.getAsJsonArray("origin"));
                break;
            }
        }
        // Going from child to parent lets each ancestor's transform act on the point its children
        // have already moved.
        while (name != null) {
            current = BONES.get(name);
            double[] pivot = vector(current.getAsJsonArray("pivot"));
            double[] baseRotation = vector(current.getAsJsonArray("rotation"));
            double[] extra = sample(animation, name, "rotation", seconds);
            double[] offset = sample(animation, name, "position", seconds);
            for (int axis = 0; axis < 3; axis++) {
                point[axis] -= pivot[axis];
                // extra is a new array from sample, so adding the rest rotation in place leaves
                // the model untouched.
                extra[axis] += baseRotation[axis];
            }
            point = rotate(point, extra);
            for (int axis = 0; axis < 3; axis++) point[axis] += pivot[axis] + offset[axis];
            // Each bone needs a parent entry. A JSON null ends the walk at the root.
            name = current.get("parent").isJsonNull() ? null : current.get("parent").getAsString();
        }
        return new Vec3(point[0], point[1], point[2]);
    }

    public static Vec3 palm(NightmareEntity entity, String animation, int tickOffset, String hand) {
        // At 20 ticks per second, a tickOffset of 18 samples the animation at 0.9 seconds.
        Vec3 local = localPoint(animation, tickOffset / 20.0, hand);
        double scale = entity.kind().height / MODEL.get("body_height").getAsDouble();
        // When f_20883_ is 180, yaw is 0 and the model's x and z pass through unchanged.
        double yaw = Math.toRadians(180.0F - entity.f_20883_);
        double x = local.f_82479_ * Math.cos(yaw) + local.f_82481_ * Math.sin(yaw);
        double z = -local.f_82479_ * Math.sin(yaw) + local.f_82481_ * Math.cos(yaw);
        return entity.m_20182_().m_82520_(x * scale, local.f_82480_ * scale, z * scale);
    }
}
