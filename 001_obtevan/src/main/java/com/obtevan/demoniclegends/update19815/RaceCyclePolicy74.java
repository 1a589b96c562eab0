/*
 * Steps an index one place forward (or back for a negative direction) with no wrap-around, giving
 * -1 past either end or when size is zero or less, and flags finite values in [20000, 22000).
 */
package com.obtevan.demoniclegends.update19815;

public final class RaceCyclePolicy74 {
    public static int next(int current, int direction, int size) {
        if (size <= 0) return -1;
        int candidate = current + (direction < 0 ? -1 : 1);
        return candidate < 0 || candidate >= size ? -1 : candidate;
    }

    public static boolean reserved(double value) {
        return Double.isFinite(value) && value >= 20000.0D && value < 22000.0D;
    }

    private RaceCyclePolicy74() {}
}
