/*
 * Describes the galaxy effect as flat textured quads pushed to a Sink. The backdrop is a seeded
 * star field plus six fixed galaxy sprites, and the charge and flight phases draw a single flare
 * quad. Star positions, sizes, phases and tint kinds are drawn once in the constructor from the
 * seed, so equal seeds give equal skies, and the per-frame methods only animate them from ticks
 * and power. Texture indices sent to the sink match positions in TEXTURES: 0 field, 1 to 6
 * galaxies, 7 flare and 8 star.
 */
package com.obtevan.demoniclegends.galaxy;

import java.util.Random;

public final class GalaxyScene {
    public static final int MAX_STARS = 144, MAX_QUADS = 152;
    public static final String[] TEXTURES = {"field","galaxy_0","galaxy_1","galaxy_2","galaxy_3","galaxy_4","galaxy_5","flare","star","shockwave","solid"};
    /**
     * Column 0 and 1 are the x and y offsets and column 2 is the size, all as fractions of the
     * backdrop radius; column 4 is a base roll and column 5 a galaxy texture offset from 0 to 5.
     */
    private static final float[][] GALAXIES = {{-.48f,.42f,.44f,.44f,-28,1},{.48f,.38f,.50f,.50f,-20,2},{-.54f,-.24f,.53f,.53f,5,0},{.50f,-.38f,.47f,.47f,20,5},{0,-.55f,.51f,.51f,14,4},{-.1f,.52f,.44f,.44f,-10,3}};
    /**
     * Each star holds x and y within the unit disc, a size, a phase in radians and a tint kind
     * from 0 to 3.
     */
    private final float[][] stars = new float[MAX_STARS][5];

    public GalaxyScene(long seed) {
        Random random = new Random(seed);
        for (float[] star : stars) {
            // Taking the square root of a uniform value spreads stars evenly over the disc's area
            // instead of bunching them at the centre, and the radius is capped at .94.
            double angle = random.nextDouble() * Math.PI * 2; float radius = (float)Math.sqrt(random.nextDouble()) * .94f;
            star[0] = (float)Math.cos(angle) * radius;
            star[1] = (float)Math.sin(angle) * radius;
            star[2] = iSize(random);
            star[3] = random.nextFloat() * 6.283185f;
            star[4] = random.nextInt(4);
        }
    }
    private static float iSize(Random random) {
        // About 7% of stars are large (.065 to .09) and the rest are small (.012 to .045).
        return random.nextFloat() > .93f ? .065f + random.nextFloat() * .025f : .012f + random.nextFloat() * .033f;
    }
    /**
     * NaN or infinite input maps to min.
     */
    public static float clamp(float value, float min, float max) { return Float.isFinite(value) ? Math.max(min, Math.min(max, value)) : min; }
    /**
     * Phase 0 grows from 55% to full size over the first 12 ticks, reaching 1.65 at power 5. Phase
     * 1 is a fixed 2.8 + .35 times power. Later phases expand from 8 toward 16 + .55 times power
     * with a time constant of 11.
     */
    public static float radius(int phase, float ticks, float power) {
        power = clamp(power, 0, 5); ticks = clamp(ticks, 0, 180);
        if (phase == 0) return (.70f + power * .19f) * (.55f + .45f * Math.min(1, ticks / 12.0f));
        if (phase == 1) return 2.8f + power * .35f;
        return 8.0f + (8.0f + power * .55f) * (1 - (float)Math.exp(-ticks / 11.0f));
    }
    public static float opacity(int phase, float ticks) {
        if (phase < 0 || phase > 2 || !Float.isFinite(ticks)) return 0;
        // Phase 2 stays fully opaque until ticks 36 and then fades to 0 at 52; phases 0 and 1 fade
        // in over the first 6 ticks.
        return phase == 2 ? Math.min(1, Math.max(0, (52 - ticks) / 16.0f)) : Math.min(1, Math.max(0, ticks / 6.0f));
    }

    /**
     * Power 0 gives 36 and power 5 gives 48.
     */
    public static float backdropRadius(float power) { return 4 * (9 + clamp(power, 0, 5) * .60f); }
    public void emitBackdrop(float ticks, float powerValue, float openingFade, int stars, Sink sink) {
        // The backdrop fades in over 8 ticks and is also scaled by openingFade; nothing is emitted
        // when the product is zero or below.
        float visibility = Math.min(1, Math.max(0, ticks / 8.0f)) * clamp(openingFade, 0, 1);
        if (visibility <= 0) return;
        float radius = backdropRadius(powerValue), galaxyScale = 1 + .012f * (float)Math.sin(ticks * .12f);
        sink.quad(0, 0, 0, -.38f, radius * 2, radius * 2, 0, visibility * .87f, 255, 255, 255);
        for (int index = 0; index < GALAXIES.length; index++) {
            float[] galaxy = GALAXIES[index]; float drift = index % 2 == 0 ? .025f : -.02f;
            sink.quad(1 + (int)galaxy[5], galaxy[0] * radius, galaxy[1] * radius, -.15f + index * .001f, galaxy[2] * radius * galaxyScale, galaxy[2] * radius * galaxyScale, galaxy[4] + ticks * drift, visibility * .94f, 255, 255, 255);
        }
        // The requested count is clamped to the number of stars generated in the constructor.
        stars = Math.max(0, Math.min(MAX_STARS, stars));
        for (int index = 0; index < stars; index++) {
            // The squared sine keeps twinkle intensity between .58 and 1, offset for each star by
            // its own phase.
            float[] star = this.stars[index]; float intensity = .58f + .42f * (float)Math.pow(Math.sin(ticks * .065f + star[3]), 2);
            int kind = (int)star[4];
            // The star's phase is turned into degrees for the roll. The tint gives kind 0
            // (255,244,255), kind 1 (158,244,255), kind 2 (255,184,255) and kind 3 (255,212,122).
            sink.quad(8, star[0] * radius * .90f, star[1] * radius * .90f, .05f, star[2] * radius, star[2] * radius, star[3] * 57.2958f + ticks * .20f, visibility * intensity, kind == 1 ? 158 : 255, kind == 2 ? 184 : kind == 3 ? 212 : 244, kind == 3 ? 122 : 255);
        }
    }

    public void emit(int phase, float ticks, float power, int unusedStars, Sink sink) {
        // Only phases 0 and 1 draw here, and phase 1 always has full visibility.
        if (phase < 0 || phase > 1) return;
        float visibility = phase == 1 ? 1 : opacity(phase, ticks); if (visibility <= 0) return;
        float radius = radius(phase, ticks, power), galaxyScale = 1 + .035f * (float)Math.sin(ticks * .24f);
        sink.quad(7, 0, 0, .18f, radius * 1.07f * galaxyScale, radius * 1.07f * galaxyScale, 0, visibility, 255, 255, 255);
    }

    public interface Sink { void quad(int texture,float x,float y,float z,float width,float height,float roll,float alpha,int red,int green,int blue); }
}
