/*
 * Answers FruitAbility queries with wind values when WindController.fruit reports the entity as a
 * wind fruit user, and otherwise leaves the original result untouched. The stop handler also acts
 * when a wind state exists without the fruit. The cast and transform handlers call
 * FruitRuntime1952.prepareCreative first, for any entity. In cost, bounty and ready, slot -1 takes
 * fixed values instead of a WindMove entry.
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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Answers the fruit ability queries with the wind controller's values for wind fruit users.
@Mixin(value = FruitAbility.class, remap = false, priority = 3200)
public abstract class WindFruitMixin {
    private static void kind(final Entity entity, final CallbackInfoReturnable<Integer> value) {
        if (WindController.fruit(entity)) value.setReturnValue(12);
    }
    private static void count(final Entity entity, final CallbackInfoReturnable<Integer> value) { if (WindController.fruit(entity)) value.setReturnValue(13); }
    private static void selected(final Entity entity, final CallbackInfoReturnable<Integer> value) { if (WindController.fruit(entity)) value.setReturnValue(WindController.selected(entity)); }
    /**
     * The slot is stored through WindController and the original select body is skipped for wind
     * users.
     */
    private static void select(final Entity entity, final int slot, final CallbackInfo ci) { if (WindController.fruit(entity)) { WindController.select(entity, slot); ci.cancel(); } }
    private static void cost(final Entity entity, final int slot, final CallbackInfoReturnable<Integer> value) {
        if (!WindController.fruit(entity)) return;
        // The base cost (210 for slot -1, otherwise the move's cost) is adjusted by
        // WindController.cost and rounded up, so an adjusted 52.1 becomes 53.
        value.setReturnValue((int) Math.ceil(WindController.cost(entity, slot == -1 ? 210.0 : WindMove.at(slot).cost)));
    }
    /**
     * Slot -1 reports a fixed bounty of 3000000000; other slots report the bounty of the move at
     * that index.
     */
    private static void bounty(final Entity entity, final int slot, final CallbackInfoReturnable<Long> value) { if (WindController.fruit(entity)) value.setReturnValue(slot == -1 ? 3_000_000_000L : WindMove.at(slot).bounty); }
    private static void unlocked(final Entity entity, final int slot, final CallbackInfoReturnable<Boolean> value) { if (WindController.fruit(entity)) value.setReturnValue(WindController.unlocked(entity, slot)); }
    private static void ready(final Entity entity, final int slot, final CallbackInfoReturnable<String> value) { if (WindController.fruit(entity)) value.setReturnValue(slot == -1 ? "WindAwakeReady183" : WindMove.at(slot).key()); }
    /**
     * Wind fruit users that are not a ServerPlayer get false; for a ServerPlayer the result is
     * whatever WindController.press returns.
     */
    private static void cast(final Entity entity, final CallbackInfoReturnable<Boolean> value) { FruitRuntime1952.prepareCreative(entity); if (WindController.fruit(entity)) value.setReturnValue(entity instanceof ServerPlayer player && WindController.press(player)); }
    /**
     * A wind fruit entity that is not a LivingEntity keeps the original result.
     */
    private static void transform(final Entity entity, final CallbackInfoReturnable<Boolean> value) { FruitRuntime1952.prepareCreative(entity); if (WindController.fruit(entity) && entity instanceof LivingEntity living) value.setReturnValue(WindController.awaken(living)); }
    /**
     * Clearing also covers players who still hold a wind state after losing the fruit.
     */
    private static void stop(final ServerPlayer player, final CallbackInfo ci) { if (WindController.fruit(player) || WindController.state(player) != null) { WindController.clear(player); ci.cancel(); } }
}
