package com.obtevan.demoniclegends.hak19525.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * One tick of a Rocks technique. The technique is "skill" % 50 (5 Flying Slash, 6 Rifle Shot,
 * 10 Gigantic Hammer, 15 Pandemonium), "cnt1" counts the calls, and the skill is cleared when the
 * technique ends.
 */
public class SkillRocksProcedure {

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null || world.m_5776_() || !(entity instanceof LivingEntity user))
			return;
		int technique = (int) entity.getPersistentData().m_128459_("skill") % 50;
		double cnt1 = entity.getPersistentData().m_128459_("cnt1") + 1;
		entity.getPersistentData().m_128347_("cnt1", cnt1);
		// The user's attack damage is added to each hit, so an NPC with 20 attack hits far harder
		// than a fresh player.
		double attack = user.m_21051_(Attributes.f_22281_) == null ? 0 : user.m_21133_(Attributes.f_22281_);
		int end = 20;
		if (technique == 5 && cnt1 == 6) {
			// A slash wave: everything in a 40 degree cone up to 12 blocks ahead.
			user.m_21011_(InteractionHand.MAIN_HAND, true);
			cone(user, 12, 0.94, 12 + attack, 0.6);
		} else if (technique == 6 && cnt1 == 6) {
			// A rifle shot hits the first target along the aim, up to 40 blocks.
			cone(user, 40, 0.995, 10 + attack * 0.5, 0.2);
		} else if (technique == 10 && cnt1 == 10) {
			// The hammer comes down 3 blocks ahead and throws up everything within 6 blocks of it.
			user.m_21011_(InteractionHand.MAIN_HAND, true);
			Vec3 center = user.m_20182_().m_82549_(flatLook(user).m_82490_(3));
			for (LivingEntity target : user.m_9236_().m_6443_(LivingEntity.class, user.m_20191_().m_82383_(center.m_82546_(user.m_20182_())).m_82400_(6),
					e -> e != user && e.m_6084_() && e.m_20182_().m_82554_(center) <= 6))
				hit(user, target, 24 + attack * 1.5, 0.4, 1.0);
		} else if (technique == 15) {
			// Pandemonium: a slash all around every 3 calls from 4 to 16.
			end = 24;
			if (cnt1 >= 4 && cnt1 <= 16 && cnt1 % 3 == 1) {
				user.m_21011_(cnt1 % 2 == 0 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, true);
				for (LivingEntity target : user.m_9236_().m_6443_(LivingEntity.class, user.m_20191_().m_82400_(5),
						e -> e != user && e.m_6084_() && e.m_20280_(user) <= 25))
					hit(user, target, 7 + attack * 0.4, 0.5, 0.2);
			}
		}
		if (cnt1 >= end) {
			entity.getPersistentData().m_128347_("skill", 0);
			entity.getPersistentData().m_128347_("cnt1", 0);
			user.m_21195_(MinepieceModMobEffects.SKILL.get());
		}
	}

	private static Vec3 flatLook(LivingEntity user) {
		Vec3 look = user.m_20154_();
		return new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
	}

	/** Hits every living entity within range whose direction from the user's eyes lies inside the cone (cosine limit). */
	static void cone(LivingEntity user, double range, double cos, double damage, double push) {
		Vec3 eye = user.m_146892_();
		Vec3 look = user.m_20154_().m_82541_();
		for (LivingEntity target : user.m_9236_().m_6443_(LivingEntity.class, user.m_20191_().m_82400_(range), e -> e != user && e.m_6084_())) {
			Vec3 to = target.m_20191_().m_82399_().m_82546_(eye);
			if (to.m_82553_() <= range && to.m_82541_().m_82526_(look) >= cos)
				hit(user, target, damage, push, 0.1);
		}
	}

	private static void hit(LivingEntity user, LivingEntity target, double damage, double push, double lift) {
		target.m_6469_(user.m_269291_().m_269333_(user), (float) damage);
		Vec3 away = target.m_20182_().m_82546_(user.m_20182_());
		away = away.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : new Vec3(away.f_82479_, 0, away.f_82481_).m_82541_();
		target.m_20256_(target.m_20184_().m_82549_(away.m_82490_(push)).m_82520_(0, lift, 0));
	}
}
