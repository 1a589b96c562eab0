/*
 * Gives ThornCombat.dispatch the first chance at every SkillEngine.dispatch call.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.thorns.ThornCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports the skill as handled when the thorn combat dispatches it. */
@Mixin(targets="com.obtevan.demoniclegends.standalone.SkillEngine", remap=false)
public abstract class ThornSkillMixin {
    @Inject(method = "dispatch(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void newera$thorn(LevelAccessor world, Entity caster, CallbackInfoReturnable<Boolean> reply){
        // Only a true result short-circuits, and it returns true. When ThornCombat declines,
        // SkillEngine.dispatch runs its own body with the same world and caster, so this hook
        // never forces false.
        if(ThornCombat.dispatch(world, caster)) reply.setReturnValue(true);
    }
}
