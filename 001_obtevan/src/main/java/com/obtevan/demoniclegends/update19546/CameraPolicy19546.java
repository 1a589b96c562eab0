/*
 * Camera distance takes the larger of base × 1.45 and cinematic × 1.04, within 12..150, so base 10
 * and cinematic 20 give 20.8. The anchor is 62% of a distance, within 2..100.
 */
package com.obtevan.demoniclegends.update19546;

public final class CameraPolicy19546 {
    private CameraPolicy19546() { }

    public static double distance(double base, double cinematic) {
        return Math.max(12D, Math.min(150D, Math.max(base * 1.45D, cinematic * 1.04D)));
    }

    public static double anchor(double distance) {
        return Math.max(2D, Math.min(100D, distance * .62D));
    }
}
