package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.fenrir.FenrirMove;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Each hook overrides a result only for Fenrir fruit users. Everyone else keeps the original
 * ability behaviour.
 */
@Mixin(value = FruitAbility.class, remap = false, priority = 3100)
public abstract class FenrirFruitMixin {
    /**
     * Fenrir users are given kind 9.
     */
    private static void kind(Entity user, CallbackInfoReturnable<Integer> info) {
        if (FenrirController.fruit(user)) info.setReturnValue(9);
    }

    /**
     * Slot selection goes to the Fenrir controller, and the original selection is skipped.
     */
    private static void select(Entity user, int slot, CallbackInfo info) {
        if (FenrirController.fruit(user)) {
            FenrirController.select(user, slot);
            info.cancel();
        }
    }

    private static void selected(Entity user, CallbackInfoReturnable<Integer> info) {
        if (FenrirController.fruit(user)) info.setReturnValue(FenrirController.selected(user));
    }

    /**
     * The slot count always equals the number of Fenrir moves, so valid slots run from 0 to count
     * minus 1.
     */
    private static void count(Entity user, CallbackInfoReturnable<Integer> info) {
        if (FenrirController.fruit(user)) info.setReturnValue(FenrirMove.values().length);
    }

    /**
     * A non-living user keeps the original cost. The cost is rounded up, so 12.1 energy becomes
     * 13.
     */
    private static void cost(Entity user, int slot, CallbackInfoReturnable<Integer> info) {
        if (FenrirController.fruit(user) && user instanceof LivingEntity living)
            info.setReturnValue((int) Math.ceil(FenrirController.energyCost(living, FenrirMove.at(slot))));
    }

    /**
     * Reports the move key for the slot instead of the original ready text.
     */
    private static void ready(Entity user, int slot, CallbackInfoReturnable<String> info) {
        if (FenrirController.fruit(user)) info.setReturnValue(FenrirMove.at(slot).key());
    }

    /**
     * Fenrir moves never carry a bounty requirement, on any slot.
     */
    private static void bounty(Entity user, int slot, CallbackInfoReturnable<Long> info) {
        if (FenrirController.fruit(user)) info.setReturnValue(0L);
    }

    /**
     * Non-living users fall through to the original unlock check.
     */
    private static void unlocked(Entity user, int slot, CallbackInfoReturnable<Boolean> info) {
        if (FenrirController.fruit(user) && user instanceof LivingEntity living)
            info.setReturnValue(FenrirController.available(living, FenrirMove.at(slot)));
    }

    /**
     * Fenrir users who are not server players always get false, so a cast only happens on the
     * server.
     */
    private static void cast(Entity user, CallbackInfoReturnable<Boolean> info) {
        if (FenrirController.fruit(user))
            info.setReturnValue(user instanceof ServerPlayer player && FenrirController.press(player));
    }

    /**
     * Same server-player rule as cast: any other user gets false and no form cycle.
     */
    private static void transform(Entity user, CallbackInfoReturnable<Boolean> info) {
        if (FenrirController.fruit(user))
            info.setReturnValue(user instanceof ServerPlayer player && FenrirController.cycleForm(player));
    }

    /**
     * Cancels only when Fenrir state or a form is active. The Fenrir data is then cleared instead
     * of running the original stop.
     */
    private static void stop(ServerPlayer player, CallbackInfo info) {
        if (FenrirController.state(player) != null || FenrirController.form(player) > 0) {
            FenrirController.clear(player);
            info.cancel();
        }
    }
}
