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
	public static final String MODE = "CrewOrder19525";
	public static final String X = "CrewAnchorX19525", Y = "CrewAnchorY19525", Z = "CrewAnchorZ19525";
	public static final String FOLLOW = "CrewFollow19526", GUARD = "CrewGuard19526";
	public static final String PATROL = "CrewPatrol19528";
	public static final double STAY_RADIUS = 6.0D, GUARD_RADIUS = 32.0D;

	public static boolean owned(Mob mob) {
		return CrewUnique19525.team(mob) != null && mob.isAlive();
	}

	public static boolean controls(ServerPlayer player, Mob mob) {
		PlayerTeam team = CrewUnique19525.team(mob);
		PlayerTeam mine = player.level().getScoreboard().getPlayersTeam(player.getGameProfile().getName());
		return team != null && team == mine;
	}

	/**
	 * Mobs tagged before the boolean flags existed get them derived once from the stored mode. A
	 * missing mode reads as 0, which means follow. Once FOLLOW exists, nothing is rewritten.
	 */
	public static void migrate(Mob mob) {
		CompoundTag tag = mob.getPersistentData();
		if (!tag.contains(FOLLOW)) {
			int old = tag.getInt(MODE);
			tag.putBoolean(FOLLOW, old == 0);
			tag.putBoolean(GUARD, old == 2);
		}
	}

	public static boolean following(Mob mob) {
		migrate(mob);
		return mob.getPersistentData().getBoolean(FOLLOW);
	}

	public static boolean patrolling(Mob mob) {
		return mob.getPersistentData().getBoolean(PATROL);
	}

	public static boolean guarding(Mob mob) {
		migrate(mob);
		return mob.getPersistentData().getBoolean(GUARD);
	}

	public static void set(Mob mob, int mode, Vec3 anchor, ServerPlayer source) {
		// Only mobs on the caller's crew team accept orders. Modes outside 0 to 6 are ignored, so
		// toggles 3, 4 and 7 and teleport 8 must be resolved before reaching here.
		if (!controls(source, mob) || mode < 0 || mode > 6) return;
		CompoundTag tag = mob.getPersistentData();
		// Clears no-AI so mobs under a stay order can still navigate and fight.
		mob.setNoAi(false);
		mob.setPersistenceRequired();
		tag.putBoolean(FOLLOW, mode == 0);
		// Patrol also sets the guard flag, so patrolling mobs roam and acquire targets like
		// guards. Radius checks test patrol first, giving 80 blocks instead of 32.
		tag.putBoolean(GUARD, mode == 2 || mode == 6);
		tag.putBoolean(PATROL, mode == 6);
		tag.putInt(MODE, mode);
		tag.putDouble(X, anchor.x); tag.putDouble(Y, anchor.y); tag.putDouble(Z, anchor.z);
		tag.putString("CrewAnchorDimension19525", mob.level().dimension().location().toString());
		tag.putString("CONVENE_UUID", "");
		tag.putString("CrewCaptain19526", source.getStringUUID());
		mob.getNavigation().stop();
		mob.setTarget(null);
	}

	public static List<Mob> members(ServerPlayer player, boolean single) {
		List<Mob> out = new ArrayList<>();
		if (single) {
			var vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
			if (vars != null && CrewLimits19521.find(player.server, vars.team_gui_entity) instanceof Mob one
					&& controls(player, one))
				out.add(one);
		} else {
			PlayerTeam team = player.level().getScoreboard().getPlayersTeam(player.getGameProfile().getName());
			if (team != null)
				for (String name : team.getPlayers())
					if (CrewLimits19521.find(player.server, name) instanceof Mob mob && controls(player, mob))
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
		if (mode == 8) {
			for (Mob mob : mobs) if (mob.level() == player.level()) {
				teleport(mob, player);
				mob.getPersistentData().putString("CrewCaptain19526", player.getStringUUID());
				MinePieceBridge.clearAction(mob);
				mob.setTarget(null);
			}
			return;
		}
		// Each toggle turns the whole selection off (mode 1, stay) if any selected member already
		// has that order, and otherwise turns it on for everyone. A mixed selection therefore
		// always ends up staying.
		if (mode == 7) mode = mobs.stream().anyMatch(CrewOrders19525::patrolling) ? 1 : 6;
		else if (mode == 3) mode = mobs.stream().anyMatch(CrewOrders19525::following) ? 1 : 0;
		else if (mode == 4) mode = mobs.stream().anyMatch(CrewOrders19525::guarding) ? 1 : 2;
		int accepted = 0;
		if (mode <= 2 || mode == 6) {
			// Guard and patrol skip members in another dimension, because a crew-wide order
			// anchors on the player's position. Follow and stay keep each mob's own position as
			// its anchor.
			for (Mob mob : mobs) if ((mode == 2 || mode == 6) && mob.level() != player.level()) continue;
			else { set(mob, mode, mode == 2 || mode == 6 ? (single ? mob.position() : player.position()) : mob.position(), player); accepted++; }
			player.displayClientMessage(Component.literal(mode == 0 ? "Following enabled for " + accepted + " crew members."
					: mode == 6 ? "Patrol enabled: 5 chunks (80 blocks)." : mode == 2 ? "Guard enabled: roam and defend 32 blocks around the anchor." : "Crew will stay here and defend themselves."), true);
		}
		// Reports whether any member follows or guards. Teleport returns before this line.
		CrewNetwork19525.state(player, single, mobs.stream().anyMatch(CrewOrders19525::following), mobs.stream().anyMatch(CrewOrders19525::guarding));
	}

	public static Vec3 anchor(Mob mob) {
		CompoundTag tag = mob.getPersistentData();
		return new Vec3(tag.getDouble(X), tag.getDouble(Y), tag.getDouble(Z));
	}

	public static boolean inside(Vec3 point, Vec3 anchor) {
		return inside(point, anchor, GUARD_RADIUS);
	}

	/**
	 * Compares horizontal distance only, and the boundary counts as inside. For example, dx 30 and
	 * dz 10 give 1000, which is at most 1024, so the point is inside the guard radius.
	 */
	public static boolean inside(Vec3 point, Vec3 anchor, double radius) {
		double dx = point.x - anchor.x, dz = point.z - anchor.z;
		return dx * dx + dz * dz <= radius * radius;
	}

	/**
	 * Client side, unowned mobs and null targets are never restricted. Followers may attack
	 * anything the combat rules allow. Other orders require the target to be in the same dimension
	 * and within 80 (patrol), 32 (guard) or 6 (stay) blocks of the anchor.
	 */
	public static boolean allowsTarget(Mob mob, LivingEntity target) {
		return target == null || mob.level().isClientSide || !owned(mob)
				|| CrewCombat19528.allowed(mob, target) && (following(mob)
				|| target.level() == mob.level() && inside(target.position(), anchor(mob), patrolling(mob) ? 80.0D : guarding(mob) ? GUARD_RADIUS : STAY_RADIUS));
	}

	/**
	 * A mob outside its radius is moved instantly onto the anchor. A staying mob with no target
	 * has its horizontal motion zeroed, but its vertical speed is kept so it still falls.
	 */
	public static void finishTick(Mob mob) {
		if (mob.level().isClientSide || !owned(mob) || following(mob)) return;
		Vec3 anchor = anchor(mob);
		double radius = patrolling(mob) ? 80.0D : guarding(mob) ? GUARD_RADIUS : STAY_RADIUS;
		if (!inside(mob.position(), anchor, radius)) {
			mob.setTarget(null);
			mob.getNavigation().stop();
			mob.moveTo(anchor);
			mob.setDeltaMovement(Vec3.ZERO);
		} else if (!guarding(mob) && mob.getTarget() == null) {
			mob.getNavigation().stop();
			mob.setDeltaMovement(new Vec3(0.0D, mob.getDeltaMovement().y, 0.0D));
		}
	}

	private static ServerPlayer captain(Mob mob) {
		CompoundTag tag = mob.getPersistentData();
		// Keys are tried in order. An empty or malformed UUID throws and falls through to the next
		// key; after that, any online player on the mob's team is used.
		for (String key : new String[]{"CrewCaptain19526", "CONVENE_UUID", "OWNER_UUID"}) try {
			ServerPlayer player = mob.getServer().getPlayerList().getPlayer(UUID.fromString(tag.getString(key)));
			if (player != null) return player;
		} catch (IllegalArgumentException ignored) {
		}
		for (ServerPlayer player : mob.getServer().getPlayerList().getPlayers())
			if (controls(player, mob)) return player;
		return null;
	}

	private static boolean teleport(Mob mob, ServerPlayer player) {
		ServerLevel level = (ServerLevel) mob.level();
		// Tries 16 points 22.5 degrees apart on a 3-block circle, each at heights 0, +1, -1, +2
		// and -2. A spot needs solid, fluid-free ground and room for the mob's box. If all 80
		// fail, the mob stays put.
		for (int attempt = 0; attempt < 16; attempt++) {
			double angle = attempt * Math.PI / 8.0D;
			double x = player.getX() + Math.cos(angle) * 3.0D, z = player.getZ() + Math.sin(angle) * 3.0D;
			for (int dy : new int[]{0, 1, -1, 2, -2}) {
				double y = player.getY() + dy;
				var ground = BlockPos.containing(x, y - 1.0D, z);
				if (!level.getBlockState(ground).isAir() && level.getBlockState(ground).getFluidState().isEmpty()
						&& level.noCollision(mob, mob.getBoundingBox().move(x - mob.getX(), y - mob.getY(), z - mob.getZ()))) {
					mob.getNavigation().stop();
					mob.moveTo(new Vec3(x, y, z));
					// Clears the fall distance so height built up before the jump does no landing
					// damage.
					mob.fallDistance = 0f;
					return true;
				}
			}
		}
		return false;
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void tick(LivingEvent.LivingTickEvent event) {
		if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide || !owned(mob)) return;
		mob.getPersistentData().putString("CONVENE_UUID", "");
		mob.setPersistenceRequired();
		if (following(mob)) {
			ServerPlayer player = captain(mob);
			if (player == null || player.level() != mob.level() || !player.isAlive()) return;
			mob.getPersistentData().putString("CONVENE_UUID", "");
			// Every 10 ticks, a mob with no target paths back once it is more than 4 blocks away
			// horizontally (16 is 4 squared).
			if (mob.tickCount % 10 == 0 && mob.position().subtract(player.position()).multiply(1, 0, 1).lengthSqr() > 16.0D && mob.getTarget() == null)
				mob.getNavigation().moveTo(player, 1.3D);
			return;
		}
		mob.getPersistentData().putString("CONVENE_UUID", "");
		Vec3 anchor = anchor(mob);
		LivingEntity target = mob.getTarget();
		if (target != null && (!allowsTarget(mob, target) || !ThornTargets.enemy(mob, target))) { mob.setTarget(null); target = null; }
		// Walks back rather than snapping; finishTick handles the teleport.
		if (!inside(mob.position(), anchor, patrolling(mob) ? 80.0D : guarding(mob) ? GUARD_RADIUS : STAY_RADIUS)) {
			mob.setTarget(null); mob.getNavigation().moveTo(anchor.x, anchor.y, anchor.z, 1.2D); return;
		}
		if (target == null && mob.tickCount % 10 == 0) {
			LivingEntity last = mob.getLastHurtByMob();
			// Retaliates only if hurt within the last 200 ticks and the attacker is still a
			// permitted enemy.
			if (last != null && allowsTarget(mob, last) && ThornTargets.enemy(mob, last) && mob.getLastHurtByMobTimestamp() + 200 >= mob.tickCount)
				mob.setTarget(last);
			else if (guarding(mob)) acquire(mob, anchor);
			if (mob.getTarget() == null) {
				if (guarding(mob) && mob.tickCount % 40 == 0) {
					double radius = patrolling(mob) ? 80.0D : GUARD_RADIUS;
					// The square root spreads points evenly over the disc's area. Subtracting 2
					// keeps them inside the edge, so up to 30 blocks for guard.
					double angle = mob.getRandom().nextDouble() * Math.PI * 2.0D, distance = Math.sqrt(mob.getRandom().nextDouble()) * (radius - 2.0D);
					mob.getNavigation().moveTo(anchor.x + Math.cos(angle) * distance, anchor.y, anchor.z + Math.sin(angle) * distance, 1.0D);
				} else if (!guarding(mob) && mob.position().distanceToSqr(anchor) > 4.0D)
					mob.getNavigation().moveTo(anchor.x, anchor.y, anchor.z, 1.0D);
			}
		}
	}

	private static void acquire(Mob mob, Vec3 anchor) {
		double radius = patrolling(mob) ? 80.0D : GUARD_RADIUS;
		// The box spans the radius horizontally and 16 blocks up and down. The filter then trims
		// it to the circle.
		var box = new AABB(anchor.x - radius, anchor.y - 16.0D, anchor.z - radius,
				anchor.x + radius, anchor.y + 16.0D, anchor.z + radius);
		LivingEntity best = mob.level().getEntitiesOfClass(LivingEntity.class, box,
				e -> inside(e.position(), anchor, radius) && CrewCombat19528.allowed(mob, e) && ThornTargets.enemy(mob, e)
						&& (e instanceof Enemy || e instanceof Mob other && other.getTarget() != null && ThornTargets.ally(mob, other.getTarget())))
				.stream().filter(mob::hasLineOfSight).min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
		if (best != null) mob.setTarget(best);
	}
}
