package com.obtevan.demoniclegends.gear5;

/**
 * Timing and bone pose of the three reference moves: 1 Dawn Heel Drop, 2 Dawn Whirlwind Whip,
 * 3 Dawn Rocket Rush. Angles go out in radians, offsets in model units, scales as factors.
 */
public final class ReferenceGearPose {
    public interface Sink {
        void bone(String name, float rx, float ry, float rz, float tx, float ty, float tz, float sx, float sy, float sz);
    }

    /** Length of each move in ticks; the cast ends and the pose lets go at this age. */
    public static int end(int move) {
        return move == 1 ? 48 : move == 2 ? 70 : 60;
    }

    /** Smoothstep clamped to 0..1: 0.5 gives 0.5, 0.25 gives 0.15625. */
    public static double smooth(double value) {
        return GiantSlamPolicy.smooth(value);
    }

    /** Height of the heel drop above its origin: up to 5 blocks over ticks 8-24, back down by 35. */
    public static double jump(int elapsed) {
        if (elapsed <= 8 || elapsed >= 35) return 0.0;
        if (elapsed < 24) return 5.0 * smooth((elapsed - 8) / 16.0);
        return 5.0 * (1.0 - smooth((elapsed - 24) / 11.0));
    }

    public static void emit(int move, double age, Sink sink) {
        if (move == 1) {
            // The right leg swings up over the head while rising, then chops down on tick 35.
            double raise = smooth((age - 4.0) / 18.0) * (1.0 - smooth((age - 31.0) / 4.0));
            double land = smooth((age - 33.0) / 3.0) * (1.0 - smooth((age - 40.0) / 8.0));
            sink.bone("right_leg", rad(-170.0 * raise + 20.0 * land), 0, rad(6.0 * raise), 0, 0, 0, 1, 1, 1);
            sink.bone("left_leg", rad(25.0 * raise - 30.0 * land), 0, 0, 0, 0, 0, 1, 1, 1);
            sink.bone("body", rad(-18.0 * raise + 28.0 * land), 0, 0, 0, 0, 0, 1, 1, 1);
            sink.bone("right_arm", rad(-40.0 * raise), 0, rad(35.0 * raise + 20.0 * land), 0, 0, 0, 1, 1, 1);
            sink.bone("left_arm", rad(-40.0 * raise), 0, rad(-35.0 * raise - 20.0 * land), 0, 0, 0, 1, 1, 1);
        } else if (move == 2) {
            // Spins from tick 16 to 62 with the whip leg stretched out sideways; the spin eases in
            // and out so the body faces forward again at the end.
            double spin = smooth((age - 16.0) / 46.0) * 4.0 * 360.0;
            double stretch = smooth((age - 12.0) / 8.0) * (1.0 - smooth((age - 60.0) / 8.0));
            sink.bone("body", 0, rad(spin), 0, 0, 0, 0, 1, 1, 1);
            sink.bone("right_leg", 0, 0, rad(85.0 * stretch), 0, 0, 0, 1, (float) (1.0 + 1.5 * stretch), 1);
            sink.bone("left_arm", 0, 0, rad(-70.0 * stretch), 0, 0, 0, 1, 1, 1);
            sink.bone("right_arm", 0, 0, rad(70.0 * stretch), 0, 0, 0, 1, 1, 1);
        } else if (move == 3) {
            // Leans into the rush between ticks 14 and 50, fists forward and legs trailing.
            double lean = smooth((age - 8.0) / 6.0) * (1.0 - smooth((age - 50.0) / 8.0));
            double pump = Math.sin(age * 0.9) * lean;
            sink.bone("body", rad(55.0 * lean), 0, 0, 0, 0, 0, 1, 1, 1);
            sink.bone("head", rad(-45.0 * lean), 0, 0, 0, 0, 0, 1, 1, 1);
            sink.bone("right_arm", rad(-150.0 * lean), 0, rad(8.0 * lean), 0, 0, 0, 1, 1, 1);
            sink.bone("left_arm", rad(-150.0 * lean), 0, rad(-8.0 * lean), 0, 0, 0, 1, 1, 1);
            sink.bone("right_leg", rad(35.0 * lean + 20.0 * pump), 0, 0, 0, 0, 0, 1, 1, 1);
            sink.bone("left_leg", rad(35.0 * lean - 20.0 * pump), 0, 0, 0, 0, 0, 1, 1, 1);
        }
    }

    private static float rad(double degrees) {
        return (float) Math.toRadians(degrees);
    }

    private ReferenceGearPose() {}
}
