package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.standalone.AnimationExpression.Value;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * One animation of a cube model, parsed from the {@code animations} block of the model JSON.
 */
@OnlyIn(Dist.CLIENT)
public final class ModelAnimation
{
    /** How an animation behaves when it reaches the end. */
    public enum Loop
    {
        LOOP, ONCE, HOLD
    }

    /** Channel indices into a bone's track array. */
    static final int ROTATION = 0;
    static final int POSITION = 1;
    static final int SCALE = 2;

    /** One channel of a bone's animation: sorted keyframe times and 3 axis values per keyframe. */
    static final class Track
    {
        final float[] times;
        final Value[] values;

        Track(float[] times, Value[] values)
        {
            this.times = times;
            this.values = values;
        }

        /** Resolves the channel's 3 axis components at {@code simTime} into {@code out} starting at {@code offset}. */
        void sample(float simTime, float[] out, int offset)
        {
            AnimationSamples.sample(this.times, this.values, simTime, out, offset);
        }

        /** Evaluates the 3 axis values of keyframe {@code f} at {@code simTime} into {@code out}. */
        private void evaluateKeyframe(int f, float simTime, float[] out, int offset)
        {
            for (int k = 0; k < 3; k++)
            {
                // Keyframe f's axes sit at values[f*3] to values[f*3+2].
                out[offset + k] = this.values[f * 3 + k].eval(simTime);
            }
        }
    }

    public final float length;
    public final Loop loop;
    final Map<String, Track[]> bones; // channel-indexed: [ROTATION] [POSITION] [SCALE]; null entries for absent channels
    // start delay of the animation, as passed in at parse time
    final float delay;

    ModelAnimation(float length, Loop loop, Map<String, Track[]> bones)
    {
        this(length, loop, bones, 0);
    }

    ModelAnimation(float length, Loop loop, Map<String, Track[]> bones, float delay)
    {
        this.length = length;
        this.loop = loop;
        this.bones = bones;
        this.delay = delay;
    }

    /** True if this animation has a start delay. */
    boolean hasDelay()
    {
        return this.delay > 0;
    }

    /** Maps unbounded elapsed time onto this animation's timeline according to its loop mode. */
    public float wrapTime(float t)
    {
        // A zero or negative length would make the remainder NaN, so every time maps to 0 instead.
        if (this.length <= 0)
        {
            return 0;
        }
        // Looping time wraps with float remainder, so a length of 2 maps t=5 to 1; ONCE and HOLD
        // both clamp at the length, e.g. t=5 with length 2 gives 2, so the last frame stays in
        // place either way.
        return this.loop == Loop.LOOP ? t % this.length : Math.min(t, this.length);
    }

    /** Whether elapsed time {@code t} is past the end of a non-looping animation. */
    public boolean isFinished(float t)
    {
        // A looping animation never reports finished; HOLD and ONCE both finish once t reaches the
        // length.
        return this.loop != Loop.LOOP && t >= this.length;
    }

    static Loop parseLoop(String value)
    {
        return switch (value)
        {
            // Any string not listed, including "false", falls back to ONCE.
            case "loop", "true" -> Loop.LOOP;
            case "hold", "hold_on_last_frame" -> Loop.HOLD;
            default -> Loop.ONCE;
        };
    }

    /** Parses the {@code animations} block of a model JSON, giving each animation {@code delay}; returns no animations if absent. */
    static Map<String, ModelAnimation> parseAnimations(JsonObject root, float delay)
    {
        Map<String, ModelAnimation> animations = new HashMap<>();
        if (!root.has("animations"))
        {
            return animations;
        }

        for (Map.Entry<String, JsonElement> animationEntry : root.getAsJsonObject("animations").entrySet())
        {
            JsonObject animation = animationEntry.getValue().getAsJsonObject();
            // Without a loop entry the animation plays once.
            Loop loop = animation.has("loop") ? parseLoop(animation.get("loop").getAsString()) : Loop.ONCE;

            Map<String, Track[]> bones = new HashMap<>();
            float longestKeyframe = 0;

            if (animation.has("bones"))
            {
                for (Map.Entry<String, JsonElement> boneEntry : animation.getAsJsonObject("bones").entrySet())
                {
                    Track[] tracks = new Track[3];
                    JsonObject boneJson = boneEntry.getValue().getAsJsonObject();
                    String[] channelNames = {"rotation", "position", "scale"};

                    for (int c = 0; c < 3; c++)
                    {
                        if (boneJson.has(channelNames[c]))
                        {
                            tracks[c] = parseTrack(boneJson.get(channelNames[c]));

                            // A channel whose keyframes all failed to parse stays null, which
                            // marks it absent just like a missing channel.
                            if (tracks[c] != null)
                            {
                                // Times are sorted by parseTrack, so the last entry is the track's
                                // latest keyframe; a static channel adds 0.
                                longestKeyframe = Math.max(longestKeyframe, tracks[c].times[tracks[c].times.length - 1]);
                            }
                        }
                    }

                    bones.put(boneEntry.getKey(), tracks);
                }
            }

            // prefer the declared length over the longest keyframe
            float length = animation.has("animation_length")
                    ? animation.get("animation_length").getAsFloat()
                    : longestKeyframe;

            // animation ids may be namespaced; keep only the part after the last dot
            String key = animationEntry.getKey();
            int dot = key.lastIndexOf('.');
            // Two ids with the same last segment, such as "a.walk" and "b.walk", map to one key
            // and the later entry replaces the earlier.
            animations.put(dot >= 0 ? key.substring(dot + 1) : key, new ModelAnimation(length, loop, bones, delay));
        }

        return animations;
    }

