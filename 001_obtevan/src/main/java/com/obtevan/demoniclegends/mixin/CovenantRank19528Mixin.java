/*
 * Forces Covenant.rank to 0 when an entity is both marked released and not exempt; in every other
 * case the original rank runs.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.standalone.Covenant;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 19528. A released covenant has rank 0, except for players whose fruit ability kind is 1.
 */
@Mixin(value = Covenant.class, remap = false)
public abstract class CovenantRank19528Mixin {
	@Inject(method = "rank", at = @At("HEAD"), cancellable = true, remap = false)
	private static void rank(LivingEntity entity, CallbackInfoReturnable<Integer> info) {
		// Non-players are never exempt; a player is exempt only when FruitAbility.kind returns 1.
		boolean held = !(entity instanceof Player) || FruitAbility.kind(entity) != 1;
		// The release flag counts if it is set at the top level of the persistent data or inside
		// its PlayerPersisted compound.
		boolean released = entity.getPersistentData().m_128471_("CovenantReleased19528")
				|| entity.getPersistentData().m_128469_("PlayerPersisted").m_128471_("CovenantReleased19528");
		// For example, a non-player with the flag gets 0, while a kind-1 player with the flag
		// falls through to the original rank.
		if (held && released)
			info.setReturnValue(0);
	}
}
