/*
 * Takes over the cursed-technique potion tick for a LuffyWanoCountryEntity whose reference combat
 * is running. It cancels the original procedure and calls ReferenceGearCombat.tick only where
 * world.m_5776_ is false.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.ReferenceGearCombat;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// While the reference combat runs it replaces the technique tick, ticking on the server only
@Mixin(targets = "net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure",
        priority = 2400, remap = false)
public abstract class ReferenceGearTechniqueMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void newera$referenceTechnique(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo info) {
        if (entity instanceof LuffyWanoCountryEntity gear && ReferenceGearCombat.running(gear)) {
            // Per the class comment, the tick happens on the server only, so a call where m_5776_
            // is true cancels without ticking. The boolean that tick returns is ignored here.
            if (!world.m_5776_()) ReferenceGearCombat.tick(gear);
            // The cancel sits outside the side check, so the original technique tick never runs
            // for a running gear. Other entities fall through untouched.
            info.cancel();
        }
    }
}
