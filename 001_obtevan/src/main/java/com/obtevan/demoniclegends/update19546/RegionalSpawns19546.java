/*
 * Vetoes natural spawns of supported mobs at the last position check. allowed matches a mob's
 * profile region, or its named status, against the MinePiece sea-region procedures. room counts
 * nearby supported mobs through population and asks SpawnBudget19546 whether one more fits.
 * population keeps a per-level, per-tick query counter and stops scanning after 64 calls in a
 * tick; crew reuses the count over 64 blocks.
 */
package com.obtevan.demoniclegends.update19546;

import com.obtevan.demoniclegends.spawns19543.NamedSpawns19543;
import com.obtevan.demoniclegends.update19521.Rules19521;
import com.obtevan.demoniclegends.update19521.SpawnControl19521;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.procedures.EastBlueProcedure;
import net.mcreator.minepiece.procedures.GrandLineProcedure;
import net.mcreator.minepiece.procedures.NewWorldProcedure;
import net.mcreator.minepiece.procedures.NorthBlueProcedure;
import net.mcreator.minepiece.procedures.RedLineProcedure;
import net.mcreator.minepiece.procedures.SouthBlueProcedure;
import net.mcreator.minepiece.procedures.WestBlueProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Restricts natural spawns of supported mobs by sea region and by the local mob population. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class RegionalSpawns19546 {
	/**
	 * Per level, slot 0 holds the last game tick seen and slot 1 the queries made in it; weak keys
	 * let an unloaded level be collected.
	 */
	private static final Map<ServerLevel, long[]> QUERIES = new WeakHashMap<>();

	private RegionalSpawns19546() {
	}

	public static boolean blues(LevelAccessor level, double x, double z) {
		return EastBlueProcedure.execute(level, x, z) || NorthBlueProcedure.execute(level, x, z)
				|| SouthBlueProcedure.execute(level, x, z) || WestBlueProcedure.execute(level, x, z);
	}

	public static boolean natural(MobSpawnType type) {
		// Spawners, eggs and commands are not checked.
		return type == MobSpawnType.NATURAL || type == MobSpawnType.CHUNK_GENERATION;
	}

	public static boolean named(String id) {
		if (NamedSpawns19543.profile(id) != null) {
			return true;
		}

		// Supported mobs count as named unless their tier is 8.
		return Rules19521.supported(id) && Rules19521.tier(id) != 8;
	}

	public static boolean allowed(String id, LevelAccessor level, double x, double z) {
		NamedSpawns19543.Profile named = NamedSpawns19543.profile(id);
		boolean newWorld = NewWorldProcedure.execute(level, x, z);
		boolean grand = GrandLineProcedure.execute(level, x, z);

		if (named != null) {
			// A GRAND_LINE profile spawns in Grand Line or New World waters; RED_LINE also accepts
			// the Red Line, tested on x alone; an unknown region passes for tier 8 or either of
			// those waters.
			return switch (named.region()) {
			case "EAST_BLUE" -> blues(level, x, z);
			case "GRAND_LINE" -> grand || newWorld;
			case "RED_LINE" -> RedLineProcedure.execute(level, x) || grand || newWorld;
			case "NEW_WORLD" -> newWorld;
			default -> Rules19521.tier(id) == 8 || newWorld || grand;
			};
		}

		// With no profile, mobs not counted as named spawn anywhere, and named ones need Grand
		// Line or New World.
		return !named(id) || newWorld || grand;
	}

	public static int[] population(ServerLevel level, Vec3 center, double radius) {
		long tick = level.m_46467_();
		long[] budget = QUERIES.computeIfAbsent(level, ignored -> new long[]{ tick, 0L });

		// A new tick resets the counter, so the 64-query budget is per level per tick.
		if (budget[0] != tick) {
			budget[0] = tick;
			budget[1] = 0L;
		}

		// Beyond 64 queries per tick, report a full area instead of scanning again
		if (++budget[1] > 64L) {
			// 32 and 4 equal the SpawnBudget19546 limits, so admits refuses every spawn and crew
			// refuses too.
			return new int[]{ 32, 4 };
		}

		List<Mob> nearby = new ArrayList<>();
		// Keeps living, supported, non-avatar mobs in a cube of the given radius; the trailing 64
		// caps the list, so the total never exceeds 64.
		level.m_260826_(EntityTypeTest.m_156916_(Mob.class),
				new AABB(center, center).m_82400_(radius),
				mob -> mob.m_6084_()
						&& Rules19521.supported(EntityType.m_20613_(mob.m_6095_()).toString())
						&& !SpawnControl19521.avatar(mob),
				nearby, 64);
		int named = 0;

		// Slot 1 of the result is the named count, passed on as godMobs.
		for (Mob mob : nearby) {
			if (named(EntityType.m_20613_(mob.m_6095_()).toString())) {
				++named;
			}
		}

		return new int[]{ nearby.size(), named };
	}

	public static boolean room(ServerLevel level, Vec3 center, boolean namedEntity) {
		int[] population = population(level, center, 48.0D);
		return SpawnBudget19546.admits(population[0], population[1], namedEntity);
	}

	/** Whether a crew may be placed at the given loaded position. */
	public static boolean crew(LevelAccessor level, double x, double y, double z) {
		// Positions in unloaded chunks are refused before any scan.
		if (!(level instanceof ServerLevel server) || !server.m_46805_(BlockPos.m_274446_(new Vec3(x, y, z)))) {
			return false;
		}

		int[] population = population(server, new Vec3(x, y, z), 64.0D);
		return SpawnBudget19546.crew(population[0], population[1]);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void position(MobSpawnEvent.PositionCheck event) {
		// Running at LOWEST, it skips spawns other handlers already denied.
		if (event.getResult() == Event.Result.DENY || !natural(event.getSpawnType())) {
			return;
		}

		Mob mob = event.getEntity();
		String id = EntityType.m_20613_(mob.m_6095_()).toString();

		if (!Rules19521.supported(id)
				|| !(mob.m_9236_() instanceof ServerLevel level)) {
			return;
		}

		// Denies when the region rule fails or the 48-block area has no room; otherwise the result
		// is left as it was.
		if (!allowed(id, level, mob.m_20185_(), mob.m_20189_())
				|| !room(level, mob.m_20182_(), named(id))) {
			event.setResult(Event.Result.DENY);
		}
	}
}
