package com.obtevan.demoniclegends.integration;

import org.joml.Matrix4f;

/** Poses a chained Loki: seated as ChainedLokiData gives, breathing slowly. */
public final class LokiChainedPose {
    /** The rise of one breath in model units, and its length in seconds. */
    private static final float BREATH = 0.02F, PERIOD = 4F;

    public static void apply(Matrix4f[] bones, float seconds) {
        ChainedLokiData.apply(bones);
        float rise = BREATH * (float) Math.sin(seconds * 2 * Math.PI / PERIOD);
        for (Matrix4f bone : bones) bone.translateLocal(0F, rise, 0F);
    }

    private LokiChainedPose() {}
}
