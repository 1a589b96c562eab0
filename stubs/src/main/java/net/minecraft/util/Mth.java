// Stand-in for Minecraft: net.minecraft.util.Mth (math helpers).
package net.minecraft.util;

public class Mth {
    /**
     * Computes an exact Math.sin, whereas Minecraft reads a 65536-entry lookup table, so results
     * can differ in the last digits.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    /**
     * Computes an exact Math.cos, whereas Minecraft also reads its lookup table here.
     */
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static float m_14116_(float a) { return (float) Math.sqrt(a); }
    public static int m_14143_(float a) { return (int) Math.floor(a); }
    public static int m_14107_(double a) { return (int) Math.floor(a); }
    public static int m_14167_(float a) { return (int) Math.ceil(a); }
    public static int m_14165_(double a) { return (int) Math.ceil(a); }
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    public static float m_14177_(float d) { float f = d % 360.0F; if (f >= 180.0F) f -= 360.0F; if (f < -180.0F) f += 360.0F; return f; }
    public static double m_14175_(double d) { double f = d % 360.0; if (f >= 180.0) f -= 360.0; if (f < -180.0) f += 360.0; return f; }
    public static float m_14118_(float a, float b) { return m_14177_(b - a); }
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
    public static float m_14121_(float cur, float target, float step) { step = Math.abs(step); return cur < target ? m_14036_(cur + step, cur, target) : m_14036_(cur - step, target, cur); }
    public static float m_14148_(float cur, float target, float step) { return m_14121_(cur, cur + m_14118_(cur, target), step); }
    public static float m_14154_(float a) { return Math.abs(a); }
    public static int m_14040_(int a) { return Math.abs(a); }
    public static double m_144952_(double v) { return v * v; }
    public static float m_144952_(float v) { return v * v; }
    public static double m_14085_(double a, double b, double t) { return t < 0 ? a : t > 1 ? b : m_14139_(t, a, b); }
    public static float m_144920_(float a, float b, float t) { return t < 0 ? a : t > 1 ? b : m_14179_(t, a, b); }
    public static int m_14205_(RandomSource r, int lo, int hi) { return lo >= hi ? lo : r.m_188503_(hi - lo + 1) + lo; }
    public static float m_216283_(RandomSource r, float lo, float hi) { return lo >= hi ? lo : r.m_188501_() * (hi - lo) + lo; }
    public static double m_216263_(RandomSource r, double lo, double hi) { return lo >= hi ? lo : r.m_188500_() * (hi - lo) + lo; }
}
