/*
 * Stops the target per-tick ability procedure from running for skill numbers 9000 to 9999 on the
 * entity kinds listed in the check: AnimatedModel, LegendEntity and ImuEntity instances, mobs that
 * KnightCombatAI.supported accepts, and server players with a Possession actor.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.standalone.AnimatedModel;
import com.obtevan.demoniclegends.upgrade.KnightCombatAI;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.neronaimu.ImuEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure", remap = false, priority = 2100)
public abstract class NpcAbilityTickMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void ability(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		if (entity == null)
			return;
		// The stored double is rounded to the nearest int, so 8999.6 becomes 9000 and falls inside
		// the range, while 9999.5 becomes 10000 and falls outside it.
		int skill = (int) Math.round(entity.getPersistentData().m_128459_("skill"));
		if (skill < 9000 || skill >= 10000)
			return;
		// An entity in range that fits none of these kinds still runs the original procedure.
		if (entity instanceof AnimatedModel
				|| entity instanceof LegendEntity
				|| entity instanceof ImuEntity
				|| entity instanceof Mob body && KnightCombatAI.supported(body)
				|| entity instanceof ServerPlayer player && Possession.actor(player) != null) {
			ci.cancel();
		}
	}
}
