/*
 * Runs the killingham's two nightmare skills, a rain summon and a portal, and tracks which summons
 * and portals belong to which caster. A cast starts in begin or in the 40-tick auto-cast check in
 * tick, and dispatch then advances it once per game tick until finish clears it. The cast state
 * lives in the caster's persistent data, and OWNED records each owner's entities per level.
 * NightmareOwners holds the gate registry and owner generations that decide whether a portal is
 * still current. The join, death and leave handlers keep both of those in step.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.upgrade.Possession;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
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
	public static final int RAIN_SKILL = 9031, PORTAL_SKILL = 9032;
	public static final int RAIN_COOLDOWN = 3600, SPAWN_INTERVAL = 1200, MAX_NIGHTMARES = 5;
	/**
	 * Keyed weakly by level, then by owner UUID, to the UUIDs of the summons and portals that
	 * owner has loaded. Entries are added in track and removed in clearOwned and death.
	 */
	private static final Map<ServerLevel, Map<UUID, Set<UUID>>> OWNED = new WeakHashMap<>();
	/**
	 * Any caster that is not a killingham passes. A killingham passes only when its first value is
	 * at most half its second, e.g. 40 against 80.
	 */
	public static boolean rainHealthAllowed(LivingEntity caster) { return !killingham(caster) || caster.m_21223_() <= caster.m_21233_() * .5F; }
	public static boolean killingham(Entity entity) { return EntityType.m_20613_(entity.m_6095_()).m_135815_().equals("killingham"); }
	public static void track(Entity entity, UUID ownerId) { if (ownerId != null && entity.m_9236_() instanceof ServerLevel level) OWNED.computeIfAbsent(level, ignored -> new HashMap<>()).computeIfAbsent(ownerId, ignored -> new HashSet<>()).add(entity.m_20148_()); }
	/**
	 * Searches every level on the server, not only the entity's own, and returns the first living
	 * match. Returns null if the owner id is null or the owner is not found.
	 */
	public static LivingEntity owner(Entity entity, UUID ownerId) { if (ownerId != null && entity.m_9236_() instanceof ServerLevel level) for (ServerLevel candidate : level.m_7654_().m_129785_()) if (candidate.m_8791_(ownerId) instanceof LivingEntity living) return living; return null; }
	/**
	 * Friendly means itself, its owner, a sibling with the same owner id, or anything allied with
	 * the owner in either direction. An entity with no owner id is friendly only to itself.
	 */
	public static boolean friendly(NightmareEntity entity, Entity other) { if (other == entity) return true; UUID ownerId = entity.ownerId(); if (ownerId == null) return false; if (ownerId.equals(other.m_20148_())) return true; if (other instanceof NightmareEntity sibling && ownerId.equals(sibling.ownerId())) return true; LivingEntity owner = entity.owner(); return owner != null && (owner.m_7307_(other) || other.m_7307_(owner)); }
	public static boolean dispatch(LevelAccessor levelAccessor, Entity source) {
		// Returns false without acting when the source is not a server-side killingham mob or its
		// skill is neither of the two, so other skill code can take it.
		if (levelAccessor.m_5776_() || !(source instanceof Mob mob) || !killingham(mob)) return false;
		int skill = (int) Math.round(mob.getPersistentData().m_128459_("skill"));
		if (skill != RAIN_SKILL && skill != PORTAL_SKILL) return false;
		var data = mob.getPersistentData();
		long tick = mob.m_9236_().m_46467_();
		// only advance the cast once per game tick
		if (data.m_128454_("NightmareDispatchTick") == tick && data.m_128441_("NightmareDispatchTick")) return true;
		data.m_128356_("NightmareDispatchTick", tick);
		// A new cast starts whenever NightmareCasting differs from the requested skill. The
		// cooldown and portal checks run only here, so they are not repeated on later ticks of the
		// same cast.
		if (data.m_128451_("NightmareCasting") != skill) {
			if (skill == RAIN_SKILL && (!rainHealthAllowed(mob) || tick < data.m_128454_("RainGodReadyAt"))) { finish(mob); return true; }
			if (skill == PORTAL_SKILL && hasPortal(mob)) { finish(mob); return true; }
			data.m_128405_("NightmareCasting", skill);
			data.m_128405_("NightmareCastAge", 0);
			// Rain gets a 3600-tick lockout in both RainGodReadyAt and its skill cooldown key; the
			// portal only gets a 1200-tick cooldown key.
			if (skill == RAIN_SKILL) { data.m_128356_("RainGodReadyAt", tick + RAIN_COOLDOWN); data.m_128356_("demoniclegends_skill_cd_" + RAIN_SKILL, tick + RAIN_COOLDOWN); } else { data.m_128356_("demoniclegends_skill_cd_" + PORTAL_SKILL, tick + SPAWN_INTERVAL); }
		}
		// Age starts at 0, the effect fires at age 24, and the cast ends at age 44. That gives 45
		// dispatched ticks in all.
		int age = data.m_128451_("NightmareCastAge");
		mob.m_21573_().m_26573_();
		mob.m_20334_(0, mob.m_20184_().f_82480_, 0);
		if (mob instanceof IAnimatableEntity animatable) animatable.setAnimation(skill == RAIN_SKILL ? "vc_dream_pull" : "vc_sleep_wave");
		if (age == 24) if (skill == RAIN_SKILL) spawnZaza(mob); else openPortal(mob);
		if (age >= 44) finish(mob);
		else data.m_128405_("NightmareCastAge", age + 1);
		return true;
	}
	/**
	 * Clearing NightmareDispatchTick lets the direct dispatch call below run on this tick.
	 * Resetting NightmareCasting to 0 forces dispatch to treat the cast as new and stamp its
	 * cooldowns.
	 */
	public static boolean begin(Mob mob, int skill) { long now = mob.m_9236_().m_46467_(); if (!mob.m_6084_() || !killingham(mob) || skill == RAIN_SKILL && (!rainHealthAllowed(mob) || now < mob.getPersistentData().m_128454_("RainGodReadyAt")) || skill == PORTAL_SKILL && hasPortal(mob)) return false; mob.getPersistentData().m_128347_("skill", skill); mob.getPersistentData().m_128347_("cnt1", 0); mob.getPersistentData().m_128473_("NightmareDispatchTick"); mob.getPersistentData().m_128405_("NightmareCasting", 0); mob.m_7292_(new MobEffectInstance(MinePieceBridge.effect("skill"), 80, 0, false, false)); dispatch(mob.m_9236_(), mob); return true; }
	/**
	 * Leaves a 20-tick cooldown_time effect, so a new cast cannot chain straight off the end of
	 * this one.
	 */
	private static void finish(Mob mob) { mob.getPersistentData().m_128405_("NightmareCasting", 0); mob.getPersistentData().m_128347_("skill", 0); mob.m_21195_(MinePieceBridge.effect("skill")); if (mob instanceof IAnimatableEntity animatable) animatable.setAnimation("empty"); mob.m_7292_(new MobEffectInstance(MinePieceBridge.effect("cooldown_time"), 20, 0, false, false)); }
	// a registered gate that is not loaded in any level is assumed to still exist
	public static boolean hasPortal(LivingEntity caster) { if (!(caster.m_9236_() instanceof ServerLevel level)) return false; if (portal(caster) != null) return true; NightmareOwners owners = NightmareOwners.get(level); UUID current = owners.gate(caster.m_20148_()); if (current == null) return false; for (ServerLevel candidate : level.m_7654_().m_129785_()) if (candidate.m_8791_(current) instanceof NightmarePortal portal) { if (portal.closing() || portal.m_213877_() && portal.m_146911_() != null && portal.m_146911_().m_146965_()) { owners.removeGate(caster.m_20148_(), current); return false; } return true; } return true; }
	/**
	 * Only portals whose ownerGeneration equals the caster's current generation count. If none is
	 * tracked, it falls back to the UUID saved under NightmarePortal, which covers portals loaded
	 * before tracking caught them.
	 */
	public static NightmarePortal portal(LivingEntity caster) { if (!(caster.m_9236_() instanceof ServerLevel level)) return null; for (UUID id : OWNED.getOrDefault(level, Map.of()).getOrDefault(caster.m_20148_(), Set.of())) if (level.m_8791_(id) instanceof NightmarePortal portal && !portal.m_213877_() && !portal.closing() && portal.ownerGeneration() == NightmareOwners.get(level).generation(caster.m_20148_())) return portal; UUID legacy = caster.getPersistentData().m_128403_("NightmarePortal") ? caster.getPersistentData().m_128342_("NightmarePortal") : null; return legacy != null && level.m_8791_(legacy) instanceof NightmarePortal portal && !portal.closing() && portal.ownerGeneration() == NightmareOwners.get(level).generation(caster.m_20148_()) ? portal : null; }
	public static NightmarePortal portal(Mob mob) { return portal((LivingEntity) mob); }
	public static NightmareEntity spawnZaza(Mob mob) { return spawnZaza((LivingEntity) mob); }
	public static NightmarePortal openPortal(Mob mob) { return openPortal((LivingEntity) mob); }
	/**
	 * Loads the chunk first (x >> 4, so -1 for x = -0.5) so the heightmap can be read. It keeps
	 * the horizontal position and clamps the height to between two above the level's lower bound
	 * and 115 below its upper bound.
	 */
	public static Vec3 ground(ServerLevel level, Vec3 pos) { int x = (int) Math.floor(pos.f_82479_), z = (int) Math.floor(pos.f_82481_); level.m_6325_(x >> 4, z >> 4); int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z); return new Vec3(pos.f_82479_, Math.max(level.m_141937_() + 2, Math.min(level.m_151558_() - 115, y)), pos.f_82481_); }
	/**
	 * Aims at the target if there is one, otherwise at the caster's facing, with the vertical part
	 * dropped. A near-zero horizontal vector falls back to +z, so normalising never divides by
	 * zero.
	 */
	private static Vec3 forward(LivingEntity caster) { LivingEntity target = caster instanceof Mob mob ? mob.m_5448_() : null; Vec3 direction = target == null ? caster.m_20154_() : target.m_20182_().m_82546_(caster.m_20182_()); direction = new Vec3(direction.f_82479_, 0, direction.f_82481_); return direction.m_82553_() < .001 ? new Vec3(0, 0, 1) : direction.m_82541_(); }
	/**
	 * Places the summon 52 blocks ahead on the ground and counts it in RainGodSummons. It returns
	 * null, and spawns nothing, when the health rule fails at the moment of spawning.
	 */
	public static NightmareEntity spawnZaza(LivingEntity caster) { if (!rainHealthAllowed(caster)) return null; if (caster instanceof Mob mob) mob.m_21530_(); ServerLevel level = (ServerLevel) caster.m_9236_(); Vec3 pos = ground(level, caster.m_20182_().m_82549_(forward(caster).m_82490_(52))); NightmareEntity entity = (NightmareEntity) NightmareRegistry.TYPES.get(NightmareKind.ZAZA).get().m_20615_(level); entity.m_146884_(pos); entity.initialize(caster); level.m_7967_(entity); caster.getPersistentData().m_128405_("RainGodSummons", caster.getPersistentData().m_128451_("RainGodSummons") + 1); return entity; }
	/**
	 * Reuses a live portal if there is one. It returns null when a gate is registered but not
	 * loaded, so a second gate is never opened over an unseen one. The new portal is placed 28
	 * blocks ahead.
	 */
	public static NightmarePortal openPortal(LivingEntity caster) { if (caster instanceof Mob mob) mob.m_21530_(); var existing = portal(caster); if (existing != null) return existing; if (hasPortal(caster)) return null; ServerLevel level = (ServerLevel) caster.m_9236_(); NightmarePortal portal = (NightmarePortal) NightmareRegistry.PORTAL.get().m_20615_(level); Vec3 pos = ground(level, caster.m_20182_().m_82549_(forward(caster).m_82490_(28))); portal.m_146884_(pos); portal.initialize(caster); level.m_7967_(portal); caster.getPersistentData().m_128362_("NightmarePortal", portal.m_20148_()); return portal; }
	/**
	 * Runs server-side for living killingham mobs only. Losing a living target while unpossessed
	 * tears down everything the mob owns. An active cast always advances. Possessed mobs never
	 * auto-cast. Otherwise it checks every 40 ticks, preferring rain when it is allowed and ready,
	 * else a portal if none exists.
	 */
	@SubscribeEvent public static void tick(LivingEvent.LivingTickEvent event) { if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_ || !mob.m_6084_() || !killingham(mob)) return; if ((mob.m_5448_() == null || !mob.m_5448_().m_6084_()) && !Possession.controlled(mob)) { clearOwned(mob); return; } var data = mob.getPersistentData(); if (data.m_128451_("NightmareCasting") > 0) { dispatch(mob.m_9236_(), mob); return; } if (Possession.controlled(mob)) return; if (mob.m_5448_() == null || !mob.m_5448_().m_6084_() || mob.m_21023_(MinePieceBridge.effect("skill")) || mob.f_19797_ % 40 != 0) return; long now = mob.m_9236_().m_46467_(); if (rainHealthAllowed(mob) && now >= data.m_128454_("RainGodReadyAt")) begin(mob, RAIN_SKILL); else if (!hasPortal(mob)) begin(mob, PORTAL_SKILL); }
	/**
	 * Ends combat in NightmareOwners only if the caster has a saved portal or tracked entities. It
	 * then closes or dismisses the caster's tracked entities in every level. A copy of each set is
	 * iterated, so changes to the tracked set during close or disappear do not disturb the loop.
	 */
	public static void clearOwned(LivingEntity caster) { if (!(caster.m_9236_() instanceof ServerLevel level)) return; if (caster.getPersistentData().m_128403_("NightmarePortal") || OWNED.values().stream().anyMatch(byOwner -> !byOwner.getOrDefault(caster.m_20148_(), Set.of()).isEmpty())) NightmareOwners.get(level).endCombat(caster.m_20148_()); for (var levelEntities : OWNED.entrySet()) for (UUID id : new HashSet<>(levelEntities.getValue().getOrDefault(caster.m_20148_(), Set.of()))) { var entity = levelEntities.getKey().m_8791_(id); if (entity instanceof NightmarePortal portal) portal.close(); else if (entity instanceof NightmareEntity summon) summon.disappear(); } caster.getPersistentData().m_128473_("NightmarePortal"); for (var owned : OWNED.values()) owned.remove(caster.m_20148_()); }
	/**
	 * Lowest priority, so this runs after other handlers have seen the death. A dying summon is
	 * released from its gate first. The dead entity is recorded in NightmareOwners when it is a
	 * killingham, is flagged LegendsHasNightmares, or owns tracked entities. Its tracked portals
	 * and summons are then closed or dismissed.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST) public static void death(LivingDeathEvent event) { if (event.getEntity() instanceof NightmareEntity summon) release(summon); UUID dead = event.getEntity().m_20148_(); if (event.getEntity().m_9236_() instanceof ServerLevel level && (killingham(event.getEntity()) || event.getEntity().getPersistentData().m_128471_("LegendsHasNightmares") || OWNED.values().stream().anyMatch(byOwner -> byOwner.containsKey(dead)))) NightmareOwners.get(level).died(dead); for (var levelEntities : OWNED.entrySet()) { var ids = levelEntities.getValue().remove(dead); if (ids == null) continue; for (UUID id : ids) { var entity = levelEntities.getKey().m_8791_(id); if (entity instanceof NightmarePortal portal) portal.close(); else if (entity instanceof NightmareEntity summon) summon.disappear(); } } }
	/**
	 * Frees the summon's slot on its gate: through the portal if that is loaded, otherwise
	 * directly in NightmareOwners.
	 */
	public static void release(NightmareEntity entity) { if (!(entity.m_9236_() instanceof ServerLevel level) || !entity.getPersistentData().m_128403_("NightmareGate")) return; UUID gateId = entity.getPersistentData().m_128342_("NightmareGate"); if (level.m_8791_(gateId) instanceof NightmarePortal portal) portal.release(entity.m_20148_()); else NightmareOwners.get(level).release(gateId, entity.m_20148_()); }
	@SubscribeEvent public static void leave(EntityLeaveLevelEvent event) { if (event.getEntity() instanceof NightmareEntity entity && entity.m_146911_() != null && entity.m_146911_().m_146965_()) release(entity); }
	/**
	 * Joining portals are skipped when closing, ownerless, owned by a dead owner, or from an older
	 * generation. A portal that is not the owner's registered gate is closed; otherwise it becomes
	 * the registered gate, which also covers the case where none is registered.
	 */
	@SubscribeEvent public static void join(EntityJoinLevelEvent event) { if (event.getEntity() instanceof NightmareEntity entity) track(entity, entity.ownerId()); else if (event.getEntity() instanceof NightmarePortal portal) { track(portal, portal.ownerId()); if (portal.ownerId() != null && portal.m_9236_() instanceof ServerLevel level && !portal.closing()) { NightmareOwners owners = NightmareOwners.get(level); if (owners.dead(portal.ownerId()) || owners.generation(portal.ownerId()) != portal.ownerGeneration()) return; UUID current = owners.gate(portal.ownerId()); if (current != null && !current.equals(portal.m_20148_())) portal.close(); else owners.registerGate(portal.ownerId(), portal.m_20148_()); } } }
}
