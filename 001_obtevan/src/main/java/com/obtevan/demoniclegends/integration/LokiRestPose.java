package com.obtevan.demoniclegends.integration;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import org.joml.Matrix4f;

/** Out of combat Loki puts Ragnir away: the four hammer bones are hidden while it is stowed. */
public final class LokiRestPose {
    public static void apply(LegendEntity entity, float partial, Matrix4f[] bones) {
        if (entity.profile() != Profile.LOKI || bones.length != 27
                || !(entity instanceof RagnirRestState rest) || !rest.newEraRagnirStowed()) return;
        // A tiny scale rather than 0, which would make the matrices singular.
        for (int i = 16; i <= 19; i++) bones[i].scale(.0001f);
    }

    private LokiRestPose() {}
}
