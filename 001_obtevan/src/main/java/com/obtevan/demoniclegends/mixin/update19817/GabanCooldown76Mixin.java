/*
 * Wraps the StartTechniqueEntityProcedure call inside AIGabanProcedure.execute so that
 * Melee109.allowGaban can suppress it. The rest of execute runs either way.
 */
package com.obtevan.demoniclegends.mixin.update19817;

import com.obtevan.demoniclegends.update19849.Melee109;

import net.mcreator.minepiece.procedures.AIGabanProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = AIGabanProcedure.class, remap = false, priority = 32000)
public abstract class GabanCooldown76Mixin {
    /**
     * require = 1 makes mixin application fail if no matching call is found in execute, instead of
     * the redirect silently doing nothing.
     */
    @Redirect(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/minepiece/procedures/StartTechniqueEntityProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;DDD)V"), require = 1)
    private static void moves(LevelAccessor world, Entity trackedEntity, double initialX, double initialY, double initialZ) {
        if (!Melee109.allowGaban(trackedEntity, initialX, initialY, initialZ)) {
            // A refused technique is dropped without any replacement. The same coordinates go
            // unchanged to both the check and the real call.
            return;
        }
        StartTechniqueEntityProcedure.execute(world, trackedEntity, initialX, initialY, initialZ);
    }
}
