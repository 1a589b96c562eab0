/*
 * HEIGHT is three quarters of LOKI's height, MODEL_SCALE divides it by 21, and WIDTH is 9 of those
 * units, so WIDTH is always 9/21 of HEIGHT.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.Profile;

public final class HaraldScale {

    public static final float HEIGHT = Profile.LOKI.height * 0.75F;
    public static final float MODEL_SCALE = HEIGHT / 21.0F;
    public static final float WIDTH = 9.0F * MODEL_SCALE;

    private HaraldScale() {
    }
}
