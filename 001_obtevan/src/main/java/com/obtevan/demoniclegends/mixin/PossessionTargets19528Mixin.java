/*
 * Overrides PossessionTargets.supported for server-player targets after it returns. Such a player
 * counts only if m_6084_ is true, m_5833_ is false, it is not a Forge FakePlayer, and its Covenant
 * rank is below 4.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.standalone.Covenant;
import com.obtevan.demoniclegends.upgrade.PossessionTargets;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.FakePlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PossessionTargets.class, remap = false)
public abstract class PossessionTargets19528Mixin {
    @Inject(method = "supported", at = @At("RETURN"), cancellable = true)
    private static void legends$candidate(LivingEntity target, CallbackInfoReturnable<Boolean> info) {
        // Non-player targets keep the original answer. For players the original result is
        // discarded, so a rank 3 player can pass and a rank 4 one is refused whatever supported
        // computed.
        if (target instanceof ServerPlayer player)
            info.setReturnValue(player.m_6084_() && !player.m_5833_() && !(player instanceof FakePlayer)
                    && Covenant.rank(player) < 4);
    }
}
