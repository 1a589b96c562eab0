/*
 * Lets CrewLimits19521.allowJoin veto adding a name to a scoreboard team. When it refuses, m_6546_
 * returns false without running its body.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19521.CrewLimits19521;

import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Scoreboard.class, remap = false)
public abstract class CrewScoreboardLimit19521Mixin {
	@Inject(method = "m_6546_", at = @At("HEAD"), cancellable = true, require = 1, remap = true)
	private void newEraCrewAdmission19521(String name, PlayerTeam team, CallbackInfoReturnable<Boolean> callback) {
		// When allowJoin returns true, nothing is set and the original join logic runs.
		if (!CrewLimits19521.allowJoin((Scoreboard) (Object) this, name, team)) callback.setReturnValue(false);
	}
}
