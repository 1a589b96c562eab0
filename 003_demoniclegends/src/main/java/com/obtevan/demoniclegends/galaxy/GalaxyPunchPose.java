/*
 * Builds one frame of the punch pose by feeding per-bone rotations to a ReferenceGearPose.Sink. It
 * blends three eased progress values: windup from ticks, and cross and recover from elapsed. Every
 * angle is computed in degrees, scaled by (1 - recover) so the pose fades as recover grows, and
 * converted to radians. A wrapping sink negates the x and z rotations before forwarding each bone
 * to source.
 */
package com.obtevan.demoniclegends.galaxy;

import com.obtevan.demoniclegends.gear5.ReferenceGearPose;

public final class GalaxyPunchPose {
    public static void emit(double ticks, double elapsed, ReferenceGearPose.Sink source) {
        ReferenceGearPose.Sink pose = (name, rx, ry, rz, tx, ty, tz, sx, sy, sz) -> source.bone(name, -rx, ry, -rz, tx, ty, tz, sx, sy, sz);
        double windup = ReferenceGearPose.smooth(ticks / 10.0);
        // A negative elapsed means the strike has not begun, so cross and recover stay at 0 and
        // only windup shapes the pose. Recover's input turns positive only after elapsed passes
        // 10; for example, elapsed 15 feeds smooth(0.5).
        double cross = elapsed < 0.0 ? 0.0 : ReferenceGearPose.smooth(elapsed / 5.0);
        double recover = elapsed < 0.0 ? 0.0 : ReferenceGearPose.smooth((elapsed - 10.0) / 10.0);
        float roll = (float)((-32.0 * windup + 56.0 * cross) * (1.0 - recover));
        float forward = (float)((-15.0 * windup + 50.0 * cross) * (1.0 - recover));
        pose.bone("body", rad(forward), rad(roll), 0, 0, 0, 0, 1, 1, 1);
        pose.bone("head", rad(-forward * 0.65), rad(-roll * 0.60), 0, 0, 0, 0, 1, 1, 1);
        pose.bone("right_arm", rad((-112.0 * windup + 69.0 * cross) * (1.0 - recover)), rad(-18.0 * windup * (1.0 - cross) * (1.0 - recover)), rad(-20.0 * windup * (1.0 - recover)), 0, 0, 0, 1, 1, 1);
        pose.bone("left_arm", rad(-30.0 * windup * (1.0 - recover)), rad(12.0 * windup * (1.0 - recover)), rad(42.0 * windup * (1.0 - recover)), 0, 0, 0, 1, 1, 1);
        pose.bone("right_leg", rad(26.0 * windup * (1.0 - recover)), 0, rad(-7.0 * windup * (1.0 - recover)), 0, 0, 0, 1, 1, 1);
        pose.bone("left_leg", rad(-32.0 * windup * (1.0 - recover)), 0, rad(8.0 * windup * (1.0 - recover)), 0, 0, 0, 1, 1, 1);
    }

    private GalaxyPunchPose() {
    }

    private static float rad(double degrees) {
        return (float) Math.toRadians(degrees);
    }
}
