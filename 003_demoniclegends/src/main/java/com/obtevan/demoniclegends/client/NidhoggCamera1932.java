/*
 * Moves the camera to the Nidhogg dragon's head when the camera entity is a player in the kind-2
 * form and the camera's m_90594_ check is false. It copies the player's rotation, tick and
 * movement flags onto the rigged dragon, samples its pose, and takes a fixed point on pose matrix
 * 7. That point is rotated into world space by the interpolated view yaw, adjusted by
 * NidhoggMorphClient, then offset by the player's interpolated position and dragonScale. The
 * result goes to the camera through the FenrirCameraAccess mixin. The static buffers are shared
 * scratch space reused on every call, so calls must not overlap.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.RigPose;
import com.obtevan.demoniclegends.mixin.FenrirCameraAccess;
import com.obtevan.demoniclegends.upgrade.NidhoggViewPolicy;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ViewportEvent;

import org.joml.Vector3f;

public final class NidhoggCamera1932 {
    private static final RigPose.Buffer POSE = new RigPose.Buffer();
    private static final Vector3f POINT = new Vector3f();
    private static final double[] WORLD = new double[3];

    public static void position(ViewportEvent.ComputeCameraAngles event) {
        Camera camera = event.getCamera();
        if (!camera.m_90594_()) {
            Entity subject = camera.m_90592_();
            if (subject instanceof Player) {
                FruitForms.State state = FruitForms.state(subject);
                if (state != null && state.kind() == 2
                        && FruitFormClient.rig((Player) subject) instanceof LegendEntity nidhogg) {
                    float partial = (float) event.getPartialTick();
                    // The dragon's body and head both face the player's current view, so the
                    // sampled neck pose matches what is drawn.
                    nidhogg.f_20883_ = nidhogg.f_20885_ = subject.m_146908_();
                    nidhogg.f_20884_ = nidhogg.f_20886_ = subject.f_19859_;
                    nidhogg.m_146926_(subject.m_146909_());
                    nidhogg.f_19860_ = subject.f_19860_;
                    nidhogg.f_19797_ = subject.f_19797_;
                    nidhogg.m_6853_(subject.m_20096_());
                    nidhogg.m_6858_(subject.m_20142_());
                    var neck = RigPose.sample(nidhogg, partial, false, POSE)[7];
                    neck.transformPosition(POINT.set(0, 37.6F, -42));
                    // WORLD is filled here and modified in place by the next two calls before it
                    // is read.
                    NidhoggViewPolicy.world(0, 0, 0, NidhoggViewPolicy.yaw(subject.f_19859_, subject.m_146908_(), partial),
                            POINT.x, POINT.y, POINT.z, 1.0, WORLD);
                    NidhoggMorphClient.cameraOffset1932(nidhogg, partial, WORLD);
                    NidhoggViewPolicy.offset(
                            NidhoggViewPolicy.lerp(partial, subject.f_19854_, subject.m_20185_()),
                            NidhoggViewPolicy.lerp(partial, subject.f_19855_, subject.m_20186_()),
                            NidhoggViewPolicy.lerp(partial, subject.f_19856_, subject.m_20189_()),
                            FruitFormClient.dragonScale(state), WORLD);
                    // move the camera to the computed dragon head position
                    ((FenrirCameraAccess) camera).newEraNidhoggPosition1932(WORLD[0], WORLD[1],
                            WORLD[2]);
                }
            }
        }
    }

    /**
     * Scales the offset in place per axis; [1, 2, 3] with width 2, height 0.5, length 1 becomes
     * [2, 1, 3].
     */
    public static void scaleOffset(double[] offset, float width, float height, float length) {
        offset[0] *= width;
        offset[1] *= height;
        offset[2] *= length;
    }

}
