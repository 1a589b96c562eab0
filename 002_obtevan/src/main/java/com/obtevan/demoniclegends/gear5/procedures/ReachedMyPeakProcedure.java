/*
 * Each call adds one to the caster's "cnt1" counter and acts on it. On call 8 it picks a strike
 * point 10 body sizes ahead along the horizontal look, saves it as peakX/peakY/peakZ and spawns
 * the arm there. On call 24 it reads that point back and writes the attack and block-breaking
 * values onto the caster. It then runs RangeAttackProcedure and BlockDestroyAllDirectionProcedure
 * at that point. After call 40 it resets "skill".
 */
package com.obtevan.demoniclegends.gear5.procedures;

import com.obtevan.demoniclegends.gear5.entity.EntityArmPeakEntity;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;

import net.mcreator.minepiece.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Skill step of "Reached My Peak", run once per call with the "cnt1" counter: on call 8 a giant
 * arm (EntityArmPeakEntity) rises 10 body sizes ahead of the caster; on call 24 it comes down,
 * striking and breaking everything around that point. The skill is cleared once "cnt1" passes 40.
 */
public class ReachedMyPeakProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		// The counter lives in the caster's persistent data, so progress carries across calls; a
		// missing key reads as 0, so the first call sees 1.
		entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1);
		double cnt1 = entity.getPersistentData().m_128459_("cnt1");
		double size = ReturnEntitySizeProcedure.execute(entity);
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 9, false, false));
		Vec3 look = entity.m_20154_();
		// The strike point is fixed by the caster's facing when the arm rises, on the ground level
		// of the caster.
		Vec3 point = new Vec3(x + look.f_82479_ * 10 * size, y, z + look.f_82481_ * 10 * size);
		if (cnt1 == 8 && world instanceof ServerLevel _level) {
			// The point is recomputed from the current look on every call, so it is stored here to
			// make call 24 strike where the arm rose, even if the caster has turned since.
			entity.getPersistentData().m_128347_("peakX", point.f_82479_);
			entity.getPersistentData().m_128347_("peakY", point.f_82480_);
			entity.getPersistentData().m_128347_("peakZ", point.f_82481_);
			Entity arm = JoyboyRegistry.ENTITY_ARM_PEAK.get().m_262451_(_level, null, null, BlockPos.m_274446_(point), MobSpawnType.MOB_SUMMONED, false, false);
			// If the spawn returns null or another type, the arm keeps its spawn position and
			// default values, but the sound still plays.
			if (arm instanceof EntityArmPeakEntity peak) {
				peak.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_, entity.m_146908_(), 0);
				// The arm stays until the strike has landed and settled.
				peak.getPersistentData().m_128405_("life", 40);
				AttributeInstance _size = peak.m_21051_(JoyboyRegistry.SIZE.get());
				if (_size != null)
					_size.m_22100_(size * 2);
			}
			_level.m_5594_(null, BlockPos.m_274446_(point), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece:electric_shock")), SoundSource.NEUTRAL, 2, 0.5F);
		}
		if (cnt1 == 24 && world instanceof ServerLevel _level) {
			// If call 8 never ran in a ServerLevel, the keys are absent and the point reads as 0,
			// 0, 0.
			point = new Vec3(entity.getPersistentData().m_128459_("peakX"), entity.getPersistentData().m_128459_("peakY"), entity.getPersistentData().m_128459_("peakZ"));
			// These values are written onto the caster just before RangeAttackProcedure, which is
			// passed the caster.
			entity.getPersistentData().m_128347_("Damage", 80);
			// The reach scales with size: size 1 gives 12 blocks, size 2 gives 24.
			entity.getPersistentData().m_128347_("Range", 12 * size);
			entity.getPersistentData().m_128347_("knockback", 4);
			entity.getPersistentData().m_128347_("projectile_type", 1);
			entity.getPersistentData().m_128379_("attack", true);
			entity.getPersistentData().m_128379_("ignore", false);
			RangeAttackProcedure.execute(world, point.f_82479_, point.f_82480_, point.f_82481_, entity);
			// The block-breaking values are set only after the attack and before the destroy call;
			// their range is 8 times size.
			entity.getPersistentData().m_128347_("BlockDamage", 1000);
			entity.getPersistentData().m_128347_("BlockRange", 8 * size);
			entity.getPersistentData().m_128379_("noParticle", false);
			BlockDestroyAllDirectionProcedure.execute(world, point.f_82479_, point.f_82480_, point.f_82481_, entity);
			_level.m_8767_(ParticleTypes.f_123812_, point.f_82479_, point.f_82480_ + 1, point.f_82481_, (int) (12 * size), 4 * size, 1, 4 * size, 0);
			_level.m_5594_(null, BlockPos.m_274446_(point), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece:thunder_impact")), SoundSource.NEUTRAL, 4, 0.5F);
		}
		// "cnt1" itself is not reset here.
		if (cnt1 > 40)
			entity.getPersistentData().m_128347_("skill", 0);
	}
}
