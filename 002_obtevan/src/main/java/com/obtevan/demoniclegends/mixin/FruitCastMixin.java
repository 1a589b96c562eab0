/*
 * Decides which of this mod's casting systems handles a technique-start press, trying them in a
 * fixed order and cancelling the original once one claims it. Possession skills and possessed-NPC
 * input come first. A player in a possession session then falls through to the original. Otherwise
 * Loki style, possession activation and fruit mode are tried in turn.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.PossessionActivation;
import com.obtevan.demoniclegends.upgrade.PossessionPlayerSkills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure", remap = false, priority = 2100)
public abstract class FruitCastMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cast(Entity entity, CallbackInfo info) {
        if (entity == null) return;
        if (entity instanceof ServerPlayer player && PossessionPlayerSkills.activate(player)) {
            info.cancel();
            return;
        }
        // This hook passes input code 4 to Possession.npcInput; the cycle and transform hooks pass
        // 5 and 2.
        if (entity instanceof ServerPlayer player && Possession.npcInput(player, 4)) {
            info.cancel();
            return;
        }
        if (entity instanceof ServerPlayer player && Possession.session(player) != null) return;
        if (LokiStyle.active(entity)) {
            // A non-player entity in Loki style still has the original cancelled but casts
            // nothing.
            if (entity instanceof ServerPlayer) LokiStyle.cast(entity);
            info.cancel();
        } else if (PossessionActivation.selected(entity)) {
            if (entity instanceof ServerPlayer player) PossessionActivation.cast(player);
            info.cancel();
        } else if (FruitAbility.fruitMode(entity)) {
            if (entity instanceof ServerPlayer) FruitAbility.cast(entity);
            info.cancel();
        }
    }
}
