/*
 * Hands flight-procedure runs for server players to FuwaFlight19533.move and cancels the original
 * flight procedure when move returns true.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fuwa19533.FuwaFlight19533;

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
    priority = 8000
)
public abstract class FuwaFlight19533Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void intercept(LevelAccessor world, Entity entity, CallbackInfo call) {
        // Entities that are not a ServerPlayer always fall through to the normal flight procedure,
        // as does any player for which move returns false.
        if (entity instanceof ServerPlayer player && FuwaFlight19533.move(player))
            call.cancel();
    }
}
