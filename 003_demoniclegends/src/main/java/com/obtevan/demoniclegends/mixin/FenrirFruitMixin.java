/*
 * Routes FruitAbility queries through FenrirController for Fenrir fruit users. Every hook except
 * stop answers or cancels only when FenrirController.fruit is true, so other users fall through to
 * the original FruitAbility code. Slots map to moves through FenrirMove.at, and the move count is
 * the length of FenrirMove.values(), so the selection, cost, key and unlock answers follow the
 * same move list.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.fenrir.FenrirMove;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FruitAbility.class, remap = false, priority = 3100)
public abstract class FenrirFruitMixin {
    /**
     * Fruit users report kind 9.
     */
    @Inject(method = "kind(Lnet/minecraft/world/entity/Entity;)I", at = @At("HEAD"), cancellable = true)
    private static void kind(Entity user, CallbackInfoReturnable<Integer> info) {
        if (FenrirController.fruit(user)) info.setReturnValue(9);
    }

    @Inject(method = "select(Lnet/minecraft/world/entity/Entity;I)V", at = @At("HEAD"), cancellable = true)
    private static void select(Entity user, int slot, CallbackInfo info) {
        if (FenrirController.fruit(user)) {
            FenrirController.select(user, slot);
            info.cancel();
        }
    }

    /**
     * The selected slot is kept by FenrirController, not by FruitAbility.
     */
    @Inject(method = "selected(Lnet/minecraft/world/entity/Entity;)I", at = @At("HEAD"), cancellable = true)
    private static void selected(Entity user, CallbackInfoReturnable<Integer> info) {
        if (FenrirController.fruit(user)) info.setReturnValue(FenrirController.selected(user));
    }

    @Inject(method = "moveCount(Lnet/minecraft/world/entity/Entity;)I", at = @At("HEAD"), cancellable = true)
    private static void count(Entity user, CallbackInfoReturnable<Integer> info) {
        if (FenrirController.fruit(user)) info.setReturnValue(FenrirMove.values().length);
    }

    /**
     * The controller's cost is rounded up, so 12.2 becomes 13; a fruit user that is not a
     * LivingEntity gets the original cost.
     */
    @Inject(method = "energyCost(Lnet/minecraft/world/entity/Entity;I)I", at = @At("HEAD"), cancellable = true)
    private static void cost(Entity user, int slot, CallbackInfoReturnable<Integer> info) {
        if (FenrirController.fruit(user) && user instanceof LivingEntity living)
            info.setReturnValue((int) Math.ceil(FenrirController.energyCost(living, FenrirMove.at(slot))));
    }

    @Inject(method = "readyKey(Lnet/minecraft/world/entity/Entity;I)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void ready(Entity user, int slot, CallbackInfoReturnable<String> info) {
        if (FenrirController.fruit(user)) info.setReturnValue(FenrirMove.at(slot).key());
    }

    /**
     * No bounty is needed for any Fenrir move.
     */
    @Inject(method = "bountyRequired(Lnet/minecraft/world/entity/Entity;I)J", at = @At("HEAD"), cancellable = true)
    private static void bounty(Entity user, int slot, CallbackInfoReturnable<Long> info) {
        if (FenrirController.fruit(user)) info.setReturnValue(0L);
    }

    /**
     * Non-living fruit users fall through to the original unlock check.
     */
    @Inject(method = "unlocked(Lnet/minecraft/world/entity/Entity;I)Z", at = @At("HEAD"), cancellable = true)
    private static void unlocked(Entity user, int slot, CallbackInfoReturnable<Boolean> info) {
        if (FenrirController.fruit(user) && user instanceof LivingEntity living)
            info.setReturnValue(FenrirController.available(living, FenrirMove.at(slot)));
    }

    /**
     * For fruit users the original cast never runs; an entity that is not a ServerPlayer gets
     * false, and press is not called.
     */
    @Inject(method = "cast(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void cast(Entity user, CallbackInfoReturnable<Boolean> info) {
        if (FenrirController.fruit(user))
            info.setReturnValue(user instanceof ServerPlayer player && FenrirController.press(player));
    }

    /**
     * Follows the same rule as cast, with cycleForm switching forms.
     */
    @Inject(method = "transform(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void transform(Entity user, CallbackInfoReturnable<Boolean> info) {
        if (FenrirController.fruit(user))
            info.setReturnValue(user instanceof ServerPlayer player && FenrirController.cycleForm(player));
    }

    /**
     * Gated on Fenrir state or form rather than on fruit, so any player with leftover Fenrir state
     * is cleared here and the original stop is skipped; otherwise the original stop runs.
     */
    @Inject(method = "stop(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("HEAD"), cancellable = true)
    private static void stop(ServerPlayer player, CallbackInfo info) {
        if (FenrirController.state(player) != null || FenrirController.form(player) > 0) {
            FenrirController.clear(player);
            info.cancel();
        }
    }
}
