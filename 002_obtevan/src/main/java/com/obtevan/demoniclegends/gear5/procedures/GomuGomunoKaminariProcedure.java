package com.obtevan.demoniclegends.gear5.procedures;

import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;

import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Skill step of Gomu Gomu no Kaminari, run once per call with the "cnt1" counter: the caster
 * gathers lightning for 14 calls, then hurls it at the point 16 blocks along the look (or the
 * first block in the way), where a bolt falls and the blast strikes. The skill is cleared once
 * "cnt1" passes 25.
 */
public class GomuGomunoKaminariProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1);
		double cnt1 = entity.getPersistentData().m_128459_("cnt1");
		double size = ReturnEntitySizeProcedure.execute(entity);
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 9, false, false));
		if (cnt1 == 1 && world instanceof ServerLevel _level)
			_level.m_5594_(null, BlockPos.m_274561_(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece:electric_shock")), SoundSource.NEUTRAL, 1, 1);
		// Blue sparks gather over the raised hand every other call of the windup.
		if (cnt1 < 15 && cnt1 % 2 == 0 && world instanceof ServerLevel _level)
			_level.m_8767_(JoyboyRegistry.PARTICLE_LIGHTNING_BLUE.get(), x, y + entity.m_20206_() * 1.1, z, (int) (6 * size), entity.m_20205_() * 0.5, 0.3, entity.m_20205_() * 0.5, 0.05);
		if (cnt1 == 15 && world instanceof ServerLevel _level) {
			Vec3 eye = entity.m_146892_();
			Vec3 end = _level.m_45547_(new ClipContext(eye, eye.m_82549_(entity.m_20154_().m_82490_(16 * size)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_82450_();
			LightningBolt bolt = EntityType.f_20465_.m_20615_(_level);
			if (bolt != null) {
				bolt.m_146884_(end);
				// The bolt is only seen and heard; the blast below does the damage.
				bolt.m_20874_(true);
				_level.m_7967_(bolt);
			}
			_level.m_8767_(JoyboyRegistry.PARTICLE_LIGHTNING_BLUE.get(), end.f_82479_, end.f_82480_, end.f_82481_, (int) (30 * size), 2 * size, 2 * size, 2 * size, 0.2);
			entity.getPersistentData().m_128347_("Damage", 45);
			entity.getPersistentData().m_128347_("Range", 6 * size);
			entity.getPersistentData().m_128347_("knockback", 2);
			entity.getPersistentData().m_128347_("projectile_type", 1);
			entity.getPersistentData().m_128379_("attack", true);
			entity.getPersistentData().m_128379_("ignore", false);
			RangeAttackProcedure.execute(world, end.f_82479_, end.f_82480_, end.f_82481_, entity);
		}
		if (cnt1 > 25)
			entity.getPersistentData().m_128347_("skill", 0);
	}
}
