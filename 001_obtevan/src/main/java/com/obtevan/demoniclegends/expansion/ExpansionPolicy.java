/*
 * Holds the tick counts, slots and tuning numbers for the Wi-Fi and cymbal skills, plus the pure
 * curves that turn a tick or a charge into a 0..1 factor, a damage value or a crater size. smooth
 * is the shared clamped ease that squash, palm and closure are built on. The other classes read
 * these constants and curves, and no state is kept here.
 */
package com.obtevan.demoniclegends.expansion;

/** Pure timing and damage rules, independent of Minecraft. */
public final class ExpansionPolicy {
    public static final int WIFI_COOLDOWN = 2400;
    public static final int WIFI_LOCK = 1200;
    public static final int WIFI_HOLD = 30;
    public static final int WIFI_WINDUP = 8;

    public static final int CYMBAL_COOLDOWN = 360;
    public static final int CYMBAL_HIT = 16;
    public static final int CYMBAL_END = 30;
    public static final int FLATTEN_TICKS = 60;
    public static final int CYMBAL_CHARGE_TICKS = 40;
    public static final int CYMBAL_MIN_WINDUP = 10;
    public static final int CYMBAL_HOLD_LIMIT = 40;
    public static final int CYMBAL_RELEASE_HIT = 6;
    public static final int CYMBAL_RELEASE_END = 20;
    public static final int CYMBAL_MAX_TICKS = 62;

    public static final int WIFI_SLOT = 11;
    public static final int CYMBAL_SLOT = 29;
    public static final double WIFI_BOUNTY = 3_000_000_000D;
    public static final float WIFI_RANGE = 40F;
    public static final float WIFI_SPEED = 5F;
    public static final float WIFI_DAMAGE = 20F;
    public static final float CYMBAL_DAMAGE = 40F;
    public static final float CYMBAL_MIN_DAMAGE = 10F;

    /** Clamps the value to a 0..1 fraction of 40. */
    public static float charge(float distance) {
        // A non-finite input returns 0. For example, 20 becomes 0.5 and 60 is capped at 1.
        return Float.isFinite(distance) ? Math.max(0F, Math.min(1F, distance / WIFI_RANGE)) : 0F;
    }

    /** Scales from the minimum to the maximum cymbal damage by charge. */
    public static float cymbalDamage(float charge) {
        // The argument passes through charge again, so it is divided by 40 first. For example, an
        // input of 20 gives 10 + 30 * 0.5 = 25.
        return CYMBAL_MIN_DAMAGE + (CYMBAL_DAMAGE - CYMBAL_MIN_DAMAGE) * charge(charge);
    }

    public static int lifetime(int kind) {
        // Kind 2 lasts 62 ticks, and every other kind lasts 80.
        return kind == 2 ? CYMBAL_MAX_TICKS : 80;
    }

    public static int craterRadius(float charge) {
        // An input of 20 gives charge 0.5, so the radius is 2 + 2 = 4 and the depth below is 1 + 1
        // = 2.
        return 2 + Math.round(4F * charge(charge));
    }

    public static int craterDepth(float charge) {
        return 1 + Math.round(2F * charge(charge));
    }

    public static float smooth(float t) {
        float p = Math.max(0F, Math.min(1F, t));
        // This is a clamped smoothstep, 3p² - 2p³, which is 0 at or below 0 and 1 at or above 1.
        return p * p * (3F - 2F * p);
    }

    public static float squash(float ticks) {
        // Height scale for a flattened target. It drops to 0.13 within about 3 ticks and returns
        // to 1 over the last 6 ticks of the 60. For example, at tick 30 both factors are 1, giving
        // 0.13.
        if (ticks < 0F || ticks >= FLATTEN_TICKS) return 1F;
        return 1F - 0.87F * smooth(ticks / 3F) * smooth((FLATTEN_TICKS - ticks) / 6F);
    }

    public static float palm(float ticks) {
        if (ticks < 0F || ticks >= CYMBAL_END) return 0F;
        // Hand size eases in over ticks 0–10 (tick 5 gives 0.5), stays at 1 through tick 23, then
        // eases out by tick 30.
        if (ticks < CYMBAL_MIN_WINDUP) return smooth(ticks / (float) CYMBAL_MIN_WINDUP);
        if (ticks <= CYMBAL_HIT) return 1F;
        if (ticks < 23F) return 1F;
        return 1F - smooth((ticks - 23F) / 7F);
    }

    public static float closure(float ticks) {
        // The clap closes between tick 10 (0) and tick 16 (1). For example, tick 13 gives
        // smooth(0.5) = 0.5.
        return smooth((ticks - CYMBAL_MIN_WINDUP) / (CYMBAL_HIT - CYMBAL_MIN_WINDUP));
    }

    public static float terrainRadius(double composite) {
        // A non-finite composite falls back to 2. Otherwise the value is 1.75 times the composite,
        // clamped to 2..28, so a composite of 4 gives 7.
        double safe = Double.isFinite(composite) ? composite * 1.75D : 2D;
        return (float) Math.max(2D, Math.min(28D, safe));
    }

    private ExpansionPolicy() {}
}
