/*
 * Holds back NewWorldGroups.create when RegionalSpawns19546.population, sampled over 64.0 around
 * the mob's position, exceeds either limit; in that case the NewWorldGroupPending30 entry is
 * passed to m_128473_ and creation is skipped.
 */
package com.obtevan.demoniclegends.mixin.update19546;

import com.obtevan.demoniclegends.update19546.RegionalSpawns19546;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.obtevan.demoniclegends.upgrade.NewWorldGroups", remap = false)
public abstract class WorldGroupBudget19546Mixin {
    @Inject(method = "create(Lnet/minecraft/world/entity/Mob;Lnet/minecraft/server/level/ServerLevel;)V", at = @At("HEAD"), cancellable = true)
    private static void group(Mob mob, ServerLevel level, CallbackInfo ci) {
        int[] population = RegionalSpawns19546.population(level, mob.m_20182_(), 64.0);
        // A group goes ahead only if population[1] is at most 1 and population[0] is at most 28;
        // for example, 29 plus 4 gives 33, which is over the limit of 32.
        if (population[1] > 1 || population[0] + 4 > 32) {
            mob.getPersistentData().m_128473_("NewWorldGroupPending30");
            ci.cancel();
        }
    }
}
