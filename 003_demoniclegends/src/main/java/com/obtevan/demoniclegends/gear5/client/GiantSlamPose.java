package com.obtevan.demoniclegends.gear5.client;

import com.obtevan.demoniclegends.gear5.GiantSlam;
import com.obtevan.demoniclegends.gear5.GiantSlamPolicy;
import com.obtevan.demoniclegends.gear5.GiantStepPolicy;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * Bone pose of the giant grab-and-slam (the throwing arm follows GiantSlamPolicy.armAngle) and
 * of the giant step (the feet follow GiantStepPolicy.lift), on top of the regular animation.
 */
public final class GiantSlamPose {
    public static void pose(GeoModel<?> model, LuffyWanoCountryEntity entity, float partialTick) {
        double start = GiantSlam.start(entity);
        if (start <= 0.0) return;
        // The start attribute is stored plus one, like GiantSlam.scale reads it.
        double age = entity.m_9236_().m_46467_() - (start - 1.0) + partialTick;
        if (GiantSlam.step(entity)) {
            if (age < 0 || age >= GiantStepPolicy.END) return;
            // The feet take turns: even steps lift the right foot, odd steps the left.
            double lift = GiantStepPolicy.lift(age) * GiantStepPolicy.reach(age);
            boolean right = age < GiantStepPolicy.FIRST || ((int) ((age - GiantStepPolicy.FIRST) / GiantStepPolicy.INTERVAL)) % 2 == 0;
            add(model, right ? "right_leg" : "left_leg", (float) Math.toRadians(-60.0 * lift));
            add(model, "body", (float) Math.toRadians(10.0 * GiantStepPolicy.reach(age)));
            return;
        }
        if (age < 0 || age >= GiantSlamPolicy.END) return;
        add(model, "right_arm", (float) Math.toRadians(GiantSlamPolicy.armAngle(age)));
        // The free arm spreads for balance while the victim is swung.
        double spread = GiantSlamPolicy.smooth((age - GiantSlamPolicy.GROW) / 8.0) * (1.0 - GiantSlamPolicy.smooth((age - GiantSlamPolicy.SHRINK) / 10.0));
        CoreGeoBone left = model.getAnimationProcessor().getBone("left_arm");
        if (left != null) left.setRotZ(left.getRotZ() - (float) Math.toRadians(50.0 * spread));
    }

    private static void add(GeoModel<?> model, String name, float rotX) {
        CoreGeoBone bone = model.getAnimationProcessor().getBone(name);
        if (bone != null) bone.setRotX(bone.getRotX() + rotX);
    }

    private GiantSlamPose() {}
}
