/*
 * Runs a red Susanoo shell that shields a player or mob for a fixed span and swings a sword for
 * it. startLiving spawns a SusanoShell19524, binds it to the owner until a tick limit and stores a
 * per-owner State in STATES. Event handlers then send attacks on the owner to the shell and point
 * mob targeting at the shell. tickLiving moves the shell and runs swings, sweeping the blade tip
 * between ticks to find hits. end is the only remover of states: it sets the cooldown, discards
 * the shell and tells clients through CombatSync19522 packets.
 */
package com.obtevan.demoniclegends.update19522;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.susano19524.SusanoHits19524;
import com.obtevan.demoniclegends.susano19524.SusanoPolicy19524;
import com.obtevan.demoniclegends.susano19524.SusanoRegistry19524;
import com.obtevan.demoniclegends.susano19524.SusanoShell19524;
import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.update19521.Bounty19521;
import com.obtevan.demoniclegends.update19521.CrewLimits19521;
import com.obtevan.demoniclegends.update19528.CombatPolicy19528;
import com.obtevan.demoniclegends.upgrade.Aim;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ShanksSusano19522 {
	/**
	 * Span of one Susanoo in level ticks, so 140 ticks is 7 seconds at 20 ticks per second;
	 * startLiving adds it to the start tick to get State.until.
	 */
	public static final int DURATION = 140;
	/**
	 * Weak keys stop a removed owner from being held only by this map; cleanup ends stale entries
	 * each server tick and stopped clears the rest.
	 */
	private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();

	private ShanksSusano19522() {
	}

	/**
	 * True when capability PlayerSkill1 is 2.0 and either UseDevilAbilities is off or m_41619_
	 * holds for the stored fruit; an entity without the capability gives false.
	 */
	public static boolean selected(Entity entity) {
		return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(cap -> cap.PlayerSkill1 == 2.0 && (!cap.UseDevilAbilities || cap.PlayerDevilFruit.m_41619_())).orElse(false);
	}

	/**
	 * Shells never qualify, so a shell cannot summon its own shell; players go by selected, all
	 * other entities by the weapon family of their crew id.
	 */
	public static boolean shanks(Entity entity) {
		if (entity instanceof SusanoShell19524) return false;
		if (entity instanceof Player) return selected(entity);
		return WeaponRules19522.family(CrewLimits19521.id(entity)).equals("shanks");
	}

	/**
	 * Needs a stored state, a live shell that is not removed, a live owner in the same level as
	 * the shell, and a level time still before until.
	 */
	public static boolean active(Entity entity) {
		if (entity instanceof LivingEntity living) {
			State state = STATES.get(living);
			return state != null && state.shell != null && state.shell.m_6084_() && !state.shell.m_213877_() && entity.m_6084_()
					&& entity.m_9236_() == state.shell.m_9236_() && entity.m_9236_().m_46467_() < state.until;
		}
		return false;
	}

	/**
	 * An active owner counts as available; otherwise SusanoPolicy19524 decides from the stored
	 * SusanoReady19522 tick.
	 */
	public static boolean available(Entity entity) {
		return active(entity) || SusanoPolicy19524.available(entity.m_9236_().m_46467_(), Bounty19521.data(entity).m_128454_("SusanoReady19522"));
	}

	/**
	 * Compares the shell by identity, so a shell left over from an ended state gives false.
	 */
	public static boolean ownsBody(LivingEntity owner, SusanoShell19524 shell) {
		State state = STATES.get(owner);
		return state != null && state.shell == shell && active(owner);
	}

	/**
	 * Ends only when the shell is the one in the current state, so a late call from an old shell
	 * cannot end a newer Susanoo.
	 */
	public static void bodyEnded(LivingEntity owner, SusanoShell19524 shell) {
		State state = STATES.get(owner);
		if (state != null && state.shell == shell) end(owner, state);
	}

	private static boolean disabled(LivingEntity entity) {
		return entity.m_21023_(MinepieceModMobEffects.STUN.get()) || entity.m_21023_(MinepieceModMobEffects.SEA_POWER.get()) || entity instanceof Mob mob && mob.m_21525_();
	}

	/**
	 * Mob entry point, gated by CombatPolicy19528.recent.
	 */
	public static void start(Mob mob) {
		if (CombatPolicy19528.recent(mob)) startLiving(mob);
	}

	/**
	 * Returns false without storing anything if shell creation or spawning fails. The cooldown is
	 * first set from the planned end tick and later reset by end from the real end tick. retarget
	 * then moves aggro from the owner onto the new shell.
	 */
	private static boolean startLiving(LivingEntity entity) {
		if (!shanks(entity) || !entity.m_6084_() || entity.m_9236_().f_46443_ || disabled(entity) || active(entity) || !available(entity))
			return false;
		long now = entity.m_9236_().m_46467_();
		State state = new State();
		state.start = now;
		state.until = now + DURATION;
		state.nextAttack = now + 4;
		state.yaw = yaw(entity);
		state.shell = SusanoRegistry19524.BODY.m_20615_(entity.m_9236_());
		if (state.shell == null) return false;
		state.shell.bind(entity, state.until);
		if (!entity.m_9236_().m_7967_(state.shell)) return false;
		STATES.put(entity, state);
		Bounty19521.data(entity).m_128356_("SusanoReady19522", SusanoPolicy19524.recovery(state.until));
		MinePieceBridge.clearAction(entity);
		sync(entity, state);
		retarget(entity, state.shell);
		return true;
	}

	/**
	 * Acts as a toggle: while active, a cast ends the Susanoo and counts as success.
	 */
	public static boolean cast(ServerPlayer player) {
		if (!selected(player) || !player.m_6084_() || player.m_5833_() || disabled(player) || IcePrison.frozen(player)) return false;
		if (active(player)) {
			end(player, STATES.get(player));
			return true;
		}

		long now = player.m_9236_().m_46467_();
		// The wait is rounded up to whole seconds: with 45 ticks left, (45 + 19) / 20 gives 3s.
		if (now < Bounty19521.data(player).m_128454_("SusanoReady19522")) {
			player.m_5661_(Component.m_237113_("Susanoo is recovering: " + ((Bounty19521.data(player).m_128454_("SusanoReady19522") - now) + 19) / 20 + "s"), true);
			return false;
		}
		// Energy is taken before startLiving runs, so a failed start must give it back below.
		if (!FruitAbility.spend(player, 600)) {
			player.m_5661_(Component.m_237113_("Susanoo requires 600 energy."), true);
			return false;
		}
		// No refund is made when m_7500_ holds for the player.
		if (!startLiving(player)) {
			// refund the energy spent above
			if (!player.m_7500_()) player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(cap -> {
				cap.PlayerEnergy += 600;
				cap.syncPlayerVariables(player);
			});
			return false;
		}
		player.m_5661_(Component.m_237113_("Red Susanoo: 200 HP. Left click to swing its red sword for 20 damage."), true);
		return true;
	}

	/**
	 * Players use m_146908_, every other entity the f_20883_ field.
	 */
	private static float yaw(LivingEntity entity) {
		return entity instanceof Player ? entity.m_146908_() : entity.f_20883_;
	}

	/**
	 * For 24 ticks after a swing begins, the packet carries the yaw captured in begin so the swing
	 * is drawn in a fixed direction. attack starts at -100, so no swing is visual before the first
	 * one.
	 */
	private static CombatSync19522.Sync packet(LivingEntity owner, State state) {
		boolean visualAttack = owner.m_9236_().m_46467_() - state.attack < 24;
		float yaw = visualAttack ? state.yaw : yaw(owner);
		return new CombatSync19522.Sync(owner.m_19879_(), owner.m_20148_(), state.start, state.until, state.attack, state.hand,
				(float) state.aim.x(), (float) state.aim.y(), (float) state.aim.z(), yaw);
	}

	private static void sync(LivingEntity owner, State state) {
		CombatSync19522.send(owner, packet(owner, state));
	}

	/**
	 * remove(owner, state) succeeds only for the state still mapped, so repeated calls set the
	 * cooldown once. until is set to now so the final packet tells clients it has ended. Mobs
	 * chasing the shell are sent back to the owner before the shell is discarded. A player on
	 * selection 12 is moved to 1 by the change-technique procedure, with noChangeTechnique held
	 * true during the call and restored after.
	 */
	private static void end(LivingEntity owner, State state) {
		if (state == null || !STATES.remove(owner, state)) return;
		long now = owner.m_9236_().m_46467_();
		state.until = now;
		Bounty19521.data(owner).m_128356_("SusanoReady19522", SusanoPolicy19524.recovery(now));
		sync(owner, state);
		if (state.shell != null) {
			retarget(state.shell, owner);
			state.shell.m_146870_();
		}
		if (owner instanceof Mob) {
			MinePieceBridge.clearAction(owner);
			Combat19522.animate(owner, "empty");
		}
		if (owner instanceof ServerPlayer player) {
			player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(cap -> {
				if ((int) cap.PlayerSelectNumber == 12) {
					cap.PlayerSelectNumber = 1;
					boolean saved = cap.noChangeTechnique;
					cap.noChangeTechnique = true;
					KeyChangeTechniqueOnKeyPressedProcedure.execute(player.m_9236_(), player);
					cap.noChangeTechnique = saved;
					cap.syncPlayerVariables(player);
				}
			});
		}
	}

	/**
	 * Covers mobs within 48 blocks of the source that target it, at most 128 of them; if the new
	 * target is dead, their target is cleared.
	 */
	private static void retarget(LivingEntity from, LivingEntity to) {
		if (!(from.m_9236_() instanceof ServerLevel level)) return;
		int checked = 0;
		for (Mob mob : level.m_6443_(Mob.class, from.m_20191_().m_82400_(48), mob -> mob != to && mob.m_5448_() == from)) {
			if (++checked > 128) return;
			mob.m_6710_(to.m_6084_() ? to : null);
		}
	}

	/**
	 * Highest priority cancels the hit before other handlers see it; the same source and amount
	 * are applied to the shell.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void protect(LivingAttackEvent event) {
		State state = STATES.get(event.getEntity());
		if (state != null && active(event.getEntity())) {
			event.setCanceled(true);
			state.shell.m_6469_(event.getSource(), event.getAmount());
		}
	}

	/**
	 * A mob choosing an active owner is sent to the shell, unless the mob is the owner or the
	 * shell's m_7307_ holds for it.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void target(LivingChangeTargetEvent event) {
		if (event.getNewTarget() == null || !active(event.getNewTarget())) return;
		State state = STATES.get(event.getNewTarget());
		if (event.getEntity() != event.getNewTarget() && !state.shell.m_7307_(event.getEntity()))
			event.setNewTarget(state.shell);
	}

	/**
	 * Keys are copied first because end removes entries during the loop.
	 */
	@SubscribeEvent
	public static void cleanup(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		for (LivingEntity owner : new ArrayList<>(STATES.keySet())) {
			State state = STATES.get(owner);
			if (state != null && (!active(owner) || owner.m_213877_())) end(owner, state);
		}
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		STATES.clear();
	}

	/**
	 * A player who starts watching an active owner gets the current state at once instead of
	 * waiting for the 20-tick sync.
	 */
	@SubscribeEvent
	public static void tracking(PlayerEvent.StartTracking event) {
		if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof LivingEntity owner && active(owner))
			CombatSync19522.send(player, packet(owner, STATES.get(owner)));
	}

	/**
	 * end accepts a null state, so owners without a Susanoo pass through here unchanged.
	 */
	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		end(event.getEntity(), STATES.get(event.getEntity()));
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		end(event.getEntity(), STATES.get(event.getEntity()));
	}

	/**
	 * While active, a player's melee hit is cancelled and turned into a shell swing.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void attack(AttackEntityEvent event) {
		if (event.getEntity() instanceof ServerPlayer player && active(player)) {
			event.setCanceled(true);
			playerSwing(player);
		}
	}

	/**
	 * Server side only. Qualifying mobs tick even without a state so they can try to start one;
	 * other entities tick only while they hold a state.
	 */
	@SubscribeEvent
	public static void living(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		if (entity.m_9236_().f_46443_ || !(entity instanceof Mob && shanks(entity)) && !STATES.containsKey(entity)) return;
		tickLiving(entity);
	}

	/**
	 * The per-tick guard in tickLiving keeps this call and the living event from running the same
	 * tick twice.
	 */
	public static void tick(Mob mob) {
		tickLiving(mob);
	}

	/**
	 * Shells owned by the owner or by an ally are never enemies; otherwise ThornTargets decides,
	 * spectators are excluded and m_6779_ must hold.
	 */
	private static boolean enemy(LivingEntity owner, LivingEntity target) {
		if (target == null || target == owner || target.m_9236_() != owner.m_9236_()) return false;
		if (target instanceof SusanoShell19524 shell) {
			LivingEntity otherOwner = shell.owner();
			if (otherOwner == owner || otherOwner != null && ThornTargets.ally(owner, otherOwner)) return false;
		}
		return ThornTargets.enemy(owner, target) && !target.m_5833_() && owner.m_6779_(target);
	}

	/**
	 * Clicks less than 2 ticks apart are dropped. A click made during cooldown, at least 2 ticks
	 * after the last swing began, is queued and begun by tickLiving. Example: a swing at tick 100
	 * sets nextAttack to 124, and a click at 110 queues a swing that starts at 124.
	 */
	public static boolean playerSwing(ServerPlayer player) {
		State state = STATES.get(player);
		if (state == null || !active(player) || !selected(player) || disabled(player) || state.shell.m_21023_(MinepieceModMobEffects.STUN.get()) || player.m_5833_())
			return false;
		long now = player.m_9236_().m_46467_();
		if (now - state.lastRequest < 2) return false;
		state.lastRequest = now;
		if (now < state.nextAttack) {
			if (now - state.attack >= 2) state.queued = true;
			return false;
		}
		begin(player, state, playerAim(player));
		return true;
	}

	/**
	 * Aims 8.25 blocks along the view by default. Up to 64 enemies near that ray are tested: each
	 * box, grown by 0.35, is clipped against the ray, and the nearest crossing's entity centre
	 * becomes the aim. Distances are compared squared.
	 */
	private static Vec3 playerAim(ServerPlayer player) {
		Vec3 start = player.m_146892_();
		Vec3 fallback = Aim.point(player, 8.25);
		Vec3 best = fallback;
		double bestDistance = start.m_82557_(fallback);
		int checked = 0;
		for (LivingEntity candidate : player.m_9236_().m_6443_(LivingEntity.class, new AABB(start, fallback).m_82400_(0.8), entity -> enemy(player, entity))) {
			if (++checked > 64) break;
			var clipped = candidate.m_20191_().m_82400_(0.35).m_82371_(start, fallback);
			if (clipped.isPresent() && start.m_82557_(clipped.get()) < bestDistance) {
				bestDistance = start.m_82557_(clipped.get());
				best = candidate.m_20191_().m_82399_();
			}
		}
		return best;
	}

	/**
	 * The offset to the target is rotated by minus the yaw into the owner's frame, with height
	 * clamped to 0.4..13. At yaw 0 the rotation is the identity, so the local point is (dx,
	 * clamped dy, dz).
	 */
	private static void begin(LivingEntity owner, State state, Vec3 target) {
		long now = owner.m_9236_().m_46467_();
		state.yaw = yaw(owner);
		// aim offset rotated into the owner's local frame
		double radians = Math.toRadians(-state.yaw);
		double dx = target.f_82479_ - owner.m_20185_(), dz = target.f_82481_ - owner.m_20189_();
		state.aim = new SusanoPose19522.Point(dx * Math.cos(radians) - dz * Math.sin(radians),
				Math.max(0.4, Math.min(13, target.f_82480_ - owner.m_20186_())), dx * Math.sin(radians) + dz * Math.cos(radians));
		state.hand = 1;
		state.aim = SusanoPose19522.reachable(state.hand, state.aim);
		state.attack = now;
		// Swings start at least 24 ticks apart. Clearing hit lets each target be struck once per
		// swing, and clearing previous stops the sweep from spanning back to the old tip.
		state.nextAttack = now + 24;
		state.hit.clear();
		state.previous = null;
		state.queued = false;
		if (owner instanceof Mob mob) mob.m_21573_().m_26573_();
		sync(owner, state);
	}

	/**
	 * Without a state, a mob attempts a start only on ticks divisible by 20, with an 18 percent
	 * roll, when it has a valid enemy, is off cooldown and runs no other skill.
	 */
	private static void tickLiving(LivingEntity owner) {
		State state = STATES.get(owner);
		long now = owner.m_9236_().m_46467_();
		if (state == null) {
			if (owner instanceof Mob mob && CombatPolicy19528.recent(mob) && !disabled(mob) && enemy(mob, mob.m_5448_()) && now % 20 == 0
					&& now >= Bounty19521.data(owner).m_128454_("SusanoReady19522") && !MinePieceCombat.skillActive(mob)
					&& mob.m_217043_().m_188500_() < 0.18) start(mob);
			return;
		}
		if (state.tick == now) return;
		state.tick = now;
		if (!active(owner) || owner instanceof Player && (!selected(owner) || owner.m_5833_())) {
			end(owner, state);
			return;
		}
		state.shell.follow(owner);
		// The shell keeps following while the owner or shell is stunned, but the queue and
		// previous tip are dropped so no sweep spans the stunned gap.
		if (disabled(owner) || state.shell.m_21023_(MinepieceModMobEffects.STUN.get())) {
			state.queued = false;
			state.previous = null;
			return;
		}
		if (owner instanceof ServerPlayer player && state.queued && now >= state.nextAttack) begin(player, state, playerAim(player));
		// The mob falls back to m_21214_ when its current target is not an enemy. Outside a swing
		// it chases beyond 8.5 blocks (72.25 squared), repathing every 10 ticks, and stops closer
		// in. It swings within 10 blocks (100 squared) when m_142582_ holds.
		if (owner instanceof Mob mob) {
			LivingEntity target = mob.m_5448_();
			if (!enemy(mob, target)) target = mob.m_21214_();
			if (enemy(mob, target)) {
				mob.m_6710_(target);
				if (now - state.attack >= 24) {
					Combat19522.face(mob, target);
					if (mob.m_20280_(target) > 72.25) {
						if (now % 10 == 0) mob.m_21573_().m_5624_(target, 1.2);
					} else mob.m_21573_().m_26573_();
				}
				if (now >= state.nextAttack && mob.m_20280_(target) < 100 && mob.m_142582_(target)) {
					Combat19522.face(mob, target);
					begin(mob, state, target.m_20191_().m_82399_());
				}
			}
		}

		// The blade centre is built in the owner's frame from the swing's elapsed ticks, then
		// placed in the world with the swing yaw during the 24-tick window.
		double elapsed = now - state.attack;
		float bodyYaw = elapsed < 24 ? state.yaw : yaw(owner);
		SusanoPose19522.Point localTip = SusanoPose19522.bladeCenter(state.hand, state.hand, elapsed, state.aim);
		SusanoPose19522.Point absoluteTip = SusanoPose19522.world(localTip, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), bodyYaw);
		Vec3 tip = new Vec3(absoluteTip.x(), absoluteTip.y(), absoluteTip.z());
		// sweep the blade between the previous and current tick to find hits
		if (SusanoPose19522.impact(elapsed) && state.previous != null && owner.m_9236_() instanceof ServerLevel level) {
			Vec3 previous = new Vec3(state.previous.x(), state.previous.y(), state.previous.z());
			AABB sweep = new AABB(previous, tip).m_82400_(3.6);
			int checked = 0;
			for (LivingEntity candidate : level.m_6443_(LivingEntity.class, sweep, entity -> enemy(owner, entity))) {
				if (++checked > 32 || state.hit.size() >= 16) break;
				if (state.hit.contains(candidate.m_20148_())) continue;
				AABB box = candidate.m_20191_().m_82400_(3.0);
				if (!box.m_82390_(tip) && box.m_82371_(previous, tip).isEmpty()) continue;
				Vec3 representativeTarget = candidate.m_20191_().m_82399_();
				BlockHitResult hitResult = level.m_45547_(new ClipContext(owner.m_146892_(), representativeTarget, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
				if (hitResult.m_6662_() != HitResult.Type.MISS && owner.m_146892_().m_82557_(hitResult.m_82450_()) + 0.1 < owner.m_146892_().m_82557_(representativeTarget)) continue;
				state.hit.add(candidate.m_20148_());
				if (SusanoHits19524.strike(owner, state.shell, candidate)) {
					SusanoPose19522.Point delta = atPoint(tip).sub(atPoint(previous)).unit();
					// m_5997_ is given 0.55 and the negated horizontal sweep direction; only
					// successful strikes add to the SusanoHits19522 counter.
					candidate.m_5997_(0.55, -delta.x(), -delta.z());
					Bounty19521.data(owner).m_128356_("SusanoHits19522", Bounty19521.data(owner).m_128454_("SusanoHits19522") + 1);
				}
			}
		}
		// Stored even outside the impact window, so the first impact tick already has a segment to
		// sweep.
		state.previous = absoluteTip;
		if (now % 20 == 0) sync(owner, state);
	}

	private static SusanoPose19522.Point atPoint(Vec3 position) {
		return new SusanoPose19522.Point(position.f_82479_, position.f_82480_, position.f_82481_);
	}

	/**
	 * attack and lastRequest start at -100 so the first swing and click are not held back; tick
	 * starts at -1 so the first tickLiving call runs.
	 */
	private static final class State {
		long start;
		long until;
		long attack = -100;
		long nextAttack;
		long tick = -1;
		long lastRequest = -100;
		int hand = 1;
		float yaw;
		boolean queued;
		SusanoShell19524 shell;
		SusanoPose19522.Point aim = new SusanoPose19522.Point(0, 1.50, 7);
		SusanoPose19522.Point previous;
		/**
		 * UUIDs struck during the current swing; begin clears it.
		 */
		final Set<UUID> hit = new HashSet<>();
	}
}
