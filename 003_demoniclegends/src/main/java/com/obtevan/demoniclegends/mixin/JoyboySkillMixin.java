/*
 * Routes SkillGomuGomuProcedure for JoyboyEntity to this package's own move code, and only where
 * level.m_5776_() is false. The persistent "skill" number is reduced modulo 50.
 * JoyboyCombatPolicy.portedMove then maps it, together with the current gear, to a move id, and
 * the switch runs the matching procedure or move class. A handled id cancels the original, while
 * an unhandled id returns early and lets the original procedure run.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear4.Gear4Moves;
import com.obtevan.demoniclegends.gear5.GearMoves;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomuDawnRocketProcedure;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomunoBajrangGunProcedure;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomunoKaminariProcedure;
import com.obtevan.demoniclegends.gear5.procedures.ReachedMyPeakProcedure;
import com.obtevan.demoniclegends.gear5.procedures.SkillChangeGear2Procedure;
import com.obtevan.demoniclegends.joyboy.JoyboyBarrage;
import com.obtevan.demoniclegends.joyboy.JoyboyCombatPolicy;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SkillGomuGomuProcedure", remap = false, priority = 2000)
public abstract class JoyboySkillMixin {
	private static void skill(LevelAccessor level, double duration, double cooldown, double maxDuration, Entity entity, CallbackInfo callback) {
		if (!(entity instanceof JoyboyEntity joyboy) || level.m_5776_()) {
			return;
		}
		// Example: a stored skill of 83.0 gives 83.0 % 50 = 33.0, cast to 33. A negative value
		// keeps its sign, so -7.0 stays -7.
		int draw = (int) (entity.getPersistentData().m_128459_("skill") % 50);
		int move = JoyboyCombatPolicy.portedMove(joyboy.gear(), draw);
		switch (move) {
			case 22 -> GomuGomuDawnRocketProcedure.execute(level, duration, cooldown, maxDuration, entity);
			case 24 -> GearMoves.gatling(level, joyboy);
			case 25 -> {
				// syncForm follows the gear change so the entity's form matches the new gear
				// before the original is cancelled.
				SkillChangeGear2Procedure.execute(level, entity);
				joyboy.syncForm();
			}
			case 26 -> GomuGomunoKaminariProcedure.execute(level, duration, cooldown, maxDuration, entity);
			case 27 -> ReachedMyPeakProcedure.execute(level, duration, cooldown, maxDuration, entity);
			case 30 -> GomuGomunoBajrangGunProcedure.execute(level, duration, cooldown, maxDuration, entity);
			case 31 -> JoyboyBarrage.tick(joyboy);
			// These ids hand the raw draw, not the mapped move, to Gear4Moves.tick.
			case 32, 33, 34, 35, 36, 37 -> Gear4Moves.tick(joyboy, draw);
			default -> {
				return;
			}
		}
		callback.cancel();
	}
}
