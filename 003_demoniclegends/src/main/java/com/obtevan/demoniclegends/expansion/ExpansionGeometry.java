/*
 * Produces the shapes for two effects by sending simple parts to a caller-supplied Sink: boxes
 * that form two closing hands for the cymbal move, and jagged bolt segments for the wifi beam.
 * Neither method keeps state, so each call depends only on its arguments and any frame can be
 * redrawn. wifi builds a new Random from the seed on every call, so one seed always gives the same
 * bolt shape, and the age terms make it move.
 */
package com.obtevan.demoniclegends.expansion;

import java.util.Random;

public final class ExpansionGeometry {

  /**
   * The only output of this class, and it receives parts in the order they are computed.
   */
  public interface Sink {
    void box(float x, float y, float z, float width, float height, float depth, int red, int green, int blue);

    void arm(float side, float directionY, float directionZ, float x, float y, float z, float volume);

    void lightning(float fromX, float fromY, float fromZ, float toX, float toY, float toZ, float width, float alpha);
  }

  public static void cymbal(float age, float spread, float scale, Sink sink) {
    // NaN, infinite and out-of-window ages stop here, before palm or closure are read.
    if (!Float.isFinite(age) || age < 0.0F || age >= ExpansionPolicy.CYMBAL_END) return;
    float flatten = ExpansionPolicy.palm(age);
    if (flatten <= 0.0F) return;

    // amount clamps scale/2 into [0.8, 2.5], so scale 6 gives 2.5 and scale 1 gives 0.8; slap
    // clamps spread into [0.8, 3] and then halves it.
    float amount = Math.max(0.8F, Math.min(2.5F, scale / 2.0F));
    float slap = Math.max(0.8F, Math.min(3.0F, spread)) * 0.5F;
    // Gap between each hand and the centre, narrowing as closure rises from 0 to 1 over ages 10 to
    // 16. With spread 2 and scale 4, slap is 1 and amount is 2, so base is 3.4 + 0.8 + 0.06 = 4.26
    // at age 0 and 0.86 from age 16 on.
    float base = (2.4F + slap) * (1.0F - ExpansionPolicy.closure(age)) + amount * 0.4F + 0.06F;

    // -1 and 1 mirror one hand onto each side of x.
    for (int side : new int[] {-1, 1}) {
      float x = side * base;
      sink.box(x, 0.0F, 0.0F, 0.72F * amount * flatten, 2.0F * amount * flatten, 1.55F * amount * flatten, 238, 229, 219);
      sink.box(x + side * 0.06F, -0.62F * amount, -0.02F, 0.8F * amount * flatten, 0.62F * amount * flatten, 1.6F * amount * flatten, 249, 242, 232);

      for (int finger = 0; finger < 4; finger++) {
        // Four fingers spaced 0.4 * amount apart and centred on zero: -0.6, -0.2, 0.2 and 0.6
        // times amount.
        float z = (finger - 1.5F) * 0.4F * amount;
        // The two outer fingers are shorter than the two middle ones.
        float length = (finger == 0 || finger == 3 ? 0.94F : 1.16F) * amount;
        sink.box(x, 1.0F * amount + length * 0.45F, z, 0.62F * amount * flatten, length * flatten, 0.34F * amount * flatten, 246, 238, 227);
        sink.box(x - side * 0.09F, 1.0F * amount + length * 0.93F, z, 0.55F * amount * flatten, 0.31F * amount * flatten, 0.32F * amount * flatten, 233, 222, 210);
      }

      sink.box(x - side * 0.14F, -0.26F * amount, 0.98F * amount, 0.65F * amount * flatten, 0.9F * amount * flatten, 0.48F * amount * flatten, 245, 235, 223);
      sink.box(x - side * 0.31F, 0.13F * amount, 1.01F * amount, 0.46F * amount * flatten, 0.54F * amount * flatten, 0.42F * amount * flatten, 235, 223, 211);
      sink.box(x + side * 0.03F, -1.2F * amount, 0.0F, 0.73F * amount * flatten, 0.66F * amount * flatten, 1.08F * amount * flatten, 255, 251, 239);
      // The arm's volume also scales with flatten, so it grows and shrinks along with the palm.
      sink.arm(side * 0.55F, -0.2F, -3.0F, x, -1.3F * amount, 0.0F, 0.62F * amount * flatten);
    }
  }

  public static void wifi(long seed, float age, float range, boolean complete, Sink sink) {
    if (!Float.isFinite(age) || !Float.isFinite(range) || age < 0.0F || range < 0.0F) return;
    // Unless complete, the beam starts after 8 ticks and grows by WIFI_SPEED per tick up to range;
    // age 12 with range 40 gives 20.
    float length = complete ? range : Math.min(range, Math.max(0.0F, age - 8.0F) * ExpansionPolicy.WIFI_SPEED);
    if (length <= 0.0F) return;

    // About one segment per 1.8 units, clamped to [2, 24]; length 20 gives ceil(11.1) = 12 steps.
    int steps = Math.min(24, Math.max(2, (int) Math.ceil(length / 1.8F)));
    Random random = new Random(seed);

    // Three bolts share one Random; bolt 0 is wider and fully opaque, the other two are thinner
    // and fainter.
    for (int line = 0; line < 3; line++) {
      float px = 0.0F, py = 0.0F, pz = 0.0F;
      for (int step = 1; step <= steps; step++) {
        float progress = (float) step / steps;
        float wander = (float) Math.sin(progress * 18.0F + age * 0.55F + line * 2) * 0.17F;
        float drift = (float) Math.cos(progress * 17.0F + age * 0.45F + line * 2) * 0.17F;
        float x = (random.nextFloat() - 0.5F) * 0.75F + wander;
        float y = (random.nextFloat() - 0.5F) * 0.75F + drift;
        float z = progress * length;
        // The last point is snapped to x = y = 0, so all three bolts meet at the tip.
        if (step == steps) {
          x = 0.0F;
          y = 0.0F;
        }

        sink.lightning(px, py, pz, x, y, z, line == 0 ? 0.16F : 0.085F, line == 0 ? 1.0F : 0.75F);
        // Every fifth step, except the last, forks a short branch that points 0.7 back along z. It
        // takes two extra random draws, which shifts all later jitter.
        if (step % 5 == 0 && step < steps) {
          sink.lightning(
              x,
              y,
              z,
              x + (random.nextFloat() - 0.5F) * 2.0F,
              y + (random.nextFloat() - 0.5F) * 2.0F,
              z - 0.7F,
              0.055F,
              0.65F);
        }

        px = x;
        py = y;
        pz = z;
      }
    }
  }

  private ExpansionGeometry() {}
}
