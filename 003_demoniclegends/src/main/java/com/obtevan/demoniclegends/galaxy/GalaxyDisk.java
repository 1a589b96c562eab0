package com.obtevan.demoniclegends.galaxy;

/**
 * Disk of 768 vertices drawn at the sky backdrop: an opaque centre out to 93% of
 * the backdrop radius, then a band that fades to transparent at the rim.
 */
public final class GalaxyDisk {
    public static final int SEGMENTS = 96;
    /**
     * Each segment emits 3 centre vertices and 5 band vertices, so 96 times 8 gives 768.
     */
    public static final int MAX_VERTICES = SEGMENTS * 8;

    public interface Sink {
        void vertex(float x, float y, float z, float alpha, int r, int g, int b);
    }

    public static void emit(float age, float recess, float opacity, Sink sink) {
        // Fades in over the first 8 ticks and is capped at 0.96 times opacity. A zero age or
        // opacity emits nothing.
        float alpha = Math.min(1.0F, Math.max(0.0F, age / 8.0F)) * GalaxyScene.clamp(opacity, 0.0F, 1.0F) * 0.96F;
        if (alpha <= 0.0F) return;
        float outer = GalaxyScene.backdropRadius(recess);
        float aperture = outer * 0.93F;
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = i * Math.PI * 2.0 / SEGMENTS;
            double a1 = (i + 1) * Math.PI * 2.0 / SEGMENTS;
            float c0 = (float) Math.cos(a0);
            float s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1);
            float s1 = (float) Math.sin(a1);
            // Opaque centre.
            vertex(sink, 0, 0, alpha);
            vertex(sink, c0 * aperture, s0 * aperture, alpha);
            vertex(sink, c1 * aperture, s1 * aperture, alpha);
            // Band fading out toward the backdrop radius.
            vertex(sink, 0, 0, alpha);
            vertex(sink, c0 * aperture, s0 * aperture, alpha);
            vertex(sink, c0 * outer, s0 * outer, 0);
            vertex(sink, c1 * outer, s1 * outer, 0);
            vertex(sink, c1 * aperture, s1 * aperture, alpha);
        }
    }

    private static void vertex(Sink sink, float x, float y, float alpha) {
        // Z is fixed at minus 0.5 and the colour is fixed for every vertex.
        sink.vertex(x, y, -0.5F, alpha, 2, 3, 10);
    }

    private GalaxyDisk() {}
}
