/*
 * At the head of SetStatusProcedure.execute, before the native status values are applied, living
 * entities that NpcBalance19527.zoro accepts, plus Mihawk and Enel entities, are passed to
 * NpcBalance19527.tune. The status numbers are not read, and the native procedure always
 * continues.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19527.NpcBalance19527;

import net.mcreator.minepiece.entity.EnelEntity;
import net.mcreator.minepiece.entity.MihawkEntity;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies NpcBalance19527 tuning to Zoro, Mihawk and Enel when their status is set. */
@Mixin(value = SetStatusProcedure.class, remap = false, priority = 7000)
public abstract class NativeStats19527Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;DDDD)V", at = @At("HEAD"))
    private static void stats(Entity e, double pointA, double pointB, double unused, double support, CallbackInfo ci) {
        // Non-living entities return at once; the pattern variable gives tune the LivingEntity it
        // takes.
        if (!(e instanceof LivingEntity l)) return;
        // Zoro is recognised by a NpcBalance19527 test, while Mihawk and Enel are recognised by
        // class.
        if (NpcBalance19527.zoro(e) || e instanceof MihawkEntity || e instanceof EnelEntity)
            NpcBalance19527.tune(l);
    }
}
