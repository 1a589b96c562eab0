/*
 * Thorn combat for the Sommers mob and for any caster of its seven moves. A scheduler picks a
 * move, begin checks and stamps it, and dispatch runs it tick by tick, firing perform partway
 * through and calling finish at the end. Gun snakes are found through snakes, which caches the
 * snake's UUID and falls back to a throttled area search. All cast, cooldown and cache state lives
 * in the entity's persistent data, so a new tag key must not clash with the Thorn* keys used here.
 * The living-tick handler passes Sommers' ticks to KnightCombatAI, which is expected to drive
 * schedule and dispatch.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.nightmares.NightmareOwners;
import com.obtevan.demoniclegends.upgrade.KnightCombatAI;

import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.api.IAnimatableEntity;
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
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ThornCombat {
	// Per-move cooldowns in ticks, indexed by move.
	public static final int[] COOLDOWNS = {1800, 220, 300, 240, 200, 120, 260};

	/**
	 * Matches by comparing the entity type's registry key, as text, with "demoniclegends:sommers".
	 */
	public static boolean sommers(Entity entity) {
		return EntityType.m_20613_(entity.m_6095_()).toString().equals("demoniclegends:sommers");
	}

	/**
	 * A snake counts only if it is alive, names this owner and carries the owner's current
	 * nightmare generation, so snakes from an older generation are ignored.
	 */
	public static List<GunSnake> snakes(LivingEntity owner) {
		if (!(owner.m_9236_() instanceof ServerLevel level)) return List.of();
		CompoundTag tag = owner.getPersistentData();
		int generation = NightmareOwners.get(level).generation(owner.m_20148_());
		Entity remembered = tag.m_128403_("ThornSnake39") ? level.m_8791_(tag.m_128342_("ThornSnake39")) : null;
		if (remembered instanceof GunSnake snake && snake.m_6084_()
				&& owner.m_20148_().equals(snake.ownerId())
				&& snake.ownerGeneration() == generation) return List.of(snake);
		// A failed lookup blocks any new area search for 40 ticks, so at most one 192-block search
		// runs per two seconds per owner; callers get an empty list in between.
		long gameTime = level.m_46467_();
		if (tag.m_128441_("ThornSnakeSearch39") && gameTime < tag.m_128454_("ThornSnakeSearch39")) return List.of();
		tag.m_128356_("ThornSnakeSearch39", gameTime + 40L);
		List<GunSnake> result = level.m_6443_(GunSnake.class, owner.m_20191_().m_82400_(192.0), snake ->
				snake.m_6084_() && owner.m_20148_().equals(snake.ownerId())
						&& snake.ownerGeneration() == generation);
		if (!result.isEmpty()) tag.m_128362_("ThornSnake39", result.get(0).m_20148_());
		return result;
	}

	/**
	 * Returns null when the chunk holding the point is not already loaded, so a cast never forces
	 * chunk generation. Otherwise the height is clamped: with a floor of -64 and a ceiling of 320,
	 * a ground of 400 becomes 308 and one of -70 becomes -63.
	 */
	public static Vec3 ground(ServerLevel level, Vec3 position) {
		int x = (int) Math.floor(position.f_82479_), z = (int) Math.floor(position.f_82481_);
		if (level.m_6522_(x >> 4, z >> 4, ChunkStatus.f_62326_, false) == null) return null;
		int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
		return new Vec3(position.f_82479_, Math.max(level.m_141937_() + 1,
				Math.min(level.m_151558_() - 12, ground)), position.f_82481_);
	}

	/**
	 * The 1800-tick ready time matches COOLDOWNS[0], but it is stored and checked under its own
	 * key, so it also limits player casts.
	 */
	public static List<GunSnake> summon(LivingEntity owner) {
		ServerLevel level = (ServerLevel) owner.m_9236_();
		long time = level.m_46467_();
		if (time < owner.getPersistentData().m_128454_("ThornSnakesReadyAt")) return List.of();
		if (owner instanceof Mob mob) mob.m_21530_();
		snakes(owner).forEach(Entity::m_146870_);
		// Flattens the look vector; looking straight up or down leaves a near-zero vector, so the
		// code falls back to +Z.
		Vec3 forward = owner.m_20154_().m_82542_(1, 0, 1).m_82541_();
		if (forward.m_82553_() < 0.001) forward = new Vec3(0, 0, 1);
		GunSnake snake = ThornRegistry.SNAKE.get().m_20615_(level);
		Vec3 at = ground(level, owner.m_20182_().m_82549_(forward.m_82490_(4)));
		if (snake == null || at == null) return List.of();
		snake.m_146884_(at);
		snake.m_146922_(owner.m_146908_()); snake.f_20883_ = owner.m_146908_();
		snake.initialize(owner, UUID.randomUUID(), 0);
		if (!level.m_7967_(snake)) return List.of();
		// The ready time and the cached UUID are written only after the spawn succeeds, so a
		// failed spawn costs no cooldown.
		owner.getPersistentData().m_128356_("ThornSnakesReadyAt", time + 1800L);
		owner.getPersistentData().m_128379_("ThornHasSummons", true);
		owner.m_20329_(snake);
		owner.getPersistentData().m_128362_("ThornSnake39", snake.m_20148_());
		return List.of(snake);
	}

	/**
	 * Returns true only when the move actually fired. Aiming, commanding the snakes and the
	 * ThornHasSummons flag happen before the switch, so they also run when the move is rejected.
	 */
	public static boolean perform(LivingEntity caster, int index) {
		LivingEntity target = ThornTargets.aimed(caster, 96.0);
		ThornTargets.command(caster, target);
		caster.getPersistentData().m_128379_("ThornHasSummons", true);
		switch (index) {
			case 0 -> { if (summon(caster).isEmpty()) return false; }
			case 1 -> {
				List<GunSnake> herd = snakes(caster);
				if (herd.isEmpty()) {
					if (caster instanceof ServerPlayer player) player.m_5661_(Component.m_237113_("Summon your gun snakes first."), true);
					return false;
				}
				herd.forEach(snake -> snake.barrage(target));
			}
			case 2 -> {
				Vec3 at = ground((ServerLevel) caster.m_9236_(), ThornTargets.aim(caster, target, 30.0));
				if (at == null) return false;
				ThornEffect.create(caster, 0, at, target);
			}
			case 3 -> {
				// Squared distance: 4096 is 64 blocks squared, which matches the message.
				if (target == null || caster.m_20280_(target) > 4096.0) {
					if (caster instanceof ServerPlayer player) player.m_5661_(Component.m_237113_("Aim at an enemy within 64 blocks."), true);
					return false;
				}
				ThornEffect.create(caster, 1, target.m_20182_(), target);
			}
			case 4 -> {
				Vec3 at = ground((ServerLevel) caster.m_9236_(), ThornTargets.aim(caster, target, 12.0));
				if (at == null) return false;
				ThornEffect.create(caster, 2, at, null);
			}
			case 5 -> {
				if (target == null || caster.m_20280_(target) > 4096.0) {
					if (caster instanceof ServerPlayer player) player.m_5661_(Component.m_237113_("Aim at an enemy within 64 blocks."), true);
					return false;
				}
				ThornEffect.create(caster, 3, caster.m_146892_().m_82520_(0, -0.35, 0), target);
			}
			case 6 -> ThornEffect.create(caster, 4, caster.m_20182_(), null);
			default -> { return false; }
		}
		// The swing and the per-move use counter are reached only by the cases that fall through
		// the switch without returning false.
		caster.m_6674_(InteractionHand.MAIN_HAND);
		CompoundTag tag = caster.getPersistentData();
		tag.m_128405_("ThornMove" + index, tag.m_128451_("ThornMove" + index) + 1);
		return true;
	}

	/**
	 * Animation clip for each move; unknown indices get "empty", the same clip finish uses.
	 */
	public static String clip(int index) {
		return switch (index) {
			case 1 -> "vc_palm_thrust";
			case 3 -> "vc_ground_raise";
			case 5 -> "vc_whip";
			case 0, 2, 4, 6 -> "vc_arms_spread";
			default -> "empty";
		};
	}

	// Starts a move on a living Sommers once that move's cooldown has elapsed,
	// tagging it as skill 9020 + index and running the first dispatch step.
	public static boolean begin(Mob mob, int index) {
		if (!mob.m_6084_() || !sommers(mob) || index < 0 || index >= 7
				|| mob.m_9236_().m_46467_() < mob.getPersistentData().m_128454_("ThornReady" + index)) return false;
		// The skill id is kept as a double, so dispatch rounds it before subtracting 9020.
		CompoundTag tag = mob.getPersistentData();
		tag.m_128347_("skill", 9020 + index);
		// Clearing the casting marker and the last dispatch tick makes the dispatch call below
		// treat this as a fresh cast even if another one ran this tick.
		tag.m_128405_("ThornNpcCasting", 0);
		tag.m_128473_("ThornDispatchTick");
		// The 80-tick skill effect outlasts the 33 ticks of the cast; finish removes it early.
		mob.m_7292_(new MobEffectInstance(MinePieceBridge.effect("skill"), 80, 0, false, false));
		return dispatch(mob.m_9236_(), mob);
	}

	// Runs the timed, movement-locked cast once per tick: the move fires at age 12
	// and the cast finishes at age 32.
	public static boolean dispatch(LevelAccessor level, Entity entity) {
		if (level.m_5776_() || !(entity instanceof Mob mob) || !sommers(mob)) return false;
		CompoundTag tag = mob.getPersistentData();
		int index = (int) Math.round(tag.m_128459_("skill")) - 9020;
		if (index < 0 || index >= 7) return false;
		long time = mob.m_9236_().m_46467_();
		// A second call in the same game tick returns at once, so a cast started by begin and then
		// ticked by the AI does not advance twice.
		if (tag.m_128441_("ThornDispatchTick") && tag.m_128454_("ThornDispatchTick") == time) return true;
		tag.m_128356_("ThornDispatchTick", time);
		// The marker stores index + 1 so that 0 can mean idle while move 0 is still
		// distinguishable.
		boolean starting = tag.m_128451_("ThornNpcCasting") != index + 1;
		if (starting) {
			// This catches casts whose skill tag was set elsewhere; begin has already checked the
			// cooldown, so its own call passes.
			if (time < tag.m_128454_("ThornReady" + index)) { finish(mob); return true; }
			tag.m_128405_("ThornNpcCasting", index + 1); tag.m_128405_("ThornCastAge", 0);
			tag.m_128356_("ThornReady" + index, time + COOLDOWNS[index]);
			tag.m_128356_("demoniclegends_skill_cd_" + (9020 + index), time + COOLDOWNS[index]);
		}
		int age = tag.m_128451_("ThornCastAge");
		if (mob instanceof IAnimatableEntity animated) {
			if (!clip(index).equals(animated.getSyncedAnimation())) animated.setAnimation(clip(index));
			animated.setAnimationProcedure(clip(index));
		}
		// Navigation is stopped and horizontal velocity zeroed each tick, while vertical velocity
		// is kept so the mob can still fall.
		mob.m_21573_().m_26573_();
		mob.m_20334_(0, mob.m_20184_().f_82480_, 0);
		// Age starts at 0 on the first call, so the move fires on the 13th dispatch tick and the
		// cast ends on the 33rd, followed by a 60-tick pause before the next attack.
		if (age == 12) perform(mob, index);
		if (age >= 32) { finish(mob); tag.m_128356_("ThornNextAttack", time + 60L); }
		else tag.m_128405_("ThornCastAge", age + 1);
		return true;
	}

	/**
	 * Resets the marker and the skill id, so a later dispatch rejects the index and the next begin
	 * starts fresh.
	 */
	private static void finish(Mob mob) {
		CompoundTag tag = mob.getPersistentData();
		tag.m_128405_("ThornNpcCasting", 0); tag.m_128347_("skill", 0);
		mob.m_21195_(MinePieceBridge.effect("skill"));
		if (mob instanceof IAnimatableEntity animated) {
			animated.setAnimation("empty");
			animated.setAnimationProcedure("empty");
		}
	}

	// Clears the NPC casting markers so an interrupted cast stops.
	public static void cancel(Mob mob) {
		if (mob.getPersistentData().m_128451_("ThornNpcCasting") > 0) finish(mob);
	}

	// Summons snakes first when none are present, otherwise rotates through moves 1-6:
	// the barrage is skipped while there are no snakes, and moves 3 and 5 are skipped
	// while the target is beyond 64 blocks.
	public static boolean schedule(Mob mob, long now) {
		// Besides the post-cast pause, polling is limited to once per 10 ticks.
		CompoundTag tag = mob.getPersistentData();
		if (now < tag.m_128454_("ThornNextAttack")) return false;
		if (now < tag.m_128454_("ThornPollAt39")) return false;
		tag.m_128356_("ThornPollAt39", now + 10L);
		boolean herding = !snakes(mob).isEmpty();
		if (!herding && begin(mob, 0)) return true;
		int sequence = tag.m_128451_("ThornSequence");
		// Squared distance to the current target, compared against 4096, that is 64 blocks.
		double range = mob.m_20280_(mob.m_5448_());
		for (int step = 0; step < 6; step++) {
			// With a stored sequence of 2 the order tried is 3, 4, 5, 6, 1, 2.
			int index = 1 + Math.floorMod(sequence + step, 6);
			if (index == 1 && !herding) continue;
			if ((index == 3 || index == 5) && range > 4096.0) continue;
			if (begin(mob, index)) {
				// Stores the slot after the move that started, so with sequence 2 a successful
				// move 3 makes the next poll begin at move 4.
				tag.m_128405_("ThornSequence", Math.floorMod(sequence + step + 1, 6));
				return true;
			}
		}
		return false;
	}

	// Hands Sommers' living ticks to the shared knight combat AI.
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void tick(LivingEvent.LivingTickEvent event) {
		if (!sommers(event.getEntity())) return;
		KnightCombatAI.tick(event);
	}
}
