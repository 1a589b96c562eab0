/*
 * Observes the scoreboard's add-to-team method at return and never changes its outcome.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.crew19525.CrewUnique19525;

import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 19525. Reports every attempt to add a player to a team, together with its result, to
 * {@link CrewUnique19525}.
 */
@Mixin(value = Scoreboard.class, remap = false)
public abstract class CrewClaim19525Mixin {
	@Inject(method = "m_6546_(Ljava/lang/String;Lnet/minecraft/world/scores/PlayerTeam;)Z", at = @At("RETURN"), remap = false)
	private void claimed(String player, PlayerTeam team, CallbackInfoReturnable<Boolean> info) {
		// The success flag is forwarded along with the scoreboard, player name and team, so
		// CrewUnique19525 sees failed attempts as well as successful ones.
		CrewUnique19525.joined((Scoreboard) (Object) this, player, team, info.getReturnValue());
	}
}
