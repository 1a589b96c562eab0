// Stand-in for Minecraft: net.minecraft.core.Vec3i (an integer 3D vector).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class Vec3i implements Comparable<Vec3i> {
    protected int x, y, z;
    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }
    public double m_123331_(Vec3i o) { double a = x - o.x, b = y - o.y, c = z - o.z; return a * a + b * b + c * c; }
    public double m_203193_(Vec3 p) { double a = x + 0.5 - p.f_82479_, b = y + 0.5 - p.f_82480_, c = z + 0.5 - p.f_82481_; return a * a + b * b + c * c; }
    public int m_123333_(Vec3i o) { return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z); }
    public boolean m_123314_(Vec3i o, double d) { return m_123331_(o) < d * d; }
    public int compareTo(Vec3i o) { return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x); }
    public boolean equals(Object o) { return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z; }
    public int hashCode() { return (y + z * 31) * 31 + x; }
    /**
     * Prints "[x, y, z]" here, while Minecraft's Vec3i prints a "Vec3i{x=…, y=…, z=…}" string.
     */
    public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
