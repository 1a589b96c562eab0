/*
 * Builds a fixed set of 160 lightning segments from a seed, then for each render age adds rings,
 * spheres, rays and shards and sends everything to a Sink as quads and bolts. The constructor
 * fills the segments once, and emit only reads them, so one instance can be drawn every frame at
 * different ages. radius and fade are the shared time curves: radius sets how far rings and rays
 * have spread, and fade dims shells, shards and bolts near the end of the lifetime.
 */
package com.obtevan.demoniclegends.galaxy;

import com.obtevan.demoniclegends.combatvisual.AnimeGeometry;

import java.util.Random;

/** Deterministic burst geometry derived from a seed. */
public final class GalaxyBurst {
    public static final int CHAINS = 8;
    public static final int MAIN_STEPS = 12;
    public static final int BRANCH_STEPS = 4;
    public static final int MAX_SEGMENTS = CHAINS * (MAIN_STEPS + 2 * BRANCH_STEPS); // 160.
    public static final int MAX_SURFACE_QUADS = 2200;
    public static final float LIFETIME = 52.0F;

    public interface Sink {
        void quad(
            float ax, float ay, float az, float bx, float by, float bz,
            float cx, float cy, float cz, float dx, float dy, float dz,
            float alpha, int r, int g, int b
        );
        void bolt(float ax, float ay, float az, float bx, float by, float bz, float width, float alpha);
    }

    // Each segment: start xyz, end xyz, reveal threshold, width.
    private final float[][] segments = new float[MAX_SEGMENTS][8];

    /**
     * Segments are stored chain by chain, 20 per chain: indices chain*20 to chain*20+11 are the
     * main path and the next 8 are the two branches. The same seed always gives the same random
     * draws and so the same geometry.
     */
    public GalaxyBurst(long seed) {
        Random random = new Random(seed ^ 0x671C553BL);
        int offset = 0;
        for (int chain = 0; chain < CHAINS; chain++) {
            // Chains start evenly spaced at 45° and are jittered by up to ±0.135 rad; each point
            // along a chain is jittered again by up to ±0.14 rad around that heading.
            double azimuth = chain * Math.PI * 2.0 / CHAINS + (random.nextFloat() - 0.5) * 0.27;
            float length = 31.0F + random.nextFloat() * 15.0F;
            float[][] points = new float[MAIN_STEPS + 1][3];
            for (int step = 0; step <= MAIN_STEPS; step++) {
                float fraction = step / (float) MAIN_STEPS;
                double local = azimuth + (random.nextFloat() - 0.5) * 0.28;
                float radius = length * fraction;
                float arc = (float) Math.sin(fraction * Math.PI);
                // Height follows a sine arch that is 0 at both ends and peaks mid-chain; chains 0,
                // 3 and 6 arch higher (15 instead of 5, plus up to 5) and climb 8 more toward
                // their tip.
                float lift = 0.9F + arc * ((chain % 3 == 0 ? 15 : 5) + random.nextFloat() * 5.0F)
                    + fraction * (chain % 3 == 0 ? 8 : 0);
                points[step] = new float[]{(float) Math.cos(local) * radius, lift, (float) Math.sin(local) * radius};
                if (step > 0) {
                    // The reveal threshold is the fraction at the segment's end, so the first
                    // segment opens at 1/12 and the tip at 1; width tapers from about 0.397 down
                    // to 0.147 at the tip.
                    offset = segment(offset, points[step - 1], points[step], fraction, 0.42F * (1.0F - fraction * 0.65F));
                }
            }
            for (int branch = 0; branch < 2; branch++) {
                // Branches leave from points 4 and 7, angled 0.7 rad to either side; the first
                // climbs by up to 7, while the second drops by up to 3 but is held at height 0.7
                // or above.
                int anchorIndex = 4 + branch * 3;
                float[] previous = points[anchorIndex];
                double side = azimuth + (branch == 0 ? -0.7 : 0.7);
                for (int step = 1; step <= BRANCH_STEPS; step++) {
                    float fraction = step / (float) BRANCH_STEPS;
                    float radius = fraction * (9 + chain % 4);
                    float[] current = new float[]{
                        points[anchorIndex][0] + (float) Math.cos(side + (random.nextFloat() - 0.5) * 0.35) * radius,
                        Math.max(0.7F, points[anchorIndex][1] + fraction * (branch == 0 ? 7 : -3)),
                        points[anchorIndex][2] + (float) Math.sin(side + (random.nextFloat() - 0.5) * 0.35) * radius
                    };
                    // Branch reveal runs from 0.525 to 0.9, so branches appear only after the main
                    // path is about half shown.
                    offset = segment(offset, previous, current, 0.4F + fraction * 0.5F, 0.2F * (1.0F - fraction * 0.65F));
                    previous = current;
                }
            }
        }
        // Each chain adds 12 + 4 + 4 = 20 segments, so anything other than 160 means the loops and
        // MAX_SEGMENTS no longer agree.
        if (offset != MAX_SEGMENTS) throw new IllegalStateException("Haki geometry budget");
    }

