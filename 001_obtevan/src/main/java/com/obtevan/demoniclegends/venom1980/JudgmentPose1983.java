/*
 * Computes punching-arm poses for a model facing a given yaw. Attack number 3 uses both arms on a
 * longer 24-tick timeline, while 1 and 2 use one side each on 18 ticks. The reach curve eases the
 * knuckles along a Bezier path from a raised wind-up to the target, then back. Point and local
 * convert between model-relative and world offsets.
 */
package com.obtevan.demoniclegends.venom1980;

import net.minecraft.world.phys.Vec3;

public final class JudgmentPose1983
{
    public record Arm(Vec3 shoulder, Vec3 elbow, Vec3 wrist, Vec3 knuckle, Vec3 direction) {}

    public static int duration(int name)
    {
        return name == 3 ? 24 : 18;
    }

    public static int impact(int name)
    {
        return name == 3 ? 13 : 9;
    }

    public static boolean active(int name, int side)
    {
        // Attack 1 drives only side 1, attack 2 only side -1, and attack 3 both sides.
        return name == 3 || (name == 1 && side == 1) || (name == 2 && side == -1);
    }

    /**
     * For attack 1 (impact 9, duration 18): time 6 gives smooth(0.5) = 0.5, times 9 to 11 hold at
     * 1.0, and time 18 returns to 0.
     */
    public static double reach(int name, double time)
    {
        double impact = impact(name);
        if (time < 3.0) return 0.0;
        if (time < impact) return smooth((time - 3.0)/(impact - 3.0));
        if (time < impact + 2.0) return 1.0;
        return 1.0 - smooth((time - impact - 2.0)/(duration(name) - impact - 2.0));
    }

    private static double smooth(double value)
    {
        double progress = Math.max(0.0, Math.min(1.0, value));
        // Smoothstep on an input clamped to 0..1, so the curve has zero slope at both ends.
        return progress * progress * (3.0 - 2.0 * progress);
    }

    public static Vec3 point(Vec3 root, double yaw, double right, double up, double forward)
    {
        // Turning by PI minus yaw puts right and forward into world X and Z; local below applies
        // the inverse turn, so local(point(root, yaw, r, u, f), root, yaw) gives back (r, u, f).
        double angle = Math.PI - yaw;
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        return root.m_82520_(cos * right + sin * forward, up, -sin * right + cos * forward);
    }

    public static Vec3 local(Vec3 point, Vec3 root, double yaw)
    {
        Vec3 delta = point.m_82546_(root);
        double angle = Math.PI - yaw;
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        return new Vec3(cos * delta.f_82479_ - sin * delta.f_82481_, delta.f_82480_,
            sin * delta.f_82479_ + cos * delta.f_82481_);
    }

    public static Arm arm(Vec3 root, double yaw, int side, int name, double time, Vec3 target)
    {
        Vec3 shoulder = point(root, yaw, side * JudgmentGeometry1983.SHOULDER_X,
            JudgmentGeometry1983.SHOULDER_Y, 0.0);
        Vec3 closedHand = point(root, yaw, side * JudgmentGeometry1983.HAND_X,
            JudgmentGeometry1983.HAND_Y, JudgmentGeometry1983.HAND_Z);
        Vec3 forward = VenomKinematics.forward(yaw);
        Vec3 knuckles;
        if (name > 0 && active(name, side))
        {
            double power = reach(name, time);
            Vec3 goal = target;
            // In the double-arm attack the targets spread 0.7 to each side so the fists do not
            // meet at one point.
            if (name == 3) goal = goal.m_82549_(point(Vec3.f_82478_, yaw, side * 0.7, 0.0, 0.0));
            // The wind-up control point is raised 5.0 for the double attack and 1.3 otherwise, and
            // pulled 1.1 back, so the fist arcs up before striking.
            Vec3 anticipation = closedHand.m_82520_(0.0, name == 3 ? 5.0 : 1.3, 0.0)
                .m_82546_(forward.m_82490_(1.1));
            knuckles = VenomKinematics.bezier(closedHand, anticipation, goal, power);
            // Snaps to the exact goal at full reach, so rounding in the curve cannot leave the
            // fist short.
            if (power >= 0.999) knuckles = goal;
            Vec3 aim = goal.m_82546_(shoulder);
            // The fist faces from shoulder to goal, unless the two nearly coincide, which would
            // make normalising unstable.
            if (aim.m_82553_() > 0.01) forward = aim.m_82541_();
        }
        else
        {
            // Idle arms bob slightly, phase-shifted by side so the two arms do not move together.
            knuckles = closedHand.m_82520_(0.0, Math.sin(time * 0.055 + side) * 0.04, 0.0);
        }
        Vec3 wrist = knuckles.m_82546_(forward.m_82490_(JudgmentGeometry1983.FIST_BACK));
        // The elbow sits at the shoulder-wrist midpoint, pushed outward, down and forward in model
        // space.
        Vec3 elbow = shoulder.m_82549_(wrist).m_82490_(0.5)
            .m_82549_(point(Vec3.f_82478_, yaw, side * 1.2, -0.65, 0.45));
        return new Arm(shoulder, elbow, wrist, knuckles, forward);
    }

    private JudgmentPose1983() {}
}
