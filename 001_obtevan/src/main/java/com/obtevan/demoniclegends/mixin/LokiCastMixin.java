/*
 * When LokiStyle reports the entity active, LokiStyle.cast runs in place of the cursed-technique
 * start procedure. Otherwise the original procedure runs.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure",
        remap = false, priority = 1400)
public abstract class LokiCastMixin {

    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void newera$cast(Entity entity, CallbackInfo ci) {
        // cast runs first, then the cancel stops the original technique start from also firing in
        // the same call.
        if (LokiStyle.active(entity)) {
            LokiStyle.cast(entity);
            ci.cancel();
        }
    }
}
