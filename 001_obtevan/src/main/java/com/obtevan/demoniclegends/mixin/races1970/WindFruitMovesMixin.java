/*
 * Overrides the FruitAbility move table for entities that WindController.fruit recognises,
 * answering the move count, energy cost, bounty requirement and ready key from WindMoves1970's
 * tables; for any other entity, each method's original body runs.
 */
package com.obtevan.demoniclegends.mixin.races1970;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.era1970.WindMoves1970;
import com.obtevan.demoniclegends.wind.WindController;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FruitAbility.class, remap = false, priority = 12000)
public abstract class WindFruitMovesMixin {
    @Inject(method = "moveCount(Lnet/minecraft/world/entity/Entity;)I", at = @At("HEAD"), cancellable = true)
    private static void count(Entity entity, CallbackInfoReturnable<Integer> cir) {
        // The count equals the length of NAMES, which sets the slot range that the energy and
        // bounty lookups wrap into.
        if (WindController.fruit(entity)) cir.setReturnValue(WindMoves1970.NAMES.length);
    }

    @Inject(method = "energyCost(Lnet/minecraft/world/entity/Entity;I)I", at = @At("HEAD"), cancellable = true)
    private static void energy(Entity entity, int slot, CallbackInfoReturnable<Integer> cir) {
        if (WindController.fruit(entity)) {
            // floorMod wraps any slot, negative ones included, into 0 to NAMES.length-1; with four
            // names, slot 5 maps to 1 and slot -1 maps to 3. ENERGY needs at least as many entries
            // as NAMES.
            var normal = WindMoves1970.ENERGY[Math.floorMod(slot, WindMoves1970.NAMES.length)];
            // WindController.cost adjusts the base energy, and the result is rounded up, so 12.2
            // becomes 13; a result beyond the int range is clamped by the cast.
            cir.setReturnValue((int) Math.ceil(WindController.cost(entity, normal)));
        }
    }

    @Inject(method = "bountyRequired(Lnet/minecraft/world/entity/Entity;I)J", at = @At("HEAD"), cancellable = true)
    private static void bounty(Entity entity, int slot, CallbackInfoReturnable<Long> cir) {
        // Uses the same wrapped index as energy, so BOUNTY also needs at least as many entries as
        // NAMES.
        if (WindController.fruit(entity)) cir.setReturnValue(WindMoves1970.BOUNTY[Math.floorMod(slot, WindMoves1970.NAMES.length)]);
    }

    @Inject(method = "readyKey(Lnet/minecraft/world/entity/Entity;I)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void ready(Entity entity, int slot, CallbackInfoReturnable<String> cir) {
        // Unlike the other lookups, the slot is passed to WindMoves1970.key unwrapped.
        if (WindController.fruit(entity)) cir.setReturnValue(WindMoves1970.key(slot));
    }
}
