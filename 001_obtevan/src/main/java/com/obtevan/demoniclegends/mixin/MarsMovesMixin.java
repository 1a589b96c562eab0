/*
 * Two head hooks on ElderCombat. nativeSkill answers true early when MarsController.nativeSkill
 * accepts the actor. begin diverts cast ids 9160 to 9162 of a Mars actor to MarsController and
 * cancels the elder begin. In every other case both methods run their original bodies.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.elders.ElderCombat;
import com.obtevan.demoniclegends.elders.MarsController;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets Mars use native skills and hands its skill ids 9160-9162 to
 * MarsController.
 */
@Mixin(value = ElderCombat.class, remap = false)
public abstract class MarsMovesMixin {
    @Inject(method = "nativeSkill(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void active(LevelAccessor world, Entity actor,
                               CallbackInfoReturnable<Boolean> ci) {
        // When MarsController says false, the original check still decides, so this hook can only
        // turn the answer to true.
        if (MarsController.nativeSkill(actor)) ci.setReturnValue(true);
    }

    @Inject(method = "begin(Lnet/minecraft/world/entity/Mob;I)V", at = @At("HEAD"), cancellable = true)
    private static void begin(Mob actor, int cast, CallbackInfo ci) {
        // Example: cast 9161 on a Mars mob goes on as index 1 with the mob's m_5448_ result; cast
        // 9163, or any non-Mars mob, returns here and the original begin runs.
        if (!MarsController.mars(actor) || cast < 9160 || cast > 9162) return;
        MarsController.begin(actor, cast - 9160, actor.m_5448_());
        ci.cancel();
    }
}
