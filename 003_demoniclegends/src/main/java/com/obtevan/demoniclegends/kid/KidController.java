/*
 * Runs KID's magnetic techniques on the server, keeping one Session per caster in a map keyed by
 * ServerLevel and then by entity UUID. A press, the AI or a toggle goes through start and begin,
 * which check the caster, pay energy, create a Cast and spawn KidConstruct entities. The level
 * tick then calls update once per session: it charges the cast in phase 0, fires it, and runs the
 * move's timeline by ticks since firing. Grabbed targets carry the captor in their persistent
 * data, and the living tick checks that grab every tick. Death, logout, dimension change and
 * server stop each discard the sessions they touch.
 */
package com.obtevan.demoniclegends.kid;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.release.FruitRuntime1952;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.SkillBounty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-side controller for KID's magnetic techniques and Punk Rotten.
 * Constructs are temporary server entities tracked per caster session.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class KidController {
	/**
	 * Levels are held as weak keys, so a level that is no longer referenced elsewhere drops out
	 * with all its sessions; stopped() also empties this map.
	 */
	private static final Map<ServerLevel, Map<UUID, Session>> LEVELS = new WeakHashMap<>();

	/**
	 * These keys go into a grabbed target's persistent data: GRAB holds the captor's UUID, GRAVITY
	 * the target's previous flag value that releaseGrab restores, and LEASE the game tick after
	 * which living() drops the grab.
	 */
	public static final String GRAB = "KidCaptor171";
	public static final String GRAVITY = "KidGravity171";
	public static final String LEASE = "KidGrabLease171";

	private static Map<UUID, Session> sessions(ServerLevel level)
	{
		// The per-level map is created lazily on first lookup.
		return LEVELS.computeIfAbsent(level, key -> new HashMap<>());
	}

	/**
	 * Lookup only: returns null on a non-server level or when no session exists, and never creates
	 * one, unlike session() below.
	 */
	public static Session state(LivingEntity entity)
	{
		return entity.m_9236_() instanceof ServerLevel level
				? sessions(level).get(entity.m_20148_()) : null;
	}

	private static Session session(LivingEntity entity)
	{
		// Casts the level to ServerLevel, so callers must already know the entity is server-side;
		// creates the session on first use.
		return sessions((ServerLevel) entity.m_9236_()).computeIfAbsent(
				entity.m_20148_(), key -> new Session(entity));
	}

	public static boolean kid(Entity entity)
	{
		return entity instanceof LegendEntity legend
				&& legend.profile() == Profile.KID;
	}

	public static boolean fruit(Entity entity)
	{
		// False when the entity has no player-variables capability; otherwise true only if the
		// stored devil fruit matches KidRegistry.FRUIT.
		return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
				.map(capability -> capability.PlayerDevilFruit.m_150930_(
						KidRegistry.FRUIT.get()))
				.orElse(false);
	}

	public static boolean active(Entity entity)
	{
		// Active means the session has a cast in progress or a Punk Rotten construct.
		return entity instanceof LivingEntity living
				&& state(living) != null && (state(living).cast != null
						|| state(living).rotten != null);
	}

	/**
	 * Every check must pass. This gate runs in begin, on each update tick (a failure there clears
	 * the whole session), in validShot and at the start of the AI.
	 */
	public static boolean permitted(LivingEntity entity)
	{
		return entity.m_6084_() && !entity.m_5833_() && (kid(entity)
				|| fruit(entity)) && !(entity instanceof Mob mob && mob.m_21525_())
				&& !SeaWeakness.blocked(entity) && !IcePrison.frozen(entity)
				&& !entity.m_21023_(MinepieceModMobEffects.STUN.get())
				&& !(entity instanceof ServerPlayer player
						&& Possession.session(player) != null);
	}

	public static boolean unlocked(Entity entity, KidMove move)
	{
		// Non-player casters, mobs included, are always unlocked; only ServerPlayers are checked
		// against the move's bounty requirement.
		return !(entity instanceof ServerPlayer) || SkillBounty.unlocked(entity, move.bounty);
	}

	public static int selected(Entity entity)
	{
		// Returns 0 when the capability is absent.
		return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
				.map(capability -> (int) capability.PlayerSelectNumber).orElse(0);
	}

	public static double cost(Entity entity, int percent)
	{
		// Converts a percentage into an energy amount scaled by the caster's maximum energy;
		// without the capability the raw percent comes back unchanged.
		return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
				.map(cap -> KidMove.energy(percent, cap.PlayerEnergyMAX))
				.orElse((double) percent);
	}

	private static boolean pay(LivingEntity entity, int percent)
	{
		// Only ServerPlayers spend energy; every other caster pays nothing and always succeeds.
		return !(entity instanceof ServerPlayer player)
				|| FruitAbility.spend(player, cost(player, percent));
	}

	private static void message(LivingEntity entity, String text)
	{
		// Only players receive notices; for other casters messages are dropped.
		if (entity instanceof ServerPlayer player)
			FruitRuntime1952.notice(player, Component.m_237113_(text), true);
	}

	/**
	 * Players may use any unlocked move in any form, because begin lends them a temporary Rotten
	 * for rotten-only moves. Other casters are limited by form: with Rotten up only rotten-only
	 * moves or ROTTEN itself (which ends it), without it only moves that are not rotten-only.
	 */
	public static boolean available(LivingEntity entity, KidMove move)
	{
		Session session = state(entity);
		boolean rotten = session != null && session.rotten != null;
		return unlocked(entity, move) && (entity instanceof ServerPlayer || (rotten
				? (move.rottenOnly() || move == KidMove.ROTTEN)
				: !move.rottenOnly()));
	}

	public static boolean press(ServerPlayer player)
	{
		FruitRuntime1952.prepareCreative(player);
		// The target comes from a 64-block aim and may be null; begin rejects a null target only
		// for moves that need one.
		return start(player, KidMove.at(selected(player)),
				KidSpace.aim(player, 64));
	}

	/**
	 * Refreshes the hold time only while charging. update fires a player's charge once more than 7
	 * ticks pass without a refresh, so holds must keep arriving while the key is down.
	 */
	public static void hold(ServerPlayer player)
	{
		Session session = state(player);
		if (session != null && session.cast != null && session.cast.phase == 0)
			session.cast.held = player.m_9236_().m_46467_();
	}

	public static void release(ServerPlayer player)
	{
		Session session = state(player);
		if (session != null && session.cast != null && session.cast.phase == 0)
			fire(session);
	}

	/**
	 * A second toggle ends an active Rotten and reports success; otherwise it tries to start one
	 * with no target.
	 */
	public static boolean toggle(ServerPlayer player)
	{
		Session session = state(player);
		if (session != null && session.rotten != null)
		{
			endRotten(session);
			return true;
		}
		return start(player, KidMove.ROTTEN, null);
	}

	/**
	 * Thrown when a construct cannot be created, added to the level or mounted; it is caught in
	 * start, passive and the RAIL branch of update.
	 */
	private static final class SpawnRejected extends RuntimeException {}

	/**
	 * Energy is sampled before begin so it can be restored if begin spends and then fails.
	 * Example: energy 50, Bull pays 10, then mounting the truck fails, so begin returns false with
	 * energy 40 below 50, which is reset to 50 and synced.
	 */
	public static boolean start(LivingEntity entity, KidMove move,
			LivingEntity target)
	{
		FruitRuntime1952.prepareCreative(entity);
		MinepieceModVariables.PlayerVariables variables =
				entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
						.orElse(null);
		double energy = variables == null ? 0 : variables.PlayerEnergy;
		try
		{
			boolean started = begin(entity, move, target);
			if (!started && variables != null
					&& variables.PlayerEnergy < energy)
			{
				variables.PlayerEnergy = energy;
				variables.syncPlayerVariables(entity);
			}
			return started;
		}
		catch (SpawnRejected rejected)
		{
			clear(entity);
			if (variables != null)
			{
				variables.PlayerEnergy = energy;
				variables.syncPlayerVariables(entity);
			}
			message(entity, "The magnetic construct could not spawn here.");
			return false;
		}
	}

	private static boolean begin(LivingEntity entity, KidMove move,
			LivingEntity target)
	{
		if (!(entity.m_9236_() instanceof ServerLevel level)
				|| !permitted(entity))
			return false;
		Session session = session(entity);
		long now = level.m_46467_();
		// Ending Rotten is checked before the one-cast rule, so it works mid-cast; endRotten
		// cancels that cast first. It costs nothing and returns true.
		if (move == KidMove.ROTTEN && session.rotten != null)
		{
			endRotten(session);
			return true;
		}
		// Only one cast per session. Pressing the same chargeable move again during its charge
		// counts as a hold refresh but still returns false.
		if (session.cast != null)
		{
			if (session.cast.move == move && session.cast.phase == 0)
				session.cast.held = now;
			return false;
		}
		// && binds tighter than ||, so this is two tests: a player whose noChangeTechnique flag is
		// set (treated as set when the capability is missing), or a mob under the SKILL effect.
		if (entity instanceof ServerPlayer player
				&& player.getCapability(
						MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
						.map(cap -> cap.noChangeTechnique).orElse(true)
				|| entity instanceof Mob && entity.m_21023_(
						MinepieceModMobEffects.SKILL.get()))
			return false;

		// A second Assign while an unpaired mark is alive pairs the South pole. It comes before
		// the availability, cooldown and energy checks, so pairing is free and not blocked by
		// Assign's own cooldown.
		if (move == KidMove.ASSIGN && session.mark != null
				&& now < session.mark.until && !session.mark.paired)
			return pair(session, target);
		if (!available(entity, move))
		{
			message(entity, move.rottenOnly() ? "Punk Rotten must be active."
					: "This technique requires a higher bounty or a different form.");
			return false;
		}
		// Remaining ticks are rounded up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2.
		if (now < NativeCooldown.until(entity, move.ready()))
		{
			message(entity, move.title + " is ready in "
					+ ((NativeCooldown.until(entity, move.ready()) - now
							+ 19) / 20) + " seconds.");
			return false;
		}
		// Non-player casters always aim Clash at the current North target, whatever target was
		// passed in; players must aim at it themselves, or the CLASH branch aborts.
		if (move == KidMove.CLASH && !(entity instanceof ServerPlayer))
		{
			target = marked(session);
			if (target == null)
			{
				message(entity, "Assign must still be active on your target.");
				return false;
			}
		}
		// Range is measured from the Rotten construct while one exists, otherwise from the caster,
		// comparing squared distances; the target must also be an enemy and visible to the caster.
		boolean needsTarget = move == KidMove.GIBSON || move.rottenOnly()
				|| move == KidMove.ASSIGN || move == KidMove.CLASH
				|| move == KidMove.BULL;
		Vec3 anchor = session.rotten == null ? entity.m_20182_()
				: session.rotten.m_20182_();
		if (needsTarget && (!KidSpace.enemy(entity, target)
				|| target.m_20182_().m_82557_(anchor) > move.range * move.range
				|| !entity.m_142582_(target)))
		{
			message(entity, "Aim at a visible enemy within "
					+ (int) move.range + " blocks.");
			return false;
		}
		// Rotten needs a clear box 4 blocks wide on each horizontal axis and 9 blocks tall,
		// starting just above the caster's feet.
		if (move == KidMove.ROTTEN)
		{
			Vec3 position = entity.m_20182_();
			if (entity.m_20159_() || !KidSpace.clear(level, entity,
					new AABB(position.f_82479_ - 2, position.f_82480_ + .05,
							position.f_82481_ - 2, position.f_82479_ + 2,
							position.f_82480_ + 9, position.f_82481_ + 2)))
			{
				message(entity, "Punk Rotten needs open space above and around you.");
				return false;
			}
		}
		if (move == KidMove.BULL)
		{
			// The charging lane is a box 5.2 blocks wide and 6 tall, centred 5 blocks ahead of the
			// anchor along the caster's yaw.
			Vec3 lane = KidSpace.world(anchor, entity.m_146908_(),
					new Vec3(0, 0, 5));
			if (entity.m_20159_() || !KidSpace.clear(level, entity,
					new AABB(lane.f_82479_ - 2.6, lane.f_82480_ + .05,
							lane.f_82481_ - 2.6, lane.f_82479_ + 2.6,
							lane.f_82480_ + 6, lane.f_82481_ + 2.6)))
			{
				message(entity, "Punk Corna Dio needs an open charging lane.");
				return false;
			}
		}
		// RAIL pays a fixed 110 up front; fire() charges it again according to the charge level.
		if (!pay(entity, move == KidMove.RAIL ? 110 : move.cost))
		{
			message(entity, "Not enough MinePiece energy.");
			return false;
		}
		// Starting a move counts as combat, which keeps the passive orbit alive for 160 ticks.
		session.lastCombat = now;
		if (move == KidMove.ROTTEN)
		{
			// The construct's 385-tick life outlasts the 360-tick timer, so update's rottenUntil
			// check is what normally ends Rotten.
			session.rotten = object(session, 1, 385, entity.m_20182_());
			session.rottenUntil = now + 360;
			// If the caster cannot be put on the construct, endRotten closes it, and start's
			// energy check refunds the upkeep already paid.
			if (!entity.m_20329_(session.rotten))
			{
				endRotten(session);
				return false;
			}
			session.rotten.animate(-1, new Vec3(0, 4, 6));
			if (entity instanceof ServerPlayer player)
			{
				// Selection slot 3 is written both to persistent data and to the capability so the
				// two stay in step; endRotten moves it back to 1.
				player.getPersistentData().m_128405_("LegendsFruitSelect", 3);
				player.getCapability(
						MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
						.ifPresent(cap -> cap.PlayerSelectNumber = 3);
				FruitAbility.select(player, 0);
			}
			return true;
		}
		if (move == KidMove.ASSIGN)
		{
			// The mark lasts 160 ticks. Kind 6 is the North marker placed above the target's head;
			// kind 9 is a 20-tick effect at the caster.
			session.mark = new Mark(target, now + 160);
			object(session, 6, 160,
					target.m_20182_().m_82520_(0, target.m_20206_() + .6, 0))
					.animate(move.ordinal(), Vec3.f_82478_);
			object(session, 9, 20, entity.m_20182_())
					.animate(move.ordinal(), Vec3.f_82478_);
			ready(entity, move, now);
			message(entity, "North assigned. Cast Assign again at an "
					+ "enemy or a solid surface for South.");
			return true;
		}
		// A player casting a rotten-only move without Rotten gets a borrowed one (240-tick timer,
		// 260-tick construct). The borrowed flag makes endRotten skip the Rotten cooldown, and a
		// failed mount throws so start clears the session and refunds.
		if (entity instanceof ServerPlayer && move.rottenOnly()
				&& session.rotten == null)
		{
			session.borrowedRotten = true;
			session.rotten = object(session, 1, 260, entity.m_20182_());
			session.rottenUntil = now + 240;
			if (!entity.m_20329_(session.rotten))
				throw new SpawnRejected();
		}
		Cast cast = new Cast(entity, move, target, now);
		session.cast = cast;
		// Chargeable moves wait in phase 0 for fire(); the others are treated as fired at once,
		// with age counted from now.
		cast.phase = move.chargeable() ? 0 : 1;
		cast.fired = now;
		// Locks technique switching for the length of the cast; cancel unlocks it, and living()
		// clears a lock left without a cast.
		techniqueLock(entity, true);
		if (move == KidMove.GIBSON)
			cast.model = object(session, 0, 140, entity.m_20182_());
		if (move == KidMove.PISTOLS)
			cast.model = object(session, 2, 100, entity.m_20182_());
		if (move == KidMove.RAIL)
			cast.model = object(session, 4, 200, entity.m_20182_());
		if (move == KidMove.REPEL)
			cast.model = object(session, 9, 100, entity.m_20182_());
		if (move == KidMove.CLASH)
			cast.model = object(session, 9, 120, entity.m_20182_());
		// The truck spawns 5 blocks ahead along the yaw stored in the cast, and the caster is put
		// on it; a failure cancels the cast, and start refunds the energy.
		if (move == KidMove.BULL)
		{
			cast.model = object(session, 3, 100,
					KidSpace.world(anchor, cast.yaw, new Vec3(0, 0, 5)));
			if (!entity.m_20329_(cast.model))
			{
				cancel(session);
				return false;
			}
		}
		// Rotten-only moves use the Rotten itself as their model, which cancel never closes.
		if (move.rottenOnly())
			cast.model = session.rotten;
		if (cast.model != null)
		{
			cast.model.animate(move.ordinal(), KidSpace.local(
					cast.model.m_20182_(), cast.model.m_146908_(), cast.aim));
			cast.model.charging(move.chargeable());
		}
		// Per-target damage caps under this cast's token: 63 for Pistols, 77 for Clash, 75 for
		// Rail and 120 otherwise. The ledger expires 180 ticks after the start, matching update's
		// 180-tick age limit.
		session.ledgers.put(cast.token, new Ledger(now,
				move == KidMove.PISTOLS ? 63F : (move == KidMove.CLASH ? 77F
						: (move == KidMove.RAIL ? 75F : 120F))));
		// Chargeable moves start their cooldown in fire() instead.
		if (!move.chargeable())
			ready(entity, move, now);
		KidEffects.sound(level, entity.m_20182_(),
				"block.beacon.activate", .65F);
		return true;
	}

	private static void ready(LivingEntity entity, KidMove move, long now)
	{
		// The cooldown is stored under the move's ready key for move.cooldown ticks; the tick
		// argument is not read.
		NativeCooldown.start(entity, move.ready(), move.cooldown);
	}

	/**
	 * South is either a second visible enemy other than North within 14 blocks (196 is 14 squared)
	 * or the first solid block hit by a 14-block look ray. A mob that hits nothing gets an anchor
	 * 3 blocks along +x from North. The kind 7 marker lives for the mark's remaining ticks.
	 */
	private static boolean pair(Session session, LivingEntity target)
	{
		LivingEntity owner = session.owner;
		Mark mark = session.mark;
		LivingEntity north = marked(session);
		// An expired or lost North makes pairing fail, and begin returns false.
		if (north == null)
			return false;
		if (KidSpace.enemy(owner, target) && !target.m_20148_().equals(mark.north)
				&& owner.m_20280_(target) <= 196 && owner.m_142582_(target))
		{
			mark.south = target.m_20148_();
			object(session, 7,
					(int) (mark.until - owner.m_9236_().m_46467_()),
					target.m_20182_().m_82520_(0, target.m_20206_() + .6, 0));
		}
		else
		{
			Vec3 start = owner.m_146892_();
			Vec3 end = start.m_82549_(owner.m_20154_().m_82490_(14));
			BlockHitResult hit = owner.m_9236_().m_45547_(new ClipContext(start,
					end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
			if (hit.m_6662_() == HitResult.Type.MISS)
			{
				if (owner instanceof Mob)
					mark.anchor = north.m_20182_().m_82520_(3, 0, 0);
				else
				{
					message(owner, "Aim at another enemy or a solid surface for South.");
					return false;
				}
			}
			else
				mark.anchor = hit.m_82450_();
			object(session, 7,
					(int) (mark.until - owner.m_9236_().m_46467_()),
					mark.anchor.m_82520_(0, .5, 0));
		}
		mark.paired = true;
		message(owner, "Opposite poles assigned.");
		return true;
	}

	public static LivingEntity marked(Session session)
	{
		// Returns North only while the mark is unexpired, the UUID still resolves in this level
		// and that entity is still an enemy; Clash, tickMark and the AI all rely on it.
		if (session.mark == null || session.owner.m_9236_().m_46467_() >= session.mark.until)
			return null;
		Entity entity = ((ServerLevel) session.owner.m_9236_()).m_8791_(session.mark.north);
		return entity instanceof LivingEntity living && KidSpace.enemy(session.owner, living)
				? living : null;
	}

	static KidConstruct object(Session session, int kind, int ticks, Vec3 position)
	{
		// Each construct is recorded in the session before it is added to the level; creation
		// returning null or the level refusing it throws SpawnRejected.
		KidConstruct object = KidRegistry.CONSTRUCT.get().m_20615_(session.owner.m_9236_());
		if (object == null)
			throw new SpawnRejected();
		object.bind(session.owner, kind, ticks, position);
		session.objects.add(object);
		if (!session.owner.m_9236_().m_7967_(object))
			throw new SpawnRejected();
		return object;
	}

	public static boolean owns(LivingEntity entity, KidConstruct object)
	{
		Session session = state(entity);
		return session != null && session.objects.contains(object);
	}

	/**
	 * If the construct that left was the Rotten, Rotten's cooldown starts and any cast is
	 * cancelled. rotten is nulled first, so cancel neither skips closing a rotten-only model nor
	 * re-poses a construct that is gone.
	 */
	public static void constructGone(LivingEntity entity, KidConstruct object)
	{
		if (entity == null)
			return;
		Session session = state(entity);
		if (session == null)
			return;
		session.objects.remove(object);
		if (session.rotten == object)
		{
			session.rotten = null;
			ready(entity, KidMove.ROTTEN, entity.m_9236_().m_46467_());
			cancel(session);
		}
		// Nulling the orbit lets passive spawn a new one on the next combat tick.
		if (session.orbit == object)
			session.orbit = null;
	}

	private static void endRotten(Session session)
	{
		// Cancelling while rotten is still set tears down a rotten-only cast without cancel
		// closing the Rotten, which is closed just below.
		cancel(session);
		KidConstruct object = session.rotten;
		session.rotten = null;
		if (object != null)
			object.close();
		if (!session.borrowedRotten)
			ready(session.owner, KidMove.ROTTEN, session.owner.m_9236_().m_46467_());
		session.borrowedRotten = false;
		if (session.owner instanceof ServerPlayer player)
		{
			// A player left on a rotten-only selection is moved back to slot 1, since those moves
			// would otherwise need a borrowed Rotten.
			if (KidMove.at(selected(player)).rottenOnly())
			{
				player.getPersistentData().m_128405_("LegendsFruitSelect", 1);
				player.getCapability(
						MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
						.ifPresent(cap -> cap.PlayerSelectNumber = 1);
			}
			FruitAbility.select(player, 0);
		}
		message(session.owner, "Punk Rotten ended.");
	}

	private static void fire(Session session)
	{
		Cast cast = session.cast;
		if (cast == null || cast.phase != 0)
			return;
		long now = session.owner.m_9236_().m_46467_();
		// Charge is ticks since the cast started, clamped to 0..maxCharge.
		cast.charge = (int) Math.min(cast.move.maxCharge(),
				Math.max(0, now - cast.start));
		if (cast.move == KidMove.RAIL)
		{
			// RAIL's charge price scales to 220 at 60 ticks: 30 ticks gives 110. For players not
			// exempted by the check below, it is capped by current energy on the same scale.
			// Example: energy 10 of 200 gives a cap of 50, so the paid 50 turns into a charge of
			// round(50 * 60 / 220) = 14.
			int energy = (int) Math.round(220D * cast.charge / 60D);
			if (session.owner instanceof ServerPlayer player
					&& !player.m_7500_())
			{
				MinepieceModVariables.PlayerVariables variables =
						player.getCapability(
								MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
								.orElse(null);
				if (variables == null)
				{
					cancel(session);
					return;
				}
				energy = Math.min(energy, (int) Math.floor(
						variables.PlayerEnergy * 1000.0D
								/ Math.max(1.0D, variables.PlayerEnergyMAX)));
			}
			if (!pay(session.owner, energy))
			{
				cancel(session);
				return;
			}
			// The charge is recomputed from what was actually paid, so damage matches the energy
			// spent.
			cast.charge = (int) Math.round(energy * 60D / 220D);
		}
		cast.damage = KidKinematics.chargeDamage(cast.move, cast.charge);
		cast.phase = 1;
		cast.fired = now;
		if (cast.model != null)
		{
			cast.model.animate(cast.move.ordinal(), KidSpace.local(
					cast.model.m_20182_(), cast.model.m_146908_(), cast.aim));
			cast.model.charging(false);
		}
		// Chargeable moves start their cooldown here, at the moment they fire.
		ready(session.owner, cast.move, now);
	}

	/**
	 * A shot is honoured only while its token's ledger exists and is unexpired and the owner still
	 * passes permitted(); abort removes the ledger and so voids shots still in flight.
	 */
	public static boolean validShot(LivingEntity owner, UUID token)
	{
		Session session = state(owner);
		return session != null && session.ledgers.containsKey(token)
				&& owner.m_9236_().m_46467_() < session.ledgers.get(token).until
				&& permitted(owner);
	}

	public static void projectileHit(LivingEntity owner, LivingEntity target,
			UUID token, int kind, float raw)
	{
		Session session = state(owner);
		if (session == null || !validShot(owner, token)
				|| !KidSpace.enemy(owner, target))
			return;
		Ledger ledger = session.ledgers.get(token);
		float used = ledger.damage.getOrDefault(target.m_20148_(), 0F);
		// Each target can take at most the ledger's cap across all shots of one cast. Example:
		// with the Pistols cap of 63, after 60 is taken a raw hit of 9 is cut to 3 and later hits
		// are dropped.
		float allowed = Math.min(Math.max(0, raw), Math.max(0, ledger.cap - used));
		if (allowed <= 0)
			return;
		ledger.damage.put(target.m_20148_(), used + allowed);
		// Kind 2 shots also knock the target back horizontally, 0.7 for players and 1.5 for
		// others, with a fixed 0.25 upward.
		if (KidSpace.hit(owner, target, allowed) && kind == 2)
		{
			Vec3 push = target.m_20182_().m_82546_(owner.m_20182_())
					.m_82542_(1, 0, 1).m_82541_().m_82490_(target instanceof Player
							? .7 : 1.5);
			target.m_5997_(push.f_82479_, .25, push.f_82481_);
			target.f_19864_ = true;
		}
	}

	private static void shoot(Session session, Cast cast, int kind, float speed,
			Vec3 origin, Vec3 motion, LivingEntity target)
	{
		// Except for kind 1, a block ray from the caster's eye to the muzzle must be clear;
		// otherwise only an impact effect plays at the wall and no shot spawns. Clash uses kind 1
		// and spawns its shots around the target.
		if (kind != 1)
		{
			BlockHitResult hit = session.owner.m_9236_().m_45547_(new ClipContext(
					session.owner.m_146892_(), origin, ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, session.owner));
			if (hit.m_6662_() != HitResult.Type.MISS)
			{
				KidEffects.impact((ServerLevel) session.owner.m_9236_(),
						hit.m_82450_(), 1);
				return;
			}
		}
		MagnetShot shot = KidRegistry.SHOT.get().m_20615_(session.owner.m_9236_());
		if (shot != null)
		{
			shot.bind(session.owner, target, cast.token, kind, speed,
					origin, motion);
			session.owner.m_9236_().m_7967_(shot);
		}
	}

	/**
	 * Unlocking does nothing unless this class set the flag, so a noChangeTechnique set elsewhere
	 * is left alone; the flag is removed only after the capability has been synced.
	 */
	private static void techniqueLock(LivingEntity entity, boolean locked)
	{
		if (!(entity instanceof ServerPlayer player))
			return;
		var data = player.getPersistentData();
		if (locked)
			data.m_128379_("KidTechniqueLock171", true);
		else if (!data.m_128471_("KidTechniqueLock171"))
			return;
		player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
				.ifPresent(cap ->
				{
					cap.noChangeTechnique = locked;
					cap.syncPlayerVariables(player);
				});
		if (!locked)
			data.m_128473_("KidTechniqueLock171");
	}

	private static void cancel(Session session)
	{
		Cast cast = session.cast;
		if (cast == null)
			return;
		// cast is nulled before any teardown. The ledger stays, so shots already fired can still
		// land until it expires.
		session.cast = null;
		techniqueLock(session.owner, false);
		releaseTarget(session, cast);
		if (cast.beam != null)
			cast.beam.close();
		cast.beamState = null;
		if (cast.model != null && cast.model != session.rotten)
			cast.model.close();
		// Puts the Rotten back in its idle pose after a move has been animating it.
		if (session.rotten != null)
			session.rotten.animate(-1, new Vec3(0, 4, 6));
	}

	private static void abort(Session session)
	{
		// Dropping the ledger invalidates the token, so validShot rejects any shots still in
		// flight.
		if (session.cast != null)
			session.ledgers.remove(session.cast.token);
		cancel(session);
	}

	private static void releaseTarget(Session session, Cast cast)
	{
		// Only a grab held by this caster is released, because releaseGrab compares the owner
		// UUID.
		if (cast.target != null && ((ServerLevel) session.owner.m_9236_())
				.m_8791_(cast.target) instanceof LivingEntity target)
			releaseGrab(target, session.owner.m_20148_());
	}

	private static boolean capture(Session session, Cast cast, LivingEntity target)
	{
		// Resistant targets, and targets already held by a Kid captor or the Giant Slam captor,
		// are not grabbed; limited switches VISE and SLAM to their no-carry paths.
		if (KidSpace.resistant(target)
				|| target.getPersistentData().m_128403_(GRAB)
				|| target.getPersistentData().m_128403_("GiantSlamCaptor166"))
		{
			cast.limited = true;
			return false;
		}
		CompoundTag data = target.getPersistentData();
		data.m_128362_(GRAB, session.owner.m_20148_());
		data.m_128379_(GRAVITY, target.m_20068_());
		// The 80-tick lease is checked in living(); Slam carries from age 12 to 52, which fits
		// inside it.
		data.m_128356_(LEASE, session.owner.m_9236_().m_46467_() + 80);
		// Sets the flag whose old value was saved under GRAVITY; releaseGrab restores that saved
		// value.
		target.m_20242_(true);
		cast.caught = true;
		cast.pickup = target.m_20182_();
		return true;
	}

	private static void releaseGrab(LivingEntity target, UUID owner)
	{
		CompoundTag data = target.getPersistentData();
		// A null owner releases the grab whatever the holder; otherwise the stored captor must
		// match.
		if (!data.m_128403_(GRAB) || owner != null
				&& !owner.equals(data.m_128342_(GRAB)))
			return;
		target.m_20242_(data.m_128471_(GRAVITY));
		target.f_19789_ = 0;
		data.m_128473_(GRAB);
		data.m_128473_(GRAVITY);
		data.m_128473_(LEASE);
	}

	private static void push(LivingEntity target, Vec3 origin, double power)
	{
		// Pushes horizontally away from origin with the given strength and a fixed 0.25 upward.
		Vec3 direction = target.m_20182_().m_82546_(origin).m_82542_(1, 0, 1)
				.m_82541_().m_82490_(power);
		target.m_5997_(direction.f_82479_, .25, direction.f_82481_);
		target.f_19864_ = true;
	}

	private static void update(Session session)
	{
		LivingEntity owner = session.owner;
		ServerLevel level = (ServerLevel) owner.m_9236_();
		long now = level.m_46467_();
		// Guards against running twice in one game tick.
		if (session.lastTick == now)
			return;
		session.lastTick = now;
		// Prunes constructs that have left the level and ledgers that have expired before anything
		// else reads them.
		session.objects.removeIf(Entity::m_213877_);
		session.ledgers.entrySet().removeIf(entry -> now >= entry.getValue().until);
		if (!permitted(owner))
		{
			clear(owner);
			return;
		}
		if (session.rotten != null)
		{
			// Rotten ends when its timer runs out, when the caster is no longer on it, or when the
			// 8 percent upkeep charged every 20 ticks cannot be paid; the remaining time is shown
			// every 40 ticks.
			if (now >= session.rottenUntil || !owner.m_20159_()
					|| owner.m_20202_() != session.rotten || (now % 20 == 0
							&& !pay(owner, 8)))
				endRotten(session);
			else if (now % 40 == 0)
				message(owner, "Punk Rotten: " + ((session.rottenUntil - now + 19) / 20) + "s");
		}
		tickMark(session, now);
		Cast cast = session.cast;
		if (cast == null)
		{
			passive(session, now);
			return;
		}
		LivingEntity target = cast.target == null ? null
				: level.m_8791_(cast.target) instanceof LivingEntity living ? living : null;
		// Before the hit lands, the cast aborts if its target no longer resolves as an enemy or is
		// over 160 blocks away (25600 is 160 squared); a rotten-only cast also aborts once Rotten
		// is gone.
		if (cast.target != null && !cast.hit && (!KidSpace.enemy(owner, target)
				|| owner.m_20280_(target) > 25600) || cast.move.rottenOnly()
				&& session.rotten == null)
		{
			abort(session);
			return;
		}
		if (owner instanceof Mob mob)
		{
			mob.m_21573_().m_26573_();
			if (target != null)
			{
				Vec3 toward = target.m_20182_().m_82546_(owner.m_20182_());
				// Yaw follows atan2(-dx, dz): a target straight along +z gives 0 degrees, one
				// along -x gives 90.
				float yaw = (float) Math.toDegrees(Math.atan2(-toward.f_82479_, toward.f_82481_));
				owner.m_146922_(yaw);
				owner.m_5618_(yaw);
				owner.m_5616_(yaw);
			}
		}
		// The model follows the caster, except the Rotten and the Bull truck, which move on their
		// own.
		if (cast.model != null && cast.model != session.rotten
				&& cast.move != KidMove.BULL)
		{
			cast.model.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
			cast.model.m_146922_(owner.m_146908_());
		}
		if (cast.model != null && target != null && (cast.move == KidMove.RAIL
				|| cast.move == KidMove.PISTOLS))
			cast.model.aim(KidSpace.local(cast.model.m_20182_(),
					cast.model.m_146908_(), target.m_20191_().m_82399_()));

		if (cast.phase == 0)
		{
			// Sparks every 8 ticks. The charge fires by itself at maxCharge, or for a player once
			// more than 7 ticks pass since the last hold.
			int charge = (int) (now - cast.start);
			if (charge % 8 == 0)
				KidEffects.sparks(level, owner.m_146892_(), 5);
			if (charge >= cast.move.maxCharge())
			{
				message(owner, "§dFully charged — " + cast.move.title);
				fire(session);
			}
			else if (owner instanceof ServerPlayer && now - cast.held > 7)
				fire(session);
			return;
		}
		int age = (int) (now - cast.fired);
		// 180 ticks matches the ledger life, so a cast never outlives its token.
		if (age < 0 || age > 180)
		{
			abort(session);
			return;
		}
		switch (cast.move)
		{
			case REPEL ->
			{
				// A single pulse at age 3 hits visible enemies within 8 blocks of the eye (64 is 8
				// squared) and within 60 degrees of the horizontal facing (dot at least 0.5). It
				// then reflects up to 12 metal projectiles in front.
				if (age == 3 && !cast.hit)
				{
					cast.hit = true;
					Vec3 facing = owner.m_20154_().m_82542_(1, 0, 1).m_82541_();
					for (LivingEntity hit : level.m_6443_(LivingEntity.class,
							owner.m_20191_().m_82400_(8), e -> KidSpace.enemy(owner, e)
							&& owner.m_142582_(e)))
					{
						Vec3 to = hit.m_20191_().m_82399_().m_82546_(owner.m_146892_());
						if (to.m_82556_() <= 64 && to.m_82542_(1, 0, 1).m_82541_()
								.m_82526_(facing) >= .5)
						{
							KidSpace.hit(owner, hit, cast.damage);
							push(hit, owner.m_20182_(), KidKinematics.repelPush(cast.charge));
						}
					}
					reflect(owner, 8, 12, true);
					KidEffects.impact(level, owner.m_146892_(), 1);
				}
				if (age >= 16)
					cancel(session);
			}
			case GIBSON ->
			{
				// The aim tracks the target only until age 14, then freezes so the strike lands
				// where the target was.
				if (target != null && age < 14)
					cast.aim = target.m_20191_().m_82399_();
				if (cast.model != null)
					cast.model.aim(KidSpace.local(cast.model.m_20182_(),
							cast.model.m_146908_(), cast.aim));
				// A charge of 30 or more lifts a grounded caster at age 5.
				if (cast.charge >= 30 && age == 5 && owner.m_20096_())
				{
					owner.m_5997_(0, .52, 0);
					owner.f_19864_ = true;
				}
				if (age >= 24 && !cast.hit)
				{
					cast.hit = true;
					// Hits only if the frozen aim is inside the target's box grown by 1.3; the
					// crater goes on the floor found below the aim within 16 blocks.
					if (target != null && target.m_20191_().m_82400_(1.3).m_82390_(cast.aim))
					{
						KidSpace.hit(owner, target, cast.damage);
						push(target, owner.m_20182_(), .9);
						Vec3 floor = KidSpace.floor(level, cast.aim, 16);
						if (floor != null)
							KidEffects.crater(level, owner, floor, 3);
					}
				}
				if (age >= 38)
					cancel(session);
			}
			case VISE ->
			{
				if (target != null && age < 12)
					cast.aim = target.m_20191_().m_82399_();
				// session.rotten is non-null here because update aborts rotten-only casts without
				// it.
				Vec3 local = KidSpace.local(session.rotten.m_20182_(),
						session.rotten.m_146908_(), cast.aim);
				session.rotten.aim(local);
				Vec3 active = KidSpace.world(session.rotten.m_20182_(),
						session.rotten.m_146908_(), KidKinematics.hand(
						cast.move.ordinal(), age, true, local));
				Vec3 inactive = KidSpace.world(session.rotten.m_20182_(),
						session.rotten.m_146908_(), KidKinematics.hand(
						cast.move.ordinal(), age, false, local));
				// The grab can only begin in ages 18 to 21, with the aim inside the target's box
				// grown by 2.
				if (age >= 18 && age < 22 && !cast.caught && !cast.limited
						&& target != null && target.m_20191_().m_82400_(2)
								.m_82390_(cast.aim))
					capture(session, cast, target);
				// Through age 25 the held target is moved to the aim, centred vertically; a failed
				// move frees it and marks the cast limited.
				if (cast.caught && age <= 25 && target != null && !KidSpace.move(
						level, target, cast.aim.m_82520_(0,
								-target.m_20206_() / 2.0F, 0)))
				{
					releaseTarget(session, cast);
					cast.caught = false;
					cast.limited = true;
				}
				// The crush resolves once, when the two hands come within 1.25 blocks after age
				// 22, and the target is released either way.
				if (age >= 22 && !cast.hit && active.m_82554_(inactive) <= 1.25)
				{
					cast.hit = true;
					if (target != null && target.m_20191_().m_82400_(1.2).m_82390_(cast.aim))
					{
						KidSpace.hit(owner, target, cast.damage);
						push(target, session.rotten.m_20182_(), .8);
					}
					releaseTarget(session, cast);
					KidEffects.impact(level, cast.aim, 1);
				}
				if (age >= 44)
					cancel(session);
			}
			case SLAM ->
			{
				if (target == null)
				{
					abort(session);
					return;
				}
				if (age < 12)
					cast.aim = target.m_20191_().m_82399_();
				Vec3 local = KidSpace.local(session.rotten.m_20182_(),
						session.rotten.m_146908_(), cast.aim);
				session.rotten.aim(local);
				// The grab and landing point are fixed at age 12; with no floor within 24 blocks
				// below, the cast aborts.
				if (age == 12)
				{
					capture(session, cast, target);
					cast.landing = KidSpace.floor(level, target.m_20182_()
							.m_82520_(0, 2, 0), 24);
					if (cast.landing == null)
					{
						abort(session);
						return;
					}
				}
				// When the grab was refused, the target is slammed in place at age 26 and the cast
				// ends at 40.
				if (cast.limited)
				{
					if (age >= 26 && !cast.hit)
					{
						cast.hit = true;
						slam(session, cast, target, target.m_20182_());
					}
					if (age >= 40)
						cancel(session);
					break;
				}
				if (cast.caught && age >= 12 && age <= 52)
				{
					Vec3 hand = KidSpace.world(session.rotten.m_20182_(),
							session.rotten.m_146908_(), KidKinematics.hand(
							cast.move.ordinal(), age, false, local))
							.m_82520_(0, -target.m_20206_() / 2.0F, 0);
					// From age 44 the carry blends toward the landing point over 8 ticks: age 48
					// blends by smooth(0.5).
					if (age >= 44)
						hand = hand.m_165921_(cast.landing,
								KidKinematics.smooth((age - 44) / 8.0D));
					if (!KidSpace.move(level, target, hand))
					{
						abort(session);
						return;
					}
				}
				if (age >= 52 && !cast.hit)
				{
					cast.hit = true;
					releaseTarget(session, cast);
					slam(session, cast, target, cast.landing == null
							? target.m_20182_() : cast.landing);
				}
				if (age >= 74)
					cancel(session);
			}
			case PISTOLS ->
			{
				// Fires at ages 12, 17 and so on up to 52: nine shots, also capped by shots.
				if (age >= 12 && age <= 52 && (age - 12) % 5 == 0 && cast.shots < 9)
				{
					cast.shots++;
					Vec3 muzzle = KidSpace.world(owner.m_20182_(),
							owner.m_146908_(), new Vec3(.7, 1.4, 3.3));
					Vec3 aim = (target == null ? owner.m_146892_()
							.m_82549_(owner.m_20154_().m_82490_(48))
							: target.m_20191_().m_82399_()).m_82546_(muzzle)
							.m_82541_();
					double spread = target == null ? .055 : .008;
					// The counter rises before use, so the first shot (shots 1) has x offset 0 and
					// y offset +0.5 spread, while shots 2 and 3 have x offsets +spread and
					// -spread. The spread is wider when firing without a target.
					double x = (cast.shots % 3 - 1) * spread;
					shoot(session, cast, 0, 9, muzzle, aim
							.m_82520_(x, (cast.shots % 2 - .5) * spread, -x)
							.m_82541_().m_82490_(2.2), target);
					KidEffects.sound(level, muzzle,
							"entity.firework_rocket.launch", 1.5F);
				}
				if (age >= 64)
					cancel(session);
			}
			case CLASH ->
			{
				if (target == null || marked(session) != target)
				{
					abort(session);
					return;
				}
				// Waves at ages 4, 12 and so on up to 60, eight in all. Each wave fires two shots
				// from opposite points on a 6-block circle around the target, turning 0.9 radians
				// per wave at heights 1 to 3.
				if (age >= 4 && age <= 60 && age % 8 == 4)
				{
					int wave = cast.shots++;
					for (int side = 0; side < 2; side++)
					{
						double angle = wave * .9 + side * Math.PI;
						Vec3 home = target.m_20182_().m_82520_(
								Math.cos(angle) * 6, 1 + wave % 3,
								Math.sin(angle) * 6);
						if (level.m_46805_(BlockPos.m_274446_(home)))
							shoot(session, cast, 1, 4.2F, home,
									target.m_20191_().m_82399_().m_82546_(home)
											.m_82541_().m_82490_(.6), target);
					}
				}
				if (age == 68)
					object(session, 5, 44, target.m_20182_())
							.animate(cast.move.ordinal(), new Vec3(0,
									target.m_20206_(), 0));
				// From age 68 the target's horizontal velocity drops to 20 percent each tick,
				// until age 80 for players and 104 for others.
				if (age >= 68 && age <= (target instanceof Player ? 80 : 104))
					target.m_20256_(target.m_20184_().m_82542_(.2, 1, .2));
				if (age >= 108)
					cancel(session);
			}
			case BULL ->
			{
				KidConstruct truck = cast.model;
				if (truck == null)
				{
					abort(session);
					return;
				}
				// For 22 ticks the truck only turns toward the target.
				if (age < 22)
				{
					if (target != null)
					{
						Vec3 d = target.m_20182_().m_82546_(truck.m_20182_());
						truck.m_146922_((float) Math.toDegrees(Math.atan2(
								-d.f_82479_, d.f_82481_)));
					}
					break;
				}
				Vec3 old = KidSpace.world(truck.m_20182_(), truck.m_146908_(),
						new Vec3(0, 3.1, 5));
				// The truck moves 0.95 per tick; when drive fails the charge stops without a
				// crater.
				if (!truck.drive(KidSpace.forward(truck.m_146908_()).m_82490_(.95)))
				{
					cancel(session);
					return;
				}
				Vec3 now3 = KidSpace.world(truck.m_20182_(), truck.m_146908_(),
						new Vec3(0, 3.1, 5));
				for (LivingEntity hit : level.m_6443_(LivingEntity.class,
						new AABB(old, now3).m_82400_(3), e -> KidSpace.enemy(owner, e)))
				{
					AABB box = hit.m_20191_().m_82400_(2);
					// An enemy counts as hit if its box grown by 2 contains the front point at the
					// start of this tick or is crossed by the segment the front point travelled.
					if (!box.m_82390_(old) && box.m_82371_(old, now3).isEmpty())
						continue;
					Ledger ledger = session.ledgers.get(cast.token);
					// Here the ledger acts as a hit-once set: 85 to the target, 32 to anyone else.
					if (ledger.damage.containsKey(hit.m_20148_()))
						continue;
					ledger.damage.put(hit.m_20148_(), hit == target ? 85F : 32F);
					KidSpace.hit(owner, hit, hit == target ? 85F : 32F);
					push(hit, truck.m_20182_(), hit instanceof Player ? 1 : 2);
					KidEffects.impact(level, hit.m_20182_(), 2);
					if (hit == target)
						cast.hit = true;
				}
				// The charge ends with a crater at the front point once the target is hit or at
				// age 60.
				if (cast.hit || age >= 60)
				{
					KidEffects.crater(level, owner, now3, 4);
					cancel(session);
				}
			}
			case RAIL ->
			{
				try
				{
					// Rail's timeline is handled by DamnedPunkBeam; a false return cancels, and a
					// failed beam spawn aborts.
					if (!DamnedPunkBeam.tick(session, cast, target, age))
						cancel(session);
				}
				catch (SpawnRejected rejected)
				{
					abort(session);
				}
			}
			// Any move without a branch here ends on its first fired tick.
			default -> cancel(session);
		}
	}

	private static void slam(Session session, Cast cast, LivingEntity target, Vec3 center)
	{
		releaseTarget(session, cast);
		KidSpace.hit(session.owner, target, cast.damage);
		push(target, session.owner.m_20182_(), .7);
		// Bystanders within 4 blocks of the centre (16 is 4 squared) take a flat 18.
		for (LivingEntity near : session.owner.m_9236_().m_6443_(LivingEntity.class,
				new AABB(center, center).m_82400_(4), e -> e != target
				&& KidSpace.enemy(session.owner, e)))
			if (near.m_20182_().m_82557_(center) <= 16)
				KidSpace.hit(session.owner, near, 18);
		KidEffects.crater((ServerLevel) session.owner.m_9236_(),
				session.owner, center, 4);
	}

	private static void tickMark(Session session, long now)
	{
		// An expired or lost North drops the mark and closes both pole markers.
		if (session.mark == null)
			return;
		LivingEntity north = marked(session);
		// model 6 marks the North pole, model 7 the South pole
		if (north == null)
		{
			session.mark = null;
			for (KidConstruct object : new ArrayList<>(session.objects))
				if (object.model() == 6 || object.model() == 7)
					object.close();
			return;
		}
		Entity southEntity = session.mark.south == null ? null
				: ((ServerLevel) session.owner.m_9236_())
						.m_8791_(session.mark.south);
		// A South entity that is lost or no longer an enemy drops the mark.
		if (session.mark.south != null && !(southEntity instanceof LivingEntity south
				&& KidSpace.enemy(session.owner, south)))
		{
			session.mark = null;
			return;
		}
		for (KidConstruct object : session.objects)
		{
			if (object.model() == 6)
				object.m_6034_(north.m_20185_(), north.m_20186_() + north.m_20206_() + .6,
						north.m_20189_());
			if (object.model() == 7 && southEntity != null)
				object.m_6034_(southEntity.m_20185_(), southEntity.m_20186_()
						+ southEntity.m_20206_() + .6, southEntity.m_20189_());
		}
		// Once paired, North is pulled toward the South entity or the anchor, and a South entity
		// is pulled toward North.
		if (session.mark.paired)
		{
			Vec3 target = southEntity == null ? session.mark.anchor
					: southEntity.m_20182_();
			if (target != null)
				pull(north, target, now);
			if (southEntity instanceof LivingEntity south)
				pull(south, north.m_20182_(), now);
		}
	}

	private static void pull(LivingEntity entity, Vec3 target, long now)
	{
		// Players are only pulled during 8 of every 30 ticks; nothing happens within 1.5 blocks
		// (2.25 is 1.5 squared).
		if (entity instanceof Player && now % 30 >= 8)
			return;
		Vec3 direction = target.m_82546_(entity.m_20182_());
		if (direction.m_82556_() < 2.25)
			return;
		double strength = entity instanceof Player ? .16
				: (KidSpace.resistant(entity) ? .10 : .35);
		Vec3 impulse = direction.m_82541_().m_82490_(strength);
		// Velocity is damped to 65 percent before the impulse is added, so the pull levels off
		// instead of building up.
		entity.m_20256_(entity.m_20184_().m_82490_(.65).m_82549_(impulse));
		entity.f_19864_ = true;
	}

	private static boolean metal(Projectile projectile)
	{
		ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(projectile.m_6095_());
		// Any arrow counts, as does any entity type whose registry id contains one of the listed
		// words.
		return projectile instanceof AbstractArrow
				|| id != null && id.toString().matches(".*(cannon|bullet|"
						+ "spear|trident|metal|iron).*");
	}

	public static int reflect(LivingEntity owner, double radius, int limit,
			boolean directional)
	{
		if (!(owner.m_9236_() instanceof ServerLevel level))
			return 0;
		int changed = 0;
		long now = level.m_46467_();
		for (Projectile projectile : level.m_6443_(Projectile.class,
				owner.m_20191_().m_82400_(radius), p -> p.m_19749_() != owner))
		{
			if (changed >= limit)
				break;
			// A projectile reflected within the last 40 ticks is skipped, so it cannot be turned
			// back again at once.
			if (!metal(projectile) || now < projectile.getPersistentData()
					.m_128454_("KidReflectedUntil171"))
				continue;
			Vec3 rel = projectile.m_20182_().m_82546_(owner.m_146892_());
			// Only projectiles inside the radius and moving toward the owner's eye qualify; in
			// directional mode they must also be within 60 degrees of the look direction.
			if (rel.m_82556_() > radius * radius
					|| projectile.m_20184_().m_82526_(rel) >= 0
					|| directional && rel.m_82541_().m_82526_(owner.m_20154_()) < .5)
				continue;
			Entity shooter = projectile.m_19749_();
			// The projectile is sent back at a shooter that is still alive, otherwise straight out
			// from the eye, at no less than 0.7 speed; the owner becomes the new shooter.
			Vec3 return_to = shooter == null || !shooter.m_6084_()
					? rel.m_82541_() : shooter.m_20191_().m_82399_()
							.m_82546_(projectile.m_20182_()).m_82541_();
			if (shooter != null)
				projectile.getPersistentData().m_128362_(
						"KidOriginalShooter171", shooter.m_20148_());
			projectile.m_5602_(owner);
			projectile.m_20256_(return_to.m_82490_(Math.max(
					.7, projectile.m_20184_().m_82553_())));
			projectile.f_19864_ = true;
			projectile.getPersistentData()
					.m_128356_("KidReflectedUntil171", now + 40);
			changed++;
		}
		return changed;
	}

	private static void passive(Session session, long now)
	{
		// Combat means a mob targeting an enemy, or less than 160 ticks since lastCombat.
		boolean inCombat = session.owner instanceof Mob mob
				&& KidSpace.enemy(session.owner, mob.m_5448_())
				|| now - session.lastCombat < 160;
		if (!inCombat)
		{
			if (session.orbit != null)
				session.orbit.close();
			return;
		}
		if (session.orbit == null)
		{
			try
			{
				// The orbit construct is kind 8 with 180 ticks; if it cannot spawn, the passive
				// effect skips this tick and tries again next time.
				session.orbit = object(session, 8, 180,
						session.owner.m_20182_());
			}
			catch (SpawnRejected rejected)
			{
				return;
			}
		}
		session.orbit.m_6034_(session.owner.m_20185_(), session.owner.m_20186_(),
				session.owner.m_20189_());
		// Every 100 ticks the orbit turns back one projectile within 3 blocks in any direction.
		if (now % 100 == 0)
			reflect(session.owner, 3, 1, false);
	}

	private static void ai(LegendEntity mob)
	{
		if (!permitted(mob))
			return;
		Session session = session(mob);
		if (session.cast != null)
			return;
		long now = mob.m_9236_().m_46467_();
		LivingEntity target = mob.m_5448_();
		// Every 6 ticks, with Repel off cooldown and a metal projectile closing in within 8
		// blocks, the mob starts Repel and fires it at once.
		if (session.rotten == null && now % 6 == 0
				&& now >= mob.getPersistentData().m_128454_(KidMove.REPEL.ready())
				&& !mob.m_9236_().m_6443_(Projectile.class,
						mob.m_20191_().m_82400_(8), p -> p.m_19749_() != mob
						&& metal(p) && p.m_20184_().m_82526_(
								p.m_20182_().m_82546_(mob.m_146892_())) < 0).isEmpty()
				&& start(mob, KidMove.REPEL, null))
		{
			fire(session);
			return;
		}
		if (!KidSpace.enemy(mob, target))
			return;
		if (session.rotten != null)
		{
			// With Rotten up the mob casts Vise, or Slam while Vise is cooling down.
			start(mob, now < mob.getPersistentData()
					.m_128454_(KidMove.VISE.ready()) ? KidMove.SLAM : KidMove.VISE,
					target);
			return;
		}
		double distanceSq = mob.m_20280_(target);
		mob.m_21391_(target, 30, 30);
		if (!mob.m_142582_(target))
		{
			mob.m_21573_().m_5624_(target, 1.15);
			return;
		}
		// New moves are picked only every 8 ticks.
		if (now % 8 != 0)
			return;
		List<KidMove> options = new ArrayList<>();
		if (marked(session) != null)
		{
			if (!session.mark.paired)
				pair(session, null);
			options.add(KidMove.CLASH);
		}
		// Heavy moves need a target with at least 150 max health or the mob below half health.
		boolean prepared = target.m_21233_() >= 150
				|| mob.m_21223_() < mob.m_21233_() * .5;
		// Squared thresholds: Rail 10 to 64 blocks, Rotten under 8, Assign under 14, Bull 8 to 30,
		// Pistols beyond 6 and Gibson within it.
		if (prepared && distanceSq > 100 && distanceSq < 4096)
			options.add(KidMove.RAIL);
		if (prepared && distanceSq < 64)
			options.add(KidMove.ROTTEN);
		if (prepared && distanceSq < 196)
			options.add(KidMove.ASSIGN);
		if (distanceSq >= 64 && distanceSq < 900)
			options.add(KidMove.BULL);
		if (distanceSq > 36)
			options.add(KidMove.PISTOLS);
		else
			options.add(KidMove.GIBSON);
		if (distanceSq < 64)
			options.add(0, KidMove.REPEL);
		// The shuffle uses a Random seeded from the mob's own random source, so the Repel placed
		// first has no priority; the first move that starts wins.
		Collections.shuffle(options, new Random(mob.m_217043_().m_188505_()));
		for (KidMove move : options)
			if (start(mob, move, target))
				return;
		if (distanceSq > 25)
			mob.m_21573_().m_5624_(target, 1.15);
	}

	public static void clear(LivingEntity entity)
	{
		if (!(entity.m_9236_() instanceof ServerLevel level))
			return;
		Session session = sessions(level).get(entity.m_20148_());
		if (session == null)
			return;
		// abort and endRotten run before removal so their cleanup can still find the session;
		// endRotten also sends its message.
		abort(session);
		if (session.rotten != null)
			endRotten(session);
		for (KidConstruct object : new ArrayList<>(session.objects))
			object.close();
		session.ledgers.clear();
		session.mark = null;
		sessions(level).remove(entity.m_20148_());
	}

	@SubscribeEvent
	public static void level(TickEvent.LevelTickEvent event)
	{
		if (event.phase != TickEvent.Phase.END
				|| !(event.level instanceof ServerLevel level))
			return;
		// A copy is iterated because update can call clear, which removes entries from the map.
		for (Session session : new ArrayList<>(sessions(level).values()))
			update(session);
	}

	@SubscribeEvent
	public static void living(LivingEvent.LivingTickEvent event)
	{
		LivingEntity entity = event.getEntity();
		if (entity.m_9236_().f_46443_)
			return;
		// A lock flag with no live cast is lifted here, including after a session has been
		// discarded.
		if (entity.getPersistentData().m_128471_("KidTechniqueLock171")
				&& (state(entity) == null || state(entity).cast == null))
			techniqueLock(entity, false);
		if (entity.getPersistentData().m_128403_(GRAB))
		{
			CompoundTag data = entity.getPersistentData();
			UUID owner = data.m_128342_(GRAB);
			Session session = ((ServerLevel) entity.m_9236_()).m_8791_(owner)
					instanceof LivingEntity o ? state(o) : null;
			// The grab is dropped when the captor cannot be resolved or has no session, the cast
			// is over or not holding, the target differs, or the lease has passed.
			if (session == null || session.cast == null
					|| !session.cast.caught || !entity.m_20148_().equals(
					session.cast.target) || entity.m_9236_().m_46467_()
					> data.m_128454_(LEASE))
				releaseGrab(entity, null);
		}
		if (kid(entity))
		{
			KidCombatAI.tick((LegendEntity) entity);
			ai((LegendEntity) entity);
		}
	}

	/**
	 * Lowest priority sees the final cancelled state; any uncancelled damage dealt by a KID or
	 * fruit user refreshes lastCombat, creating a session if needed.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void hurt(LivingHurtEvent event)
	{
		if (event.getSource().m_7639_() instanceof LivingEntity owner
				&& owner.m_9236_() instanceof ServerLevel && !event.isCanceled()
				&& (kid(owner) || fruit(owner)))
			session(owner).lastCombat = owner.m_9236_().m_46467_();
	}

	/**
	 * High priority lets this reduction apply before lower-priority listeners; a Rotten rider
	 * takes 65 percent, so 20 becomes 13.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void defense(LivingHurtEvent event)
	{
		Session session = state(event.getEntity());
		if (session != null && session.rotten != null && !event.isCanceled())
			event.setAmount(event.getAmount() * .65F);
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event)
	{
		// Any grab on the dying entity is released whoever holds it, then its own session is
		// cleared.
		releaseGrab(event.getEntity(), null);
		clear(event.getEntity());
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event)
	{
		clear(event.getEntity());
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event)
	{
		Player player = event.getEntity();
		// The session sits under the old level's map, so every level is searched; constructs close
		// and the grab is freed, but the session is removed without abort or endRotten, leaving
		// the lock for living() to clear.
		for (ServerLevel level : new ArrayList<>(LEVELS.keySet()))
		{
			Session session = sessions(level).get(player.m_20148_());
			if (session == null)
				continue;
			for (KidConstruct object : new ArrayList<>(session.objects))
				object.close();
			if (session.cast != null && session.cast.target != null
					&& level.m_8791_(session.cast.target) instanceof LivingEntity target)
				releaseGrab(target, player.m_20148_());
			sessions(level).remove(player.m_20148_());
		}
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event)
	{
		LEVELS.clear();
	}

	private KidController() {}

	/**
	 * Holds at most one cast at a time; objects tracks every construct spawned for the owner, and
	 * ledgers is keyed by cast token.
	 */
	public static final class Session
	{
		public final LivingEntity owner;
		public Cast cast;
		public KidConstruct rotten;
		public KidConstruct orbit;
		public boolean borrowedRotten;
		public long rottenUntil;
		public long lastCombat;
		/**
		 * Starting at -1 lets the first update run at any game tick.
		 */
		public long lastTick = -1;
		public Mark mark;
		final List<KidConstruct> objects = new ArrayList<>();
		final Map<UUID, Ledger> ledgers = new HashMap<>();

		Session(LivingEntity owner)
		{
			this.owner = owner;
		}
	}

	/**
	 * Target is kept as a UUID and resolved each tick; phase is 0 while charging and 1 once fired;
	 * token ties shots to this cast's ledger.
	 */
	public static final class Cast
	{
		public final KidMove move;
		public final UUID token = UUID.randomUUID();
		public final UUID target;
		public final long start;
		public final Vec3 origin;
		public final float yaw;
		public KidConstruct model;
		public KidConstruct beam;
		public DamnedPunkBeam.State beamState;
		public long held;
		public int phase;
		public int charge;
		public long fired;
		public float damage;
		public Vec3 aim;
		public Vec3 pickup;
		public Vec3 landing;
		public boolean hit;
		public boolean caught;
		public boolean limited;
		public int shots;

		Cast(LivingEntity owner, KidMove move, LivingEntity target, long now)
		{
			this.move = move;
			this.target = target == null ? null : target.m_20148_();
			held = now;
			start = now;
			origin = owner.m_20182_();
			yaw = owner.m_146908_();
			// Without a target the aim is max(8, range) blocks along the caster's look from the
			// eye.
			aim = target == null ? owner.m_146892_().m_82549_(owner.m_20154_()
					.m_82490_(Math.max(8, move.range))) : target.m_20191_().m_82399_();
			damage = move.damage;
		}
	}

	/**
	 * Expires at a fixed tick; South is an entity UUID or, failing that, an anchor position.
	 */
	public static final class Mark
	{
		public final UUID north;
		public UUID south;
		public Vec3 anchor;
		public final long until;
		public boolean paired;

		Mark(LivingEntity north, long until)
		{
			this.north = north.m_20148_();
			this.until = until;
		}
	}

	/**
	 * Tracks damage per target under one cast token and expires 180 ticks after the cast starts.
	 */
	private static final class Ledger
	{
		final long until;
		final float cap;
		final Map<UUID, Float> damage = new HashMap<>();

		Ledger(long now, float cap)
		{
			this.until = now + 180;
			this.cap = cap;
		}
	}
}
