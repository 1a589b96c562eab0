package com.obtevan.demoniclegends.hak19525.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.LevelAccessor;

/**
 * One tick of a Blackbeard (Marshall D. Teach) technique. The technique is "skill" % 50 (5 Flying
 * Slash, 6 Rankyaku, 7 Power Strike), "cnt1" counts the calls, and the skill is cleared when the
 * technique ends.
 */
public class SkillMarshallDTeachProcedure {

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null || world.m_5776_() || !(entity instanceof LivingEntity user))
			return;
		int technique = (int) entity.getPersistentData().m_128459_("skill") % 50;
		double cnt1 = entity.getPersistentData().m_128459_("cnt1") + 1;
		entity.getPersistentData().m_128347_("cnt1", cnt1);
		double attack = user.m_21051_(Attributes.f_22281_) == null ? 0 : user.m_21133_(Attributes.f_22281_);
		if (technique == 5 && cnt1 == 6) {
			// A slash wave: everything in a 40 degree cone up to 12 blocks ahead.
			user.m_21011_(InteractionHand.MAIN_HAND, true);
			SkillRocksProcedure.cone(user, 12, 0.94, 12 + attack, 0.6);
		} else if (technique == 6 && cnt1 == 6) {
			// Rankyaku: a kicked blade that reaches 16 blocks in a narrower cone.
			SkillRocksProcedure.cone(user, 16, 0.97, 14 + attack, 0.8);
		} else if (technique == 7 && cnt1 == 8) {
			// Power Strike: one heavy blow at close range that sends the targets flying.
			user.m_21011_(InteractionHand.MAIN_HAND, true);
			SkillRocksProcedure.cone(user, 4, 0.7, 30 + attack * 1.5, 2.0);
		}
		if (cnt1 >= 20) {
			entity.getPersistentData().m_128347_("skill", 0);
			entity.getPersistentData().m_128347_("cnt1", 0);
			user.m_21195_(MinepieceModMobEffects.SKILL.get());
		}
	}
}
