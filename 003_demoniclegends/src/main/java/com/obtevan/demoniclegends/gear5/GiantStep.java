/*
 * Thin entry points that route the giant step through GiantSlam with its flag set to true; running
 * also calls GiantSlam.step, but only while GiantSlam.running holds.
 */
package com.obtevan.demoniclegends.gear5;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.LivingEntity;

public final class GiantStep {

    public static boolean begin(LuffyWanoCountryEntity owner, LivingEntity target) {
        return GiantSlam.begin(owner, target, true);
    }

    public static boolean running(LivingEntity owner) {
        return GiantSlam.running(owner) && GiantSlam.step(owner);
    }

    private GiantStep() {
    }
}
