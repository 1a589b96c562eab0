/*
 * Runs the two Nightmare casts of mobs whose entity type is "killingham", and keeps track of the
 * Nightmares and portals those casts summon. schedule or begin starts a cast by writing the skill
 * into the mob's persistent data. dispatch then advances that cast once per game tick: it summons
 * at age 24 and calls finish at age 44. Summoned entities are registered in OWNED when they join a
 * level and are removed by clearOwned or by the owner's death. NightmareOwners is the saved
 * fallback record for gates whose entity is not loaded.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.upgrade.KnightCombatAI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NightmareSummoning {
	public static final int RAIN_SKILL = 9031;
	public static final int PORTAL_SKILL = 9032;
	/**
	 * Both delays are added to the level's tick counter: 3600 ticks between rain casts, and 1200
	 * ticks before the portal skill can be scheduled again.
	 */
	public static final int RAIN_COOLDOWN = 60 * 60;
	public static final int SPAWN_INTERVAL = 60 * 20;
	public static final int MAX_NIGHTMARES = 5;
	/**
	 * Summoned entity UUIDs are kept per level and then per owner UUID. The WeakHashMap holds its
	 * level keys weakly, so a level that is no longer referenced elsewhere can be collected
	 * together with its entries.
	 */
	private static final Map<ServerLevel, Map<UUID, Set<UUID>>> OWNED = new WeakHashMap<>();

	public static boolean rainHealthAllowed(LivingEntity killingham) {
		return killingham.m_6084_();
	}

	/**
	 * Identity comes from a string comparison on the type's identifier rather than from a class
	 * check, so every caller that gates on this accepts any type whose identifier ends up as
	 * "killingham".
	 */
	public static boolean killingham(Entity entity) {
		return EntityType.m_20613_(entity.m_6095_()).m_135815_().equals("killingham");
	}

	public static void track(Entity e, UUID owner) {
		// Entities are tracked only on server levels and only when an owner is known. Adding the
		// same UUID twice leaves the set unchanged.
		if (owner != null && e.m_9236_() instanceof ServerLevel level)
			OWNED.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(owner, x -> new HashSet<>())
					.add(e.m_20148_());
	}
	/**
	 * Resolves the owner by UUID, searching every server level.
	 */
	public static LivingEntity owner(Entity e, UUID owner) {
		// Returns the first LivingEntity with that UUID found on any level of the server. It
		// returns null for a null owner, on a non-server level, or when no living match exists.
		if (owner == null || !(e.m_9236_() instanceof ServerLevel level))
			return null;
		for (ServerLevel candidate : level.m_7654_().m_129785_())
			if (candidate.m_8791_(owner) instanceof LivingEntity living)
				return living;
		return null;
	}

	/**
	 * The checks run from cheapest to costliest: self, then no owner (false), then other is the
	 * owner, then a sibling with the same owner, and last the loaded owner's alliance tested in
	 * both directions.
	 */
	public static boolean friendly(NightmareEntity nightmare, Entity other) {
		if (other == nightmare)
			return true;
		UUID ownerId = nightmare.ownerId();
		if (ownerId == null)
			return false;
		// Ownership is compared by UUID first, so it holds even when the owner isn't loaded.
		if (ownerId.equals(other.m_20148_()))
			return true;
		if (other instanceof NightmareEntity ally && ownerId.equals(ally.ownerId()))
			return true;
		LivingEntity owner = nightmare.owner();
		return owner != null && (owner.m_7307_(other) || other.m_7307_(owner));
	}

	/**
	 * Runs one tick of a Nightmare cast stored in the mob's persistent "skill" value.
	 */
	public static boolean dispatch(LevelAccessor level, Entity entity) {
		if (level.m_5776_() || !(entity instanceof Mob mob) || !killingham(mob))
			return false;
		// The skill is stored as a double and rounded here, so a stored 9031.4 still counts as
		// RAIN_SKILL.
		int skill = (int) Math.round(mob.getPersistentData().m_128459_("skill"));
		if (skill != RAIN_SKILL && skill != PORTAL_SKILL)
			return false;
		CompoundTag data = mob.getPersistentData();
		long game = mob.m_9236_().m_46467_();
		// Stops a second run in the same tick. A missing key reads as 0, so the containsKey check
		// keeps a tick-0 first call from being skipped.
		if (data.m_128454_("NightmareDispatchTick") == game && data.m_128441_("NightmareDispatchTick"))
			return true;
		data.m_128356_("NightmareDispatchTick", game);

		// begin resets NightmareCasting to 0. Any freshly begun cast therefore enters this branch
		// exactly once, which applies its gate and its cooldowns.
		if (data.m_128451_("NightmareCasting") != skill) {
			// A new cast starts here; abort it if its gate no longer allows it.
			if (skill == RAIN_SKILL && (!rainHealthAllowed(mob) || game < data.m_128454_("RainGodReadyAt"))) {
				finish(mob);
				return true;
			}
			if (skill == PORTAL_SKILL && hasPortal(mob)) {
				finish(mob);
				return true;
			}
			data.m_128405_("NightmareCasting", skill);
			data.m_128405_("NightmareCastAge", 0);
			if (skill == RAIN_SKILL) {
				// The cooldown starts when the cast starts, not when the summon happens. For
				// example, a cast beginning at tick 1000 makes rain ready again at tick 4600.
				data.m_128356_("RainGodReadyAt", game + RAIN_COOLDOWN);
				data.m_128356_("demoniclegends_skill_cd_9031", game + RAIN_COOLDOWN);
			} else {
				data.m_128356_("demoniclegends_skill_cd_9032", game + SPAWN_INTERVAL);
			}
		}

		int age = data.m_128451_("NightmareCastAge");
		// The mob is held in place for the whole cast: pathing is stopped, and the movement vector
		// keeps only its middle component while the other two are set to zero.
		mob.m_21573_().m_26573_();
		mob.m_20334_(0.0D, mob.m_20184_().f_82480_, 0.0D);
		if (mob instanceof IAnimatableEntity animated) {
			String action = skill == RAIN_SKILL ? "vc_dream_pull" : "vc_sleep_wave";
			// The animation is reset only when the synced one differs, so it does not restart each
			// tick. The procedure name is written on every tick.
			if (!action.equals(animated.getSyncedAnimation()))
				animated.setAnimation(action);
			animated.setAnimationProcedure(action);
		}
		// The summon fires once, on the tick when age equals 24.
		if (age == 24)
			if (skill == RAIN_SKILL)
				spawnZaza(mob);
			else
				openPortal(mob);
		// Ages 0 through 44 give 45 dispatched ticks. The tick at age 44 calls finish instead of
		// incrementing the age.
		if (age >= 44)
			finish(mob);
		else
			data.m_128405_("NightmareCastAge", age + 1);
		return true;
	}

	/**
	 * Starts a Nightmare cast if the mob is alive and the skill's gate allows it.
	 */
	public static boolean begin(Mob mob, int skill) {
		long now = mob.m_9236_().m_46467_();
		// begin uses the same gates as the start of a cast in dispatch, so a refused start leaves
		// the persistent data unchanged.
		if (!mob.m_6084_() || !killingham(mob) || (skill == RAIN_SKILL && (!rainHealthAllowed(mob) || now < mob.getPersistentData().m_128454_("RainGodReadyAt"))) || (skill == PORTAL_SKILL && hasPortal(mob)))
			return false;
		mob.getPersistentData().m_128347_("skill", skill);
		mob.getPersistentData().m_128347_("cnt1", 0);
		// Clearing the per-tick marker lets the dispatch call at the end of this method run even
		// if the mob was already dispatched this tick.
		mob.getPersistentData().m_128473_("NightmareDispatchTick");
		mob.getPersistentData().m_128405_("NightmareCasting", 0);
		// The 80-tick effect covers the 45-tick cast, and finish removes it early.
		mob.m_7292_(new MobEffectInstance(MinePieceBridge.effect("skill"), 80, 0, false, false));
		dispatch(mob.m_9236_(), mob);
		return true;
	}

	/**
	 * Resets the cast state that dispatch reads, removes the "skill" effect, and applies a 20-tick
	 * "cooldown_time" effect.
	 */
	private static void finish(Mob mob) {
		mob.getPersistentData().m_128405_("NightmareCasting", 0);
		mob.getPersistentData().m_128347_("skill", 0);
		mob.m_21195_(MinePieceBridge.effect("skill"));
		if (mob instanceof IAnimatableEntity animated) {
			animated.setAnimation("empty");
			animated.setAnimationProcedure("empty");
		}
		mob.m_7292_(new MobEffectInstance(MinePieceBridge.effect("cooldown_time"), 20, 0, false, false));
	}

	public static boolean hasPortal(LivingEntity owner) {
		if (!(owner.m_9236_() instanceof ServerLevel level))
			return false;
		// The tracked portal is checked first. The saved graph is consulted only when nothing
		// tracked on this level qualifies.
		if (portal(owner) != null)
			return true;
		// Fall back to the saved owner graph when the portal isn't tracked here.
		NightmareOwners graph = NightmareOwners.get(level);
		UUID gateId = graph.gate(owner.m_20148_());
		if (gateId == null)
			return false;
		for (ServerLevel candidate : level.m_7654_().m_129785_())
			if (candidate.m_8791_(gateId) instanceof NightmarePortal gate) {
				// A closing gate, or a removed gate whose removal reason has its flag set, is
				// dropped from the graph so that a new portal can open.
				if (gate.closing() || (gate.m_213877_() && gate.m_146911_() != null && gate.m_146911_().m_146965_())) {
					graph.removeGate(owner.m_20148_(), gateId);
					return false;
				}
				return true;
			}
		// A gate that is recorded in the graph but not loaded on any level still counts as
		// present.
		return true;
	}

	public static NightmarePortal portal(LivingEntity owner) {
		if (!(owner.m_9236_() instanceof ServerLevel level))
			return null;
		// A tracked portal counts only if its ownerGeneration matches the generation the graph
		// holds for the owner. The "NightmarePortal" tag is tried only after this check.
		for (UUID id : OWNED.getOrDefault(level, Map.of()).getOrDefault(owner.m_20148_(), Set.of()))
			if (level.m_8791_(id) instanceof NightmarePortal portal && !portal.m_213877_()
					&& !portal.closing() && portal.ownerGeneration() == NightmareOwners.get(level).generation(owner.m_20148_()))
				return portal;
		UUID id = owner.getPersistentData().m_128403_("NightmarePortal") ? owner.getPersistentData().m_128342_("NightmarePortal") : null;
		return id != null && level.m_8791_(id) instanceof NightmarePortal portal && !portal.closing()
				&& portal.ownerGeneration() == NightmareOwners.get(level).generation(owner.m_20148_()) ? portal : null;
	}

	/**
	 * dispatch passes a Mob, and these overloads forward to the LivingEntity versions.
	 */
	public static NightmarePortal portal(Mob owner) { return portal((LivingEntity) owner); }
	public static NightmareEntity spawnZaza(Mob owner) { return spawnZaza((LivingEntity) owner); }
	public static NightmarePortal openPortal(Mob owner) { return openPortal((LivingEntity) owner); }

	/**
	 * Snaps a position to the surface of an already loaded chunk; returns null
	 * when the chunk isn't loaded, so no new chunks are generated.
	 */
	public static Vec3 ground(ServerLevel level, Vec3 requested) {
		int x = (int) Math.floor(requested.f_82479_);
		int z = (int) Math.floor(requested.f_82481_);
		// Chunk coordinates come from a shift by 4; for example, x = -1 lies in chunk -1. Because
		// the lookup is made with loading off, an unloaded chunk yields null instead of being
		// generated.
		if (level.m_6522_(x >> 4, z >> 4, ChunkStatus.f_62326_, false) == null)
			return null;
		int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
		// The height is clamped between the level's lower bound plus 2 and its upper bound minus
		// 115. With bounds of 0 and 256, for example, a top of 250 becomes 141.
		return new Vec3(requested.f_82479_, Math.max(level.m_141937_() + 2, Math.min(level.m_151558_() - 115, top)), requested.f_82481_);
	}
	/**
	 * Faces the mob's target when there is one and otherwise the caster's own facing, flattened to
	 * the ground plane. A flattened length below 0.001 falls back to the unit vector (0, 0, 1).
	 */
	private static Vec3 forward(LivingEntity caster) {
		LivingEntity target = caster instanceof Mob brute ? brute.m_5448_() : null;
		Vec3 raw = target == null ? caster.m_20154_() : target.m_20182_().m_82546_(caster.m_20182_());
		Vec3 flat = new Vec3(raw.f_82479_, 0, raw.f_82481_);
		return flat.m_82553_() < 1.0E-3D ? new Vec3(0, 0, 1) : flat.m_82541_();
	}
	private static Vec3 spawnPoint(LivingEntity caster, double preferred) {
		ServerLevel level = (ServerLevel) caster.m_9236_();
		Vec3 forward = forward(caster);
		// Candidate distances step back by 8 from the preferred one. With 52 the tries are 52, 44,
		// 36, 28, 20, 12 and 4; the next value is clamped to -1, which ends the loop, so distance
		// 0 is tried only when the preferred value is a multiple of 8.
		for (double distance = preferred; distance >= 0; distance = Math.max(-1, distance - 8)) {
			Vec3 ground = ground(level, caster.m_20182_().m_82549_(forward.m_82490_(distance)));
			if (ground != null)
				return ground;
		}
		return null;
	}
	public static boolean hasZaza(LivingEntity owner) {
		if (!(owner.m_9236_() instanceof ServerLevel level))
			return false;
		// Only this level's tracked set is searched. A Zaza counts only while it is alive, not
		// removed, and of kind ZAZA.
		for (UUID id : OWNED.getOrDefault(level, Map.of()).getOrDefault(owner.m_20148_(), Set.of()))
			if (level.m_8791_(id) instanceof NightmareEntity zaza && zaza.m_6084_()
					&& !zaza.m_213877_() && zaza.kind() == NightmareKind.ZAZA)
				return true;
		return false;
	}

	public static NightmareEntity spawnZaza(LivingEntity owner) {
		if (!rainHealthAllowed(owner))
			return null;
		if (hasZaza(owner))
			return null;
		ServerLevel level = (ServerLevel) owner.m_9236_();
		Vec3 pos = spawnPoint(owner, 52);
		if (pos == null)
			return null;
		// The entity is built from the registry, then positioned and initialized with its owner
		// before it is added. It enters OWNED later, through the join handler.
		NightmareEntity zaza = (NightmareEntity) ((EntityType<?>) NightmareRegistry.TYPES.get(NightmareKind.ZAZA).get()).m_20615_(level);
		if (zaza == null)
			return null;
		zaza.m_146884_(pos);
		zaza.initialize(owner);
		if (!level.m_7967_(zaza))
			return null;
		// Count every successful summon.
		owner.getPersistentData().m_128405_("RainGodSummons", owner.getPersistentData().m_128451_("RainGodSummons") + 1);
		return zaza;
	}

	public static NightmarePortal openPortal(LivingEntity owner) {
		// An existing tracked portal is returned instead of a new one. A gate that only the graph
		// knows about makes this method return null.
		NightmarePortal current = portal(owner);
		if (current != null)
			return current;
		if (hasPortal(owner))
			return null;
		ServerLevel level = (ServerLevel) owner.m_9236_();
		Vec3 pos = spawnPoint(owner, 28);
		if (pos == null)
			return null;
		NightmarePortal portal = (NightmarePortal) ((EntityType<?>) NightmareRegistry.PORTAL.get()).m_20615_(level);
		if (portal == null)
			return null;
		portal.m_146884_(pos);
		portal.initialize(owner);
		if (!level.m_7967_(portal))
			return null;
		// The stored UUID is the fallback that portal reads when the tracked set has no match.
		owner.getPersistentData().m_128362_("NightmarePortal", portal.m_20148_());
		return portal;
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void tick(LivingEvent.LivingTickEvent e) {
		if (killingham(e.getEntity()))
			KnightCombatAI.tick(e);
	}

	public static void cancel(Mob brute) {
		// Only a cast in progress is finished, so calling this on an idle mob does not apply the
		// cooldown_time effect.
		if (brute.getPersistentData().m_128451_("NightmareCasting") > 0)
			finish(brute);
	}

	/**
	 * Polls at most once every 20 ticks and starts the rain cast first, then the portal cast.
	 */
	public static boolean schedule(Mob brute, long now) {
		CompoundTag data = brute.getPersistentData();
		// A missing poll key reads as 0, so the first call always polls. The next poll is 20 ticks
		// later, whatever the outcome.
		if (now < data.m_128454_("NightmarePollAt39"))
			return false;
		data.m_128356_("NightmarePollAt39", now + 20L);
		// If the rain begin is refused, the same poll falls through to the portal check. The
		// portal cooldown key is the one dispatch writes when a portal cast starts.
		if (now >= data.m_128454_("RainGodReadyAt") && !hasZaza(brute)
				&& begin(brute, RAIN_SKILL))
			return true;
		return now >= data.m_128454_("demoniclegends_skill_cd_9032")
				&& !hasPortal(brute) && begin(brute, PORTAL_SKILL);
	}

	public static void clearOwned(LivingEntity owner) {
		if (!(owner.m_9236_() instanceof ServerLevel level))
			return;
		// Only owners with a portal tag or tracked Nightmares touch the saved graph.
		if (owner.getPersistentData().m_128403_("NightmarePortal")
				|| OWNED.values().stream().anyMatch(by -> !by.getOrDefault(owner.m_20148_(), Set.of()).isEmpty()))
			NightmareOwners.get(level).endCombat(owner.m_20148_());
		for (Map.Entry<ServerLevel, Map<UUID, Set<UUID>>> owned : OWNED.entrySet())
			for (UUID id : new HashSet<>(owned.getValue().getOrDefault(owner.m_20148_(), Set.of()))) {
				Entity entity = owned.getKey().m_8791_(id);
				if (entity instanceof NightmarePortal portal)
					portal.close();
				else if (entity instanceof NightmareEntity zaza)
					zaza.disappear();
			}
		owner.getPersistentData().m_128473_("NightmarePortal");
		// Once everything is closed, the owner's entry is removed from every level, so hasZaza and
		// portal no longer find these entities.
		for (Map<UUID, Set<UUID>> by : OWNED.values())
			by.remove(owner.m_20148_());
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void death(LivingDeathEvent e) {
		if (e.getEntity() instanceof NightmareEntity zaza)
			release(zaza);
		UUID id = e.getEntity().m_20148_();
		// The graph records the death for killingham mobs, for entities with the
		// "LegendsHasNightmares" flag, and for any owner with an OWNED entry, including an empty
		// one.
		if (e.getEntity().m_9236_() instanceof ServerLevel level
				&& (killingham(e.getEntity())
				|| e.getEntity().getPersistentData().m_128471_("LegendsHasNightmares")
				|| OWNED.values().stream().anyMatch(by -> by.containsKey(id))))
			NightmareOwners.get(level).died(id);
		for (Map.Entry<ServerLevel, Map<UUID, Set<UUID>>> owned : OWNED.entrySet())
			for (UUID entityId : Optional.ofNullable(owned.getValue().remove(id)).orElse(Set.of())) {
				Entity entity = owned.getKey().m_8791_(entityId);
				if (entity instanceof NightmarePortal portal)
					portal.close();
				else if (entity instanceof NightmareEntity zaza)
					zaza.disappear();
			}
	}
	public static void release(NightmareEntity zaza) {
		if (!(zaza.m_9236_() instanceof ServerLevel level)
				|| !zaza.getPersistentData().m_128403_("NightmareGate"))
			return;
		UUID gateId = zaza.getPersistentData().m_128342_("NightmareGate");
		// A loaded gate releases the Zaza itself. Otherwise the release is written into the saved
		// graph under the gate's UUID.
		if (level.m_8791_(gateId) instanceof NightmarePortal gate)
			gate.release(zaza.m_20148_());
		// Fall back to the saved graph when the gate isn't loaded.
		else NightmareOwners.get(level).release(gateId, zaza.m_20148_());
	}

	@SubscribeEvent
	public static void leave(EntityLeaveLevelEvent e) {
		// Only a removal whose reason has its flag set triggers a release; other removals keep the
		// Zaza attached to its gate.
		if (e.getEntity() instanceof NightmareEntity zaza
				&& zaza.m_146911_() != null && zaza.m_146911_().m_146965_())
			release(zaza);
	}

	@SubscribeEvent
	public static void join(EntityJoinLevelEvent e) {
		if (e.getEntity() instanceof NightmareEntity zaza)
			track(zaza, zaza.ownerId());
		else if (e.getEntity() instanceof NightmarePortal portal) {
			track(portal, portal.ownerId());
			if (portal.ownerId() != null && portal.m_9236_() instanceof ServerLevel level && !portal.closing()) {
				NightmareOwners owners = NightmareOwners.get(level);
				// A portal whose owner is still alive and whose generation matches becomes the
				// owner's single gate. If two such portals load, the first one registers and every
				// later one with a different UUID closes.
				if (!owners.dead(portal.ownerId()) && owners.generation(portal.ownerId()) == portal.ownerGeneration()) {
					UUID current = owners.gate(portal.ownerId());
					if (current != null && !current.equals(portal.m_20148_())) portal.close();
					else owners.registerGate(portal.ownerId(), portal.m_20148_());
				}
			}
		}
	}
}
