/*
 * Lets SwordStyles19528.cycle take the change-technique key press first. When it returns true, the
 * imported procedure is cancelled at its head; otherwise it runs unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19528.SwordStyles19528;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets="net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure",
    remap=false, priority=3100)
public abstract class SwordStyleCycle19528Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void newera$cycle(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // The world argument is not used here; cycle decides from the entity alone.
        if (SwordStyles19528.cycle(entity)) ci.cancel();
    }
}
