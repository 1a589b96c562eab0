/*
 * Lets ElderCombat claim skill dispatch: before SkillEngine.dispatch runs, ElderCombat.nativeSkill
 * is tried, and a true answer ends dispatch with true.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.elders.ElderCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.obtevan.demoniclegends.standalone.SkillEngine", remap = false)
public abstract class ElderSkillMixin {
    @Inject(method = "dispatch(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void elders$upgradeSkill(LevelAccessor level, Entity entity, CallbackInfoReturnable<Boolean> info) {
        // On false the original dispatch body runs, so nativeSkill is consulted on every dispatch
        // call before the engine's own logic.
        if (ElderCombat.nativeSkill(level, entity)) info.setReturnValue(true);
    }
}
