/*
 * Holds static gameplay hooks called from elsewhere: egghead applies the INFUSION effect through
 * NpcTuning19526.exact with value 0, for EggheadLuffyEntity instances only, and beamRadius turns a
 * beam style into a radius.
 */
package com.obtevan.demoniclegends.update19814;

import com.obtevan.demoniclegends.EnergyBeam;
import com.obtevan.demoniclegends.egghead19545.EggheadLuffyEntity;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.update19526.NpcTuning19526;

import net.minecraft.world.entity.LivingEntity;

public final class Gameplay73 {
    public static void egghead(LivingEntity entity) {
        if (entity instanceof EggheadLuffyEntity) {
            NpcTuning19526.exact(entity, StandaloneEffects.INFUSION.get(), 0);
        }
    }

    /** Intentionally does nothing. */
    public static void idlePortal(LivingEntity entity) {
    }

    public static float beamRadius(EnergyBeam beam) {
        // Styles of 500 and above encode the radius in tenths, so style 535 gives 3.5; any lower
        // style returns -1.
        return beam.style() >= 500 ? (beam.style() - 500) / 10.0F : -1.0F;
    }

    private Gameplay73() {
    }
}
