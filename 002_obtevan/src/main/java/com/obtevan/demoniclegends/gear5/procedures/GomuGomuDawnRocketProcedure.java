package com.obtevan.demoniclegends.gear5.procedures;

import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;

import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Skill step of Gomu Gomu no Dawn Rocket, run once per call with the "cnt1" counter: after a
 * 5-call crouch the caster shoots forward along its look for 10 calls, striking what it passes,
 * then stops. The skill is cleared once "cnt1" passes 20.
 */
public class GomuGomuDawnRocketProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1);
		double cnt1 = entity.getPersistentData().m_128459_("cnt1");
		double size = ReturnEntitySizeProcedure.execute(entity);
		if (cnt1 > 5 && cnt1 <= 15) {
			Vec3 look = entity.m_20154_();
			entity.m_20256_(look.m_82490_(2.2));
			entity.f_19864_ = true;
			entity.f_19789_ = 0;
			entity.getPersistentData().m_128347_("Damage", 24);
			entity.getPersistentData().m_128347_("Range", 3 * size);
			entity.getPersistentData().m_128347_("knockback", 3);
			entity.getPersistentData().m_128347_("projectile_type", 0);
			entity.getPersistentData().m_128379_("attack", true);
			entity.getPersistentData().m_128379_("ignore", false);
			RangeAttackProcedure.execute(world, x + look.f_82479_ * 1.5, y + entity.m_20206_() * 0.5, z + look.f_82481_ * 1.5, entity);
			if (world instanceof ServerLevel _level)
				_level.m_8767_(JoyboyRegistry.PARTICLE_SMOKE.get(), x, y + entity.m_20206_() * 0.5, z, 3, 0.3, 0.3, 0.3, 0.02);
		}
		if (cnt1 == 16) {
			entity.m_20256_(Vec3.f_82478_);
			entity.f_19864_ = true;
		}
		if (cnt1 > 20)
			entity.getPersistentData().m_128347_("skill", 0);
	}
}
