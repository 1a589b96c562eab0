/*
 * Intercepts the start of the skill procedure named in the @Mixin target so that a JoyboyEntity
 * runs this mod's moves instead. The stored "skill" number is folded to a slot, and
 * JoyboyCombatPolicy.portedMove maps the body's gear and that slot to a move code. The switch then
 * sends each known code to one procedure or move class. A known code cancels the original
 * procedure, while any other code returns early and lets it run unchanged.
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
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SkillGomuGomuProcedure", remap = false, priority = 2000)
public abstract class JoyboySkillMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void skill(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		// Other entities, and any call where world.m_5776_() is true, fall through to the original
		// procedure untouched.
		if (!(entity instanceof JoyboyEntity body) || world.m_5776_())
			return;
		// For a non-negative stored value the remainder by 50 keeps the slot in 0 to 49; for
		// example a stored 73.0 gives 23.0 and then slot 23 after the cast.
		int slot = (int) (entity.getPersistentData().m_128459_("skill") % 50);
		switch (JoyboyCombatPolicy.portedMove(body.gear(), slot)) {
			case 22:
				GomuGomuDawnRocketProcedure.execute(world, x, y, z, entity);
				break;
			case 24:
				GearMoves.gatling(world, body);
				break;
			case 26:
				GomuGomunoKaminariProcedure.execute(world, x, y, z, entity);
				break;
			case 25:
				SkillChangeGear2Procedure.execute(world, entity);
				// syncForm is called right after the gear change so the body's form state follows
				// it.
				body.syncForm();
				break;
			case 27:
				ReachedMyPeakProcedure.execute(world, x, y, z, entity);
				break;
			case 30:
				GomuGomunoBajrangGunProcedure.execute(world, x, y, z, entity);
				break;
			case 31:
				JoyboyBarrage.tick(body);
				break;
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
				// Codes 32 to 37 share one handler, which is given the folded slot rather than the
				// mapped code.
				Gear4Moves.tick(body, slot);
				break;
			default:
				// Unmapped codes return before the cancel below, so the original skill procedure
				// still runs for them.
				return;
		}
		ci.cancel();
	}
}
