/*
 * Immutable record of one effect event: kind, lifetime, start, seed, an origin and a target point;
 * valid() decides whether the values are in range.
 */
package com.obtevan.demoniclegends.davy19519;

public final class VisualPacket19519 {
    public final int kind;
    public final int duration;
    public final long start;
    public final long seed;
    public final double x;
    public final double y;
    public final double z;
    public final double tx;
    public final double ty;
    public final double tz;

    public VisualPacket19519(int kind, int duration, long start, long seed,
                             double x, double y, double z, double tx, double ty, double tz) {
        this.kind = kind;
        this.duration = duration;
        this.start = start;
        this.seed = seed;
        this.x = x;
        this.y = y;
        this.z = z;
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    /**
     * Accepts kinds 0 to 8 and durations 1 to 180. Summing the coordinates lets one isFinite test
     * reject any NaN or infinity. The target may be at most 256 from the origin on X and Z, while
     * Y is only bounded to plus or minus 4096.
     */
    public boolean valid() {
        return kind >= 0 && kind <= 8
                && duration > 0 && duration <= 180
                && Double.isFinite(x + y + z + tx + ty + tz)
                && Math.abs(x) <= 3.1e7 && Math.abs(z) <= 3.1e7
                && Math.abs(tx) <= 3.1e7 && Math.abs(tz) <= 3.1e7
                && Math.abs(y) <= 4096.0 && Math.abs(ty) <= 4096.0
                && Math.abs(tx - x) <= 256.0
                && Math.abs(tz - z) <= 256.0;
    }
}
