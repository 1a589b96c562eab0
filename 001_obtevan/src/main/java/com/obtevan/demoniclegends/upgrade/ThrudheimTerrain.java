/*
 * Multiplies a blast's damage radius by four, but multiplies its visual radius by four only once
 * the given NidhoggBlast reports it has impacted.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.NidhoggBlast;

public final class ThrudheimTerrain {
    public static double damageRadius(double vanilla) {
        return vanilla * 4;
    }

    public static float visualRadius(float blockRadius, NidhoggBlast blast) {
        return blast.impacted() ? blockRadius * 4 : blockRadius;
    }
}
