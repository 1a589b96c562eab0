/*
 * Runs the server-side combat loop for Cthulhu and Davy Jones bodies. Each entity's timers live in
 * a State held in a weak map. tick handles each active entity at most once per game tick: it
 * restores saved move cooldowns, resolves a pending punch, and cancels casts while the entity is
 * blocked. Davy Jones bodies then hand off to DavyBase90, or pick a target, try a shuffled list of
 * ready moves through start, and fall back to melee or pathing. punch only schedules an impact
 * that a later tick lands through hit. A spawned construct owns the cast until finished or stop
 * clears it.
 */
package com.obtevan.demoniclegends.abyss19536;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.demoniclegends.cthulhu19518.DavyJonesEntity19518;
import com.obtevan.demoniclegends.davy19519.DavyRuntime19519;
import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19528.CombatPolicy19528;
import com.obtevan.demoniclegends.update19546.CombatTargets19546;
import com.obtevan.demoniclegends.update19546.CthulhuInput19546;
import com.obtevan.demoniclegends.update19831.DavyBase90;
import com.obtevan.demoniclegends.update19832.DavySpeed91;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.LogicIsEntityUsingAttackProcedure;
import net.mcreator.minepiece.procedures.StartGuardProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AbyssCombat19536 {
	/**
	 * The map holds its keys weakly, so an entity's State can go once nothing else references the
	 * entity; clear also prunes it per world.
	 */
	private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();
	private AbyssCombat19536() {}

	/**
	 * Every long field except status holds an absolute level game time. reset closes the punch
	 * recovery window, impact is when a pending punch lands, and melee is the earliest next punch.
	 */
	private static final class State {
		/**
		 * Indexed directly by move slot number, so the array needs room for slot 6 and index 0 is
		 * never read.
		 */
		final long[] ready = new long[7];
		/**
		 * Long.MIN_VALUE never equals a real game time, so the first tick call for a new State
		 * always runs.
		 */
		long tick = Long.MIN_VALUE;
		long status;
		long decision;
		long melee;
		long impact;
		long reset;
		int previous;
		int punch;
		UUID victim;
		AbyssConstruct19536 cast;
		boolean initialized;
	}

	private static State state(LivingEntity entity) {
		return STATES.computeIfAbsent(entity, key -> new State());
	}

	public static boolean active(Entity entity) {
		return entity instanceof DavyJonesEntity19518 || CthulhuController19518.active(entity);
	}

	public static boolean blocked(LivingEntity entity) {
		return !entity.m_6084_() || entity.m_21023_(MinepieceModMobEffects.STUN.get())
				|| TransformationSeal.locked(entity);
	}

	public static boolean casting(Object subject) {
		// A construct that has stopped reporting alive no longer counts, even before tick or
		// finished drops the reference.
		return subject instanceof LivingEntity entity && STATES.containsKey(entity) && STATES.get(entity).cast != null
				&& STATES.get(entity).cast.m_6084_();
	}

	public static boolean busy(Object subject) {
		if (!(subject instanceof LivingEntity entity))
			return false;
		State state = STATES.get(entity);
		// A punch also keeps the entity busy until its reset time, not only a running construct.
		return state != null && (casting(entity) || entity.m_9236_().m_46467_() < state.reset);
	}

	public static boolean enemy(LivingEntity self, LivingEntity other) {
		return other != null && other.m_6084_() && other != self && other.m_9236_() == self.m_9236_()
				&& CombatTargets19546.enemy(self, other);
	}

	public static void animate(LivingEntity entity, String clip) {
		// A player with a living morph avatar animates the avatar; clips only play on Davy Jones
		// bodies and are ignored for anything else.
		LivingEntity body = entity instanceof ServerPlayer player && PlayerMorphs.avatar(player) instanceof LivingEntity avatar
				? avatar
				: entity;
		if (body instanceof DavyJonesEntity19518 davy) {
			davy.setAnimation(clip);
			davy.setAnimationProcedure(clip);
		}
	}

	public static LivingEntity target(LivingEntity entity) {
		if (entity instanceof Mob mob)
			return mob.m_5448_();
		if (entity instanceof ServerPlayer player) {
			CombatAim19538.Aim aim = CombatAim19538.cursor(player, 96.0D, 8.0D);
			return enemy(entity, aim.target()) ? aim.target() : null;
		}
		return null;
	}

	public static void tick(Object subject) {
		if (!(subject instanceof LivingEntity entity) || !(entity.m_9236_() instanceof ServerLevel level) || !active(entity))
			return;
		if (entity instanceof DavyJonesEntity19518 && CthulhuController19518.avatar(entity))
			return;
		State state = state(entity);
		long now = level.m_46467_();
		// Makes any further call in the same game tick a no-op, so timers advance once per tick.
		if (state.tick == now)
			return;
		state.tick = now;
		if (!state.initialized) {
			state.initialized = true;
			// Cooldowns are restored once per State from the persistent keys that start writes, so
			// move timers survive the entity being reloaded. The first AI move decision waits 40
			// ticks.
			for (int i = 1; i <= 6; i++)
				state.ready[i] = entity.getPersistentData().m_128454_("AbyssReady19536_" + i);
			if (entity instanceof DavyJonesEntity19518)
				MinePieceBridge.clearAction(entity);
			state.decision = now + 40L;
		}
		if (!entity.m_6084_()) {
			stop(entity);
			return;
		}
		// The construct died without finished being called, so the stale reference is dropped and
		// the idle clip is restored.
		if (state.cast != null && !state.cast.m_6084_()) {
			state.cast = null;
			animate(entity, "empty");
		}
		if (entity instanceof DavyJonesEntity19518 davyV) {
			if (!davyV.m_21205_().m_41619_())
				davyV.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
			if (!davyV.m_21206_().m_41619_())
				davyV.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
			// The status port is refreshed at most once every 160 ticks, and only if one is
			// installed.
			if (now >= state.status) {
				if (DavyRuntime19519.port != null)
					DavyRuntime19519.port.status(entity);
				state.status = now + 160L;
			}
		}
		if (entity instanceof DavyJonesEntity19518 davyDavySpeed91)
			DavySpeed91.apply(davyDavySpeed91);
		// A blocked entity, or a mob for which m_21525_ is true, cancels any running cast and
		// skips the rest of the tick.
		if (blocked(entity) || entity instanceof Mob mob && mob.m_21525_()) {
			if (casting(entity))
				stop(entity);
			return;
		}
		// A Davy Jones body that is not in Cthulhu form is driven entirely by DavyBase90.
		if (entity instanceof DavyJonesEntity19518 davyDavyBase90 && !CthulhuController19518.active(davyDavyBase90)) {
			DavyBase90.tick(davyDavyBase90);
			return;
		}
		if (casting(entity)) {
			// While casting, a mob stops navigating and loses horizontal velocity. The vertical
			// component is kept so it still falls.
			if (entity instanceof Mob mob) {
				mob.m_21573_().m_26573_();
				mob.m_20256_(new Vec3(0.0D, mob.m_20184_().f_82480_, 0.0D));
			}
			return;
		}
		// The reset > 0 test stops the cleared value 0 from replaying the idle clip on every tick.
		if (state.reset > 0L && now >= state.reset) {
			animate(entity, "empty");
			state.reset = 0L;
		}
		// The pending punch is resolved by UUID at its impact time. The victim must still be an
		// enemy and overlap the strike box inflated by 5.6 (Cthulhu) or 7.35. The victim is
		// cleared either way, so one punch lands at most once, for 26 damage.
		if (state.victim != null && now >= state.impact) {
			if (level.m_8791_(state.victim) instanceof LivingEntity hitVictim && enemy(entity, hitVictim)
					&& strikeBox(entity).m_82400_(CthulhuController19518.active(entity) ? 5.6D : 7.35D)
					.m_82381_(hitVictim.m_20191_()))
				hit(entity, entity, hitVictim, 26.0F);
			state.victim = null;
		}
		if (!(entity instanceof DavyJonesEntity19518 davy))
			return;
		LivingEntity foe = target(entity);
		if (!enemy(entity, foe)) {
			if (foe != null)
				davy.m_6710_(null);
			return;
		}
		face(davy, foe);
		double distSq = entity.m_20182_().m_82557_(foe.m_20182_());
		// The next AI decision is due 20 to 40 ticks later, because nextInt(21) gives 0 to 20.
		// Moves are tried in shuffled order with 8 blocks of slack on their range: a 25-range move
		// is allowed up to a squared distance of 33² = 1089. The first start that succeeds ends
		// the tick.
		if (CthulhuController19518.form(davy) && now >= state.decision && now >= state.reset) {
			state.decision = now + 20L + (long) entity.m_217043_().m_188503_(21);
			for (int slot : AbyssMoves19536.choices(now, state.ready, state.previous, new Random(entity.m_217043_().m_188505_()))) {
				AbyssMoves19536.Move move = AbyssMoves19536.get(slot);
				if (distSq <= (move.range() + 8.0D) * (move.range() + 8.0D) && start(entity, slot, foe, false))
					return;
			}
		}
		// During punch recovery the entity neither punches nor paths.
		if (now < state.reset)
			return;
		double reach = CthulhuController19518.form(davy) ? 5.6D : 7.35D;
		// Inside reach the entity punches once its melee cooldown allows. On every 12th tick it
		// also has a 1-in-4 chance to guard if the foe is attacking. Out of reach it re-paths once
		// every 10 ticks, phased by entity id; floorMod keeps negative ids in 0 to 9, which
		// spreads the pathing over ticks.
		if (strikeBox(entity).m_82400_(reach).m_82381_(foe.m_20191_())) {
			if (now >= state.melee && !MinePieceCombat.guarding(entity))
				punch(entity, foe);
			if ((now % 12L == 0L) && entity.m_217043_().m_188503_(4) == 0 && LogicIsEntityUsingAttackProcedure.execute(foe))
				StartGuardProcedure.execute(entity);
		} else if ((now % 10L) == Math.floorMod(entity.m_19879_(), 10))
			davy.m_21573_().m_5624_(foe, 1.35D);
	}

	/**
	 * While Cthulhu is active the box is an 18.2-wide column rising 56 blocks from the feet;
	 * otherwise it is the entity's own bounding box.
	 */
	private static AABB strikeBox(LivingEntity entity) {
		if (!CthulhuController19518.active(entity))
			return entity.m_20191_();
		Vec3 vec = entity.m_20182_();
		return new AABB(vec.f_82479_ - 9.1D, vec.f_82480_, vec.f_82481_ - 9.1D, vec.f_82479_ + 9.1D, vec.f_82480_ + 56.0D,
				vec.f_82481_ + 9.1D);
	}

	public static void face(Mob mob, LivingEntity entity) {
		Vec3 vec = entity.m_20182_().m_82546_(mob.m_20182_());
		// Yaw uses atan2(-dx, dz), so 0 faces +Z. A target due +X gives atan2(-1, 0) = -90
		// degrees. Body and head are set to the same yaw.
		float yaw = (float) Math.toDegrees(Math.atan2(-vec.f_82479_, vec.f_82481_));
		mob.m_146922_(yaw);
		mob.f_20883_ = yaw;
		mob.m_5618_(yaw);
	}

	public static boolean start(LivingEntity entity, int slot, LivingEntity focus, boolean playerInput) {
		AbyssMoves19536.Move move = AbyssMoves19536.get(slot);
		if (move == null || !(entity.m_9236_() instanceof ServerLevel level) || !CthulhuController19518.active(entity)
				|| blocked(entity) || casting(entity) || MinePieceCombat.guarding(entity))
			return false;
		State state = state(entity);
		long now = level.m_46467_();
		// Checks run in a fixed order: the slot's cooldown, punch recovery, then construct room.
		// For players, NativeCooldown is checked next and energy after that.
		if (now < state.ready[slot] || now < state.reset || !AbyssConstruct19536.room(level, entity))
			return false;
		if (playerInput && !NativeCooldown.ready(entity))
			return false;
		// With no valid focus, the aim point lies ahead along the flattened look direction at
		// min(range, 32). A focus beyond the move's range fails: at range 25, a target 30 away
		// gives 900 > 625.
		Vec3 vec = enemy(entity, focus) ? focus.m_20182_()
				: entity.m_20182_().m_82549_(entity.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_()
				.m_82490_(Math.min(move.range(), 32.0D)));
		if (!level.m_46805_(BlockPos.m_274446_(vec)) || vec.m_82557_(entity.m_20182_()) > move.range() * move.range())
			return false;
		// The afford test runs before spawning, but energy is only spent after the construct is in
		// the world and reserved. Every failure after spawning discards the construct, so a failed
		// cast neither costs energy nor leaves a construct behind.
		if (playerInput && entity instanceof ServerPlayer player && !CthulhuInput19546.afford(player, move.energy()))
			return false;
		AbyssConstruct19536 construct = AbyssRegistry19536.EFFECT.get().m_20615_(level);
		if (construct == null)
			return false;
		construct.start(entity, enemy(entity, focus) ? focus : null, slot, vec);
		if (!level.m_7967_(construct))
			return false;
		if (!construct.reserve()) {
			construct.m_146870_();
			return false;
		}
		if (playerInput && entity instanceof ServerPlayer spender && !FruitAbility.spend(spender, move.energy())) {
			construct.m_146870_();
			return false;
		}
		state.cast = construct;
		state.previous = slot;
		state.ready[slot] = now + move.cooldown();
		// The AI waits for the cast's duration, plus 45, plus 0 to 35 ticks, before choosing
		// again.
		state.decision = now + move.duration() + 45L + entity.m_217043_().m_188503_(36);
		state.victim = null;
		// Persisting the ready time lets tick restore it after a reload.
		entity.getPersistentData().m_128356_("AbyssReady19536_" + slot, state.ready[slot]);
		if (playerInput)
			NativeCooldown.start(entity, "CthulhuMove19546_" + slot, move.cooldown());
		// Clearing the action must not drop the held Z key state.
		boolean pressZ = entity.getPersistentData().m_128471_("PRESS_Z");
		MinePieceBridge.clearAction(entity);
		entity.getPersistentData().m_128379_("PRESS_Z", pressZ);
		animate(entity, move.clip());
		return true;
	}

	/**
	 * A player always gets true, even when start refuses the move; a player outside Cthulhu form
	 * only gets the action-bar hint.
	 */
	public static boolean cast(Object subject) {
		if (!(subject instanceof ServerPlayer player))
			return false;
		int slot = CthulhuInput19546.slot(player);
		if (!CthulhuController19518.active(player)) {
			player.m_5661_(Component.m_237113_("Use the transformation key to become Cthulhu."), true);
			return true;
		}
		start(player, slot, target(player), true);
		return true;
	}

	public static boolean punch(Object attacker, Object victim) {
		if (!(attacker instanceof LivingEntity entity) || !(victim instanceof LivingEntity entity1)
				|| !(entity.m_9236_() instanceof ServerLevel) || !enemy(entity, entity1) || blocked(entity) || casting(entity)
				|| MinePieceCombat.guarding(entity))
			return false;
		State state = state(entity);
		long now = entity.m_9236_().m_46467_();
		if (now < state.melee)
			return false;
		// A punch locks further punches for 24 ticks, keeps the entity busy for 16, and lands 6
		// ticks in; the arm alternates right and left with the counter.
		state.melee = now + 24L;
		state.reset = now + 16L;
		state.impact = now + 6L;
		state.victim = entity1.m_20148_();
		animate(entity, state.punch++ % 2 == 0 ? "punch_right" : "punch_left");
		return true;
	}

	public static boolean hit(LivingEntity attacker, Entity source, LivingEntity victim, float damage) {
		if (!enemy(attacker, victim))
			return false;
		// An evaded hit deals a quarter of the damage: a 26 punch becomes 6.5.
		return CombatHits19526.hit(attacker, source, victim,
				CombatPolicy19528.evade(victim, source, false) ? damage * 0.25F : damage);
	}

	public static void finished(LivingEntity entity, AbyssConstruct19536 construct) {
		State state = STATES.get(entity);
		// Clears only when the finishing construct is the current cast, so an older construct
		// ending cannot cancel a newer one.
		if (state != null && state.cast == construct) {
			state.cast = null;
			animate(entity, "empty");
		}
	}

	public static void stop(Object subject) {
		if (!(subject instanceof LivingEntity entity))
			return;
		State state = STATES.get(entity);
		if (state != null) {
			AbyssConstruct19536 cast = state.cast;
			// The state is cleared before the construct is discarded. Traps are released even when
			// the entity never had a State.
			state.cast = null;
			state.victim = null;
			state.reset = 0L;
			if (cast != null)
				cast.m_146870_();
			animate(entity, "empty");
		}
		AbyssTraps19536.releaseOwner(entity);
	}

	public static void clear(Object world) {
		AbyssConstruct19536.clear(world);
		ZazaBudget19536.clear(world);
		// Drops the State of every entity in the given world, and of dead entities in any world.
		STATES.entrySet().removeIf(entry -> entry.getKey().m_9236_() == world || !entry.getKey().m_6084_());
	}
}
