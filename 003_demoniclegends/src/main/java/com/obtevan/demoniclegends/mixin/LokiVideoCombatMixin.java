/*
 * Reroutes CombatUpgrade's tick, begin and clip for non-dragon LOKI entities to LokiVideoCombat.
 * Its results replace the native ones through setReturnValue. Priority 2300 sets this mixin's
 * place among others on CombatUpgrade.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.CombatUpgrade;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiVideoCombat;
import com.obtevan.demoniclegends.Profile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CombatUpgrade.class, remap = false, priority = 2300)
public abstract class LokiVideoCombatMixin {

    private static void tick(LegendEntity loki, CallbackInfoReturnable<Boolean> info) {
        // Action 1 is left to the native tick. begin, by contrast, takes every action for a
        // non-dragon LOKI.
        if (loki.profile() != Profile.LOKI || loki.dragon() || loki.action() == 1) return;
        // The result is set even when false, so the native tick body is skipped for these
        // entities.
        info.setReturnValue(LokiVideoCombat.tick(loki));
    }

    private static void begin(LegendEntity loki, int action, CallbackInfoReturnable<Boolean> info) {
        if (loki.profile() != Profile.LOKI || loki.dragon()) return;
        info.setReturnValue(LokiVideoCombat.begin(loki, action));
    }

    private static void clip(LegendEntity loki, CallbackInfoReturnable<String> info) {
        // Overrides the clip only for a non-dragon LOKI's actions that have a move entry. Others keep
        // the default clip.
        if (loki.profile() != Profile.LOKI || loki.dragon()) return;
        // For example, if move(5) is null, action 5 keeps the clip CombatUpgrade gives it.
        if (LokiVideoCombat.move(loki.action()) != null) info.setReturnValue(LokiVideoCombat.clip(loki.action()));
    }
}
