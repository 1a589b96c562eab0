/*
 * Takes over the imported attack-logic check whenever the target is a thorn and answers with
 * ThornBreakable.allowed. Other targets fall through to the procedure unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.thorns.ThornBreakable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.LogicAttackProcedure", remap = false, priority = 2200)
public abstract class ThornAttackLogicMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private static void thorns(LevelAccessor world, Entity source, Entity target, CallbackInfoReturnable<Boolean> returned) {
        // setReturnValue ends the procedure at its head, so for thorns its own rules are never
        // consulted; allowed alone decides, whether true or false.
        if (ThornBreakable.thorn(target)) returned.setReturnValue(ThornBreakable.allowed(world, source, target));
    }
}
