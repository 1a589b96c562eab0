/*
 * Stops the generic mob AI procedure for ShikiEntity19533 instances while their persistent
 * FuwaCast19533 value is above zero, so the standard AI does not run for them during that time.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fuwa19533.ShikiEntity19533;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
    targets = "net.mcreator.minepiece.procedures.AIMobProcedure",
    remap = false,
    priority = 8000
)
public abstract class FuwaNpc19533Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void intercept(LevelAccessor world, Entity entity, CallbackInfo call) {
        // Any other entity type, or a value of zero or below, lets the AI procedure run.
        if (entity instanceof ShikiEntity19533 && entity.getPersistentData().m_128451_("FuwaCast19533") > 0)
            call.cancel();
    }
}
