/*
 * Tells ImuRogerDamage.start each time the technique-start procedure begins, before any of the
 * procedure's own code runs, and does not change what the procedure then does.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.ImuRogerDamage;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure", remap = false)
public abstract class ImuRogerCastMixin {

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;DDD)V", at = @At("HEAD"), remap = false)
    private static void newera$cast(LevelAccessor world, Entity entity, double skillLevel, double x, double y, CallbackInfo ci) {
        // Only the entity and the second double parameter (named x) are passed on; world,
        // skillLevel and y are ignored here.
        ImuRogerDamage.start(entity, x);
    }
}
