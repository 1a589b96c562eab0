/*
 * Takes over AIGunkoProcedure.execute for entities that Elders76.gorosei accepts. It runs
 * AIActiveProcedure in its place and then pushes up to four status values into SetStatusProcedure.
 * Entities that gorosei rejects fall through to the original procedure untouched.
 */
package com.obtevan.demoniclegends.mixin.update19817;

import com.obtevan.demoniclegends.standalone.AnimatedModel;
import com.obtevan.demoniclegends.update19817.Elders76;

import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIGunkoProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIGunkoProcedure.class, remap = false, priority = 32000)
public abstract class ElderNative76Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void nativeAI(LevelAccessor world, Entity trackedEntity, CallbackInfo info) {
        if (Elders76.gorosei(trackedEntity)) {
            // The replacement work runs only when f_46443_ on the entity's m_9236_() is false.
            // Otherwise nothing runs here, but the original procedure is still cancelled below.
            if (!trackedEntity.m_9236_().f_46443_) {
                AIActiveProcedure.execute(world, trackedEntity);
                if (trackedEntity instanceof AnimatedModel animated) {
                    double[] status = animated.d();
                    // d() may return null or fewer than four values, and either case skips the
                    // status update instead of indexing past the end. Entities that are not
                    // AnimatedModel skip it too.
                    if (status != null && status.length >= 4) {
                        SetStatusProcedure.execute(trackedEntity, status[0], status[1], status[2], status[3]);
                    }
                }
            }
            // Cancelling happens for every gorosei entity, whichever branch ran and whether or not
            // the status was set, so the original AI never runs for them.
            info.cancel();
        }
    }
}
