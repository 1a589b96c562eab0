/*
 * Suppresses the base player-variable sync while NativeRaceMoves reports a projection, so
 * syncPlayerVariables does nothing for any entity while it lasts.
 */
package com.obtevan.demoniclegends.mixin.races1970;

import com.obtevan.demoniclegends.races1960.NativeRaceMoves;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MinepieceModVariables.PlayerVariables.class, remap = false, priority = 12000)
public abstract class ProjectionSyncMixin {
    @Inject(method = "syncPlayerVariables(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void projectionPrivate(Entity entity, CallbackInfo ci) {
        // Injected into an instance method, so it applies to every PlayerVariables object; once
        // projecting() turns false, later calls sync normally, but calls skipped in the meantime
        // are not replayed.
        if (NativeRaceMoves.projecting()) ci.cancel();
    }
}
