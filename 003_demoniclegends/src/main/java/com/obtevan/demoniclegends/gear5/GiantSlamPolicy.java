/*
 * Pure timing and geometry functions for the giant grab-and-slam move, each driven by a tick count
 * since the move began. The constants chain into one timeline: grow over 0–10, grab at 18, spin
 * until the throw at 78, land at 88, impact at 100, shrink from 108 and end at 118. scale, height,
 * armAngle, hand and launch each map a tick onto that timeline, so changing one constant shifts
 * every later phase.
 */
package com.obtevan.demoniclegends.gear5;

import net.minecraft.world.phys.Vec3;

public final class GiantSlamPolicy {

    public static final int GROW = 10;
    public static final int GRAB = 18;
    public static final int SPIN_TICKS = 60;
    public static final int SPIN_TURNS = 15;
    public static final int FLIGHT_TICKS = 22;
    public static final int THROW = GRAB + SPIN_TICKS;
    public static final int LAND = THROW + 10;
    public static final int IMPACT = THROW + FLIGHT_TICKS;
    public static final int SHRINK = IMPACT + 8;
    public static final int END = SHRINK + 10;
    public static final int COOLDOWN = 300;

    public static final int SKILL = 39;
    public static final float GIANT_SCALE = 5.0F;
    public static final float DAMAGE = 260.0F;
    public static final float BLAST_POWER = 7.0F;
    public static final float BLAST_RADIUS = 10.0F;

    public static final double THROW_DISTANCE = 10.0;
    public static final double LAUNCH_ARC = 2.25;
    public static final double JUMP_HEIGHT = 10.0;

    public static final String CLIP = "giant_grab_slam";

    /**
     * Clamps t to 0..1 and applies the smoothstep curve, so the slope is zero at both ends; t=0.25
     * gives 0.0625*2.5=0.15625 and t=0.5 gives 0.5.
     */
    public static double smooth(double t) {
        t = Math.max(0.0, Math.min(1.0, t));
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Rises from 0 to JUMP_HEIGHT over ticks 18–38, holds until the throw at 78, then falls back
     * to 0 by LAND at 88; tick 28 gives 10*smooth(0.5)=5.
     */
    public static double height(double tick) {
        if (tick <= GRAB || tick >= LAND) return 0.0;
        if (tick < GRAB + 20.0) return JUMP_HEIGHT * smooth((tick - GRAB) / 20.0);
        if (tick <= THROW) return JUMP_HEIGHT;
        return JUMP_HEIGHT * (1.0 - smooth((tick - THROW) / 10.0));
    }

    public static Vec3 owner(Vec3 origin, double tick) {
        return origin.m_82520_(0.0, height(tick), 0.0);
    }

    public static float scale(double tick) {
        if (tick < 0.0 || tick >= SHRINK + GROW) return 1.0F;
        if (tick < GROW) return (float) (1.0 + (GIANT_SCALE - 1.0) * smooth(tick / GROW));
        if (tick > SHRINK) return (float) (GIANT_SCALE - (GIANT_SCALE - 1.0) * smooth((tick - SHRINK) / GROW));
        return GIANT_SCALE;
    }

    /**
     * Raises the arm from 0 to -90 degrees over ticks 10–18, then spins 15 turns in 60 ticks (90
     * degrees per tick, reaching -5490 at the throw), eases 75 degrees back by impact, and adds 15
     * more during the shrink.
     */
    public static float armAngle(double tick) {
        if (tick <= GRAB) return (float) (-90.0 * Math.max(0.0, Math.min(1.0, (tick - GROW) / 8.0)));
        if (tick <= THROW) return (float) (-90.0 - 360.0 * SPIN_TURNS * (tick - GRAB) / SPIN_TICKS);
        double windup = GIANT_SCALE * 15.0;
        double release = -90.0 - 360.0 * SPIN_TURNS;
        if (tick <= IMPACT) return (float) (release + windup * (tick - THROW) / FLIGHT_TICKS);
        if (tick <= SHRINK) return (float) (release + windup);
        return (float) (release + windup + 15.0 * Math.min(1.0, (tick - SHRINK) / 10.0));
    }

    public static Vec3 hand(Vec3 centre, Vec3 forward, double tick) {
        double angle = Math.toRadians(armAngle(tick));
        // At -90 degrees the hand sits 22*0.3125=6.875 up and 3.125 ahead of the shoulder; at 0
        // degrees it is 3.75 up with no forward offset.
        double unit = 0.3125;
        // Shoulder offset to the side of the body, then the arm swings in the forward/up plane.
        return centre.m_82520_(forward.f_82481_ * 6.0 * unit, (22.0 - 10.0 * Math.cos(angle)) * unit,
                -forward.f_82479_ * 6.0 * unit).m_82549_(forward.m_82490_(-10.0 * Math.sin(angle) * unit));
    }

    public static Vec3 landing(Vec3 centre, Vec3 forward) {
        // Land a throw distance ahead, shifted sideways toward the throwing hand.
        return centre.m_82549_(forward.m_82490_(THROW_DISTANCE))
                .m_82520_(forward.f_82481_ * 1.875, 0.0, -forward.f_82479_ * 1.875);
    }

    /**
     * Interpolates from start to impact across the 22 flight ticks and adds a parabolic lift that
     * peaks at LAUNCH_ARC (2.25) halfway, at tick 89; before the throw t clamps to 0.
     */
    public static Vec3 launch(Vec3 start, Vec3 impact, double tick) {
        double t = Math.max(0.0, Math.min(1.0, (tick - THROW) / FLIGHT_TICKS));
        return start.m_165921_(impact, t).m_82520_(0.0, LAUNCH_ARC * 4.0 * t * (1.0 - t), 0.0);
    }

    private GiantSlamPolicy() {
    }
}
