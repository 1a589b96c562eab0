/*
 * Injects at the head of MinePiece's AICrocodileProcedure.execute, so for this mob
 * DoflamingoEntity.fighter() runs and the procedure's body is cancelled. Every other entity falls
 * through to the unchanged procedure. remap is false because the target is named by its plain
 * class and method descriptor.
 */
package com.obtevan.doflamingomob.mixin;

import com.obtevan.doflamingomob.DoflamingoEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands Doflamingo to his own fighter routine and cancels the original procedure.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.AICrocodileProcedure", remap = false, priority = 9600)
public abstract class DoflamingoFighterMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void fighter(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // The cancel sits inside the instanceof branch, so callers with other entities see no
        // change. Priority 9600 orders this mixin against others on the same method.
        if (entity instanceof DoflamingoEntity doflamingo) { doflamingo.fighter(); ci.cancel(); }
    }
}
