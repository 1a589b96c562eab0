/*
 * Routes each FruitAbility query and action to WindController for entities that
 * WindController.fruit reports as wind holders, and leaves other entities to FruitAbility. Each
 * hook checks fruit at HEAD, and when it holds, returns the wind answer so the FruitAbility body
 * never runs. cast and transform first call FruitRuntime1952.prepareCreative for every entity, and
 * stop also clears a leftover wind state.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.release.FruitRuntime1952;
import com.obtevan.demoniclegends.wind.WindController;
import com.obtevan.demoniclegends.wind.WindMove;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FruitAbility.class, remap = false, priority = 3200)
public abstract class WindFruitMixin {
    @Inject(method = "kind(Lnet/minecraft/world/entity/Entity;)I", at = @At("HEAD"), cancellable = true)
    private static void kind(Entity entity, CallbackInfoReturnable<Integer> cancel) {
        // Wind holders report kind 12 whatever FruitAbility stores for them.
        if (WindController.fruit(entity)) cancel.setReturnValue(12);
    }

    @Inject(method = "moveCount(Lnet/minecraft/world/entity/Entity;)I", at = @At("HEAD"), cancellable = true)
    private static void count(Entity entity, CallbackInfoReturnable<Integer> cancel) {
        // The move count is fixed at 13 for wind holders.
        if (WindController.fruit(entity)) cancel.setReturnValue(13);
    }

    @Inject(method = "selected(Lnet/minecraft/world/entity/Entity;)I", at = @At("HEAD"), cancellable = true)
    private static void selected(Entity entity, CallbackInfoReturnable<Integer> cancel) {
        // Selection is read from WindController, so the stored FruitAbility selection is not read
        // for wind holders.
        if (WindController.fruit(entity)) cancel.setReturnValue(WindController.selected(entity));
    }

    @Inject(method = "select(Lnet/minecraft/world/entity/Entity;I)V", at = @At("HEAD"), cancellable = true)
    private static void select(Entity entity, int selected, CallbackInfo cancel) {
        if (WindController.fruit(entity)) {
            // The new index is written only to WindController, and FruitAbility's own select body
            // is skipped.
            WindController.select(entity, selected);
            cancel.cancel();
        }
    }

    // A move of -1 stands for the awakening.
    @Inject(method = "energyCost(Lnet/minecraft/world/entity/Entity;I)I", at = @At("HEAD"), cancellable = true)
    private static void cost(Entity entity, int move, CallbackInfoReturnable<Integer> cancel) {
        // The base value, 210 for the awakening or the move's listed cost, passes through
        // WindController.cost and is rounded up; a result of 52.1 becomes 53.
        if (WindController.fruit(entity)) cancel.setReturnValue((int) Math.ceil(
                WindController.cost(entity, move == -1 ? 210D : WindMove.at(move).cost)));
    }

    @Inject(method = "bountyRequired(Lnet/minecraft/world/entity/Entity;I)J", at = @At("HEAD"), cancellable = true)
    private static void bounty(Entity entity, int move, CallbackInfoReturnable<Long> cancel) {
        // The awakening's 3,000,000,000 exceeds the int range, so the hook returns it as a long.
        if (WindController.fruit(entity)) cancel.setReturnValue(
                move == -1 ? 3_000_000_000L : WindMove.at(move).bounty);
    }

    @Inject(method = "unlocked(Lnet/minecraft/world/entity/Entity;I)Z", at = @At("HEAD"), cancellable = true)
    private static void unlocked(Entity entity, int move, CallbackInfoReturnable<Boolean> cancel) {
        if (WindController.fruit(entity)) cancel.setReturnValue(WindController.unlocked(entity, move));
    }

    @Inject(method = "readyKey(Lnet/minecraft/world/entity/Entity;I)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void ready(Entity entity, int move, CallbackInfoReturnable<String> cancel) {
        // The awakening has the fixed key WindAwakeReady183, and other moves use their WindMove
        // key.
        if (WindController.fruit(entity)) cancel.setReturnValue(
                move == -1 ? "WindAwakeReady183" : WindMove.at(move).key());
    }

    @Inject(method = "cast(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void cast(Entity entity, CallbackInfoReturnable<Boolean> cancel) {
        // prepareCreative runs before the wind check, so it applies to every caster, whether a
        // wind holder or not.
        FruitRuntime1952.prepareCreative(entity);
        if (WindController.fruit(entity)) {
            // A wind holder that is not a ServerPlayer gets false; the && keeps press from being
            // called for it.
            cancel.setReturnValue(entity instanceof ServerPlayer player
                    && WindController.press(player));
        }
    }

    @Inject(method = "transform(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void transform(Entity entity, CallbackInfoReturnable<Boolean> cancel) {
        FruitRuntime1952.prepareCreative(entity);
        // A wind holder that is not a LivingEntity falls through to the FruitAbility transform
        // body.
        if (WindController.fruit(entity) && entity instanceof LivingEntity living) cancel.setReturnValue(WindController.awaken(living));
    }

    @Inject(method = "stop(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("HEAD"), cancellable = true)
    private static void stop(ServerPlayer player, CallbackInfo cancel) {
        // The state check also covers a player whose fruit check fails but who still holds wind
        // state, so stop clears it and skips the FruitAbility stop for them too.
        if (WindController.fruit(player) || WindController.state(player) != null) {
            WindController.clear(player);
            cancel.cancel();
        }
    }
}
