/*
 * Gives NativeRaceMoves a veto over TechniqueDecideProcedure.execute before any of its body runs.
 * Whenever preserveDisplay returns true for the entity, the procedure is skipped entirely.
 */
package com.obtevan.demoniclegends.mixin.update19815;

import com.obtevan.demoniclegends.races1960.NativeRaceMoves;

import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TechniqueDecideProcedure.class, remap = false, priority = 31000)
public abstract class RaceSelection74Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;ZZDDLjava/lang/String;)V", at = @At("HEAD"), cancellable = true)
    private static void preserveRace(Entity race, boolean player, boolean select, double index, double beast, String mode, CallbackInfo info) {
        // Only the entity is consulted and the other five arguments are ignored. When
        // preserveDisplay returns false, the original procedure runs unchanged.
        if (NativeRaceMoves.preserveDisplay(race)) {
            info.cancel();
        }
    }
}
