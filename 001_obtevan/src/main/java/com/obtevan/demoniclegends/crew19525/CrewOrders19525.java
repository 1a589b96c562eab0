/*
 * Keeps per-mob crew orders in the mob's persistent tag and acts on them each tick. `set` writes
 * the mode flags, the anchor and the captain. `apply` resolves the toggle modes and the gather
 * mode (8) for one member or the whole crew, then reports the result through
 * `CrewNetwork19525.state`. On every server tick, `tick` handles each owned mob in one of two
 * ways. A follower paths toward its captain. Any other mob is held within a horizontal radius of
 * its anchor (6 to stay, 32 to guard, 80 to patrol), drops targets that `allowsTarget` or
 * `ThornTargets.enemy` reject, and, when guarding, acquires the nearest hostile. Flags are read
 * back from the tag on every call, and `following` and `guarding` first run `migrate` so mobs
 * holding only the integer mode gain the boolean flags.
 */
package com.obtevan.demoniclegends.crew19525;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.update19521.CrewLimits19521;
import com.obtevan.demoniclegends.update19528.CrewCombat19528;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Crew orders stored in the mob's persistent data: 0 follow, 1 stay, 2 guard, 6 patrol.
 * Modes 3, 4 and 7 toggle follow, guard and patrol; 8 teleports the crew to the captain.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CrewOrders19525 {
	/**
	 * Integer order last written by `set`; only `migrate` reads it back, to derive the boolean
	 * flags.
	 */
	public static final String MODE = "CrewOrder19525";
	/**
	 * Anchor position, written by `set` and, for non-followers, by the gather mode after a
	 * successful teleport.
	 */
	public static final String X = "CrewAnchorX19525", Y = "CrewAnchorY19525", Z = "CrewAnchorZ19525";
	public static final String FOLLOW = "CrewFollow19526", GUARD = "CrewGuard19526";
	public static final String PATROL = "CrewPatrol19528";
	/**
	 * Radii are compared on the horizontal plane only, by `inside`; the patrol radius is the
	 * literal 80 written at each place it is used.
	 */
	public static final double STAY_RADIUS = 6.0D, GUARD_RADIUS = 32.0D;

	/**
	 * A mob counts as owned only when `team()` finds a crew team for it and `m_6084_` holds.
	 */
	public static boolean owned(Mob mob) {
		return CrewUnique19525.team(mob) != null && mob.m_6084_();
	}

	/**
	 * Control needs the mob's crew team to be the very same `PlayerTeam` object as the one holding
	 * the player's name. A player on no team controls nothing, because `team` must be non-null.
	 */
	public static boolean controls(ServerPlayer player, Mob mob) {
		PlayerTeam team = CrewUnique19525.team(mob);
		PlayerTeam mine = player.m_9236_().m_6188_().m_83500_(player.m_36316_().getName());
		return team != null && team == mine;
	}

	/**
	 * Runs only while `FOLLOW` has never been written. An old mode of 0 becomes follow and 2
	 * becomes guard; any other value leaves both flags false, which is stay.
	 */
	public static void migrate(Mob mob) {
		CompoundTag tag = mob.getPersistentData();
		if (!tag.m_128441_(FOLLOW)) {
			int old = tag.m_128451_(MODE);
			tag.m_128379_(FOLLOW, old == 0);
			tag.m_128379_(GUARD, old == 2);
		}
	}

	public static boolean following(Mob mob) {
		migrate(mob);
		return mob.getPersistentData().m_128471_(FOLLOW);
	}

	/**
	 * Reads `PATROL` directly with no `migrate` step, so a mob whose tag lacks that key depends
	 * only on how the tag reads a missing boolean.
	 */
	public static boolean patrolling(Mob mob) {
		return mob.getPersistentData().m_128471_(PATROL);
	}

	public static boolean guarding(Mob mob) {
		migrate(mob);
		return mob.getPersistentData().m_128471_(GUARD);
	}

	/**
	 * Rejects callers who don't control the mob and any mode outside 0..6, so the toggles (3, 4,
	 * 7) and the gather mode (8) must be resolved by `apply` first. Mode 6 sets both `GUARD` and
	 * `PATROL`, so a patroller is also guarding; the radius checks therefore test patrol before
	 * guard.
	 */
	public static void set(Mob mob, int mode, Vec3 anchor, ServerPlayer source) {
		if (!controls(source, mob) || mode < 0 || mode > 6) return;
		CompoundTag tag = mob.getPersistentData();
		mob.m_21557_(false);
		mob.m_21530_();
		tag.m_128379_(FOLLOW, mode == 0);
		tag.m_128379_(GUARD, mode == 2 || mode == 6);
		tag.m_128379_(PATROL, mode == 6);
		tag.m_128405_(MODE, mode);
		tag.m_128347_(X, anchor.f_82479_); tag.m_128347_(Y, anchor.f_82480_); tag.m_128347_(Z, anchor.f_82481_);
		tag.m_128359_("CrewAnchorDimension19525", mob.m_9236_().m_46472_().m_135782_().toString());
		// Blanks the convene key and records the issuing player as captain, so that `captain()`
		// finds this player first.
		tag.m_128359_("CONVENE_UUID", "");
		tag.m_128359_("CrewCaptain19526", source.m_20149_());
		mob.m_21573_().m_26573_();
		mob.m_6710_(null);
	}

	/**
	 * With `single` set, the candidate is the entity named by the player's `team_gui_entity`
	 * capability value. Otherwise every name on the player's scoreboard team is a candidate.
	 * Either way, only mobs the player controls are kept, so names that resolve to non-mobs drop
	 * out.
	 */
	public static List<Mob> members(ServerPlayer player, boolean single) {
		List<Mob> out = new ArrayList<>();
		if (single) {
			var vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
			if (vars != null && CrewLimits19521.find(player.f_8924_, vars.team_gui_entity) instanceof Mob one
					&& controls(player, one))
				out.add(one);
		} else {
			PlayerTeam team = player.m_9236_().m_6188_().m_83500_(player.m_36316_().getName());
			if (team != null)
				for (String name : team.m_6809_())
					if (CrewLimits19521.find(player.f_8924_, name) instanceof Mob mob && controls(player, mob))
						out.add(mob);
		}
		return out;
	}

	public static void member(ServerPlayer player, int mode) {
		apply(player, mode, true);
	}

	public static void all(ServerPlayer player, int mode) {
		apply(player, mode, false);
	}

	public static void apply(ServerPlayer player, int mode, boolean single) {
		List<Mob> mobs = members(player, single);
		// Gather mode: each member on the player's level is moved beside the player. A
		// non-follower that was placed has its anchor reset to its new position, so stay or guard
		// holds it there instead of pulling it back. The captain and target are reset even when no
		// spot was found.
		if (mode == 8) {
			for (Mob mob : mobs) if (mob.m_9236_() == player.m_9236_()) {
				if (teleport(mob, player) && !following(mob)) {
					CompoundTag tag = mob.getPersistentData();
					tag.m_128347_(X, mob.m_20185_()); tag.m_128347_(Y, mob.m_20186_()); tag.m_128347_(Z, mob.m_20189_());
				}
				mob.getPersistentData().m_128359_("CrewCaptain19526", player.m_20149_());
				MinePieceBridge.clearAction(mob);
				mob.m_6710_(null);
			}
			return;
		}
		// A toggle turns the whole selection to stay (1) if any selected member already has that
		// flag, and otherwise turns the flag on. For example, with three members of which one is
		// following, mode 3 resolves to 1 for all three.
		if (mode == 7) mode = mobs.stream().anyMatch(CrewOrders19525::patrolling) ? 1 : 6;
		else if (mode == 3) mode = mobs.stream().anyMatch(CrewOrders19525::following) ? 1 : 0;
		else if (mode == 4) mode = mobs.stream().anyMatch(CrewOrders19525::guarding) ? 1 : 2;
		int accepted = 0;
		// Guard and patrol skip members on another level. Their anchor is the player's position
		// for a whole-crew order but the mob's own position for a single member; follow and stay
		// always use the mob's position. A mode of 5 sets nothing here but still reaches the state
		// report.
		if (mode <= 2 || mode == 6) {
			for (Mob mob : mobs) if ((mode == 2 || mode == 6) && mob.m_9236_() != player.m_9236_()) continue;
			else { set(mob, mode, mode == 2 || mode == 6 ? (single ? mob.m_20182_() : player.m_20182_()) : mob.m_20182_(), player); accepted++; }
			player.m_5661_(Component.m_237113_(mode == 0 ? "Following enabled for " + accepted + " crew members."
					: mode == 6 ? "Patrol enabled: 5 chunks (80 blocks)." : mode == 2 ? "Guard enabled: roam and defend 32 blocks around the anchor." : "Crew will stay here and defend themselves."), true);
		}
		// Every mode except gather reports the follow and guard flags as they stand after the
		// changes.
		CrewNetwork19525.state(player, single, mobs.stream().anyMatch(CrewOrders19525::following), mobs.stream().anyMatch(CrewOrders19525::guarding));
	}

	public static Vec3 anchor(Mob mob) {
		CompoundTag tag = mob.getPersistentData();
		return new Vec3(tag.m_128459_(X), tag.m_128459_(Y), tag.m_128459_(Z));
	}

	public static boolean inside(Vec3 point, Vec3 anchor) {
		return inside(point, anchor, GUARD_RADIUS);
	}

	/**
	 * Only x and z count. For example, a point 30 east and 10 north of the anchor gives 900 + 100
	 * = 1000, which is within 32 squared (1024).
	 */
	public static boolean inside(Vec3 point, Vec3 anchor, double radius) {
		double dx = point.f_82479_ - anchor.f_82479_, dz = point.f_82481_ - anchor.f_82481_;
		return dx * dx + dz * dz <= radius * radius;
	}

	/**
	 * Anything is allowed on the client, for an unowned mob, or when the target is null. An owned
	 * mob additionally needs `CrewCombat19528.allowed`, and then either to be following (no
	 * distance limit) or for the target to be on the same level and within the anchor radius for
	 * its mode.
	 */
	public static boolean allowsTarget(Mob mob, LivingEntity target) {
		return target == null || mob.m_9236_().f_46443_ || !owned(mob)
				|| CrewCombat19528.allowed(mob, target) && (following(mob)
				|| target.m_9236_() == mob.m_9236_() && inside(target.m_20182_(), anchor(mob), patrolling(mob) ? 80.0D : guarding(mob) ? GUARD_RADIUS : STAY_RADIUS));
	}

	/**
	 * Harder backstop to `tick`: outside the radius the mob is placed on the anchor with zero
	 * motion. Inside the radius, a non-guard with no target has its navigation stopped and its
	 * horizontal motion cleared, while its vertical motion is kept.
	 */
	public static void finishTick(Mob mob) {
		if (mob.m_9236_().f_46443_ || !owned(mob) || following(mob)) return;
		Vec3 anchor = anchor(mob);
		double radius = patrolling(mob) ? 80.0D : guarding(mob) ? GUARD_RADIUS : STAY_RADIUS;
		if (!inside(mob.m_20182_(), anchor, radius)) {
			mob.m_6710_(null);
			mob.m_21573_().m_26573_();
			mob.m_146884_(anchor);
			mob.m_20256_(Vec3.f_82478_);
		} else if (!guarding(mob) && mob.m_5448_() == null) {
			mob.m_21573_().m_26573_();
			mob.m_20256_(new Vec3(0.0D, mob.m_20184_().f_82480_, 0.0D));
		}
	}

	/**
	 * Tries three tag keys in order, each parsed as a UUID. A blank or malformed value throws
	 * `IllegalArgumentException` and the next key is tried. After that, it scans online players
	 * for one who controls the mob, and returns null if none does.
	 */
	private static ServerPlayer captain(Mob mob) {
		CompoundTag tag = mob.getPersistentData();
		for (String key : new String[]{"CrewCaptain19526", "CONVENE_UUID", "OWNER_UUID"}) try {
			ServerPlayer player = mob.m_20194_().m_6846_().m_11259_(UUID.fromString(tag.m_128461_(key)));
			if (player != null) return player;
		} catch (IllegalArgumentException ignored) {
		}
		for (ServerPlayer player : mob.m_20194_().m_6846_().m_11314_())
			if (controls(player, mob)) return player;
		return null;
	}

	/**
	 * Tries 16 points on a circle of radius 3 around the player, in steps of pi/8 (22.5 degrees),
	 * each at height offsets 0, +1, -1, +2 and -2. The first spot wins where the block below
	 * passes both block-state checks and the mob's box, shifted there, passes `m_45756_`.
	 */
	private static boolean teleport(Mob mob, ServerPlayer player) {
		ServerLevel level = (ServerLevel) mob.m_9236_();
		for (int attempt = 0; attempt < 16; attempt++) {
			double angle = attempt * Math.PI / 8.0D;
			double x = player.m_20185_() + Math.cos(angle) * 3.0D, z = player.m_20189_() + Math.sin(angle) * 3.0D;
			for (int dy : new int[]{0, 1, -1, 2, -2}) {
				double y = player.m_20186_() + dy;
				var ground = BlockPos.m_274561_(x, y - 1.0D, z);
				if (!level.m_8055_(ground).m_60795_() && level.m_8055_(ground).m_60819_().m_76178_()
						&& level.m_45756_(mob, mob.m_20191_().m_82386_(x - mob.m_20185_(), y - mob.m_20186_(), z - mob.m_20189_()))) {
					mob.m_21573_().m_26573_();
					mob.m_146884_(new Vec3(x, y, z));
					mob.f_19789_ = 0f;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lowest priority, so this handler runs after the other handlers for the same event.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void tick(LivingEvent.LivingTickEvent event) {
		if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_ || !owned(mob)) return;
		mob.getPersistentData().m_128359_("CONVENE_UUID", "");
		mob.m_21530_();
		if (following(mob)) {
			ServerPlayer player = captain(mob);
			// A follower whose captain is missing, on another level, or failing `m_6084_` does
			// nothing this tick.
			if (player == null || player.m_9236_() != mob.m_9236_() || !player.m_6084_()) return;
			mob.getPersistentData().m_128359_("CONVENE_UUID", "");
			// Every 10 ticks, with no target, the follower paths to the captain at speed 1.3 if
			// its horizontal squared distance exceeds 16, that is, more than 4 blocks away.
			if (mob.f_19797_ % 10 == 0 && mob.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82556_() > 16.0D && mob.m_5448_() == null)
				mob.m_21573_().m_5624_(player, 1.3D);
			return;
		}
		mob.getPersistentData().m_128359_("CONVENE_UUID", "");
		Vec3 anchor = anchor(mob);
		LivingEntity target = mob.m_5448_();
		if (target != null && (!allowsTarget(mob, target) || !ThornTargets.enemy(mob, target))) { mob.m_6710_(null); target = null; }
		// Outside its radius the mob paths back toward the anchor and skips the rest; `finishTick`
		// handles the case where the mob has already strayed further.
		if (!inside(mob.m_20182_(), anchor, patrolling(mob) ? 80.0D : guarding(mob) ? GUARD_RADIUS : STAY_RADIUS)) {
			mob.m_6710_(null); mob.m_21573_().m_26519_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 1.2D); return;
		}
		// Every 10 ticks without a target, the mob first retaliates against `m_21188_` if that
		// entity is allowed and `m_21213_` is within 200 ticks of the current tick count.
		// Otherwise only guards scan for a new target.
		if (target == null && mob.f_19797_ % 10 == 0) {
			LivingEntity last = mob.m_21188_();
			if (last != null && allowsTarget(mob, last) && ThornTargets.enemy(mob, last) && mob.m_21213_() + 200 >= mob.f_19797_)
				mob.m_6710_(last);
			else if (guarding(mob)) acquire(mob, anchor);
			if (mob.m_5448_() == null) {
				if (guarding(mob) && mob.f_19797_ % 40 == 0) {
					double radius = patrolling(mob) ? 80.0D : GUARD_RADIUS;
					// Wander point in a disk of radius minus 2 (30 for guard, 78 for patrol);
					// taking the square root of a uniform value spreads the points evenly by area
					// rather than clustering them at the centre.
					double angle = mob.m_217043_().m_188500_() * Math.PI * 2.0D, distance = Math.sqrt(mob.m_217043_().m_188500_()) * (radius - 2.0D);
					mob.m_21573_().m_26519_(anchor.f_82479_ + Math.cos(angle) * distance, anchor.f_82480_, anchor.f_82481_ + Math.sin(angle) * distance, 1.0D);
				} else if (!guarding(mob) && mob.m_20182_().m_82557_(anchor) > 4.0D)
					mob.m_21573_().m_26519_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 1.0D);
			}
		}
	}

	/**
	 * Searches a box of plus or minus the radius horizontally and plus or minus 16 vertically,
	 * then keeps only entities inside the circle. A candidate must be allowed, be an enemy, and
	 * either be an `Enemy` or be a mob whose target is an ally of this mob. The survivors are
	 * filtered by `m_142582_`, and the one with the smallest `m_20280_` is chosen.
	 */
	private static void acquire(Mob mob, Vec3 anchor) {
		double radius = patrolling(mob) ? 80.0D : GUARD_RADIUS;
		var box = new AABB(anchor.f_82479_ - radius, anchor.f_82480_ - 16.0D, anchor.f_82481_ - radius,
				anchor.f_82479_ + radius, anchor.f_82480_ + 16.0D, anchor.f_82481_ + radius);
		LivingEntity best = mob.m_9236_().m_6443_(LivingEntity.class, box,
				e -> inside(e.m_20182_(), anchor, radius) && CrewCombat19528.allowed(mob, e) && ThornTargets.enemy(mob, e)
						&& (e instanceof Enemy || e instanceof Mob other && other.m_5448_() != null && ThornTargets.ally(mob, other.m_5448_())))
				.stream().filter(mob::m_142582_).min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
		if (best != null) mob.m_6710_(best);
	}
}
