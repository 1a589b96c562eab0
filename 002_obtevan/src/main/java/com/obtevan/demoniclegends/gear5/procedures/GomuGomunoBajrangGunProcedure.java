package com.obtevan.demoniclegends.gear5.procedures;

import com.obtevan.demoniclegends.gear5.entity.BajrangGunEntity;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;

import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.minecraft.core.BlockPos;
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
 * Skill step of Gomu Gomu no Bajrang Gun, run once per call with the "cnt1" counter: the caster
 * winds up for 12 calls, then the giant fist (BajrangGunEntity) is launched along the look
 * direction and AIBajrangGunProcedure flies it. The skill is cleared once "cnt1" passes 30.
 */
public class GomuGomunoBajrangGunProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1);
		double cnt1 = entity.getPersistentData().m_128459_("cnt1");
		// The caster is held in place through the windup and the launch.
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 9, false, false));
		if (cnt1 == 1 && world instanceof ServerLevel _level)
			_level.m_5594_(null, BlockPos.m_274561_(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece:electric_shock")), SoundSource.NEUTRAL, 1, 0.75F);
		if (cnt1 == 12 && world instanceof ServerLevel _level) {
			double size = ReturnEntitySizeProcedure.execute(entity);
			Vec3 look = entity.m_20154_();
			// The fist starts three body sizes ahead of the caster at chest height.
			Vec3 start = entity.m_20182_().m_82520_(look.f_82479_ * 3 * size, entity.m_20206_() * 0.6, look.f_82481_ * 3 * size);
			Entity gun = JoyboyRegistry.BAJRANG_GUN.get().m_262451_(_level, null, null, BlockPos.m_274446_(start), MobSpawnType.MOB_SUMMONED, false, false);
			if (gun instanceof BajrangGunEntity fist) {
				fist.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, entity.m_146908_(), entity.m_146909_());
				// Two steps of 1.2 blocks per tick along the look direction.
				fist.getPersistentData().m_128347_("x_power", look.f_82479_ * 1.2);
				fist.getPersistentData().m_128347_("y_power", look.f_82480_ * 1.2);
				fist.getPersistentData().m_128347_("z_power", look.f_82481_ * 1.2);
				// The caster's power level carries over to the fist's damage and knockback.
				fist.getPersistentData().m_128347_("cnt6", entity.getPersistentData().m_128459_("cnt6"));
				AttributeInstance _size = fist.m_21051_(JoyboyRegistry.SIZE.get());
				if (_size != null)
					_size.m_22100_(size);
			}
		}
		if (cnt1 > 30)
			entity.getPersistentData().m_128347_("skill", 0);
	}
}
