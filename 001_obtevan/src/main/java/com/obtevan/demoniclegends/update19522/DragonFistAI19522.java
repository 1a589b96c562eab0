/*
 * Runs a combat AI for an entity and is meant to be called repeatedly. Each call marks the AI
 * active, sets stats, and handles a water case. While the mob targets a living entity, it counts
 * calls, and every eleventh call rolls a skill code from distance, cooldown and health checks. The
 * chosen skill, cooldown flag and cooldown length go to StartTechniqueEntityProcedure, after which
 * the persistent "skill" value and the main-hand pipe are adjusted. State between calls lives in
 * the entity's persistent data under "cnt_x", "skill" and "flag1".
 */
package com.obtevan.demoniclegends.update19522;

import net.mcreator.minepiece.entity.SaboFlameEmperorEntity;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.GetDistanceProcedure;
import net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.ResetCounterProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.minepiece.procedures.VSStrongEnemyProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;

public class DragonFistAI19522 {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		double setSkill = 0;
		double statusCooldown = 0;
		double setCooldown = 0;
		double range = 0;
		double old_skill = 0;
		// Only a living entity runs any of the AI, so nothing changes for one that is not alive.
		if (entity.m_6084_()) {
				AIActiveProcedure.execute(world, entity);
			DragonCombat19522.noFruit(entity);
			 if (entity instanceof SaboFlameEmperorEntity) {
				 DragonCombat19522.status(entity,21, 3, 7, 7);
						} else {
							 DragonCombat19522.status(entity,17, 3, 6, 6);
						}
			if (entity.m_20069_()) {
				DragonCombat19522.noWater(world, entity);
				// Passes when the entity no longer counts as in water after noWater, or when the
				// block at its position is not plain water. Sea power is then removed, counters
				// reset and skill 855 stored. On the server it also gets an endless SKILL effect
				// and a 75-tick cooldown.
				if (!entity.m_20069_() || world.m_8055_(BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())).m_60734_() != Blocks.f_49990_) {
					if (entity instanceof LivingEntity _entity)
						_entity.m_21195_(MinepieceModMobEffects.SEA_POWER.get());
					ResetCounterProcedure.execute(entity);
					setSkill = 855;
					statusCooldown = 75;
					entity.getPersistentData().m_128347_("skill", setSkill);
						if (entity instanceof LivingEntity _livingEntity2 && !_livingEntity2.m_9236_().m_5776_())
							_livingEntity2.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), Integer.MAX_VALUE,
									0, false, false));
					if (entity instanceof LivingEntity _livingEntity3 && !_livingEntity3.m_9236_().m_5776_())
						_livingEntity3.m_7292_(new MobEffectInstance(MinepieceModMobEffects.COOLDOWN_TIME.get(), (int) statusCooldown, 0, false, false));
				}
			}
			// The target comes only from Mob. Any other entity, or a mob with no living target,
			// resets cnt_x, so counting restarts with the next engagement.
			if (((new Object() {
				public LivingEntity getEntityAgro() {
					if (entity instanceof Mob _mndEntity)
						return _mndEntity.m_5448_();
					return null;
				}
			}.getEntityAgro())) instanceof LivingEntity) {
				// cnt_x rises by one per call and is reset to 0 on the call where it reaches 11.
				// Values 1 to 10 skip, and 11 decides, so a decision comes every 11 calls.
				entity.getPersistentData().m_128347_("cnt_x", (entity.getPersistentData().m_128459_("cnt_x") + 1));
				if (entity.getPersistentData().m_128459_("cnt_x") > 10) {
					entity.getPersistentData().m_128347_("cnt_x", 0);
					setSkill = 0;
					setCooldown = 0;
					statusCooldown = 0;
					range = GetDistanceProcedure.execute(entity);
					if (!(LogicCooldownCombatProcedure.execute(entity))) {
						// Rolls are checked in order and each success overwrites the one before
						// it, so the later skill wins. At range 5, success on both of the first
						// two rolls ends with 857 and a cooldown of 60.
						if (range < 8 && Math.random() < 0.5) {
							setSkill = 855;
							setCooldown = 1;
							statusCooldown = 50;
						}
						if (range < 12 && Math.random() < 0.25) {
							setSkill = 857;
							setCooldown = 1;
							statusCooldown = 60;
						}
						if (range > 8 && range < 32 && Math.random() < 0.1) {
							setSkill = 858;
							setCooldown = 1;
							statusCooldown = 250;
						}
					}
					// Independent of the branch above. Its picks use setCooldown 0 and override
					// any earlier pick the same way, with the last successful roll winning.
					if (LogicStartProcedure.execute(entity)) {
						if (Math.random() < 0.5) {
							if (range > 8 && Math.random() < 0.5) {
								setSkill = 855;
								setCooldown = 0;
								statusCooldown = 75;
							}
							if (range > 8 && Math.random() < 0.75) {
								setSkill = 857;
								setCooldown = 0;
								statusCooldown = 125;
							}
							if (range > 8 && range < 20 && Math.random() < 0.5) {
								setSkill = 858;
								setCooldown = 0;
								statusCooldown = 125;
							}
							if (range < 16 && Math.random() < 0.2) {
								setSkill = 855;
								setCooldown = 0;
								statusCooldown = 125;
							}
							if (range < 24 && Math.random() < 0.2) {
								setSkill = 857;
								setCooldown = 0;
								statusCooldown = 100;
							}
							if (range < 10 && Math.random() < 0.1 && VSStrongEnemyProcedure.execute(entity,
									(new Object() {
										public LivingEntity getEntityAgro() {
											if (entity instanceof Mob _mndEntity)
												return _mndEntity.m_5448_();
											return null;
										}
									}.getEntityAgro()))) {
								setSkill = 858;
								setCooldown = 0;
								statusCooldown = 300;
							}
						}
						// At or below half health against a strong enemy, flag1 lets the 858 pick
						// fire only once while the target is within range 10. Leaving that state
						// clears flag1, so the pick can fire again the next time.
						if ((entity instanceof LivingEntity _entGetArmor ? _entGetArmor.m_21223_() : -1) <= ((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1) * 0.5)
								&& VSStrongEnemyProcedure.execute(entity, (new Object() {
									public LivingEntity getEntityAgro() {
										if (entity instanceof Mob _mndEntity)
											return _mndEntity.m_5448_();
										return null;
									}
								}.getEntityAgro()))) {
							if (!(entity.getPersistentData().m_128471_("flag1")) && range < 10) {
								entity.getPersistentData().m_128379_("flag1", true);
								setSkill = 858;
								setCooldown = 0;
								statusCooldown = 300;
							}
						} else {
							entity.getPersistentData().m_128379_("flag1", false);
						}
					}
					// Saved before the technique starts so the no-skill branch can tell whether
					// that call changed the stored skill.
					old_skill = entity.getPersistentData().m_128459_("skill");
					StartTechniqueEntityProcedure.execute(world, entity, setCooldown, setSkill, statusCooldown);
					// Values below 20 are stored offset by 850 and drop a held pipe. Larger ones,
					// such as 855, 857 or 858, are stored as-is, and an empty main hand is given a
					// pipe.
					if (setSkill > 0) {
						if (setSkill < 20) {
							entity.getPersistentData().m_128347_("skill", (850 + setSkill));
							if ((entity instanceof LivingEntity _livEntEquippedMainhandItem ? _livEntEquippedMainhandItem.m_21205_()
									: ItemStack.f_41583_).m_41720_() == MinepieceModItems.PIPE.get()) {
								if (entity instanceof LivingEntity _setstack) {
									ItemStack _setstackstack = ItemStack.f_41583_.m_41777_();
									_setstackstack.m_41764_(1);
									_setstack.m_21008_(InteractionHand.MAIN_HAND, _setstackstack);
									if (_setstack instanceof Player _player)
										_player.m_150109_().m_6596_();
								}
							}
						} else {
							entity.getPersistentData().m_128347_("skill", setSkill);
							if ((entity instanceof LivingEntity _livEntEquippedMainhandItem ? _livEntEquippedMainhandItem.m_21205_()
									: ItemStack.f_41583_).m_41720_() == ItemStack.f_41583_.m_41720_()) {
								if (entity instanceof LivingEntity _setstack) {
									ItemStack _setstackstack = new ItemStack((ItemLike) (MinepieceModItems.PIPE.get())).m_41777_();
									_setstackstack.m_41764_(1);
									_setstack.m_21008_(InteractionHand.MAIN_HAND, _setstackstack);
									if (_setstack instanceof Player _player)
										_player.m_150109_().m_6596_();
								}
							}
						}
					} else {
						// When no skill was picked but the stored skill changed during the call, a
						// main hand holding a pipe or nothing gets either a pipe or nothing at
						// even odds.
						if (old_skill != entity.getPersistentData().m_128459_("skill")) {
							if ((((entity instanceof LivingEntity _livEntEquippedMainhandItem ? _livEntEquippedMainhandItem.m_21205_()
									: ItemStack.f_41583_).m_41720_() == MinepieceModItems.PIPE.get()) || ((entity instanceof LivingEntity _livEntEquippedMainhandItem ? _livEntEquippedMainhandItem.m_21205_()
									: ItemStack.f_41583_).m_41720_() == ItemStack.f_41583_.m_41720_()))) {
								if (entity instanceof LivingEntity _setstack) {
									ItemStack _setstackstack = (Math.random() < 0.5 ? new ItemStack((ItemLike) (MinepieceModItems.PIPE.get())) : ItemStack.f_41583_).m_41777_();
									_setstackstack.m_41764_(1);
									_setstack.m_21008_(InteractionHand.MAIN_HAND, _setstackstack);
									if (_setstack instanceof Player _player)
										_player.m_150109_().m_6596_();
								}
							}
						}
					}
				}
			} else {
				entity.getPersistentData().m_128347_("cnt_x", 0);
			}
		}
	}
}