    /** Parses one channel: a static vector, or a time-keyed map whose value may be a post/vector keyframe. */
    private static Track parseTrack(JsonElement element)
    {
        // A bare scalar, an array or a vector object is a constant channel: one keyframe at time
        // 0.
        if (element.isJsonPrimitive() || element.isJsonArray() || (element.isJsonObject() && element.getAsJsonObject().has("vector")))
        {
            return new Track(new float[] {0}, parseVectors(element));
        }

        List<float[]> timeSlots = new ArrayList<>();
        List<Value[]> valueSlots = new ArrayList<>();

        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
        {
            float time;
            try
            {
                time = Float.parseFloat(entry.getKey());
            }
            catch (NumberFormatException e)
            {
                // Keys that are not numbers are skipped so that other fields in the map do not
                // become keyframes.
                continue; // not a keyframe time
            }

            JsonElement value = entry.getValue();

            if (value.isJsonObject() && !value.getAsJsonObject().has("vector"))
            {
                // A keyframe object without a vector uses its post value, then its pre value; if
                // it has neither, value is null and the keyframe is dropped.
                value = value.getAsJsonObject().has("post") ? value.getAsJsonObject().get("post") : value.getAsJsonObject().get("pre");
            }

            if (value != null)
            {
                timeSlots.add(new float[] {time});
                valueSlots.add(parseVectors(value));
            }
        }

        if (timeSlots.isEmpty())
        {
            return null;
        }

        // JSON object keys are not guaranteed ordered
        Integer[] order = new Integer[timeSlots.size()];

        for (int i = 0; i < order.length; i++)
        {
            order[i] = i;
        }

        // Sorting indices keeps each time paired with its three values; e.g. keys "1.0" and "0.5"
        // come out as times {0.5, 1.0}.
        Arrays.sort(order, (a, b) -> Float.compare(timeSlots.get(a)[0], timeSlots.get(b)[0]));

        float[] times = new float[order.length];
        Value[] values = new Value[order.length * 3];

        for (int i = 0; i < order.length; i++)
        {
            times[i] = timeSlots.get(order[i])[0];
            // Each keyframe fills three consecutive slots, so keyframe i holds values[i*3] to
            // values[i*3+2] for x, y and z.
            System.arraycopy(valueSlots.get(order[i]), 0, values, i * 3, 3);
        }

        return new Track(times, values);
    }

    /** Parses a vector leaf: {@code [x,y,z]}, {@code {"vector":[x,y,z]}}, or a scalar broadcast to all axes. */
    private static Value[] parseVectors(JsonElement element)
    {
        if (element.isJsonObject())
        {
            element = element.getAsJsonObject().get("vector");
        }

        if (element.isJsonArray())
        {
            JsonArray array = element.getAsJsonArray();
            // Only the first three array elements are read; a shorter array throws.
            return new Value[] {parseValue(array.get(0)), parseValue(array.get(1)), parseValue(array.get(2))};
        }

        // A scalar is shared by all three axes, so 2 gives (2, 2, 2).
        Value value = parseValue(element);
        return new Value[] {value, value, value};
    }

    /** A number literal, or an expression string. */
    private static Value parseValue(JsonElement element)
    {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber())
        {
            return AnimationExpression.constant(element.getAsFloat());
        }

        String text = element.getAsString().trim();

        try
        {
            // Numeric strings become constants before the expression parser is tried.
            return AnimationExpression.constant(Float.parseFloat(text));
        }
        catch (NumberFormatException ignored)
        {
            return AnimationExpression.parse(text);
        }
    }
}
