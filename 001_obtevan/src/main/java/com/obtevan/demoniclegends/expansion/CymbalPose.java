/*
 * Poses a pair of large hands as scaled boxes on a timeline from tick 0 to 30, with growth and
 * finger closing driven by the ExpansionPolicy palm and closure curves. Each hand is mirrored
 * across x by side -1 or +1 and pushed out by a wrist gap that shrinks as the hand closes. The
 * Hand helper scales and mirrors every box before it reaches the Sink, and each hand ends with one
 * wrist call. emitCharged wraps the sink through NikaEffects128 and adds a pull term that draws
 * the hands back along z.
 */
package com.obtevan.demoniclegends.expansion;

import com.obtevan.demoniclegends.update19868.NikaEffects128;

public final class CymbalPose {
    public interface Sink {
        void box(String bone, int side, int surface, float x, float y, float z,
                 float width, float height, float depth);

        void wrist(int side, float x, float y, float z, float length);
    }

    /**
     * Surface codes passed to the sink with each box so it can tell skin, knuckle, nail and crease
     * apart.
     */
    public static final int SKIN = 0;
    public static final int KNUCKLE = 1;
    public static final int NAIL = 2;
    public static final int CREASE = 3;
    /**
     * Each hand emits 29 boxes: 4 for palm, outer palm, heel and wrist, 5 for each of 4 fingers,
     * and 5 for the thumb and palm fold; two hands give 58.
     */
    public static final int MAX_BOXES = 29 * 2;

    /**
     * Hand size is mouthRadius/1.8 clamped to 1.25 through 3; 3.6 gives 2.0 and a non-finite input
     * gives 1.25.
     */
    public static float size(final float mouthRadius) {
        if (!Float.isFinite(mouthRadius)) return 1.25f;
        return Math.max(1.25f, Math.min(3.0f, mouthRadius / 1.8f));
    }

    /**
     * A negative charge follows tick but stops at 10; otherwise the phase is 10 plus charge. For
     * example tick 14 with charge -1 gives 10, and charge 3 gives 13.
     */
    public static float phase(final float tick, final float charge) {
        return charge < 0f ? Math.min(tick, 10f) : 10f + charge;
    }

    public static float reach(final float tick, final float charge) {
        final float phase = phase(tick, charge);
        // Emergence times closure blended from 0.18 to 1, so reach starts at 18% of the palm value
        // when the hand is open.
        return ExpansionPolicy.palm(phase)
                * (0.18f + 0.82f * ExpansionPolicy.closure(phase));
    }

    public static void emitCharged(final float tick, final float charge, final float mouth,
                                   final float radius, final float strength, final Sink input) {
        final Sink sink = NikaEffects128.sink(input);
        // The phase comes from tick and mouth, and it is then passed to emit as its tick, with
        // radius as the shake radius and strength as the hand size.
        final float phase = phase(tick, mouth);
        final float closure = ExpansionPolicy.closure(phase);
        // The charge pull fades as the hand closes and is zero once closure reaches 1.
        final float pull = ExpansionPolicy.charge(charge) * (1f - closure);
        emit(phase, radius, strength, pull, sink);
    }

    public static void emit(final float tick, final float shakeRadius, final float handSize,
                            final Sink sink) {
        // The uncharged form always uses zero pull.
        emit(tick, shakeRadius, handSize, 0f, sink);
    }

