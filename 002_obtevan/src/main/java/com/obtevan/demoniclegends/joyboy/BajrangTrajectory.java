package com.obtevan.demoniclegends.joyboy;

import net.minecraft.world.phys.Vec3;

// Shared (client + server) geometry of a Bajrang Fist's descent: the path is a pure function of
// start, end and progress, so both sides trace the same flight.
public final class BajrangTrajectory {
    /**
     * Width of the fist hitbox; it is used for both sides of the entity dimensions.
     */
    public static final double WIDTH = 68.0;
    public static final double GAP = 8.0;

    // Horizontal distance between adjacent slots of the 4×4 launch grid.
    public static final double SPACING = 76.0;
    // Height above the impact point that every fist starts from.
    public static final double DROP = 192.0;

    // Ticks airborne.
    public static final int TRAVEL = 18;

    // Order in which successive launches visit the slots of the 4×4 grid.
    private static final int[] ORDER = {5, 6, 10, 9, 8, 4, 0, 1, 2, 3, 7, 11, 15, 14, 13, 12};

    /**
     * Holds only static geometry, so it is never instantiated.
     */
    private BajrangTrajectory() {}

    // The point a Bajrang Fist lands on; currently the target itself, width and index are ignored.
    public static Vec3 impact(Vec3 target, float width, int index) {
        return target;
    }

    /**
     * The travel time of a flight is in ticks; age / travel gives the progress passed to position.
     */
    public record Flight(Vec3 start, Vec3 end, int travel) {
        public Vec3 position(double age) {
            return BajrangTrajectory.position(this.start, this.end, age / this.travel);
        }
    }

    // Deterministic for a given index: the grid slot comes from ORDER, and the start sits DROP
    // above the impact point, offset by that slot's position in the grid.
    public static Flight launch(Vec3 targetCenter, Vec3 playerEye, float width, int index) {
        int count = ORDER.length;
        // floorMod wraps any index into the 16 slots, including negative ones; index 17 maps to
        // slot 6.
        int volley = Math.floorMod(index, count);
        int slot = ORDER[volley];
        int x = slot % 4;
        int z = slot / 4;

        Vec3 end = impact(playerEye, width, index);
        // Offsets are centred on the grid; for example, slot 5 (x=1, z=1) starts at (-38, +192,
        // -38) from the end point.
        Vec3 start = end.m_82520_((x - 1.5) * SPACING, DROP, (z - 1.5) * SPACING);
        return new Flight(start, end, TRAVEL);
    }

    // Progress t is clamped to [0, 1]; the height closes linearly while the horizontal offset
    // closes as 1 - t⁶, so the fist drops almost straight down and swings in at the very end.
    public static Vec3 position(Vec3 start, Vec3 end, double t) {
        double a = Math.max(0.0, Math.min(1.0, t));
        // At t = 0.5 the horizontal factor is about 0.98 while the vertical factor is 0.5, so most
        // of the sideways motion happens in the last few ticks.
        double horizontal = 1.0 - Math.pow(a, 6.0);
        double vertical = 1.0 - a;
        return new Vec3(
                end.f_82479_ + (start.f_82479_ - end.f_82479_) * horizontal,
                end.f_82480_ + (start.f_82480_ - end.f_82480_) * vertical,
                end.f_82481_ + (start.f_82481_ - end.f_82481_) * horizontal);
    }
}
