/*
 * Skips the targeted WhenEntityTakesDamageProcedure whenever SusanoHits19524.fist accepts the
 * damage source. The procedure still runs for every other source.
 */
package com.obtevan.demoniclegends.mixin.update19826;

import com.obtevan.demoniclegends.susano19524.SusanoHits19524;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityTakesDamageProcedure", remap = false, priority = 5100)
public abstract class SusanoDirect85Mixin {
    /**
     * The descriptor lists the procedure's full parameter set, and it must match exactly for the
     * injection to apply.
     */
    @Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/damagesource/DamageSource;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;D)V", at = @At("HEAD"), cancellable = true)
    private static void strike(Event event, LevelAccessor world, DamageSource damagesource, Entity sourceentity,
                               Entity immediatesourceentity, Entity entity, double amount, CallbackInfo callback) {
        // Only the damage source is examined, while the entities, amount and world are ignored.
        // The Event object is left untouched, so only this procedure's handling is skipped, and
        // the event itself is not cancelled.
        if (SusanoHits19524.fist(damagesource))
            callback.cancel();
    }
}
