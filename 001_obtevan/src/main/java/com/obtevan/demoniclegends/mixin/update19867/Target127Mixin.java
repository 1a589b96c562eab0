/*
 * Overrides the attack-target check in LogicAttackProcedure for owners locked into a form.
 * NikaEffects128.owner resolves who is behind the source, and when that owner is locked,
 * FormState127.victim alone decides whether the target may be hit.
 */
package com.obtevan.demoniclegends.mixin.update19867;

import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.update19868.NikaEffects128;

import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LogicAttackProcedure.class, remap = false, priority = 2000)
public abstract class Target127Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void targets(LevelAccessor world, Entity source, Entity target, CallbackInfoReturnable<Boolean> callback) {
        // A null owner, or one that is not locked, leaves the original procedure to decide.
        LivingEntity owner = NikaEffects128.owner(source);
        // Non-living targets always yield false here. For example, a dropped item entity is never
        // a valid target while the owner is locked.
        if (owner != null && FormState127.locked(owner)) callback.setReturnValue(target instanceof LivingEntity living && FormState127.victim(owner, living));
    }
}
