/*
 * Drives three scripted attack moves for a JoyboyEntity on the server. control either advances a
 * running move, or starts an unused one once the persisted cooldown has passed and no other skill
 * blocks it. start records a State in the in-memory ACTIVE map and mirrors flags into persistent
 * NBT. tick then steps movement and hits by elapsed game time until finish clears both. Event
 * handlers end moves on death, level leave and server stop, cancel the entity's other attacks
 * during a move, and repair NBT left by a move that a reload cut off.
 */
package com.obtevan.demoniclegends.joyboy;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.demoniclegends.gear5.BajrangGatling;
import com.obtevan.demoniclegends.gear5.BarrageHitScope;
import com.obtevan.demoniclegends.gear5.Gear5BarrageSchedule;
import com.obtevan.demoniclegends.gear5.GiantSlam;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.upgrade.HakiBurstNetwork;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ToonCombat {
	/**
	 * Persistent key holding the running move's slot plus one, so zero means idle.
	 */
	public static final String ACTION = "NewEraToonAction189";
	/**
	 * Persistent key for the game time before which control won't start another move.
	 */
	public static final String READY = "NewEraToonReady189";
	/**
	 * Animation clip per slot; the index is also the move number that tick dispatches on.
	 */
	public static final String[] CLIPS = {"joyboy_rubber_bowling", "joyboy_meteor_stomp",
			"joyboy_spring_uppercut"};
	/**
	 * The map is not saved, so loaded relies on the NBT to spot moves lost on reload.
	 */
	private static final Map<JoyboyEntity, State> ACTIVE = new WeakHashMap<>();

	public static boolean running(Entity entity) {
		return entity instanceof JoyboyEntity joyboy && ACTIVE.containsKey(joyboy);
	}

	/**
	 * Returns false without side effects if any precondition fails: the target must be hostile,
	 * within 24 blocks (squared distance 576) and in sight, and no other Gear 5 skill or the two
	 * listed effects may be active.
	 */
	public static boolean start(JoyboyEntity joyboy, int slot) {
		if (!(joyboy.m_9236_() instanceof ServerLevel) || slot < 0 || slot >= CLIPS.length
				|| running(joyboy) || !joyboy.m_6084_() || joyboy.m_21525_() || !joyboy.gearFive()) {
			return false;
		}
		LivingEntity target = joyboy.m_5448_();
		if (target == null || !KrakenArmsEntity.hostile(joyboy, target) || joyboy.m_20280_(target) > 576.0
				|| !joyboy.m_142582_(target) || GiantSlam.running(joyboy) || BajrangGatling.running(joyboy)
				|| ExpansionCombat.running(joyboy) || joyboy.m_21023_(MinepieceModMobEffects.STUN.get())
				|| joyboy.m_21023_(MinepieceModMobEffects.SEA_POWER.get()))
			return false;
		State state = new State(joyboy, slot, target);
		ACTIVE.put(joyboy, state);
		CompoundTag data = joyboy.getPersistentData();
		data.m_128405_(ACTION, slot + 1);
		data.m_128356_("NewEraToonStart189", state.start);
		data.m_128379_("NewEraToonOldGravity189", state.gravity);
		// Cooldown ends 170 to 260 ticks after start, since the random bound of 91 yields 0 to 90.
		data.m_128356_(READY, state.start + 170L + joyboy.m_217043_().m_188503_(91));
		data.m_128405_("NewEraToonCasts189_" + slot, data.m_128451_("NewEraToonCasts189_" + slot) + 1);
		// Value 49 is rewritten every tick and cleared by finish only if still 49, marking this
		// move as holding the skill value.
		data.m_128347_("skill", 49);
		joyboy.m_21573_().m_26573_();
		joyboy.m_6858_(false);
		joyboy.m_20256_(Vec3.f_82478_);
		// Gravity stays off for the whole move so the scripted motion isn't pulled down between
		// ticks.
		joyboy.m_20242_(true);
		joyboy.setAnimation(CLIPS[slot]);
		joyboy.setAnimationProcedure(CLIPS[slot]);
		return true;
	}

	/**
	 * Returns true while a move runs or one was just started.
	 */
	public static boolean control(JoyboyEntity joyboy) {
		if (running(joyboy)) {
			tick(joyboy);
			return true;
		}
		long tick = joyboy.m_9236_().m_46467_();
		CompoundTag data = joyboy.getPersistentData();
		// Refuses while the skill value is not a multiple of 50, which includes the 49 this class
		// writes.
		if (joyboy.m_9236_().f_46443_ || !joyboy.gearFive() || joyboy.m_21525_() || !joyboy.m_6084_()
				|| tick < data.m_128454_(READY) || Gear5BarrageSchedule.due(data, tick)
				|| MinePieceCombat.skillActive(joyboy)
				|| (int) data.m_128459_("skill") % 50 != 0)
			return false;
		// Bag bits mark slots already used; a full bag of 7 resets, so each move plays once per
		// cycle. Example: bag 5 leaves only slot 1, after which the bag is 7 and clears on the
		// next pick.
		int bag = data.m_128451_("NewEraToonBag189");
		if ((bag & 7) == 7)
			bag = 0;
		List<Integer> choices = new ArrayList<>();
		for (int slot = 0; slot < 3; slot++)
			if ((bag & 1 << slot) == 0)
				choices.add(slot);
		int slot = choices.get(joyboy.m_217043_().m_188503_(choices.size()));
		if (!start(joyboy, slot))
			return false;
		data.m_128405_("NewEraToonBag189", bag | 1 << slot);
		// Runs the first step at once so the start tick already applies movement and animation.
		tick(joyboy);
		return true;
	}

	private static void tick(JoyboyEntity joyboy) {
		State state = ACTIVE.get(joyboy);
		if (state == null || !(joyboy.m_9236_() instanceof ServerLevel level))
			return;
		long now = level.m_46467_();
		// control may be called more than once per game tick; this guard stops a tick advancing
		// the move twice.
		if (state.last == now)
			return;
		state.last = now;
		// Looked up by UUID each tick, so a despawned or unloaded target ends the move.
		LivingEntity target = level.m_8791_(state.target) instanceof LivingEntity living ? living : null;
		// The leash widens to 32 blocks (squared 1024) once running, against 24 to start.
		if (!joyboy.m_6084_() || joyboy.m_21525_() || !joyboy.gearFive() || target == null
				|| !KrakenArmsEntity.hostile(joyboy, target) || joyboy.m_20280_(target) > 1024.0
				|| joyboy.m_21023_(MinepieceModMobEffects.STUN.get())
				|| joyboy.m_21023_(MinepieceModMobEffects.SEA_POWER.get())) {
			finish(joyboy);
			return;
		}
		// Every move lasts 70 ticks; each branch below is keyed on this age.
		int age = (int) (now - state.start);
		if (age >= 70) {
			finish(joyboy);
			return;
		}
		joyboy.m_21573_().m_26573_();
		joyboy.m_6858_(false);
		joyboy.getPersistentData().m_128347_("skill", 49);
		joyboy.m_20256_(Vec3.f_82478_);
		joyboy.setAnimationProcedure(CLIPS[state.move]);
		Vec3 toward = target.m_20182_().m_82546_(joyboy.m_20182_());
		// Move 0 slides 0.62 blocks per tick horizontally toward the target and hits around itself
		// three times, twelve ticks apart.
		if (state.move == 0 && age >= 18 && age <= 49) {
			Vec3 flat = new Vec3(toward.f_82479_, 0, toward.f_82481_);
			// Skips the slide when within about 0.7 blocks horizontally, avoiding normalising a
			// near-zero vector.
			if (flat.m_82556_() > 0.5)
				move(joyboy, flat.m_82541_().m_82490_(0.62));
			if (age == 23 || age == 35 || age == 47)
				strike(joyboy, joyboy.m_20182_().m_82520_(0, 1.6, 0), 4.5, 18, 0.28);
		} else if (state.move == 1 && age >= 12 && age <= 48) {
			// Move 1 leaps along a curve to the fixed aim point and lands at age 48. Example: at
			// age 30, t is 0.5, the smoothstep factor is 0.5 and the hop adds its full 7 blocks.
			double t = Math.min(1.0, (age - 12) / 36.0);
			// Smoothstep from the start position to the locked aim point, lifted by a sine hop of up to
			// 7 blocks; each tick moves at most one block toward that point.
			Vec3 desired = state.from.m_82549_(state.aim.m_82546_(state.from).m_82490_(t * t * (3 - 2 * t)))
					.m_82520_(0, Math.sin(Math.PI * t) * 7.0, 0).m_82546_(joyboy.m_20182_());
			// Gaps longer than one block are normalised to length one; shorter ones are taken
			// whole so the entity settles onto the curve.
			move(joyboy, desired.m_82556_() > 1 ? desired.m_82541_() : desired);
			if (age == 48 && !state.impact) {
				state.impact = true;
				Vec3 center = joyboy.m_20182_();
				strike(joyboy, center.m_82520_(0, 1, 0), 10, 42, 0.70);
				ImpactExplosion.detonateBounded(level, joyboy, null, center.m_82520_(0, -0.2, 0), 12, 18,
						true, true, 12, 18);
				HakiBurstNetwork.emitBarrage(level, center);
			}
		} else if (state.move == 2) {
			if (age >= 16 && age <= 27) {
				Vec3 flat = new Vec3(toward.f_82479_, 0, toward.f_82481_);
				if (flat.m_82556_() > 0.1)
					move(joyboy, flat.m_82541_().m_82490_(0.35).m_82520_(0, 0.26, 0));
			}
			if (age == 26 && !state.impact) {
				state.impact = true;
				strike(joyboy, joyboy.m_20182_().m_82520_(0, 2.4, 0), 7.0, 36, 1.10);
				HakiBurstNetwork.emitBarrage(level, joyboy.m_20182_());
			}
		}
		// Smoke puffs every sixth tick of age.
		if (age % 6 == 0)
			CosmeticParticles.send(level, (ParticleOptions) JoyboyRegistry.PARTICLE_SMOKE.get(), joyboy.m_20185_(),
					joyboy.m_20186_() + 0.4, joyboy.m_20189_(), 3, 0.6, 0.25, 0.6, 0.03);
	}
	/**
	 * Skips the step if the destination block is unloaded or outside the world border. Velocity
	 * and fall distance are cleared so the flight carries no momentum and builds no fall damage.
	 */
	private static void move(JoyboyEntity joyboy, Vec3 delta) {
		BlockPos next = BlockPos.m_274446_(joyboy.m_20182_().m_82549_(delta));
		if (!joyboy.m_9236_().m_46805_(next)
				|| !joyboy.m_9236_().m_6857_().m_61937_(next))
			return;
		joyboy.m_6478_(MoverType.SELF, delta);
		joyboy.m_20256_(Vec3.f_82478_);
		joyboy.f_19789_ = 0;
	}
	/**
	 * Damages up to 24 hostile, visible living entities in a cube of half-width radius around
	 * center, pushing each one hit upward by lift.
	 */
	private static void strike(JoyboyEntity joyboy, Vec3 center, double radius, float damage, double lift) {
		ServerLevel level = (ServerLevel) joyboy.m_9236_();
		AABB box = new AABB(center, center).m_82400_(radius);
		// Insertion order puts the current target first so the 24 cap never crowds it out; the set
		// also drops duplicates.
		Set<LivingEntity> hull = new LinkedHashSet<>();
		if (joyboy.m_5448_() != null && joyboy.m_5448_().m_20191_().m_82381_(box))
			hull.add(joyboy.m_5448_());
		hull.addAll(level.m_6443_(LivingEntity.class, box, target -> KrakenArmsEntity.hostile(joyboy, target)));
		// A multipart entity is hit through its parent when any live part touches the box.
		for (PartEntity<?> part : level.getPartEntities())
			if (part.m_6084_() && part.m_20191_().m_82381_(box)
					&& part.getParent() instanceof LivingEntity parent)
				hull.add(parent);
		int hits = 0;
		for (LivingEntity target : hull) {
			if (hits >= 24)
				break;
			// Rechecked because the target and part parents enter the set without the hostility
			// filter.
			if (!KrakenArmsEntity.hostile(joyboy, target) || !joyboy.m_142582_(target))
				continue;
			hits++;
			// One-element array lets the lambda report whether FenrirDamage.hit landed.
			boolean[] landed = new boolean[1];
			BarrageHitScope.run(target, 1.0, () -> landed[0] = FenrirDamage.hit(joyboy, target, damage, damage));
			if (landed[0]) {
				target.m_5997_(0, lift, 0);
				CompoundTag data = joyboy.getPersistentData();
				data.m_128405_("NewEraToonHits189", data.m_128451_("NewEraToonHits189") + 1);
			}
		}
	}
	/**
	 * Does nothing when no move is running, so the event handlers can call it unconditionally.
	 */
	public static void finish(JoyboyEntity joyboy) {
		State state = ACTIVE.remove(joyboy);
		if (state == null)
			return;
		joyboy.m_20242_(state.gravity);
		joyboy.m_20256_(Vec3.f_82478_);
		joyboy.f_19789_ = 0;
		joyboy.getPersistentData().m_128405_(ACTION, 0);
		if ((int) joyboy.getPersistentData().m_128459_("skill") == 49)
			joyboy.getPersistentData().m_128347_("skill", 0);
		joyboy.setAnimation("undefined");
		joyboy.setAnimationProcedure("empty");
	}
	/**
	 * Cancels any attack sourced from a running Joyboy unless FenrirDamage.scoped() reports true;
	 * highest priority makes it run before other handlers.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void cancelAttackWhileRunning(LivingAttackEvent event) {
		if (event.getSource().m_7639_() instanceof JoyboyEntity joyboy && running(joyboy)
				&& !FenrirDamage.scoped())
			event.setCanceled(true);
	}
	@SubscribeEvent
	public static void leave(EntityLeaveLevelEvent event) {
		if (event.getEntity() instanceof JoyboyEntity joyboy && !event.getLevel().f_46443_)
			finish(joyboy);
	}
	@SubscribeEvent
	public static void loaded(EntityJoinLevelEvent event) {
		if (event.getLevel().f_46443_ || !(event.getEntity() instanceof JoyboyEntity joyboy))
			return;
		if (joyboy.getPersistentData().m_128451_(ACTION) > 0 && !running(joyboy)) {
			joyboy.m_20242_(joyboy.getPersistentData().m_128471_("NewEraToonOldGravity189"));
			joyboy.getPersistentData().m_128405_(ACTION, 0);
			if ((int) joyboy.getPersistentData().m_128459_("skill") == 49)
				joyboy.getPersistentData().m_128347_("skill", 0);
		}
	}
	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		if (event.getEntity() instanceof JoyboyEntity joyboy)
			finish(joyboy);
	}
	@SubscribeEvent
	public static void stop(ServerStoppedEvent event) {
		// Iterates a copy because finish removes entries from ACTIVE.
		for (JoyboyEntity joyboy : new ArrayList<>(ACTIVE.keySet()))
			finish(joyboy);
		ACTIVE.clear();
	}

	private ToonCombat() {
	}

	/**
	 * Per-move runtime state; only last and impact change after construction.
	 */
	private static final class State {
		final int move;
		final long start;
		final UUID target;
		final Vec3 from;
		final Vec3 aim;
		final boolean gravity;
		/**
		 * Game time of the last processed tick; the minimum value ensures the first call is never
		 * skipped.
		 */
		long last = Long.MIN_VALUE;
		/**
		 * Guards the single landing hit of moves 1 and 2.
		 */
		boolean impact;

		State(JoyboyEntity joyboy, int move, LivingEntity target) {
			this.move = move;
			start = joyboy.m_9236_().m_46467_();
			this.target = target.m_20148_();
			from = joyboy.m_20182_();
			// The aim point is fixed at start and capped at 12 blocks from the starting position.
			Vec3 gap = target.m_20182_().m_82546_(from);
			aim = gap.m_82556_() > 144.0 ? from.m_82549_(gap.m_82541_().m_82490_(12.0)) : target.m_20182_();
			gravity = joyboy.m_20068_();
		}
	}
}