    private int segment(int offset, float[] first, float[] second, float reveal, float width) {
        segments[offset] = new float[]{
            first[0], first[1], first[2], second[0], second[1], second[2], reveal, width};
        return offset + 1;
    }

    /**
     * Eases toward a horizon of 26 to 34 with a time constant of 7: at power 0, age 6 gives 26 ×
     * (1 − e⁻¹) ≈ 16.4, and ages of -1 or less give 0.
     */
    public static float radius(float age, float power) {
        float horizon = 26.0F + GalaxyScene.clamp(power, 0.0F, 5.0F) * 1.6F;
        return horizon * (1.0F - (float) Math.exp(-Math.max(0.0F, age + 1.0F) / 7.0F));
    }

    /**
     * Stays at 1 until age 34, then falls linearly to 0 at age 52; NaN or infinite ages give 0.
     */
    public static float fade(float age) {
        if (!Float.isFinite(age)) return 0.0F;
        return GalaxyScene.clamp((LIFETIME - age) / 18.0F, 0.0F, 1.0F);
    }

    public void emit(float age, float power, boolean lowDetail, Sink sink) {
        if (!Float.isFinite(age) || age < 0.0F || age >= LIFETIME) return;
        final float[] quad = new float[12];
        final int[] count = {0};
        // Groups incoming vertices in fours into one quad, using the alpha and colour of the
        // fourth vertex. The counter keeps running across every AnimeGeometry call in this emit.
        AnimeGeometry.Sink quads = (x, y, z, r, g, b, alpha) -> {
            int slot = (count[0]++) % 4;
            quad[slot * 3] = x;
            quad[slot * 3 + 1] = y;
            quad[slot * 3 + 2] = z;
            if (slot == 3) {
                sink.quad(
                    quad[0], quad[1], quad[2], quad[3], quad[4], quad[5],
                    quad[6], quad[7], quad[8], quad[9], quad[10], quad[11],
                    alpha, r, g, b
                );
            }
        };
        float fade = fade(age);
        float ignition = radius(age, power);
        int waves = lowDetail ? 2 : 4;
        // Waves start 3 ticks apart, each on its own radius curve, and each fades to 0 by 48 ticks
        // after it starts.
        for (int wave = 0; wave < waves; wave++) {
            float delay = wave * 3.0F;
            float local = age - delay;
            if (local < 0.0F) continue;
            float center = radius(local, power);
            float shell = fade * Math.max(0.0F, 1.0F - local / 48.0F);
            AnimeGeometry.ring(
                quads, center, 0.2 + wave * 0.025, 1.0 - wave * 0.16, 0.0, 0.0, Math.PI * 2.0,
                255, 127 + wave * 22, 12 + wave * 12, shell
            );
            AnimeGeometry.ring(
                quads, center, 0.24 + wave * 0.025, 0.22, 0.0, 0.0, Math.PI * 2.0,
                255, 248, 209, shell
            );
        }
        // The core, glow, rings and rays exist only for the first 24 ticks, with alpha scaled by
        // center, which falls from 1 to 0 over that span.
        if (age < 24.0F) {
            float center = 1.0F - age / 24.0F;
            float size = (3.2F + power * 0.3F) * (1.0F + age * 0.035F);
            AnimeGeometry.sphere(
                quads, 0.0, 3.0, 0.0, size, 10.0 + power * 1.3, size, lowDetail ? 8 : 24, lowDetail ? 4 : 8,
                255, 247, 206, center * 0.95
            );
            AnimeGeometry.sphere(
                quads, 0.0, 2.0, 0.0, size * 2.5, 5.0, size * 2.5, lowDetail ? 8 : 24, lowDetail ? 3 : 6,
                255, 155, 20, center * 0.26
            );
            int rings = lowDetail ? 1 : 3;
            for (int ring = 0; ring < rings; ring++) {
                AnimeGeometry.ring(
                    quads, ignition * (0.35 + ring * 0.14), 6 + ring * 6 + age * 0.2, 0.38,
                    0.0, age * 0.06 + ring, Math.PI * 2.0, 255, 198, 60, center * 0.7
                );
            }
            int rays = lowDetail ? 8 : 24;
            for (int ray = 0; ray < rays; ray++) {
                double angle = ray * Math.PI * 2.0 / rays;
                double next = angle + 0.055;
                // Ray height is 0 at age 23 and largest at age 10.5; rays go straight to sink.quad
                // and bypass the grouping adapter.
                double rise = (7.0 + Math.sin(ray * 2.37) * 4.0 + power)
                    * Math.sin(Math.PI * Math.min(1.0F, (age + 2.0F) / 25.0F));
                double inner = ignition * 0.78;
                sink.quad(
                    (float) (Math.cos(angle) * inner), 0.2F, (float) (Math.sin(angle) * inner),
                    (float) (Math.cos(next) * inner), 0.2F, (float) (Math.sin(next) * inner),
                    (float) (Math.cos(angle + 0.025) * (inner + 2.0)), (float) rise,
                    (float) (Math.sin(angle + 0.025) * (inner + 2.0)),
                    (float) (Math.cos(angle - 0.025) * (inner + 1.0)), (float) (rise * 0.7),
                    (float) (Math.sin(angle - 0.025) * (inner + 1.0)),
                    center * 0.9F, 255, 225, 132
                );
            }
        }
        int shards = lowDetail ? 8 : 24;
        for (int shard = 0; shard < shards; shard++) {
            double angle = shard * 2.39996323;
            double progress = age / 20.0;
            double spread = (7 + shard % 7) * progress;
            // Each shard follows a parabola and is dropped once it goes below 0; shard 0
            // (coefficient 9) does so after progress ≈ 1.70, about age 34.
            double height = 2.0 + (9 + shard % 5) * progress - 6.0 * progress * progress;
            if (height < 0.0) continue;
            AnimeGeometry.cube(
                quads, Math.cos(angle) * spread, height, Math.sin(angle) * spread,
                0.24 + shard % 4 * 0.12, age * 0.08 + shard, 30 + shard % 3 * 8,
                16 + shard % 3 * 4, 15, fade
            );
        }
        // Reveal is 0.111 at age 0, which shows only the first main segment of each chain
        // (threshold 0.083), and reaches 1 at age 8. The 0.001 slack keeps float rounding from
        // hiding a segment whose threshold equals reveal.
        float reveal = Math.min(1.0F, (age + 1.0F) / 9.0F);
        float flicker = 0.84F + 0.16F * (float) Math.sin(age * 1.7);
        for (int index = 0; index < segments.length; index++) {
            // In low detail only indices 0 to 7 of each 20-segment chain are drawn, which is the
            // first 8 main segments.
            if (lowDetail && index % 20 >= 8) continue;
            float[] segment = segments[index];
            if (reveal + 0.001F < segment[6]) continue;
            sink.bolt(segment[0], segment[1], segment[2], segment[3], segment[4], segment[5], segment[7], fade * flicker);
        }
    }
}