    private static void emit(final float tick, final float shakeRadius, final float handSize,
                             final float pull, final Sink sink) {
        // Only ticks strictly between 0 and 30 draw anything, and a non-finite tick draws nothing.
        if (!Float.isFinite(tick) || tick <= 0f || tick >= 30f) return;
        final float emergence = ExpansionPolicy.palm(tick);
        if (emergence <= 0f) return;
        final float scale = size(handSize);
        // Shake radius is clamped to 0.5 through 5, and a non-finite value falls back to 0.6.
        final float shake = Math.max(0.5f, Math.min(5.0f, Float.isFinite(shakeRadius) ? shakeRadius : 0.6f));
        final float closure = ExpansionPolicy.closure(tick);
        // The gap from the centre to each hand. With shake 1, scale 2, no closure, no pull and
        // full emergence it is 6.7 + 1.04 = 7.74; when fully closed it drops to 1.04.
        final float wrist = ((shake * 0.5f + 3.1f * scale) * (1f - closure)
                + 0.52f * scale + 0.8f * scale * pull) * emergence;
        for (int side = -1; side <= 1; side += 2) {
            // Pull enters the hand as a negative z shift of 1.25 per unit, moving every box
            // backwards before scaling.
            final Hand part = new Hand(sink, side, wrist, scale, emergence, -1.25f * pull);
            part.box("palm", SKIN, 0f, 0f, -0.12f, 0.94f, 2.45f, 1.72f);
            part.box("palm_outer", KNUCKLE, 0.18f, 0f, -0.16f, 0.68f, 2.18f, 1.70f);
            part.box("heel", SKIN, 0.03f, -0.08f, -1.02f, 0.82f, 1.88f, 0.58f);
            part.box("wrist", SKIN, 0.04f, -0.12f, -1.50f, 0.70f, 1.18f, 0.62f);
            for (int finger = 0; finger < 4; finger++) {
                // Finger lanes are spaced 0.55 apart: finger 0 sits at 0.825, finger 3 at -0.825.
                final float lane = (1.5f - finger) * 0.55f;
                // The two outer fingers get a shallower base depth than the middle two.
                final float trim = finger == 0 || finger == 3 ? 0.73f : 0.90f;
                part.box("finger_" + finger + "_base", SKIN, 0.01f, lane, 0.89f, 0.73f, 0.50f, trim);
                // As closure rises, knuckles, tips and nails move back in z and tips and nails
                // move inward in x, curling the fingers.
                part.box("finger_" + finger + "_knuckle", KNUCKLE, -0.035f, lane,
                        1.27f + 0.25f * (1f - closure), 0.70f, 0.49f, 0.62f);
                part.box("finger_" + finger + "_tip", SKIN, 0.01f - 0.11f * closure, lane,
                        1.56f + 0.45f * (1f - closure), 0.58f, 0.46f, 0.40f);
                part.box("finger_" + finger + "_nail", NAIL,
                        0.30f - 0.104f * closure, lane, 1.58f + 0.45f * (1f - closure),
                        0.018f, 0.29f, 0.24f);
                part.box("finger_" + finger + "_crease", CREASE,
                        0.325f, lane, 1.15f, 0.012f, 0.31f, 0.018f);
            }
            part.box("thumb_pad", SKIN, -0.07f, 1.18f, -0.45f, 0.76f, 0.68f, 0.91f);
            part.box("thumb_knuckle", KNUCKLE, -0.10f, 1.46f, 0.02f, 0.73f, 0.64f, 0.77f);
            part.box("thumb_tip", SKIN, -0.12f, 1.48f, 0.52f, 0.64f, 0.56f, 0.48f);
            part.box("thumb_nail", NAIL, -0.12f, 1.768f, 0.52f, 0.37f, 0.015f, 0.30f);
            part.box("palm_fold", CREASE, -0.478f, 0.55f, -0.39f, 0.012f, 0.026f, 0.52f);
            // The wrist point sits just outside the gap, uses the same pulled-back z as the wrist
            // box, and is scaled by size and emergence like the boxes.
            sink.wrist(side, side * (wrist + 0.04f * scale * emergence),
                    -0.12f * scale * emergence, (-1.50f - 1.25f * pull) * scale * emergence,
                    0.69f * scale * emergence);
        }
    }

    /**
     * Returns width, height and depth factors; height is the squash value and the other two widen
     * to match, so s=0.5 gives {1.08, 0.5, 1.08}.
     */
    public static float[] flatten(final float tick) {
        final float s = ExpansionPolicy.squash(tick);
        final float width = 1f + (1f - s) * 0.16f;
        return new float[]{width, s, width};
    }

    public static float angle(final double y, final double x) {
        // Non-finite inputs give 0 instead of an undefined angle.
        return Double.isFinite(y) && Double.isFinite(x) ? (float) Math.atan2(y, x) : 0f;
    }

    private static final class Hand {
        final Sink out;
        final int side;
        final float gap;
        final float scale;
        final float pull;

        Hand(final Sink out, final int side, final float gap, final float size,
             final float emergence, final float pull) {
            this.out = out;
            this.side = side;
            this.gap = gap;
            // Emergence is folded into the scale so every box grows with the hand.
            this.scale = size * emergence;
            this.pull = pull;
        }

        void box(final String name, final int surface, final float x, final float y,
                 final float z, final float width, final float height, final float depth) {
            // The local x is scaled and added to the unscaled gap before mirroring by side. For
            // example, side -1, gap 7.74, x 0.18 and scale 2 give -8.1.
            out.box(name, side, surface, side * (gap + x * scale), y * scale,
                    (z + pull) * scale, width * scale, height * scale, depth * scale);
        }
    }

    private CymbalPose() {
    }
}
