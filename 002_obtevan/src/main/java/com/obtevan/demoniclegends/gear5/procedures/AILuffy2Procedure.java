/*
 * Runs one pass of combat AI for the Luffy mob types. It first sets standing strength, resistance
 * and haki effects by entity type. Then, while the mob has a living target, it picks a technique
 * every eleventh call and hands it to StartTechniqueEntityProcedure. Last, it handles the mob
 * being in water. The cnt_x counter and the skill, cnt2, cnt7, yaw and pitch entries in persistent
 * data are shared with the procedures it calls, such as ResetCounterProcedure and
 * ChangeGear2Procedure, and the gear effect's amplifier steers both stat levels and technique
 * choice.
 */
package com.obtevan.demoniclegends.gear5.procedures;

import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.mcreator.minepiece.procedures.AvoidWaterProcedure;
import net.mcreator.minepiece.procedures.GetDistanceProcedure;
import net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.ResetCounterProcedure;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.minepiece.procedures.RotateEntityProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.minepiece.procedures.VSStrongEnemyProcedure;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class AILuffy2Procedure {
	/**
	 * Does nothing for a null entity; effects below are added only when the entity's level is not
	 * client side.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		ItemStack p_devil_fruit = ItemStack.f_41583_;
		// These locals start at zero on every call, so a technique choice never carries over
		// between calls; rnd, level and tick stay 0 when no roll below succeeds.
		double level_power = 0;
		double rnd = 0;
		double level_resistance = 0;
		double tick = 0;
		double distance = 0;
		double level_armament = 0;
		double level_observation = 0;
		double tick_change = 0;
		double tick_limit = 0;
		double old_gear = 0;
		double getX = 0;
		double getY = 0;
		double getZ = 0;
		double level = 0;
		// The character's devil fruit stack is read once and later compared by registry id to gate
		// the gomu-only gear changes.
		p_devil_fruit = ReturnCharactorDevilFrutiProcedure.execute(entity).m_41777_();
		// Nothing below runs once the entity is dead.
		if (entity.m_6084_()) {
			AIActiveProcedure.execute(world, entity);
			AIDevilFruitUserProcedure.execute(entity);
			if (false) {
				level_power = 34;
				level_resistance = 3;
				if (!((entity instanceof LivingEntity _livEnt20621N && _livEnt20621N.m_21023_(JoyboyRegistry.HUNGER.get())))) {
					level_armament = 9;
					level_observation = 9;
					if ((entity instanceof LivingEntity _datEntInt210G4 && _datEntInt210G4.m_21023_(MinepieceModMobEffects.GEAR.get())
							? _datEntInt210G4.m_21124_(MinepieceModMobEffects.GEAR.get()).m_19564_()
							: 0) == 4) {
						level_power = 40;
						level_armament = 10;
						level_observation = 10;
					}
				}
			} else if (ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString().equals("minepiece:luffy_wano_country")) {
				level_resistance = 3;
				level_power = 25;
				if (!((entity instanceof LivingEntity _livEnt2102f && _livEnt2102f.m_21023_(JoyboyRegistry.HUNGER.get())))) {
					level_armament = 8;
					level_observation = 8;
					if ((entity instanceof LivingEntity _datEntInt21095 && _datEntInt21095.m_21023_(MinepieceModMobEffects.GEAR.get())
							? _datEntInt21095.m_21124_(MinepieceModMobEffects.GEAR.get()).m_19564_()
							: 0) == 4) {
						level_power = 30;
						level_armament = 9;
						level_observation = 9;
					}
				}
			} else if (ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString().equals("minepiece:luffy_2_years_later")) {
				level_power = 12;
				level_resistance = 3;
				level_armament = 3;
				level_observation = 3;
			} else {
				level_power = 5;
				level_resistance = 2;
			}
			// Both haki effects are re-added on each call with Integer.MAX_VALUE duration and
			// hidden particles, using the level itself as amplifier.
			if (level_armament > 0) {
				if (entity instanceof LivingEntity _entity) {
					if (!_entity.m_9236_().m_5776_())
						_entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.ARMAMENT_HAKI.get(), 2147483647, (int) level_armament, false, false));
				}
				if (entity instanceof LivingEntity _entity) {
					if (!_entity.m_9236_().m_5776_())
						_entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.OBSERVATION_HAKI.get(), 2147483647, (int) level_observation, false, false));
				}
			}
			// Strength is only added when the level beats the current amplifier: level 25 against
			// an existing amplifier of 30 leaves it alone, while an amplifier of 12 is replaced by
			// 25.
			if (level_power > (entity instanceof LivingEntity _livEnt21101 && _livEnt21101.m_21023_(MobEffects.f_19600_)
					? _livEnt21101.m_21124_(MobEffects.f_19600_).m_19564_()
					: 0)) {
				if (entity instanceof LivingEntity _entity) {
					if (!_entity.m_9236_().m_5776_())
						_entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 2147483647, (int) level_power, false, false));
				}
			}
			// Resistance follows the same compare-then-add rule.
			if (level_resistance > (entity instanceof LivingEntity _livEnt21102 && _livEnt21102.m_21023_(MobEffects.f_19606_)
					? _livEnt21102.m_21124_(MobEffects.f_19606_).m_19564_()
					: 0)) {
				if (entity instanceof LivingEntity _entity) {
					if (!_entity.m_9236_().m_5776_())
						_entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 2147483647, (int) level_resistance, false, false));
				}
			}
			// The mob's current attack target must be a living entity for any technique to be
			// chosen.
			if (((entity instanceof Mob _tgt1 ? _tgt1.m_5448_() : null) instanceof LivingEntity)) {
				entity.getPersistentData().m_128347_("cnt_x", (entity.getPersistentData().m_128459_("cnt_x") + 1));
				// cnt_x counts calls that have a target; from 0 the eleventh call pushes it to 11,
				// passes this check and resets it, so techniques are considered once every eleven
				// calls.
				if (entity.getPersistentData().m_128459_("cnt_x") > 10) {
					entity.getPersistentData().m_128347_("cnt_x", 0);
					// Against an enemy that VSStrongEnemyProcedure rates as strong, a gomu user
					// has a 10% chance per check to try a gear change.
					if (VSStrongEnemyProcedure.execute(entity, (entity instanceof Mob _tgt2 ? _tgt2.m_5448_() : null))
							&& (ForgeRegistries.ITEMS.getKey(p_devil_fruit.m_41720_()).toString().equals("minepiece:item_devil_fruit_gomu_gomu") && Math.random() < 0.1)) {
						ChangeGear2Procedure.execute(world, entity);
					}
					// The rolls below run in order and each success overwrites rnd, level and
					// tick, so later rolls win: at distance 18 both range checks apply, and a
					// successful 22 roll replaces an earlier 21 or 24.
					if (LogicStartProcedure.execute(entity)) {
						distance = GetDistanceProcedure.execute(entity);
						if (distance < 20) {
							if (Math.random() < 0.5) {
								rnd = 21;
								level = 0;
								// Gear amplifier 2 raises the tick passed with technique 21 from
								// 50 to 200.
								tick = (entity instanceof LivingEntity _datEntInt2110htt && _datEntInt2110htt.m_21023_(MinepieceModMobEffects.GEAR.get())
										? _datEntInt2110htt.m_21124_(MinepieceModMobEffects.GEAR.get()).m_19564_()
										: 0) == 2 ? 200 : 50;
							}
							if (Math.random() < 0.25) {
								rnd = 24;
								level = 0;
								tick = (entity instanceof LivingEntity _datEntInt2110htt && _datEntInt2110htt.m_21023_(MinepieceModMobEffects.GEAR.get())
										? _datEntInt2110htt.m_21124_(MinepieceModMobEffects.GEAR.get()).m_19564_()
										: 0) == 2 ? 300 : 150;
							}
						}
						if (distance > 16) {
							if (Math.random() < 0.5) {
								rnd = 22;
								level = 0;
								tick = 75;
							}
						}
						// With gear amplifier 4 three more rolls can override the distance-based
						// choice; technique 30 with tick 500 has the last say when its 10% roll
						// succeeds.
						if ((entity instanceof LivingEntity _datEntInt2110o && _datEntInt2110o.m_21023_(MinepieceModMobEffects.GEAR.get())
								? _datEntInt2110o.m_21124_(MinepieceModMobEffects.GEAR.get()).m_19564_()
								: 0) == 4) {
							if (Math.random() < 0.5) {
								rnd = 27;
								level = 0;
								tick = 175;
							}
							if (Math.random() < 0.25) {
								rnd = 26;
								level = 0;
								tick = 150;
							}
							if (Math.random() < 0.1) {
								rnd = 30;
								level = 0;
								tick = 500;
							}
						}
					}
					// A low-health gear switch is tried only while no skill is active; it needs
					// health at or below 30% of max (30 of 100 qualifies), the gomu fruit, gear
					// amplifier below 4 and strength amplifier at least 25.
					if (entity.getPersistentData().m_128459_("skill") == 0) {
						if ((((entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1)) <= (((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1)) * 0.3)
								&& (ForgeRegistries.ITEMS.getKey(p_devil_fruit.m_41720_()).toString().equals("minepiece:item_devil_fruit_gomu_gomu")
										&& (entity instanceof LivingEntity _livEnt212c && _livEnt212c.m_21023_(MinepieceModMobEffects.GEAR.get())
												? _livEnt212c.m_21124_(MinepieceModMobEffects.GEAR.get()).m_19564_()
												: 0) < 4))
								&& ((entity instanceof LivingEntity _livEnt2166f && _livEnt2166f.m_21023_(MobEffects.f_19600_)
										? _livEnt2166f.m_21124_(MobEffects.f_19600_).m_19564_()
										: 0) >= 25)) {
							ResetCounterProcedure.execute(entity);
							entity.getPersistentData().m_128347_("skill", 25);
							entity.getPersistentData().m_128347_("cnt2", 1);
							{
								Entity _ent = entity;
								if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
									// Mod effects are given by running a command as the entity at
									// permission level 4, and only on the server side with a
									// server present.
									_ent.m_20194_().m_129892_().m_230957_(
											new CommandSourceStack(CommandSource.f_80164_, _ent.m_20182_(), _ent.m_20155_(),
													_ent.m_9236_() instanceof ServerLevel ? (ServerLevel) _ent.m_9236_() : null, 4, _ent.m_7755_().getString(),
													_ent.m_5446_(), _ent.m_9236_().m_7654_(), _ent),
											"effect give @s minepiece:skill infinite 0 true");
								}
							}
						}
					}
					// When the combat cooldown check returns false, strength level is at least 10
					// and sovereign haki is absent, technique 255 at level 1 replaces whatever was
					// rolled above.
					if (LogicCooldownCombatProcedure.execute(entity) == false && level_power >= 10) {
						if (!((entity instanceof LivingEntity _livEnt2179b && _livEnt2179b.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get())))) {
							rnd = 255;
							level = 1;
							tick = 0;
						}
					}
					// Called on each eleventh targeted call even if nothing was rolled, in which
					// case rnd, level and tick are all 0.
					StartTechniqueEntityProcedure.execute(world, entity, level, rnd, tick);
				}
			} else {
				// Losing the target restarts the eleven-call wait.
				entity.getPersistentData().m_128347_("cnt_x", 0);
			}
			// In water the mob first tries AvoidWaterProcedure; the block below runs if that left
			// it out of water or the block at its position is not water.
			if (entity.m_20069_()) {
				AvoidWaterProcedure.execute(world, entity);
				if (!(entity.m_20069_() && (world.m_8055_(BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())).m_60734_() == Blocks.f_49990_))) {
					ResetCounterProcedure.execute(entity);
					{
						Entity _ent = entity;
						if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
							_ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, _ent.m_20182_(), _ent.m_20155_(), _ent.m_9236_() instanceof ServerLevel ? (ServerLevel) _ent.m_9236_() : null, 4, _ent.m_7755_().getString(),
									_ent.m_5446_(), _ent.m_9236_().m_7654_(), _ent), "effect clear @s minepiece:sea_power");
						}
					}
					{
						Entity _ent = entity;
						if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
							_ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, _ent.m_20182_(), _ent.m_20155_(), _ent.m_9236_() instanceof ServerLevel ? (ServerLevel) _ent.m_9236_() : null, 4, _ent.m_7755_().getString(),
									_ent.m_5446_(), _ent.m_9236_().m_7654_(), _ent), "effect give @s minepiece:fly_effect 1 0 true");
						}
					}
					// Forces skill 22 with a 75-tick cooldown effect, after clearing sea_power and
					// giving one second of fly_effect.
					rnd = 22;
					tick = 75;
					entity.getPersistentData().m_128347_("skill", rnd);
					{
						Entity _ent = entity;
						if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
							_ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, _ent.m_20182_(), _ent.m_20155_(), _ent.m_9236_() instanceof ServerLevel ? (ServerLevel) _ent.m_9236_() : null, 4, _ent.m_7755_().getString(),
									_ent.m_5446_(), _ent.m_9236_().m_7654_(), _ent), "effect give @s minepiece:skill infinite 0 true");
						}
					}
					if (entity instanceof LivingEntity _entity) {
						if (!_entity.m_9236_().m_5776_())
							_entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.COOLDOWN_TIME.get(), (int) tick, 0, false, false));
					}
					entity.getPersistentData().m_128347_("cnt2", 10);
					entity.getPersistentData().m_128347_("cnt7", 2);
					// Aims at the middle of the target's height: a target at y 64 with height 2
					// gives a look point at y 65.
					if (entity instanceof Mob && ((entity instanceof Mob _tgt4 ? _tgt4.m_5448_() : null) instanceof LivingEntity)) {
						getX = (entity instanceof Mob _tgt5 ? _tgt5.m_5448_() : null).m_20185_();
						getY = (entity instanceof Mob _tgt6 ? _tgt6.m_5448_() : null).m_20186_() + (entity instanceof Mob _tgt7 ? _tgt7.m_5448_() : null).m_20206_() * 0.5;
						getZ = (entity instanceof Mob _tgt8 ? _tgt8.m_5448_() : null).m_20189_();
						RotateEntityProcedure.execute(getX, getY, getZ, entity);
					}
					{
						Entity _ent = entity;
						_ent.m_146922_(entity.m_146908_());
						// Pitch is clamped into -22.5 to -5: a pitch of 10 becomes -5 and -40
						// becomes -22.5, so the look always tilts slightly upward.
						_ent.m_146926_((float) Math.max(Math.min(entity.m_146909_(), -5), -22.5));
						_ent.m_5618_(_ent.m_146908_());
						_ent.m_5616_(_ent.m_146908_());
						// Previous-rotation fields and body and head yaw are set to the new values
						// so all of them match the new facing.
						_ent.f_19859_ = _ent.m_146908_();
						_ent.f_19860_ = _ent.m_146909_();
						if (_ent instanceof LivingEntity _entity) {
							_entity.f_20884_ = _entity.m_146908_();
							_entity.f_20886_ = _entity.m_146908_();
						}
					}
					// Saved after the rotation, so persistent data holds the clamped values.
					entity.getPersistentData().m_128347_("yaw", (entity.m_146908_()));
					entity.getPersistentData().m_128347_("pitch", (entity.m_146909_()));
				}
			}
		}
	}
}
