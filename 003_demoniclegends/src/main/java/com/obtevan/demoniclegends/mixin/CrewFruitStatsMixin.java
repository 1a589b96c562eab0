/*
 * Cancels the host status procedure for fed crew bodies holding a CrewFruitOriginal190 tag, so its
 * hp, max, d and dmg values never reach them.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fruits.CrewFruitCombat;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps the stats of a fruit-fed body that still holds its original form. */
@Mixin(targets = "net.mcreator.minepiece.procedures.SetStatusProcedure", remap = false)
public abstract class CrewFruitStatsMixin {
    private static void preserve(Entity entity, double hp, double max, double d, double dmg,
                                 CallbackInfo ci) {
        if (CrewFruitCombat.fed(entity) && entity.getPersistentData()
                .m_128441_("CrewFruitOriginal190")) {
            ci.cancel();
        }
    }
}
