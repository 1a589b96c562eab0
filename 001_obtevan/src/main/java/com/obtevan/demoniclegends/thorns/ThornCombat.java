/*
 * Runs seven numbered thorn moves for a player or mob, and an automatic casting loop for mobs
 * whose entity type id is "demoniclegends:sommers". perform checks each move's preconditions,
 * carries it out through summon, the GunSnake list or ThornEffect, and counts successful uses. For
 * mobs, begin starts a cast, and dispatch then steps it once per game tick until finish clears it.
 * All state, including cooldown deadlines, cast age and the move rotation, is kept in the entity's
 * persistent NBT data.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.nightmares.NightmareOwners;

import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.entity.GunkoEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ThornCombat {
	/**
	 * Cooldown per move in level-time ticks, indexed by move 0..6; its length also bounds the
	 * valid index in begin and dispatch.
	 */
	public static final int[] COOLDOWNS = {1_800, 220, 300, 240, 200, 120, 260};

	public static boolean sommers(Entity entity) {
		return EntityType.m_20613_(entity.m_6095_()).toString().equals("demoniclegends:sommers");
	}

	/**
	 * Keeps only living snakes within 192 blocks of the owner's box whose owner id matches and
	 * whose ownerGeneration equals the owner's current generation in NightmareOwners, so snakes
	 * from an older generation are ignored.
	 */
	public static List<GunSnake> snakes(LivingEntity owner) {
		return ((ServerLevel) owner.m_9236_()).m_6443_(GunSnake.class, owner.m_20191_().m_82400_(192),
				snake -> snake.m_6084_() && owner.m_20148_().equals(snake.ownerId()) && snake.ownerGeneration()
						== NightmareOwners.get((ServerLevel) owner.m_9236_()).generation(owner.m_20148_()));
	}

	/**
	 * Keeps x and z but moves y to the motion-blocking, no-leaves surface, clamped between the
	 * level's lower bound plus one and its upper bound minus twelve.
	 */
	public static Vec3 ground(ServerLevel level, Vec3 source) {
		int x = (int) Math.floor(source.f_82479_);
		int z = (int) Math.floor(source.f_82481_);
		// Fetches the chunk first so the heightmap is read from a loaded chunk; flooring before
		// the shift puts x = -0.5 at block -1 and chunk -1.
		level.m_6325_(x >> 4, z >> 4);
		int motion = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
		return new Vec3(source.f_82479_, Math.max(level.m_141937_() + 1, Math.min(level.m_151558_() - 12, motion)),
				source.f_82481_);
	}

	/**
	 * Replaces any existing snakes with one new snake placed four blocks ahead of the owner on the
	 * ground; returns an empty list while on cooldown or when the spawn fails.
	 */
	public static List<GunSnake> summon(LivingEntity owner) {
		var level = (ServerLevel) owner.m_9236_();
		var now = level.m_46467_();
		if (now < owner.getPersistentData().m_128454_("ThornSnakesReadyAt")) {
			return List.of();
		}
		if (owner instanceof Mob mob) {
			mob.m_21530_();
		}
		snakes(owner).forEach(Entity::m_146870_);
		// Flattens the look vector; looking straight up or down leaves near-zero length, so the
		// code falls back to +z.
		var direction = owner.m_20154_().m_82542_(1, 0, 1).m_82541_();
		if (direction.m_82553_() < 0.001) {
			direction = new Vec3(0, 0, 1);
		}
		var snake = ThornRegistry.SNAKE.get().m_20615_(level);
		snake.m_146884_(ground(level, owner.m_20182_().m_82549_(direction.m_82490_(4))));
		snake.m_146922_(owner.m_146908_());
		snake.f_20883_ = owner.m_146908_();
		snake.initialize(owner, UUID.randomUUID(), 0);
		if (!level.m_7967_(snake)) {
			return List.of();
		}
		// The cooldown is written only after a successful spawn and matches COOLDOWNS[0].
		owner.getPersistentData().m_128356_("ThornSnakesReadyAt", now + 1_800);
		owner.getPersistentData().m_128379_("ThornHasSummons", true);
		owner.m_20329_(snake);
		return List.of(snake);
	}

	/**
	 * Returns false without counting the use when a move's precondition fails; otherwise it swings
	 * the main hand and increments the "ThornMove<n>" counter.
	 */
	public static boolean perform(LivingEntity owner, int move) {
		var target = ThornTargets.aimed(owner, 96);
		ThornTargets.command(owner, target);
		owner.getPersistentData().m_128379_("ThornHasSummons", true);
		switch (move) {
			case 0 -> {
				if (summon(owner).isEmpty()) {
					return false;
				}
			}
			case 1 -> {
				var gunSnakes = snakes(owner);
				if (gunSnakes.isEmpty()) {
					if (owner instanceof ServerPlayer player) {
						player.m_5661_(Component.m_237113_("Summon your gun snakes first."), true);
					}
					return false;
				}
				gunSnakes.forEach(snake -> snake.barrage(target));
			}
			case 2 -> ThornEffect.create(owner, 0,
					ground((ServerLevel) owner.m_9236_(), ThornTargets.aim(owner, target, 30)), target);
			case 3 -> {
				// Compares squared distance against 4096, which is a range of 64 blocks.
				if (target == null || owner.m_20280_(target) > 64 * 64) {
					if (owner instanceof ServerPlayer player) {
						player.m_5661_(Component.m_237113_("Aim at an enemy within 64 blocks."), true);
					}
					return false;
				}
				ThornEffect.create(owner, 1, target.m_20182_(), target);
			}
			case 4 -> ThornEffect.create(owner, 2,
					ground((ServerLevel) owner.m_9236_(), ThornTargets.aim(owner, target, 12)), null);
			case 5 -> {
				if (target == null || owner.m_20280_(target) > 64 * 64) {
					if (owner instanceof ServerPlayer player) {
						player.m_5661_(Component.m_237113_("Aim at an enemy within 64 blocks."), true);
					}
					return false;
				}
				ThornEffect.create(owner, 3,
						owner.m_146892_().m_82520_(0, -0.35, 0), target);
			}
			case 6 -> ThornEffect.create(owner, 4, owner.m_20182_(), null);
			default -> {
				return false;
			}
		}
		owner.m_6674_(InteractionHand.MAIN_HAND);
		var data = owner.getPersistentData();
		var key = "ThornMove" + move;
		data.m_128405_(key, data.m_128451_(key) + 1);
		return true;
	}

	/**
	 * Unknown move numbers map to "empty", the same clip that finish sets.
	 */
	public static String clip(int move) {
		return switch (move) {
			case 0 -> "vc_arms_spread";
			case 1 -> "vc_palm_thrust";
			case 2 -> "vc_arms_spread";
			case 3 -> "vc_ground_raise";
			case 4 -> "vc_arms_spread";
			case 5 -> "vc_whip";
			case 6 -> "vc_arms_spread";
			default -> "empty";
		};
	}

	/**
	 * Writes skill id 9020 + index and clears the casting marker and dispatch tick, so the
	 * dispatch call below starts a fresh cast in the same tick.
	 */
	public static boolean begin(Mob sommers, int index) {
		if (!sommers.m_6084_() || !sommers(sommers) || index < 0 || index >= COOLDOWNS.length
				|| sommers.m_9236_().m_46467_()
				< sommers.getPersistentData().m_128454_("ThornReady" + index)) {
			return false;
		}
		var data = sommers.getPersistentData();
		// Skill ids 9020..9026 map to the seven thorn moves
		data.m_128347_("skill", 9020 + index);
		data.m_128405_("ThornNpcCasting", 0);
		data.m_128473_("ThornDispatchTick");
		sommers.m_7292_(new MobEffectInstance(MinePieceBridge.effect("skill"), 80, 0, false, false));
		return dispatch(sommers.m_9236_(), sommers);
	}

	/**
	 * Derives the move from the skill value, so skill 9023.0 gives index 3.
	 */
	public static boolean dispatch(LevelAccessor world, Entity entity) {
		if (world.m_5776_() || !(entity instanceof Mob sommers) || !sommers(sommers)) {
			return false;
		}
		var data = sommers.getPersistentData();
		var index = (int) Math.round(data.m_128459_("skill")) - 9020;
		if (index < 0 || index >= COOLDOWNS.length) {
			return false;
		}
		var now = sommers.m_9236_().m_46467_();
		// Run at most once per game tick
		if (data.m_128441_("ThornDispatchTick") && data.m_128454_("ThornDispatchTick") == now) {
			return true;
		}
		data.m_128356_("ThornDispatchTick", now);
		// Stores index + 1 so that move 0 stays distinct from the idle value 0; on the first tick
		// of a cast it also checks the cooldown again, because "skill" may have been set outside
		// begin.
		if (data.m_128451_("ThornNpcCasting") != index + 1) {
			if (now < data.m_128454_("ThornReady" + index)) {
				finish(sommers);
				return true;
			}
			data.m_128405_("ThornNpcCasting", index + 1);
			data.m_128405_("ThornCastAge", 0);
			data.m_128356_("ThornReady" + index, now + COOLDOWNS[index]);
			data.m_128356_("demoniclegends_skill_cd_" + (9_020 + index), now + COOLDOWNS[index]);
		}
		var age = data.m_128451_("ThornCastAge");
		if (sommers instanceof GunkoEntity gunko) {
			gunko.setAnimation(clip(index));
		}
		// Stops path navigation and zeroes horizontal velocity while keeping vertical motion, so
		// the caster stands still.
		sommers.m_21573_().m_26573_();
		sommers.m_20334_(0, sommers.m_20184_().f_82480_, 0);
		// The move fires partway through the cast animation
		if (age == 12) {
			perform(sommers, index);
		}
		// The age runs from 0 to 32, so a cast lasts 33 dispatched ticks; the move fires at age
		// 12, and the next attack is scheduled 60 ticks after the cast ends.
		if (age >= 32) {
			finish(sommers);
			data.m_128356_("ThornNextAttack", now + 60);
		} else {
			data.m_128405_("ThornCastAge", age + 1);
		}
		return true;
	}

	/**
	 * Resets the cast state and removes the skill effect, so tick stops dispatching and can choose
	 * a new move.
	 */
	private static void finish(Mob sommers) {
		var data = sommers.getPersistentData();
		data.m_128405_("ThornNpcCasting", 0);
		data.m_128347_("skill", 0);
		sommers.m_21195_(MinePieceBridge.effect("skill"));
		if (sommers instanceof GunkoEntity gunko) {
			gunko.setAnimation("empty");
		}
	}

	@SubscribeEvent
	public static void tick(LivingEvent.LivingTickEvent event) {
		// Only server-side, living sommers mobs are handled.
		if (!(event.getEntity() instanceof Mob sommers) || sommers.m_9236_().f_46443_ || !sommers.m_6084_()
				|| !sommers(sommers)) {
			return;
		}
		var data = sommers.getPersistentData();
		// A cast in progress is advanced every tick and blocks any new choice.
		if (data.m_128451_("ThornNpcCasting") > 0) {
			dispatch(sommers.m_9236_(), sommers);
			return;
		}
		// New moves are tried only every 30 ticks, with a living target, without the skill effect
		// and after ThornNextAttack.
		if (sommers.m_21525_() || sommers.m_5448_() == null || !sommers.m_5448_().m_6084_()
				|| sommers.m_21023_(MinePieceBridge.effect("skill")) || sommers.f_19797_ % 30 != 0
				|| sommers.m_9236_().m_46467_() < data.m_128454_("ThornNextAttack")) {
			return;
		}
		// With no snakes the summon is tried first; if it is on cooldown, the rotation below is
		// used instead.
		if (snakes(sommers).isEmpty() && begin(sommers, 0)) {
			return;
		}
		// Rotate through moves 1..6, starting after the last one used
		var ordinal = data.m_128451_("ThornSequence");
		for (int i = 0; i < 6; i++) {
			if (begin(sommers, 1 + (ordinal + i) % 6)) {
				data.m_128405_("ThornSequence", ordinal + i + 1);
				return;
			}
		}
	}
}
