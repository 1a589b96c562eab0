/*
 * Sends the start-technique key to NativeRaceMoves.cast for players whose selected move number is
 * in the native-race range, bypassing the base key procedure for them. While NativeRaceMoves
 * reports a projection in progress, the handler steps aside and the base procedure runs unchanged.
 */
package com.obtevan.demoniclegends.mixin.races1970;

import com.obtevan.demoniclegends.races1960.NativeRaceMoves;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.KeyStartTechniqueOnKeyPressedProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyStartTechniqueOnKeyPressedProcedure.class, remap = false, priority = 30000)
public abstract class NativeRaceKeyMixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void nativeRaceKey(Entity entity, CallbackInfo ci) {
        // Checked first, so during a projection even a native-race selection goes to the base
        // procedure.
        if (NativeRaceMoves.projecting()) return;
        // A player without the capability counts as false; for example, PlayerSelectNumber 20000.0
        // or 20500.0 is taken over, but 19999.0 is not.
        if (entity instanceof ServerPlayer player && player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(variables -> variables.PlayerSelectNumber >= 20000.0).orElse(false)) {
            // The PRESS_Z flag is written before cast is called and is left set afterwards;
            // CthulhuCycle19546Mixin's cycle hook reads this same flag.
            entity.getPersistentData().m_128379_("PRESS_Z", true);
            NativeRaceMoves.cast(entity);
            // Cancels whatever cast returned, so the base key procedure never runs for these
            // players.
            ci.cancel();
        }
    }
}
