/*
 * Builds the two-hand clap and the Wi-Fi lightning out of simple primitives, and sends every piece
 * to a caller-supplied Sink instead of drawing it. cymbal reads its timing curves from
 * ExpansionPolicy: palm sets how large the hands have grown and closure sets how far apart they
 * still are. wifi lays three jittered bolts along +z. It seeds a Random, so the same seed, ticks
 * and range give the same bolts again.
 */
package com.obtevan.demoniclegends.expansion;

import java.util.Random;

/** Pure shape builders. The renderer supplies primitive boxes, arms and lightning segments. */
public final class ExpansionGeometry {
    /**
     * Callbacks the renderer implements. box takes a centre, a size and an RGB colour from 0 to
     * 255, and lightning takes two end points, a radius and an alpha.
     */
    public interface Sink {
        void box(float x, float y, float z, float sx, float sy, float sz, int red, int green, int blue);
        void arm(float leftShoulder, float lift, float side, float sx, float sy, float sz, float palm);
        void lightning(float ax, float ay, float az, float bx, float by, float bz, float radius, float alpha);
    }

    /** Two clapping hands, grown in by the palm curve and closed by the closure curve. */
    public static void cymbal(float palm, float wrist, float wristWinding, Sink sink) {
        // Nothing is drawn for a non-finite or negative time, or from tick 30 (CYMBAL_END) on,
        // where palm would return 0 anyway.
        if (!Float.isFinite(palm) || palm < 0F || palm >= ExpansionPolicy.CYMBAL_END) return;
        float raise = ExpansionPolicy.palm(palm);
        if (raise <= 0F) return;
        // Halving and then clamping keeps the scale between 0.8 and 2.5. For example, a
        // wristWinding of 6 gives 3, which is capped at 2.5.
        float winding = Math.max(0.8F, Math.min(2.5F, wristWinding / 2F));
        float forearm = Math.max(0.8F, Math.min(3F, wrist)) * 0.5F;
        // The gap narrows as closure goes from 0 to 1. With wrist 2 and wristWinding 2, forearm is
        // 1 and winding is 1, so spread is 3.4 up to tick 10 and 0.46 by tick 16.
        float spread = (2.4F + forearm) * (1 - ExpansionPolicy.closure(palm)) + winding * 0.4F + 0.06F;
        // The two passes mirror each hand across x = 0.
        for (int side : new int[]{-1, 1}) {
            float shoulder = side * spread;
            // Only sizes are multiplied by raise and positions are not, so each part swells in
            // place from zero.
            sink.box(shoulder, 0F, 0F, 0.72F * winding * raise, 2F * winding * raise,
                    1.55F * winding * raise, 238, 229, 219);
            sink.box(shoulder + side * 0.06F, -0.62F * winding, -0.02F,
                    0.8F * winding * raise, 0.62F * winding * raise, 1.6F * winding * raise,
                    249, 242, 232);
            for (int finger = 0; finger < 4; finger++) {
                // This spaces the fingers at -0.6, -0.2, 0.2 and 0.6 times winding around the
                // palm, and the outer two are shorter.
                float z = (finger - 1.5F) * 0.4F * winding;
                float length = (finger == 0 || finger == 3 ? 0.94F : 1.16F) * winding;
                sink.box(shoulder, 1F * winding + length * 0.45F, z,
                        0.62F * winding * raise, length * raise, 0.34F * winding * raise,
                        246, 238, 227);
                sink.box(shoulder - side * 0.09F, 1F * winding + length * 0.93F, z,
                        0.55F * winding * raise, 0.31F * winding * raise, 0.32F * winding * raise,
                        233, 222, 210);
            }
            sink.box(shoulder - side * 0.14F, -0.26F * winding, 0.98F * winding,
                    0.65F * winding * raise, 0.9F * winding * raise, 0.48F * winding * raise,
                    245, 235, 223);
            sink.box(shoulder - side * 0.31F, 0.13F * winding, 1.01F * winding,
                    0.46F * winding * raise, 0.54F * winding * raise, 0.42F * winding * raise,
                    235, 223, 211);
            sink.box(shoulder + side * 0.03F, -1.2F * winding, 0F,
                    0.73F * winding * raise, 0.66F * winding * raise, 1.08F * winding * raise,
                    255, 251, 239);
            sink.arm(side * 0.55F, -0.2F, -3F, shoulder, -1.3F * winding, 0F,
                    0.62F * winding * raise);
        }
    }

    public static void wifi(long seed, float ticks, float range, boolean discharge, Sink sink) {
        if (!Float.isFinite(ticks) || !Float.isFinite(range) || ticks < 0F || range < 0F) return;
        // Unless it is discharging, the bolt grows 5 units per tick after an 8-tick delay and is
        // capped at range. For example, at ticks 12 the visible length is 20.
        float visible = discharge ? range : Math.min(range, Math.max(0F, ticks - 8F) * 5F);
        if (visible <= 0F) return;
        // There is about one segment per 1.8 units, clamped to 2..24, so a visible length of 20
        // gives ceil(11.1) = 12.
        int segments = Math.min(24, Math.max(2, (int) Math.ceil(visible / 1.8F)));
        Random random = new Random(seed);
        for (int bolt = 0; bolt < 3; bolt++) {
            float px = 0F, py = 0F, pz = 0F;
            for (int s = 1; s <= segments; s++) {
                float t = s / (float) segments;
                float jitterX = (random.nextFloat() - 0.5F) * 0.75F;
                float jitterY = (random.nextFloat() - 0.5F) * 0.75F;
                float z = visible * t;
                float x = jitterX + (float) Math.sin(t * 18F + ticks * 0.55F + bolt * 2) * 0.17F;
                float y = jitterY + (float) Math.cos(t * 17F + ticks * 0.45F + bolt * 2) * 0.17F;
                // The last point is pinned to the axis, so all three bolts meet at (0, 0,
                // visible).
                if (s == segments) { x = 0F; y = 0F; }
                // Bolt 0 is the thick, fully opaque core, and bolts 1 and 2 are thinner and
                // fainter.
                sink.lightning(px, py, pz, x, y, z, bolt == 0 ? 0.16F : 0.085F,
                        bolt == 0 ? 1F : 0.75F);
                // At every fifth joint, except the last, a short spur branches backward by 0.7 in
                // z. It draws two more values from the shared Random.
                if (s % 5 == 0 && s < segments) {
                    sink.lightning(x, y, z, x + (random.nextFloat() - 0.5F) * 2F,
                            y + (random.nextFloat() - 0.5F) * 2F, z - 0.7F, 0.055F, 0.65F);
                }
                px = x; py = y; pz = z;
            }
        }
    }

    private ExpansionGeometry() {}
}
