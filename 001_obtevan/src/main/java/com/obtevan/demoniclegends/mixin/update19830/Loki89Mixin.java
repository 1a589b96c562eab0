/*
 * Checks every player interaction with a Mob before vanilla handling, so Loki89 can free a chained
 * mob and end the interaction there.
 */
package com.obtevan.demoniclegends.mixin.update19830;

import com.obtevan.demoniclegends.update19830.Loki89;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Mob.class, remap = false)
public abstract class Loki89Mixin {
    /**
     * A player's click on a chained mob frees it; a click that frees nothing goes on as usual.
     */
    @Inject(method = "m_6096_(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/world/InteractionResult;", at = @At("HEAD"), cancellable = true)
    private void release(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> callback) {
        // On true, setting the return value cancels the rest of the method with SUCCESS; on false
        // nothing is set and the mob's normal interaction runs.
        if (Loki89.release(player, (Mob) (Object) this)) callback.setReturnValue(InteractionResult.SUCCESS);
    }
}
