package com.obtevan.demoniclegends.mixin.update19847;

import com.obtevan.demoniclegends.update19847.CrewArrival107;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.obtevan.demoniclegends.upgrade.NewWorldGroups", remap = false, priority = 2700)
/**
 * Update Anchor: Stops the native world group send unless CrewArrival107 allows it,
 * clearing the pending group marker when it is stopped.
 *
 * Finite target list:
 * - NewWorldGroups#create(Mob, ServerLevel)
 */
public abstract class WorldCrew107Mixin {
	@Inject(method = "create", at = @At("HEAD"), cancellable = true)
	private static void arrival(Mob anchor, ServerLevel level, CallbackInfo ci) {
		// When the group is allowed, nothing is touched and the original method runs with its
		// pending marker intact.
		if (!CrewArrival107.group(anchor, level)) {
			// The marker is removed only when the send is refused, so a stopped send leaves no
			// pending flag on the anchor's persistent data.
			anchor.getPersistentData().m_128473_("NewWorldGroupPending30");
			ci.cancel();
		}
	}
}
