/*
 * Replaces the behaviour of WindController with the 1970 wind moves: each WindController method
 * injected below is intercepted at its head, and its original body is skipped. Ticks, NPC ticks,
 * selection reads and writes, unlock checks and key presses are delegated to WindMoves1970. The
 * start, awaken, input and sword-swing paths are shut off by returning false or by cancelling. A
 * key press casts the currently selected move at the target found by CombatAim19538.cursor.
 */
package com.obtevan.demoniclegends.mixin.races1970;

import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.era1970.WindMoves1970;
import com.obtevan.demoniclegends.wind.WindController;
import com.obtevan.demoniclegends.wind.WindMove;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WindController.class, remap = false, priority = 12000)
public abstract class WindControlMixin {
    @Inject(method = "tick(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("HEAD"), cancellable = true)
    private static void tick(LivingEntity entity, CallbackInfo ci) { WindMoves1970.tick(entity); ci.cancel(); }
    @Inject(method = "nativeTick(Lnet/minecraft/world/entity/Mob;)V", at = @At("HEAD"), cancellable = true)
    private static void npc(Mob mob, CallbackInfo ci) { WindMoves1970.npc(mob); ci.cancel(); }
    @Inject(method = "selected(Lnet/minecraft/world/entity/Entity;)I", at = @At("HEAD"), cancellable = true)
    private static void selected(Entity entity, CallbackInfoReturnable<Integer> cir) { cir.setReturnValue(WindMoves1970.selected(entity)); }
    @Inject(method = "select(Lnet/minecraft/world/entity/Entity;I)V", at = @At("HEAD"), cancellable = true)
    private static void select(Entity entity, int value, CallbackInfo ci) { WindMoves1970.select(entity, value); ci.cancel(); }
    @Inject(method = "unlocked(Lnet/minecraft/world/entity/Entity;I)Z", at = @At("HEAD"), cancellable = true)
    private static void unlocked(Entity entity, int value, CallbackInfoReturnable<Boolean> cir) { cir.setReturnValue(WindMoves1970.unlocked(entity, value)); }
    @Inject(method = "press(Lnet/minecraft/server/level/ServerPlayer;)Z", at = @At("HEAD"), cancellable = true)
    private static void press(ServerPlayer source, CallbackInfoReturnable<Boolean> cir) {
        // The press result is whatever WindMoves1970.cast returns for the selection read at that
        // moment and the target that CombatAim19538.cursor reports.
        cir.setReturnValue(WindMoves1970.cast(source, WindMoves1970.selected(source), CombatAim19538.cursor(source, 60.0, 6.0).target()));
    }
    @Inject(method = "start(Lnet/minecraft/world/entity/LivingEntity;Lcom/obtevan/demoniclegends/wind/WindMove;Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
    private static void retired(LivingEntity entity, WindMove move, LivingEntity target, CallbackInfoReturnable<Boolean> cir) { cir.setReturnValue(false); }
    @Inject(method = "awaken(Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
    private static void noAwakening(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) { cir.setReturnValue(false); }
    @Inject(method = "input(Lnet/minecraft/server/level/ServerPlayer;Z)V", at = @At("HEAD"), cancellable = true)
    private static void normalWeapon(ServerPlayer player, boolean cursed, CallbackInfo ci) { ci.cancel(); }
    @Inject(method = "swordSwing(Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
    private static void normalMelee(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) { cir.setReturnValue(false); }
}
