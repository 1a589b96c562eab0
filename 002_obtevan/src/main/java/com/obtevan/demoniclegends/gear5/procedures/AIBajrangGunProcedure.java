/*
 * Drives a projectile-like entity through two phases, one call at a time, with persistent-data
 * keys as its only memory between calls. While "cnt2" is 0 it moves by the stored x/y/z power
 * vector and fires repeated range attacks behind itself. On its first blocked axis it plays the
 * impact: sounds, particles, a spawned haki entity, a stun-style blast and smoke rings. After that
 * it flips "cnt2" to 1. Later calls stay in place, pushing nearby entities and destroying blocks
 * in a radius that grows with "cnt1", until "cnt1" passes 100 and the entity is removed.
 */
package com.obtevan.demoniclegends.gear5.procedures;

import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.minepiece.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class AIBajrangGunProcedure {
	/**
	 * x, y, z are only used for the impact particle, the haki spawn point and the final command
	 * source; every movement and attack uses the entity's own position.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		double x_pos = 0;
		double y_pos = 0;
		double z_pos = 0;
		double size = 0;
		double yaw = 0;
		double pitch = 0;
		Entity entity_owner = null;
		double entity_size = 0;
		double CNT6 = 0;
		double dis = 0;
		double y_power = 0;
		double z_power = 0;
		double x_power = 0;
		double number_1 = 0;
		boolean logic_a = false;
		double x_po2 = 0;
		double y_po2 = 0;
		double z_po2 = 0;
		{
			// "cnt1" counts calls and is both the lifetime clock and the scaling input for damage
			// and block range below.
			entity.getPersistentData().m_128347_("cnt1", (entity.getPersistentData().m_128459_("cnt1") + 1));
		}
		if (entity.m_6084_()) {
			// Each point of "cnt6" adds 10 percent to damage and knockback, e.g. cnt6 = 5 gives
			// CNT6 = 1.5.
			CNT6 = (1 + entity.getPersistentData().m_128459_("cnt6") * 0.1);
			// The effect amplifier is capped at 50 and scales the entity size, e.g. size 2 with
			// amplifier 3 gives 2 * 4 * 0.025 = 0.2, so ranges below grow by 20 percent.
			size = (ReturnEntitySizeProcedure.execute(entity) * (1 + Math.min((entity instanceof LivingEntity _livEnt && _livEnt.m_21023_(MobEffects.f_19600_) ? _livEnt.m_21124_(MobEffects.f_19600_).m_19564_() : 0), 50)))
					* 0.025;
			// "cnt2" is the phase flag: 0 while travelling, set to 1 by the impact branch.
			if (entity.getPersistentData().m_128459_("cnt2") == 0) {
				// Up to two movement steps per call, so travel speed is twice the stored power per
				// call.
				for (int index0 = 0; index0 < (2); index0++) {
					x_power = entity.getPersistentData().m_128459_("x_power") * 1;
					y_power = entity.getPersistentData().m_128459_("y_power") * 1;
					z_power = entity.getPersistentData().m_128459_("z_power") * 1;
					// The start position is captured once per step; each axis move below is
					// measured from it.
					x_pos = (entity.m_20185_());
					y_pos = (entity.m_20186_());
					z_pos = (entity.m_20189_());
					// Move one axis at a time; step back on that axis when the new spot is not free
					{
						Entity _ent = entity;
						_ent.m_6021_((x_pos + x_power), entity.m_20186_(), entity.m_20189_());
						// Players also need their connection told about the teleport, with
						// rotation kept unchanged.
						if (_ent instanceof ServerPlayer _serverPlayer)
							_serverPlayer.f_8906_.m_9774_((x_pos + x_power), entity.m_20186_(), entity.m_20189_(), _ent.m_146908_(), _ent.m_146909_());
					}
					// On a blocked spot the entity goes to the mirrored spot on the other side of
					// the start, e.g. x_pos 10 and power 2 tries 12, then falls back to 8.
					if (world.m_45573_(BlockPos.m_274561_((x_pos + x_power), entity.m_20186_(), entity.m_20189_())) > 0) {
						{
							Entity _ent = entity;
							_ent.m_6021_((x_pos - x_power), entity.m_20186_(), entity.m_20189_());
							if (_ent instanceof ServerPlayer _serverPlayer)
								_serverPlayer.f_8906_.m_9774_((x_pos - x_power), entity.m_20186_(), entity.m_20189_(), _ent.m_146908_(), _ent.m_146909_());
						}
						// number_1 counts blocked axes; any nonzero value sends this step to the
						// impact branch.
						number_1 = number_1 + 1;
					}
					{
						Entity _ent = entity;
						_ent.m_6021_(entity.m_20185_(), (y_pos + y_power), entity.m_20189_());
						if (_ent instanceof ServerPlayer _serverPlayer)
							_serverPlayer.f_8906_.m_9774_(entity.m_20185_(), (y_pos + y_power), entity.m_20189_(), _ent.m_146908_(), _ent.m_146909_());
					}
					if (world.m_45573_(BlockPos.m_274561_(entity.m_20185_(), (y_pos + y_power), entity.m_20189_())) > 0) {
						{
							Entity _ent = entity;
							_ent.m_6021_(entity.m_20185_(), (y_pos - y_power), entity.m_20189_());
							if (_ent instanceof ServerPlayer _serverPlayer)
								_serverPlayer.f_8906_.m_9774_(entity.m_20185_(), (y_pos - y_power), entity.m_20189_(), _ent.m_146908_(), _ent.m_146909_());
						}
						number_1 = number_1 + 1;
					}
					{
						Entity _ent = entity;
						_ent.m_6021_(entity.m_20185_(), entity.m_20186_(), (z_pos + z_power));
						if (_ent instanceof ServerPlayer _serverPlayer)
							_serverPlayer.f_8906_.m_9774_(entity.m_20185_(), entity.m_20186_(), (z_pos + z_power), _ent.m_146908_(), _ent.m_146909_());
					}
					if (world.m_45573_(BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), (z_pos + z_power))) > 0) {
						{
							Entity _ent = entity;
							_ent.m_6021_(entity.m_20185_(), entity.m_20186_(), (z_pos - z_power));
							if (_ent instanceof ServerPlayer _serverPlayer)
								_serverPlayer.f_8906_.m_9774_(entity.m_20185_(), entity.m_20186_(), (z_pos - z_power), _ent.m_146908_(), _ent.m_146909_());
						}
						number_1 = number_1 + 1;
					}
					// number_1 is never reset between the two passes, so the loop ends once the
					// impact branch has run.
					logic_a = number_1 == 0;
					if (logic_a) {
						// The attack point trails the start by 1.1 times the power vector, so the
						// hits land just behind the moving entity.
						x_pos = x_pos + entity.getPersistentData().m_128459_("x_power") * -1.1;
						y_pos = y_pos + entity.getPersistentData().m_128459_("y_power") * -1.1;
						z_pos = z_pos + entity.getPersistentData().m_128459_("z_power") * -1.1;
						// The same settings are written and the same attack fired 16 times at one
						// point. The values are stored into the entity's persistent data right
						// before each attack call.
						for (int index1 = 0; index1 < (16); index1++) {
							{
								// Damage rises slowly with age, e.g. cnt1 = 20 and CNT6 = 1.5
								// gives (40 + 1) * 1.5 = 61.5.
								entity.getPersistentData().m_128347_("Damage", ((40 + entity.getPersistentData().m_128459_("cnt1") * 0.05) * CNT6));
								entity.getPersistentData().m_128347_("Range", (24 * (1 + size)));
								entity.getPersistentData().m_128347_("knockback", (5 * CNT6));
								entity.getPersistentData().m_128347_("projectile_type", 1);
								entity.getPersistentData().m_128379_("attack", true);
								entity.getPersistentData().m_128379_("ignore", true);
							}
							RangeAttackProcedure.execute(world, x_pos, y_pos, z_pos, entity);
						}
					} else {
						{
							// Setting the phase flag here means every later call takes the
							// stationary branch instead of moving.
							entity.getPersistentData().m_128347_("cnt2", 1);
						}
						{
							Entity _ent = entity;
							if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
								_ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, _ent.m_20182_(), _ent.m_20155_(), _ent.m_9236_() instanceof ServerLevel _level ? _level : null, 4,
										_ent.m_7755_().getString(), _ent.m_5446_(), _ent.m_9236_().m_7654_(), _ent), ("playsound minepiece:thunder_impact neutral @a ~ ~ ~ 4 0.5"));
							}
						}
						{
							Entity _ent = entity;
							if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
								_ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, _ent.m_20182_(), _ent.m_20155_(), _ent.m_9236_() instanceof ServerLevel _level ? _level : null, 4,
										_ent.m_7755_().getString(), _ent.m_5446_(), _ent.m_9236_().m_7654_(), _ent), ("playsound minepiece:thunder_impact neutral @a ~ ~ ~ 4 0.5"));
							}
						}
						// The particle burst is centred half the entity's height above the
						// passed-in point, not the entity's moved position.
						if (world instanceof ServerLevel _level) {
							_level.m_7654_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, new Vec3((x), (y + (entity.m_20206_() * 0.5)), (z)), Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
									"particle minepiece:particle_thunder_black ~ ~ ~ 0 0 0 1 30");
						}
						if (world instanceof ServerLevel _serverLevel) {
							// A haki entity is created at the passed-in block position,
							// configured, and only then added to the level.
							Entity entityinstance = MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2.get().m_262451_(_serverLevel, null, null, BlockPos.m_274561_(x, y, z), MobSpawnType.MOB_SUMMONED, false, false);
							if (entityinstance != null) {
								// Random facing from 0 to 360 degrees, so repeated impacts look
								// different.
								entityinstance.m_146922_(world.m_213780_().m_188501_() * 360F);
								((LivingEntity) entityinstance).m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece:size"))).m_22100_(1);
								{
									Entity _ent = entityinstance;
									if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
										_ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, _ent.m_20182_(), _ent.m_20155_(), _ent.m_9236_() instanceof ServerLevel _level ? _level : null, 4,
												_ent.m_7755_().getString(), _ent.m_5446_(), _ent.m_9236_().m_7654_(), _ent), ("data modify entity @s Datalogic_set set value 1"));
									}
								}
								{
									Entity _ent = entityinstance;
									if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
										_ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, _ent.m_20182_(), _ent.m_20155_(), _ent.m_9236_() instanceof ServerLevel _level ? _level : null, 4,
												_ent.m_7755_().getString(), _ent.m_5446_(), _ent.m_9236_().m_7654_(), _ent), ("data merge entity @s {Texture:\"haki_red\"}"));
									}
								}
								// Adding the entity last means it enters the world with its yaw,
								// size and data already set.
								_serverLevel.m_7967_(entityinstance);
							}
						}
						{
							// The impact blast swaps in low damage, a fixed 32 range, no knockback
							// and effect 7, replacing the travel-attack values.
							entity.getPersistentData().m_128347_("Damage", 3);
							entity.getPersistentData().m_128347_("Range", 32);
							entity.getPersistentData().m_128347_("knockback", 0);
							entity.getPersistentData().m_128347_("effect", 7);
						}
						RangeAttackProcedure.execute(world, x_pos, y_pos, z_pos, entity);
						{
							// Effect is cleared straight after the blast call, so the value stays
							// set only for that one attack.
							entity.getPersistentData().m_128347_("effect", 0);
						}
						yaw = Math.toRadians(entity.m_146908_() + 90);
						pitch = Math.toRadians(90);
						// 72 rounds of three smoke rings with radii 12, 14 and 16. Their size
						// argument is 24 * SIZE * 2, which drops to 0 when the entity lacks that
						// attribute.
						for (int index2 = 0; index2 < (72); index2++) {
							ParticleGeneratorCircleProcedure.execute(world, 10, 90, 12, (24 * (entity instanceof LivingEntity _livEnt0 && _livEnt0.m_21204_().m_22171_(JoyboyRegistry.SIZE.get()) ? _livEnt0.m_21051_(JoyboyRegistry.SIZE.get()).m_22115_() : 0)) * 2, 4, entity.m_20185_(), entity.m_20185_(), entity.m_20186_(), entity.m_20186_(),
									0, entity.m_20189_(), entity.m_20189_(), "demoniclegends:gear5_smoke");
							ParticleGeneratorCircleProcedure.execute(world, 10, 90, 14, (24 * (entity instanceof LivingEntity _livEnt0 && _livEnt0.m_21204_().m_22171_(JoyboyRegistry.SIZE.get()) ? _livEnt0.m_21051_(JoyboyRegistry.SIZE.get()).m_22115_() : 0)) * 2, 4, entity.m_20185_(), entity.m_20185_(), entity.m_20186_(), entity.m_20186_(),
									0, entity.m_20189_(), entity.m_20189_(), "demoniclegends:gear5_smoke");
							ParticleGeneratorCircleProcedure.execute(world, 10, 90, 16, (24 * (entity instanceof LivingEntity _livEnt0 && _livEnt0.m_21204_().m_22171_(JoyboyRegistry.SIZE.get()) ? _livEnt0.m_21051_(JoyboyRegistry.SIZE.get()).m_22115_() : 0)) * 2, 4, entity.m_20185_(), entity.m_20185_(), entity.m_20186_(), entity.m_20186_(),
									0, entity.m_20189_(), entity.m_20189_(), "demoniclegends:gear5_smoke");
						}
						{
							Entity _ent = entity;
							if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
								_ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, _ent.m_20182_(), _ent.m_20155_(), _ent.m_9236_() instanceof ServerLevel _level ? _level : null, 4,
										_ent.m_7755_().getString(), _ent.m_5446_(), _ent.m_9236_().m_7654_(), _ent), ("playsound minepiece:electric_shock neutral @a ~ ~ ~ 1 0.75"));
							}
						}
						// Ends the step loop, so no second move follows the impact in the same
						// call.
						break;
					}
				}
			} else {
				// Stationary phase: every call pushes entities and breaks blocks around the
				// current position.
				x_pos = (entity.m_20185_());
				y_pos = (entity.m_20186_());
				z_pos = (entity.m_20189_());
				{
					entity.getPersistentData().m_128347_("Damage", 0);
					// Zero damage with knockback 1 makes this a push-only pulse, e.g. size 0.2
					// gives range 25 * 1.2 = 30.
					entity.getPersistentData().m_128347_("Range", 25 * (1 + size));
					entity.getPersistentData().m_128347_("knockback", 1);
				}
				RangeAttackProcedure.execute(world, x_pos, y_pos, z_pos, entity);
				{
					entity.getPersistentData().m_128347_("BlockDamage", 1000);
					// Block radius grows one block per three calls, capped at 25 before size
					// scaling, e.g. cnt1 = 30 with size 0.2 gives 10 * 1.2 = 12.
					entity.getPersistentData().m_128347_("BlockRange", (Math.min(entity.getPersistentData().m_128459_("cnt1") / 3, 25) * (1 + size)));
					entity.getPersistentData().m_128379_("noParticle", true);
				}
				BlockDestroyAllDirectionProcedure.execute(world, x_pos, y_pos, z_pos, entity);
			}
		} else {
			{
				// A non-living entity jumps 300 ahead on "cnt1", so the check below removes it in
				// this same call.
				entity.getPersistentData().m_128347_("cnt1", (entity.getPersistentData().m_128459_("cnt1") + 300));
			}
		}
		// With one increment per call, a living entity lasts about 100 calls before removal, which
		// is done server-side only.
		if (entity.getPersistentData().m_128459_("cnt1") > 100) {
			if (!entity.m_9236_().m_5776_())
				entity.m_146870_();
		}
		if (world instanceof ServerLevel _level)
			_level.m_7654_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, new Vec3(x, y, z), Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(), "");
	}
}
