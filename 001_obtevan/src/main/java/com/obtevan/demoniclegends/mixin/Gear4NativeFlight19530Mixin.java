/*
 * Hands each flight-procedure run for a ServerPlayer to Gear4Flight19530.move and cancels the
 * original when move returns true. Other entities always run the normal flight procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear419530.Gear4Flight19530;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
    targets = "net.mcreator.minepiece.procedures.FlyActiveProcedure",
    remap = false,
    priority = 7000
)
public abstract class Gear4NativeFlight19530Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void flight(LevelAccessor world, Entity entity, CallbackInfo call) {
        // The ServerPlayer pattern both filters the entity type and supplies the typed reference
        // that move requires.
        if (entity instanceof ServerPlayer player && Gear4Flight19530.move(player))
            call.cancel();
    }
}
