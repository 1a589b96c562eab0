/*
 * Places and aims GeckoLib bones from vectors measured in blocks, for the hydra and judgment rigs;
 * null bones are ignored.
 */
package com.obtevan.demoniclegends.venom1980.client;

import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.cache.object.GeoBone;

/** Shared body-local bone placement for the venom and judgment models. */
public final class VenomRigPose {
    public static void position(GeoBone bone, Vec3 start) {
        if (bone == null) {
            return;
        }
        // Blocks become model units ×16, offset by the pivot, with X mirrored: start (1, 0, 0) and
        // pivot X 0 give posX −16.
        bone.setPosX((float) (bone.getPivotX() - start.f_82479_ * 16.0));
        bone.setPosY((float) (start.f_82480_ * 16.0 - bone.getPivotY()));
        bone.setPosZ((float) (start.f_82481_ * 16.0 - bone.getPivotZ()));
    }

    public static void rotate(GeoBone bone, Vec3 direction) {
        if (bone == null || direction.m_82553_() < 0.001) {
            return;
        }
        // Pitch is the asin of the clamped vertical share, yaw is atan2(−x, −z) and roll is 0, so
        // (0, 1, 0) gives a pitch of π/2. Directions shorter than 0.001 keep the previous
        // rotation.
        bone.setRotX((float) Math.asin(Math.max(-1, Math.min(1, direction.f_82480_ / direction.m_82553_()))));
        bone.setRotY((float) Math.atan2(-direction.f_82479_, -direction.f_82481_));
        bone.setRotZ(0.0F);
    }

    private VenomRigPose() {}
}
