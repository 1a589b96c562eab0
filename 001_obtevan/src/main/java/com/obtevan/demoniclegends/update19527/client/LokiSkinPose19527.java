/*
 * Poses a humanoid model for the Loki skin by passing the model, entity and tick straight to
 * PlayerPoses112.loki.
 */
package com.obtevan.demoniclegends.update19527.client;

import com.obtevan.demoniclegends.client.Motion;
import com.obtevan.demoniclegends.update19852.client.PlayerPoses112;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public final class LokiSkinPose19527 {
    private static Motion motion;
    /**
     * Converts degrees to radians; the value is pi/180.
     */
    private static final float DEG = 0.017453292F;

    // Applies a sampled rotation (in degrees) to the part, mirroring the Y and Z axes.
    private static void sample(ModelPart part, String action, String group, float tick) {
        // Only the first three of the nine sampled values are used, as the X, Y and Z rotations.
        float[] sample = new float[9];
        motion.sample(group, action, tick, sample);
        part.f_104203_ = sample[0] * DEG;
        part.f_104204_ = -sample[1] * DEG;
        part.f_104205_ = -sample[2] * DEG;
    }

    public static void apply(HumanoidModel<?> model, LivingEntity entity, float tick) {
        PlayerPoses112.loki(model, entity, tick);
    }

}
