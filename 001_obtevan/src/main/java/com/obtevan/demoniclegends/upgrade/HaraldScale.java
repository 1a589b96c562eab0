/*
 * Size constants derived from LOKI's height: three quarters of it, divided by 21 model units, with
 * a width of nine units.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.Profile;

public final class HaraldScale {
    public static final float HEIGHT = Profile.LOKI.height * 0.75F;
    public static final float MODEL_SCALE = HEIGHT / 21F;
    public static final float WIDTH = 9F * MODEL_SCALE;

    private HaraldScale() {}
}
