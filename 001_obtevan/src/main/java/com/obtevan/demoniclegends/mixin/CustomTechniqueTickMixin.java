/*
 * Takes over a mod's per-tick technique procedure in some cases and otherwise lets it run. A
 * server player with PlayerBarrageActive157 nonzero skips it outright. On the server, an entity
 * with GiantSlam running skips it too, and only a LuffyWanoCountryEntity gets GiantSlam.tick.
 * Otherwise the stored skill value picks a handler: JoyboyEntity with skills 31 to 37, or a living
 * entity passing StandaloneGears.five with skill 38.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear4.Gear4Moves;
import com.obtevan.demoniclegends.gear5.GiantSlam;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.joyboy.JoyboyBarrage;
import com.obtevan.demoniclegends.joyboy.JoyboyCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.kraken.KrakenGatling;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 2200 orders this hook against other mixins on the same procedure.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure", remap = false, priority = 2200)
public abstract class CustomTechniqueTickMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 1)
	private static void custom(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callback) {
		// A server player with an active barrage skips the original tick entirely
		if (!world.m_5776_() && entity instanceof ServerPlayer
				&& entity.getPersistentData().m_128451_("PlayerBarrageActive157") != 0) {
			callback.cancel();
			return;
		}
		// m_5776_ is true on the client, and returning here lets the original tick run unchanged
		// there.
		if (world.m_5776_() || entity == null) return;
		if (GiantSlam.running(entity)) {
			// An entity that is not a LuffyWanoCountryEntity but has a slam running still has the
			// original cancelled, with no slam tick.
			if (entity instanceof LuffyWanoCountryEntity luffy) GiantSlam.tick(luffy);
			callback.cancel();
			return;
		}
		// skill is stored as a double and cast to int, so 31.9 becomes 31.
		int skill = (int) entity.getPersistentData().m_128459_("skill");
		if (entity instanceof JoyboyEntity joyboy && skill >= 31 && skill <= 37) {
			// Skill 31 picks the barrage tick or finish by gearFive, and skills 32 to 37 go to
			// Gear4Moves with the skill number.
			if (skill == 31) {
				if (joyboy.gearFive()) JoyboyBarrage.tick(joyboy);
				else JoyboyCombat.finish(joyboy);
			} else Gear4Moves.tick(joyboy, skill);
			callback.cancel();
		} else if (skill == 38 && entity instanceof LivingEntity living && StandaloneGears.five(living)) {
			KrakenGatling.tick(living);
			callback.cancel();
		}
	}
}
