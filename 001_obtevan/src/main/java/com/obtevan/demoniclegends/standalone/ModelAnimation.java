/*
 * Parses Bedrock-format animation JSON into per-bone tracks for rotation, position and scale. Each
 * track stores ascending keyframe times and three expression values per key, and sampling is
 * delegated to AnimationSamples. An animation's length comes from animation_length or, failing
 * that, from the latest keyframe time across its tracks. wrapTime and isFinished map a playback
 * time onto that length according to the loop mode.
 */
package com.obtevan.demoniclegends.standalone;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Bedrock keyframe animation. */
@OnlyIn(Dist.CLIENT)
public final class ModelAnimation {
    /** Indices into a bone's track array. */
    static final int ROTATION = 0;
    /**
     * These slots match the order of the channel names read in parseAnimations.
     */
    static final int POSITION = 1;
    static final int SCALE = 2;

    public enum Loop { LOOP, ONCE, HOLD }

    public final float length;
    public final Loop loop;
    /**
     * Each array has three slots, and a slot is null when its channel is absent or has no parsable
     * keyframes.
     */
    final Map<String, ModelAnimation.Track[]> bones;

    /**
     * values holds three axis expressions per keyframe, so its length is three times the number of
     * times.
     */
    static final class Track {
        final float[] times;
        final AnimationExpression.Value[] values;
        Track(float[] times, AnimationExpression.Value[] values) {
            this.times = times;
            this.values = values;
        }

        void sample(float time, float[] out, int offset) {
            AnimationSamples.sample(times, values, time, out, offset);
        }

        private void evalChannel(int key, float age, float[] value,
                                 int offset) {
            for (int k = 0; k < 3; k++) {
                value[offset + k] = values[key * 3 + k].eval(age);
            }
        }
    }

    /**
     * Every animation from parseAnimations gets the same startDelay, and hasDelay is true only for
     * a positive value.
     */
    final float delay;

    ModelAnimation(float length, Loop loop, Map<String, ModelAnimation.Track[]> bones) {
        this(length, loop, bones, 0.0F);
    }

    ModelAnimation(float length, Loop loop, Map<String, ModelAnimation.Track[]> bones, float delay) {
        this.length = length;
        this.loop = loop;
        this.bones = bones;
        this.delay = delay;
    }

    boolean hasDelay() { return delay > 0.0F; }

    /**
     * A non-positive length always yields 0. LOOP wraps with %, so length 2 and time 5.5 give 1.5.
     * ONCE and HOLD clamp, so the same input gives 2. Java % keeps the sign, so a negative time
     * stays negative under LOOP.
     */
    public float wrapTime(float time) {
        if (length <= 0.0F) return 0.0F;
        return loop == ModelAnimation.Loop.LOOP ? time % length : Math.min(time, length);
    }

    /**
     * Never true for LOOP. ONCE and HOLD are treated alike here.
     */
    public boolean isFinished(float time) { return loop != ModelAnimation.Loop.LOOP && time >= length; }

    /**
     * A JSON boolean true read with getAsString arrives as "true" and means LOOP. Any unrecognised
     * string falls to ONCE.
     */
    static Loop parseLoop(String name) {
        switch (name) {
            case "loop", "true":
                return ModelAnimation.Loop.LOOP;
            case "hold", "hold_on_last_frame":
                return ModelAnimation.Loop.HOLD;
            default:
                return ModelAnimation.Loop.ONCE;
        }
    }

