/*
 * SkillEngine.dispatch asks NightmareSummoning.dispatch first; when that handled the actor, the
 * engine returns true without running its own dispatch.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.nightmares.NightmareSummoning;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Nightmare skills are dispatched before the skill engine's own handling. */
@Mixin(targets = "com.obtevan.demoniclegends.standalone.SkillEngine", remap = false)
public abstract class NightmareSkillMixin {
    @Inject(method = "dispatch(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void nightmare(LevelAccessor world, Entity actor,
                                  CallbackInfoReturnable<Boolean> ci) {
        // On false the hook sets nothing and the engine handles the actor itself, so it never
        // forces a false result.
        if (NightmareSummoning.dispatch(world, actor)) ci.setReturnValue(true);
    }
}
