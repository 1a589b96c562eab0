/*
 * For a non-dragon Loki, sends CombatUpgrade's per-boss tick, begin and clip to LokiVideoCombat
 * and returns its answer in place of the original. Other profiles and dragons go through
 * CombatUpgrade unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.CombatUpgrade;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiVideoCombat;
import com.obtevan.demoniclegends.Profile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CombatUpgrade.class, remap = false, priority = 2300)
public abstract class LokiVideoCombatMixin {
    @Inject(method = "tick(Lcom/obtevan/demoniclegends/LegendEntity;)Z", at = @At("HEAD"), cancellable = true)
    private static void tick(LegendEntity boss, CallbackInfoReturnable<Boolean> info) {
        // Action 1 is excluded from tick only, so while a Loki's action is 1, CombatUpgrade.tick
        // still runs. begin has no such exception.
        if (boss.profile() == Profile.LOKI && !boss.dragon() && boss.action() != 1)
            info.setReturnValue(LokiVideoCombat.tick(boss));
    }

    @Inject(method = "begin(Lcom/obtevan/demoniclegends/LegendEntity;I)Z", at = @At("HEAD"), cancellable = true)
    private static void begin(LegendEntity boss, int nth, CallbackInfoReturnable<Boolean> info) {
        // nth is passed through unchanged, and whatever LokiVideoCombat.begin returns replaces the
        // original result.
        if (boss.profile() == Profile.LOKI && !boss.dragon())
            info.setReturnValue(LokiVideoCombat.begin(boss, nth));
    }

    /**
     * Only a non-dragon Loki whose action has a LokiVideoCombat move gets that move's clip.
     */
    @Inject(method = "clip(Lcom/obtevan/demoniclegends/LegendEntity;)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void clip(LegendEntity boss, CallbackInfoReturnable<String> info) {
        // When move returns null, the original clip lookup runs instead.
        if (boss.profile() == Profile.LOKI && !boss.dragon() && LokiVideoCombat.move(boss.action()) != null)
            info.setReturnValue(LokiVideoCombat.clip(boss.action()));
    }
}
