/*
 * Runs one AI step for a mob. After per-step upkeep, it picks a technique while the mob has a
 * living target, or without one it periodically asks to return to form 0, then retries any
 * requested form change. Steps share state through the persistent keys cnt_x, skill, flag_hakoku,
 * flag1 and PAIR_UUID. Per-call choices live in st and are used at the end, by
 * DavyBridge19519.kaidoTechnique or by the transform loop.
 */
package com.obtevan.demoniclegends.davy19519;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.GetDistanceIteratorProcedure;
import net.mcreator.minepiece.procedures.GetDistanceProcedure;
import net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure;
import net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.ResetCounterProcedure;
import net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure;
import net.mcreator.minepiece.procedures.VSStrongEnemyProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;

public class DavyKaidoAI19519 {
	public static void execute(final LevelAccessor world, final Entity entity) {
		if (entity == null) return;
		// Scratch state for this call only: rnd, level and tick describe a chosen technique,
		// transform and toForm a requested form, and entityPair and devilItem serve the paired
		// attack.
		var st = new Object() { double rnd, level, tick, distance, eForm, toForm; boolean transform; Entity entityPair; ItemStack devilItem = ItemStack.f_41583_; };
		if (!entity.m_6084_()) return;
		// st.eForm takes the FORM attribute's m_22115_ value when the m_22171_ check finds FORM,
		// otherwise 0.
		st.eForm = (entity instanceof LivingEntity lv && lv.m_21204_().m_22171_(MinepieceModAttributes.FORM.get())) ? lv.m_21051_(MinepieceModAttributes.FORM.get()).m_22115_() : 0;
		AIActiveProcedure.execute(world, entity);
		if (entity instanceof LivingEntity lv) lv.m_21195_(MobEffects.f_19596_);
		DavyBridge19519.fruitTick(entity);
		DavyBridge19519.kaidoStatus(entity, 29, 3, 9, 9);
		if (entity.m_20069_()) {
			DavyBridge19519.avoidWater(world, entity);
			// After avoidWater, the position is checked again: if m_20069_ is now false or the
			// block at the entity is not Blocks.f_49990_, SEA_POWER is removed.
			if (!entity.m_20069_() || world.m_8055_(BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())).m_60734_() != Blocks.f_49990_) {
				if (entity instanceof LivingEntity lv) lv.m_21195_(MinepieceModMobEffects.SEA_POWER.get());
				if (-1 >= 0 && -1 <= 1) {
					ResetCounterProcedure.execute(entity);
					entity.getPersistentData().m_128347_("skill", 361);
					if (entity instanceof LivingEntity lv && !lv.m_9236_().m_5776_())
						lv.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), Integer.MAX_VALUE, 0, false, false));
					if (entity instanceof LivingEntity lv && !lv.m_9236_().m_5776_())
						lv.m_7292_(new MobEffectInstance(MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get(), 250, 0, false, false));
				}
			}
		}
		if ((entity instanceof Mob mob ? mob.m_5448_() : null) instanceof LivingEntity) {
			// cnt_x counts steps that have a target and drops to 5 once it passes 10, so from 0
			// the first decision comes on the 11th step and then on every 6th step.
			entity.getPersistentData().m_128347_("cnt_x", entity.getPersistentData().m_128459_("cnt_x") + 1);
			if (entity.getPersistentData().m_128459_("cnt_x") > 10) {
				entity.getPersistentData().m_128347_("cnt_x", 5);
				// Form changes are weighed only while persistent skill is 0.
				if (entity.getPersistentData().m_128459_("skill") == 0) {
					if (-1 == 0) {
						if (VSStrongEnemyProcedure.execute(entity, entity instanceof Mob mob ? mob.m_5448_() : null)) {
							st.transform = true;
							st.toForm = 1;
						}
					} else if (-1 == 1) {
						if (LogicStartProcedure.execute(entity) && LogicCooldownCombatProcedure.execute(entity)) {
							if (Math.random() < 0.5) {
								st.transform = true;
								st.toForm = 2;
							}
						}
					} else if (-1 == 2 && !LogicStartProcedure.execute(entity)) {
						if (Math.random() < 0.25) {
							st.transform = true;
							st.toForm = 1;
						}
					}
				}
				if (!st.transform) {
					st.distance = GetDistanceProcedure.execute(entity);
					// Reset so that when no branch fires, kaidoTechnique receives rnd, level and
					// tick as 0.
					st.rnd = 0;
					st.tick = 0;
					st.level = 0;
					if (entity.getPersistentData().m_128471_("flag_hakoku")) {
						// Joint technique with the paired entity when it casts a matching move close by
						st.entityPair = GetEntityByUUIDProcedure
								.execute(world, entity.getPersistentData().m_128461_("PAIR_UUID"));
						// Any failed check here clears flag_hakoku, which ends the paired attempt.
						if (st.entityPair instanceof LivingEntity) {
							if (entity instanceof LivingEntity lv && !lv.m_9236_().m_5776_())
								lv.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 9, false, false));
							st.devilItem = ReturnDevilFruitEatenProcedure.execute(st.entityPair).m_41777_();
							// The pair must be under 12 away and have cnt1 at most 20, and its
							// fruit and its skill modulo 50 must match: UO_UO_SEIRYU with 29, or
							// SORU_SORU with 27. For example, a pair skill of 79 gives 79 % 50 =
							// 29.
							if ((GetDistanceIteratorProcedure.execute(entity, st.entityPair) < 12) 
									&& (((st.devilItem.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_UO_UO_SEIRYU.get() && ((st.entityPair.getPersistentData().m_128459_("skill")) % 50) == 29)
											|| (st.devilItem.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_SORU_SORU.get() && ((st.entityPair.getPersistentData().m_128459_("skill")) % 50) == 27)) 
									&& (st.entityPair.getPersistentData().m_128459_("cnt1") <= 20))) {
								// While the cooldown check holds, the flag stays set and the next
								// decision retries. Once it clears, technique 29 at level 1 for
								// 250 ticks is picked.
								if (!LogicCooldownCombatProcedure.execute(entity)) {
									entity.getPersistentData().m_128379_("flag_hakoku", false);
									st.rnd = 29;
									st.level = 1;
									st.tick = 250;
								}
							} else
								entity.getPersistentData().m_128379_("flag_hakoku", false);
						} else
							entity.getPersistentData().m_128379_("flag_hakoku", false);
					} else {
						if (LogicStartProcedure.execute(entity)) {
							if (-1 >= 1 && -1 <= 2) {
								if (st.distance < 48) {
									if (Math.random() < 0.5) {
										st.rnd = 25;
										st.level = 0;
										st.tick = 100;
									}
								}
								if (st.distance < 48) {
									if (Math.random() < 0.33) {
										st.rnd = 26;
										st.level = 0;
										st.tick = 200;
									}
								}
							}
						}
						if (!LogicCooldownCombatProcedure.execute(entity)) {
							if (entity instanceof LivingEntity lv && lv.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get())) {
								// Later matching picks overwrite earlier ones. At distance 10 both
								// 3168 and 360 qualify, and if both rolls pass, 360 wins.
								if (Math.random() < 0.5) {
									if (st.distance < 12) {
										if (Math.random() < 0.5) {
											st.rnd = 3168;
											st.level = 1;
											st.tick = 75;
										}
									}
									if (st.distance > 4 && st.distance < 32) {
										if (Math.random() < 0.25) {
											st.rnd = 360;
											st.level = 1;
											st.tick = 125;
										}
									}
									if (-1 >= 1) {
										if (st.distance < 24) {
											if (Math.random() < 0.1) {
												st.rnd = 361;
												st.level = 1;
												st.tick = 250;
											}
										}
										if (st.distance > 8) {
											if (Math.random() < 0.25) {
												st.rnd = 362;
												st.level = 1;
												st.tick = 125;
											}
										}
									}
								}
								// Runs after the picks above and overrides them. When m_21223_ is
								// at most half of m_21233_ against a strong enemy, technique 29
								// fires once, guarded by flag1, which resets only when the ratio
								// rises above half.
								if ((entity instanceof LivingEntity _hp ? _hp.m_21223_() : -1) <= 0.5 * (entity instanceof LivingEntity _mhp ? _mhp.m_21233_() : -1)) {
									if (VSStrongEnemyProcedure.execute(entity, entity instanceof Mob mob ? mob.m_5448_() : null)) {
										if (!entity.getPersistentData().m_128471_("flag1")) {
											entity.getPersistentData().m_128379_("flag1", true);
											st.rnd = 29;
											st.level = 1;
											st.tick = 250;
										}
									}
								} else
									entity.getPersistentData().m_128379_("flag1", false);
							} else {
								// Without SOVEREIGN_HAKI the pick is technique 255, level 1, tick
								// 0.
								st.rnd = 255;
								st.level = 1;
								st.tick = 0;
							}
						}
					}
					if (-1 != 2 || st.rnd > 0)
						DavyBridge19519.kaidoTechnique(world, entity, st.level, st.rnd, st.tick);
				}
			}
		} else if (entity.getPersistentData().m_128459_("skill") == 0) {
			if (-1 != 0) {
				// With no target, every 200th value of f_19797_ checks cnt_x. A positive count is
				// zeroed and form 0 is requested, so the mob reverts once after combat.
				if (((entity.f_19797_) % 200 == 0)) {
					if (entity.getPersistentData().m_128459_("cnt_x") > 0) {
						entity.getPersistentData().m_128347_("cnt_x", 0);
						st.transform = true;
						st.toForm = 0;
					}
				}
			}
		}
		if (st.transform && -1 != st.toForm) {
			// Makes up to five noTransform attempts. After each one, FORM sets the KaidouEntity
			// texture (2 gives kaidou_beast, 1 gives kaidou_humanbeast, anything else gives
			// kaidou), and the loop stops as soon as FORM equals toForm.
			for (int _forcount = 0; _forcount < 5; _forcount++) {
				DavyBridge19519.noTransform(world, entity);
				st.eForm = (entity instanceof LivingEntity lv && lv.m_21204_().m_22171_(MinepieceModAttributes.FORM.get())) ? lv.m_21051_(MinepieceModAttributes.FORM.get()).m_22115_() : 0;
				if (st.eForm == 2) {
					if (entity instanceof KaidouEntity an)
						an.setTexture("kaidou_beast");
				} else if (st.eForm == 1) {
					if (entity instanceof KaidouEntity an)
						an.setTexture("kaidou_humanbeast");
				} else {
					if (entity instanceof KaidouEntity an)
						an.setTexture("kaidou");
				}
				st.eForm = (entity instanceof LivingEntity lv && lv.m_21204_().m_22171_(MinepieceModAttributes.FORM.get())) ? lv.m_21051_(MinepieceModAttributes.FORM.get()).m_22115_() : 0;
				if (st.eForm == st.toForm)
					break;
			}
		}
	}
}
