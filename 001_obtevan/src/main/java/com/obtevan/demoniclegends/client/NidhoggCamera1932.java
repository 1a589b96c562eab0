/*
 * Moves the camera for a player in dragon form (form kind 2) to a point on the dragon rig.
 * position first copies the player's rotation, tick count, ground state and sprint state onto the
 * rig entity, so the sampled pose matches this frame. It then transforms a fixed local point
 * through bone 7 and rotates it by the interpolated yaw. After adding the morph offset, it passes
 * the result with the interpolated player position and dragon scale to NidhoggViewPolicy.offset,
 * then writes it into the camera.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.RigPose;
import com.obtevan.demoniclegends.mixin.FenrirCameraAccess;
import com.obtevan.demoniclegends.upgrade.NidhoggViewPolicy;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ViewportEvent;

import org.joml.Vector3f;

public final class NidhoggCamera1932 {

    /**
     * POSE, POINT and WORLD are reused on every call rather than allocated per frame, so each call
     * overwrites the previous results.
     */
    private static final RigPose.Buffer POSE = new RigPose.Buffer();

    private static final Vector3f POINT = new Vector3f();

    private static final double[] WORLD = new double[3];

    public static void position(ViewportEvent.ComputeCameraAngles event) {
        Camera camera = event.getCamera();
        if (camera.m_90594_())
            return;
        Entity focus = camera.m_90592_();
        if (!(focus instanceof Player player))
            return;
        FruitForms.State state = FruitForms.state(focus);
        if (state == null || state.kind() != 2
                || !(FruitFormClient.rig(player) instanceof LegendEntity dragon))
            return;
        float partial = (float) event.getPartialTick();
        ((LivingEntity) dragon).f_20883_ = player.m_146908_();
        ((LivingEntity) dragon).f_20885_ = player.m_146908_();
        ((LivingEntity) dragon).f_20884_ = player.f_19859_;
        ((LivingEntity) dragon).f_20886_ = player.f_19859_;
        ((Entity) dragon).m_146926_(player.m_146909_());
        ((Entity) dragon).f_19860_ = player.f_19860_;
        ((Entity) dragon).f_19797_ = player.f_19797_;
        ((LivingEntity) dragon).m_6853_(player.m_20096_());
        ((Entity) dragon).m_6858_(player.m_20142_());
        RigPose.sample(dragon, partial, false, POSE)[7]
                .transformPosition(POINT.set(0.0F, 37.6F, -42.0F));
        // WORLD receives the yaw-rotated rig point unscaled; the dragon scale is only passed
        // later, to offset.
        NidhoggViewPolicy.world(0.0D, 0.0D, 0.0D,
                NidhoggViewPolicy.yaw(player.f_19859_, player.m_146908_(), partial), POINT.x, POINT.y, POINT.z, 1.0D,
                WORLD);
        NidhoggMorphClient.cameraOffset1932(dragon, partial, WORLD);
        NidhoggViewPolicy.offset(NidhoggViewPolicy.lerp(partial, player.f_19854_, player.m_20185_()),
                NidhoggViewPolicy.lerp(partial, player.f_19855_, player.m_20186_()),
                NidhoggViewPolicy.lerp(partial, player.f_19856_, player.m_20189_()),
                FruitFormClient.dragonScale(state), WORLD);
        ((FenrirCameraAccess) camera).newEraNidhoggPosition1932(WORLD[0], WORLD[1], WORLD[2]);
    }

    /**
     * Multiplies the first three entries in place, one factor per axis; offset must hold at least
     * three values.
     */
    public static void scaleOffset(double[] offset, float x, float y, float z) {
        offset[0] *= (double) x;
        offset[1] *= (double) y;
        offset[2] *= (double) z;
    }
}
