/*
 * Poses the colossus bones for one frame from an attack side, elapsed time, attack kind and an age
 * value. apply reads the duration and impact time from ForestRules108 and shapes the arm angles
 * with key(). It writes rotations directly onto whatever named bones the lookup returns, skipping
 * any that are null. Outside an attack, only small sine-based idle sway is applied.
 */
package com.obtevan.demoniclegends.update19848.client;

import com.obtevan.demoniclegends.update19848.ForestRules108;

import java.util.function.Function;

import software.bernie.geckolib.cache.object.GeoBone;

public final class ForestPose108 {
    private ForestPose108() {}

    /**
     * Quintic ease 6v^5 - 15v^4 + 10v^3 after clamping to 0..1, with zero slope at both ends; 0.5
     * maps to 0.5 and 0.25 to about 0.104.
     */
    private static double smoothstep(double value) {
        double v = Math.max(0, Math.min(1, value));
        return v * v * v * (10 + v * (-15 + 6 * v));
    }

    /**
     * Four eased phases: from 0 to start by 32% of impact, from start to strike at impact, from
     * strike to end over the first quarter of the remaining time, then from end back to 0 at
     * duration. With impact 10 and duration 30 the phase boundaries fall at 3.2, 10, 15 and 30.
     */
    private static double key(double t, double impact, double duration, double start,
                              double strike, double end) {
        double windup = impact * 0.32;
        double release = impact + (duration - impact) * 0.25;
        if (t < windup) return start * smoothstep(t / windup);
        if (t < impact) return start + (strike - start) * smoothstep((t - windup) / (impact - windup));
        if (t < release) return strike + (end - strike) * smoothstep((t - impact) / (release - impact));
        return end * (1 - smoothstep((t - release) / (duration - release)));
    }

    public static void apply(Function<String, GeoBone> bones, int side, double t, int kind, double age) {
        double duration = ForestRules108.duration(kind);
        double impact = ForestRules108.impact(kind);
        // An attack needs a nonzero side and t inside [0, duration); otherwise every angle below
        // takes its idle form.
        boolean attack = side != 0 && t >= 0 && t < duration;
        // Kind 1 swings further, striking at 1.35 and settling at 1.46 instead of 1.18 and 1.27.
        double upperX = attack ? key(t, impact, duration, -0.18, kind == 1 ? 1.35 : 1.18, kind == 1 ? 1.46 : 1.27) : 0;
        double lowerX = attack ? key(t, impact, duration, -0.65, -0.12, -0.20) : 0;
        // Rises from 0 to 1 at mid-attack and falls back to 0; for example it is 1 when t is half
        // of duration.
        double follow = attack ? Math.sin(Math.PI * Math.max(0, Math.min(1, t / duration))) : 0;
        for (String part : new String[]{"left", "right"}) {
            // Left is -1 and right is 1, so only the arm whose value equals side swings while the
            // other merely follows.
            int partSide = part.equals("left") ? -1 : 1;
            GeoBone upper = bones.apply(part + "_upper");
            GeoBone lower = bones.apply(part + "_lower");
            boolean active = attack && side == partSide;
            if (upper != null) {
                upper.setRotX((float) (active ? upperX : (attack ? 0.16 * follow : 0.035 * Math.sin(age * 1.4 + partSide))));
                upper.setRotY((float) (active ? -partSide * 0.08 * follow : 0));
                upper.setRotZ((float) (partSide * (0.07 + (active ? 0.12 * follow : 0))));
            }
            if (lower != null) {
                lower.setRotX((float) (active ? lowerX : (attack ? -0.20 * follow : 0.035 * Math.cos(age * 1.2))));
                // Reset each frame so the lower arm's vertical scale stays at 1.
                lower.setScaleY(1);
            }
        }
        GeoBone chest = bones.apply("chest");
        if (chest != null) {
            chest.setRotX((float) (0.012 * Math.sin(age * 1.7) + 0.055 * follow));
            // Twists toward the striking side in proportion to follow, and stays at zero when side
            // is 0.
            chest.setRotY((float) (side * 0.15 * follow));
        }
        GeoBone crown = bones.apply("crown");
        if (crown != null) {
            crown.setRotZ((float) (0.02 * Math.sin(age * 0.8)));
            crown.setRotX((float) (0.01 * Math.sin(age)));
        }
        for (int i = 0; i < 8; i++) {
            GeoBone vine = bones.apply("vine_" + i);
            if (vine != null)
                vine.setRotZ((float) (0.045 * Math.sin(age * 1.2 + i)));
        }
    }
}
