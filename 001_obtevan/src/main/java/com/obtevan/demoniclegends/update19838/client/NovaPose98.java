/*
 * Eases an ImuEntity's halo radius and height from rest sizes scaled by the model toward
 * ImuUpgrade's targets as its action time advances.
 */
package com.obtevan.demoniclegends.update19838.client;

import com.obtevan.demoniclegends.upgrade.ImuUpgrade;
import com.obtevan.neronaimu.ImuEntity;

public final class NovaPose98 {
    /**
     * Time is divided by 0.85, clamped to 0..1 and smoothstepped. Example: 0.425 gives n=0.5 and
     * result 0.5, and any time of 0.85 or more gives 1.
     */
    public static float progress(float time) {float n = Math.max(0, Math.min(1, time / .85F)); return n * n * (3 - 2 * n);}
    public static double radius(ImuEntity imu, float time) {double rest = 1.2757 * imu.modelScale(), rise = ImuUpgrade.haloRadius(imu); return rest + (rise - rest) * progress(imu.actionTime(time));}
    public static double height(ImuEntity imu, float time) {double rest = 3.0F * imu.modelScale(), rise = ImuUpgrade.haloHeight(imu); return rest + (rise - rest) * progress(imu.actionTime(time));}
    private NovaPose98() {}
}
