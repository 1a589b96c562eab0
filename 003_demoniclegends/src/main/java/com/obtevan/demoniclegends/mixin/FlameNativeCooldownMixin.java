/*
 * Moves FlameAbility's cooldowns onto the NativeCooldown clock by hooking its static methods.
 * attack and activate are refused up front while NativeCooldown is not ready. After attack
 * returns, the end tick it left under a per-slot persistent key becomes a native cooldown of the
 * remaining ticks. stop is wrapped at both ends: the head records whether an avatar existed, and
 * the return starts the transform cooldown from that. unlocked and fruitAndHybrid are answered
 * entirely by FlameAbility.hasFruit.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FlameAbility;
import com.obtevan.demoniclegends.systems.NativeCooldown;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FlameAbility.class, remap = false)
public abstract class FlameNativeCooldownMixin {

	/**
	 * Carries one flag per thread from the head hook of stop to its return hook; it defaults to
	 * false when nothing was recorded.
	 */
	@Unique
	private static final ThreadLocal<Boolean> newera$wasFlame = ThreadLocal.withInitial(() -> false);

	/** Records whether the player was flame-transformed when the call started, so the
	 *  matching stop can tell whether to start the transform cooldown. */
	@Inject(method = "stop(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("HEAD"))
	private static void wasActive(ServerPlayer p, CallbackInfo ci) {
		newera$wasFlame.set(FlameAbility.avatar(p) != null);
	}

	@Inject(method = "attack(Lnet/minecraft/server/level/ServerPlayer;I)V", at = @At("HEAD"), cancellable = true)
	private static void ready(ServerPlayer p, int slot, CallbackInfo ci) {
		// Cancelling at the head skips the whole attack, so no move runs and no end tick is
		// written.
		if (!NativeCooldown.ready(p)) ci.cancel();
	}

	@Inject(method = "attack(Lnet/minecraft/server/level/ServerPlayer;I)V", at = @At("RETURN"))
	private static void used(ServerPlayer p, int slot, CallbackInfo ci) {
		String key = "FlameMoveReady" + slot;
		// A missing key reads as 0, which is never later than the current game time, so no
		// cooldown starts for it.
		long end = p.getPersistentData().m_128454_(key);
		// The key is removed before the conversion, so the persistent value never stays alongside
		// the native cooldown.
		p.getPersistentData().m_128473_(key);
		// Starts a cooldown for the ticks still left: with end 1200 and game time 1000 it runs for
		// 200 ticks.
		if (end > p.m_9236_().m_46467_()) NativeCooldown.start(p, key, end - p.m_9236_().m_46467_());
	}

	/** Stop clears its key unconditionally; a living player that was flame-transformed starts the
	 *  transform cooldown on the native clock. */
	@Inject(method = "stop(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("RETURN"))
	private static void stop(ServerPlayer p, CallbackInfo ci) {
		p.getPersistentData().m_128473_("FlamingDragonCooldown");
		// Uses the flag recorded at the head, because stop itself may already have removed the
		// avatar; a dead player gets no cooldown.
		if (newera$wasFlame.get() && p.m_6084_()) NativeCooldown.start(p, "FlamingDragonCooldown", 600L);
		// Clearing the thread-local makes the next call on this thread start again from false.
		newera$wasFlame.remove();
	}

	/** Entering the transform is refused while the native cooldown is still running. */
	@Inject(method = "activate(Lnet/minecraft/server/level/ServerPlayer;)Z", at = @At("HEAD"), cancellable = true)
	private static void transform(ServerPlayer p, CallbackInfoReturnable<Boolean> cir) {
		// Only applies when no avatar exists yet; a player who is already transformed passes
		// through to the original activate.
		if (FlameAbility.avatar(p) == null && !NativeCooldown.ready(p)) cir.setReturnValue(false);
	}

	@Inject(method = "unlocked(Lnet/minecraft/server/level/ServerPlayer;)Z", at = @At("HEAD"), cancellable = true)
	private static void unlocked(ServerPlayer p, CallbackInfoReturnable<Boolean> cir) {
		// Setting a return value at the head ends the call, so the original unlock check never
		// runs.
		cir.setReturnValue(FlameAbility.hasFruit(p));
	}

	@Inject(method = "fruitAndHybrid(Lnet/minecraft/server/level/ServerPlayer;)Z", at = @At("HEAD"), cancellable = true)
	private static void form(ServerPlayer p, CallbackInfoReturnable<Boolean> cir) {
		// Gives the same answer as unlocked, so both checks depend only on whether the player has
		// the fruit.
		cir.setReturnValue(FlameAbility.hasFruit(p));
	}
}
