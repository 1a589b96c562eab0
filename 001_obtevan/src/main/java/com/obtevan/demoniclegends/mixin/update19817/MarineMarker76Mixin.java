/*
 * Fully replaces CorpsMarineOnEntityTickUpdateProcedure.execute with MarineEgg76.marker,
 * forwarding the same world, position and entity.
 */
package com.obtevan.demoniclegends.mixin.update19817;

import com.obtevan.demoniclegends.update19817.MarineEgg76;

import net.mcreator.minepiece.procedures.CorpsMarineOnEntityTickUpdateProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CorpsMarineOnEntityTickUpdateProcedure.class, remap = false)
public abstract class MarineMarker76Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void corps(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo info) {
        MarineEgg76.marker(world, x, y, z, entity);
        // The cancel is unconditional, so the original tick body never runs for any entity.
        // Everything that procedure does now depends on MarineEgg76.marker.
        info.cancel();
    }
}
