/*
 * Routes the Gomu Gomu skill procedure through this mod's gear moves, checking in a fixed order.
 * Calls where world.m_5776_() is true, non-living entities and Joyboy fall through to the
 * original. A running giant slam swallows every skill, and an active Gear 4 form runs only its
 * allowed moves. Index 25 switches to Gear 2, and with Gear 5 active a few indices run their own
 * moves. Each handled case cancels the original.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear4.ElbaphGear4;
import com.obtevan.demoniclegends.gear4.Gear4Moves;
import com.obtevan.demoniclegends.gear5.GearMoves;
import com.obtevan.demoniclegends.gear5.GiantSlam;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomuDawnRocketProcedure;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomunoBajrangGunProcedure;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomunoKaminariProcedure;
import com.obtevan.demoniclegends.gear5.procedures.ReachedMyPeakProcedure;
import com.obtevan.demoniclegends.gear5.procedures.SkillChangeGear2Procedure;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.kraken.KrakenGatling;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SkillGomuGomuProcedure", remap = false, priority = 1900)
public abstract class StandaloneGearSkillMixin {

	private static void skill(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo info) {
		if (world.m_5776_() || !(entity instanceof LivingEntity living) || entity instanceof JoyboyEntity)
			return;
		if (GiantSlam.running(entity)) {
			info.cancel();
			return;
		}
		// The cast applies before the modulo, so the stored double is truncated and then reduced
		// to 0..49 for non-negative values. For example, a skill of 9025 gives 9025 % 50 = 25.
		int skillIndex = (int) entity.getPersistentData().m_128459_("skill") % 50;
		// Once a Gear 4 form is active the original never runs, even for a move that form does not
		// allow.
		if (entity instanceof LuffyWanoCountryEntity gear4Luffy && ElbaphGear4.form(gear4Luffy) != 0) {
			if (ElbaphGear4.allowed(ElbaphGear4.form(gear4Luffy), skillIndex))
				Gear4Moves.tick(gear4Luffy, skillIndex);
			info.cancel();
			return;
		}
		// Index 25 is checked before the Gear 5 test, so the Gear 2 switch works outside Gear 5
		// too.
		if (skillIndex == 25) {
			SkillChangeGear2Procedure.execute(world, entity);
			StandaloneGears.sync(living);
			info.cancel();
			return;
		}
		if (!StandaloneGears.five(living))
			return;
		switch (skillIndex) {
			case 22 -> GomuGomuDawnRocketProcedure.execute(world, x, y, z, entity);
			case 24 -> GearMoves.gatling(world, living);
			case 26 -> GomuGomunoKaminariProcedure.execute(world, x, y, z, entity);
			case 27 -> ReachedMyPeakProcedure.execute(world, x, y, z, entity);
			case 30 -> GomuGomunoBajrangGunProcedure.execute(world, x, y, z, entity);
			case 38 -> KrakenGatling.tick(living);
			// Any other index returns without cancelling, leaving the original procedure to handle
			// it.
			default -> {
				return;
			}
		}
		info.cancel();
	}

}
