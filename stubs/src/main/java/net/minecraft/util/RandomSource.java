// Stand-in for Minecraft: net.minecraft.util.RandomSource (a seeded random source).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); }
    /**
     * Wraps java.util.Random, which tolerates use from several threads, whereas Minecraft's seeded
     * legacy source throws when it detects concurrent access.
     */
    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int m_188502_() { return r.nextInt(); }
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public long m_188505_() { return r.nextLong(); }
            public boolean m_188499_() { return r.nextBoolean(); }
            public float m_188501_() { return r.nextFloat(); }
            public double m_188500_() { return r.nextDouble(); }
            public double m_188583_() { return r.nextGaussian(); }
            public void m_188584_(long s) { r.setSeed(s); }
        };
    }
    int m_188502_();
    int m_188503_(int bound);
    long m_188505_();
    boolean m_188499_();
    float m_188501_();
    double m_188500_();
    double m_188583_();
    void m_188584_(long seed);
    default int m_216332_(int lo, int hi) { return m_188503_(hi - lo + 1) + lo; }
    default double m_216328_(double mean, double spread) { return mean + spread * (m_188500_() - m_188500_()); }
}
