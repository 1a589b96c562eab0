/*
 * Pure functions of one animation tick describe the giant grab-and-slam: body scale, the owner's
 * jump height, the arm angle and hand position, the landing spot and the thrown arc. The constants
 * fix the phases: growth until tick 10, the grab at 18, a 60-tick spin to the throw at 78, six
 * ticks of flight to impact at 84, shrinking from 108 and normal size at 118. Nothing is stored,
 * so callers pass the same, possibly fractional, tick to each function.
 */
package com.obtevan.demoniclegends.gear5;

import net.minecraft.world.phys.Vec3;

/** Timings and movement of the giant grab-and-slam. */
public final class GiantSlamPolicy {
  public static final int GROW = 10, GRAB = 18, SPIN_TICKS = 60, SPIN_TURNS = 9, FLIGHT_TICKS = 6;
  public static final int THROW = GRAB + SPIN_TICKS, LAND = THROW + FLIGHT_TICKS;
  public static final int IMPACT = 84, SHRINK = 108, END = 118, COOLDOWN = 300, SKILL = 39;
  public static final float GIANT_SCALE = 15, DAMAGE = 260, BLAST_POWER = 7, BLAST_RADIUS = 10;
  public static final double THROW_DISTANCE = 10.0D, LAUNCH_ARC = 2.25D, JUMP_HEIGHT = 10.0D;
  public static final String CLIP = "giant_grab_slam";

  /**
   * Clamped smoothstep 3t² − 2t³, used for every eased ramp; 0.25 gives 0.15625 and 0.5 gives 0.5.
   */
  public static double smooth(double value) {
    double t = Math.max(0, Math.min(1, value));
    return t * t * (3 - 2 * t);
  }

  /** Vertical offset of the owner above its anchor during the jump. */
  public static double height(double tick) {
    // The owner rises over ticks 18 to 38, holds at 10 blocks through tick 78 and lands by 88;
    // tick 28 gives 10 × smooth(0.5) = 5.
    if (tick <= 18 || tick >= 88) return 0;
    if (tick < 38) return JUMP_HEIGHT * smooth((tick - 18) / 20);
    if (tick <= 78) return JUMP_HEIGHT;
    return JUMP_HEIGHT * (1 - smooth((tick - 78) / 10));
  }

  public static Vec3 owner(Vec3 anchor, double tick) {
    return anchor.m_82520_(0, height(tick), 0);
  }

  /** Grows to giant scale, holds, then shrinks back. */
  public static float scale(double tick) {
    if (tick < 0 || tick >= 118) return 1;
    if (tick < 10) return (float) (1 + 14 * smooth(tick / 10));
    if (tick > 108) return (float) (15 - 14 * smooth((tick - 108) / 10));
    return 15;
  }

  /** Arm angle in degrees: raise, spin, throw, hold, then relax. */
  public static float armAngle(double tick) {
    if (tick <= GRAB) return (float) (-90 * Math.max(0, Math.min(1, (tick - 10) / 8)));
    // Eighteen half turns make nine full spins, so the spin ends at −3330°; the throw then adds
    // 75° by impact, and 15° more are added while shrinking.
    if (tick <= THROW) return (float) (-90 - 18 * 180 * (tick - GRAB) / SPIN_TICKS);
    double base = -90 - 18 * 180;
    if (tick <= IMPACT) return (float) (base + 75 * (tick - THROW) / FLIGHT_TICKS);
    if (tick <= SHRINK) return (float) (base + 75);
    return (float) (base + 75 + 15 * Math.min(1, (tick - SHRINK) / 10));
  }

  public static Vec3 hand(Vec3 anchor, Vec3 look, double tick) {
    double angle = Math.toRadians(armAngle(tick));
    double local = 0.9375D;
    // The hand circles a point 22 × 0.9375 above the anchor with radius 10 × 0.9375, offset to the
    // side; at −90° it is level with that point and 9.375 blocks ahead.
    return anchor.m_82520_(look.f_82481_ * 6 * local, (22 - 10 * Math.cos(angle)) * local, -look.f_82479_ * 6 * local)
        .m_82549_(look.m_82490_(-10 * Math.sin(angle) * local));
  }

  /** Ten blocks ahead of the anchor, shifted to the side. */
  public static Vec3 landing(Vec3 anchor, Vec3 look) {
    return anchor.m_82549_(look.m_82490_(10)).m_82520_(look.f_82481_ * 5.625D, 0, -look.f_82479_ * 5.625D);
  }

  public static Vec3 launch(Vec3 start, Vec3 end, double tick) {
    double t = Math.max(0, Math.min(1, (tick - THROW) / 6)), ease = 1 - t;
    return start.m_165921_(end, t).m_82520_(0, 0.75D * t * ease, 0);
  }

  private GiantSlamPolicy() {}
}
