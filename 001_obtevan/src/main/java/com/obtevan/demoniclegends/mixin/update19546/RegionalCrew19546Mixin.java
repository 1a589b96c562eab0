/*
 * Puts the pirate crew and marine corps tick procedures under RegionalSpawns19546's budget. On
 * each tick, a crew that fails RegionalSpawns19546.crew at its position has m_146870_ called on it
 * and its tick skipped. The procedures' East Blue test is answered by RegionalSpawns19546.blues.
 */
package com.obtevan.demoniclegends.mixin.update19546;

import com.obtevan.demoniclegends.update19546.RegionalSpawns19546;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {"net.mcreator.minepiece.procedures.PirateCrewOnEntityTickUpdateProcedure","net.mcreator.minepiece.procedures.CorpsMarineOnEntityTickUpdateProcedure"}, remap = false, priority = 2600)
public abstract class RegionalCrew19546Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void budget(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Null entities, and calls where world.m_5776_() is true, go straight to the base
        // procedure without a budget check.
        if (entity != null && !world.m_5776_() && !RegionalSpawns19546.crew(world, x, y, z)) {
            entity.m_146870_();
            ci.cancel();
        }
    }

    @Redirect(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/minepiece/procedures/EastBlueProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DD)Z"), require = 1, remap = false)
    private static boolean blues(LevelAccessor world, double x, double z) {
        // Receives the same world, x and z that the base call would have used, so only the answer
        // changes.
        return RegionalSpawns19546.blues(world, x, z);
    }
}
