/*
 * Hooks the head of the modpack's attack-decision procedure, which receives the attacking entity
 * and its target.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.elbaph.CrewRelations;

import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the modpack's attack logic from targeting crew allies. Only ever vetoes an attack.
 */
@Mixin(value = LogicAttackProcedure.class, remap = false)
public abstract class CrewAttackFilterMixin {
    /**
     * The pair reaches CrewRelations.allied with the attacker first and the target second.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private static void allies(LevelAccessor world, Entity entity, Entity target, CallbackInfoReturnable<Boolean> info) {
        // An allied pair gets false and the procedure body is skipped; any other pair runs the
        // procedure unchanged and keeps its answer, which may still be false.
        if (CrewRelations.allied(entity, target))
            info.setReturnValue(false);
    }
}