    /** Parses animation.<model>.<name> keys; each animation is stored under the part after the last dot. */
    static Map<String, ModelAnimation> parseAnimations(JsonObject root, float startDelay) {
        // Without an "animations" object the result is an empty map.
        Map<String, ModelAnimation> animations = new HashMap<>();
        if (!root.has("animations")) return animations;
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("animations").entrySet()) {
            JsonObject object = entry.getValue().getAsJsonObject();
            ModelAnimation.Loop loop = object.has("loop") ? parseLoop(object.get("loop").getAsString()) : ModelAnimation.Loop.ONCE;
            Map<String, ModelAnimation.Track[]> bones = new HashMap<>();
            float maxTime = 0.0F;
            if (object.has("bones")) {
                for (Map.Entry<String, JsonElement> be : object.getAsJsonObject("bones").entrySet()) {
                    ModelAnimation.Track[] tracks = new ModelAnimation.Track[3];
                    JsonObject boneObj = be.getValue().getAsJsonObject();
                    String[] names = {"rotation", "position", "scale"};
                    for (int c = 0; c < 3; c++) {
                        if (boneObj.has(names[c])) {
                            tracks[c] = parseTrack(boneObj.get(names[c]));
                            // The last time of a sorted track is its largest. A constant track has
                            // only time 0, so it adds nothing to maxTime.
                            if (tracks[c] != null) maxTime = Math.max(maxTime, tracks[c].times[tracks[c].times.length - 1]);
                        }
                    }
                    bones.put(be.getKey(), tracks);
                }
            }
            // An explicit animation_length wins even when keyframes run past it.
            float authoredLength = object.has("animation_length")
                    ? object.get("animation_length").getAsFloat() : maxTime;
            String key = entry.getKey();
            // Only the text after the last dot is kept, so "animation.x.walk" becomes "walk". Two
            // keys that end the same way overwrite each other in the map.
            key = key.substring(key.lastIndexOf('.') + 1);
            animations.put(key, new ModelAnimation(
                    authoredLength, loop, bones, startDelay));
        }
        return animations;
    }

    /**
     * A bare number, string, array or vector object is a constant track with one key at time 0.
     */
    private static ModelAnimation.Track parseTrack(JsonElement output) {
        if (output.isJsonPrimitive() || output.isJsonArray()
                || (output.isJsonObject() && output.getAsJsonObject().has("vector"))) {
            AnimationExpression.Value[] vector = parseVector(output);
            return new Track(new float[] { 0.0F }, vector);
        }
        List<float[]> keys = new ArrayList<>();
        List<AnimationExpression.Value[]> values = new ArrayList<>();
        for (Map.Entry<String, JsonElement> keyEntry : output.getAsJsonObject().entrySet()) {
            float time;
            try {
                // Keys that are not numbers are skipped instead of failing the whole track.
                time = Float.parseFloat(keyEntry.getKey());
            } catch (NumberFormatException ignored) {
                continue;
            }
            JsonElement value = keyEntry.getValue();
            // A keyframe object without a vector prefers "post" over "pre". If it has neither,
            // value is null and the key is dropped.
            if (value.isJsonObject() && !value.getAsJsonObject().has("vector")) {
                value = value.getAsJsonObject().has("post")
                        ? value.getAsJsonObject().get("post")
                        : value.getAsJsonObject().get("pre");
            }
            if (value == null) continue;
            keys.add(new float[] { time });
            values.add(parseVector(value));
        }
        // null lets the caller leave the channel slot empty.
        if (keys.isEmpty()) return null;
        // Keyframes are sorted by time.
        Integer[] order = new Integer[keys.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        // Indices are sorted instead of the lists, keeping times and values paired. Keys "1.0" and
        // "0.5" give times [0.5, 1.0]. The object sort is stable, so equal times keep their JSON
        // order.
        Arrays.sort(order, (a, b) -> Float.compare(keys.get(a)[0], keys.get(b)[0]));
        float[] times = new float[order.length];
        AnimationExpression.Value[] vectors = new AnimationExpression.Value[order.length * 3];
        for (int i = 0; i < order.length; i++) {
            times[i] = keys.get(order[i])[0];
            // Each keyframe's three axis values land at slot i*3.
            System.arraycopy(values.get(order[i]), 0, vectors, i * 3, 3);
        }
        return new Track(times, vectors);
    }

    /** One expression per axis; a single value fills all three. */
    private static AnimationExpression.Value[] parseVector(JsonElement value) {
        // An object is replaced by its "vector" field. An array supplies one expression per axis,
        // and anything else is used for all three axes.
        if (value.isJsonObject()) value = value.getAsJsonObject().get("vector");
        if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            return new AnimationExpression.Value[] {
                    parseValue(array.get(0)),
                    parseValue(array.get(1)),
                    parseValue(array.get(2))
            };
        }
        AnimationExpression.Value scalar = parseValue(value);
        return new AnimationExpression.Value[] { scalar, scalar, scalar };
    }

    private static AnimationExpression.Value parseValue(JsonElement value) {
        // Numbers and numeric strings (after trimming) become constants. Only other strings are
        // parsed as expressions.
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            return AnimationExpression.constant(value.getAsFloat());
        }
        String expression = value.getAsString().trim();
        try {
            return AnimationExpression.constant(Float.parseFloat(expression));
        } catch (NumberFormatException ignored) {
            return AnimationExpression.parse(expression);
        }
    }
}
