/*
 * Shared server-side bookkeeping for nightmare entities. It resolves and caches each entity's
 * NightmareKind from its registry id, which drives the hitbox size and the three stacked ZazaPart
 * boxes. Owner lookups by UUID are cached for 20 ticks and can search every level. Join and leave
 * events keep a per-level set of loaded nightmare UUIDs, which allow and allowZaza check against
 * WORLD_CAP together with chunk-loading tests. All caches are cleared when the server stops.
 */
package com.obtevan.demoniclegends.update19822;

import com.obtevan.demoniclegends.nightmares.NightmareEntity;
import com.obtevan.demoniclegends.nightmares.NightmareKind;
import com.obtevan.demoniclegends.nightmares.NightmarePortal;
import com.obtevan.demoniclegends.nightmares.ZazaPart;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NightmareRuntime81 {
	/**
	 * The limit on a portal's activeCount that allow checks against.
	 */
	public static final int OWNER_CAP = 3;
	/**
	 * The limit on the number of loaded nightmare UUIDs in each ServerLevel.
	 */
	public static final int WORLD_CAP = 16;
	private static final NightmareKind[] KINDS = NightmareKind.values();
	private static final Map<NightmareEntity, NightmareKind> KIND = Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * A cached owner lookup: the requested UUID, the game time it stays valid until, and a weak
	 * reference to the result, which may be null.
	 */
	private record Owner(UUID id, long until, WeakReference<LivingEntity> entity) {
	}
	private static final Map<Entity, Owner> OWNERS = Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * This map is not synchronized, unlike the two above. Entries are added only by join and
	 * removed by leave or stop.
	 */
	private static final Map<ServerLevel, Set<UUID>> LOADED = new WeakHashMap<>();

	/**
	 * The cache is checked first. On a miss, the registry path without its namespace is matched
	 * against each kind's id, and the first match is cached. An unmatched id throws instead of
	 * returning null.
	 */
	public static NightmareKind kind(NightmareEntity nightmare) {
		NightmareKind known = KIND.get(nightmare);
		if (known != null)
			return known;
		var key = EntityType.m_20613_(nightmare.m_6095_());
		String id = key.m_135815_();
		for (NightmareKind kind : KINDS)
			if (kind.id.equals(id)) {
				KIND.put(nightmare, kind);
				return kind;
			}
		throw new IllegalStateException("Unknown nightmare type " + id);
	}

	public static EntityDimensions dimensions(NightmareEntity entity) {
		// ZAZA always gets 3.5 by 5.0. Other kinds have their width capped at 3.5 and their height
		// at 6, so width 5 and height 4 become 3.5 by 4.
		return EntityDimensions.m_20395_(kind(entity) == NightmareKind.ZAZA ? 3.5F : Math.min(3.5F, kind(entity).width),
				kind(entity) == NightmareKind.ZAZA ? 5.0F : Math.min(6.0F, kind(entity).height));
	}

	/**
	 * An existing array is returned as it is. Only a null array causes three new parts to be
	 * built.
	 */
	public static ZazaPart[] parts(NightmareEntity nightmare, ZazaPart[] old) {
		if (old != null)
			return old;
		return new ZazaPart[] { new ZazaPart(nightmare), new ZazaPart(nightmare), new ZazaPart(nightmare) };
	}

	/**
	 * Splits the kind's full, uncapped height into three equal slices, using a radius of half the
	 * width capped at 7. For height 9 and width 20, the slices are y..y+3, y+3..y+6 and y+6..y+9,
	 * each with radius 7.
	 */
	public static void place(NightmareEntity nightmare, ZazaPart[] child) {
		if (child == null || child.length != 3)
			return;
		double height = kind(nightmare).height;
		double radius = Math.min(kind(nightmare).width * 0.5D, 7.0D);
		double x = nightmare.m_20185_(), y = nightmare.m_20186_(), z = nightmare.m_20189_();
		for (int i = 0; i < child.length; i++)
			child[i].place(new AABB(x - radius, y + height * i / 3.0D, z - radius, x + radius,
					y + height * (i + 1) / 3.0D, z + radius));
	}

	public static int terrain(Mob mob, Vec3 goal, double limit, int spread) {
		return 0;
	}

	/**
	 * Returns the cached result while the id matches and the entry is unexpired, and also when the
	 * cached entity is null. A failed lookup is therefore also remembered for 20 ticks.
	 */
	public static LivingEntity owner(Entity nightmare, UUID id) {
		if (id == null || !(nightmare.m_9236_() instanceof ServerLevel source))
			return null;
		long now = source.m_46467_();
		Owner current = OWNERS.get(nightmare);
		if (current != null && id.equals(current.id) && now < current.until) {
			LivingEntity cached = current.entity.get();
			if (cached == null || !cached.m_213877_())
				return cached;
		}
		Entity found = source.m_8791_(id);
		// Other levels are searched only when the source level has no living match, and the search
		// stops at the first living hit. found can end as a non-living entity from the last level,
		// which the next line turns into null.
		if (!(found instanceof LivingEntity))
			for (ServerLevel level : source.m_7654_().m_129785_())
				if (level != source && (found = level.m_8791_(id)) instanceof LivingEntity)
					break;
		LivingEntity living = found instanceof LivingEntity got ? got : null;
		OWNERS.put(nightmare, new Owner(id, now + 20L, new WeakReference<>(living)));
		return living;
	}

	/**
	 * Uses the direction to the mob's target when there is one, otherwise the look vector,
	 * flattened to the horizontal. When its squared length is below 0.001, it falls back to +z.
	 */
	private static Vec3 forward(LivingEntity owner) {
		Vec3 direction = owner instanceof Mob mob && mob.m_5448_() != null
				? mob.m_5448_().m_20182_().m_82546_(owner.m_20182_())
				: owner.m_20154_();
		direction = direction.m_82542_(1.0D, 0.0D, 1.0D);
		return direction.m_82556_() < 0.001D ? new Vec3(0, 0, 1) : direction.m_82541_();
	}

	/**
	 * The shift binds looser than + and -, so the offset is applied before converting to chunk
	 * coordinates. With x = 100 and blocks = 4, both 96 >> 4 and 104 >> 4 give chunk 6. The check
	 * fails as soon as any chunk lookup returns null.
	 */
	public static boolean loaded(ServerLevel level, Vec3 point, int blocks) {
		int x = (int) Math.floor(point.f_82479_), z = (int) Math.floor(point.f_82481_);
		int minX = x - blocks >> 4, maxX = x + blocks >> 4;
		int minZ = z - blocks >> 4, maxZ = z + blocks >> 4;
		for (int chunkZ = minZ; chunkZ <= maxZ; chunkZ++)
			for (int chunkX = minX; chunkX <= maxX; chunkX++)
				if (level.m_7726_().m_62227_(chunkX, chunkZ, false) == null)
					return false;
		return true;
	}

	public static boolean locationReady(LivingEntity owner, double forward) {
		if (!(owner.m_9236_() instanceof ServerLevel level))
			return false;
		// Forward distances above 40 check chunks within 16 blocks of the point; shorter ones
		// check within 4.
		Vec3 point = owner.m_20182_().m_82549_(forward(owner).m_82490_(forward));
		return loaded(level, point, forward > 40.0D ? 16 : 4);
	}

	/**
	 * allowZaza checks the point 52 blocks ahead, so it uses the 16-block radius. It then searches
	 * 192 blocks around the owner for a living ZAZA owned by that owner with dissolve() == 0. The
	 * search stops at one match, and Zaza is allowed only when none is found.
	 */
	public static boolean allowZaza(LivingEntity owner) {
		if (!(owner.m_9236_() instanceof ServerLevel level) || LOADED.getOrDefault(level, Set.of()).size() >= WORLD_CAP
				|| !locationReady(owner, 52.0D))
			return false;
		List<NightmareEntity> zaza = new ArrayList<>();
		level.m_260826_(EntityTypeTest.m_156916_(NightmareEntity.class), owner.m_20191_().m_82400_(192.0D),
				candidate -> kind(candidate) == NightmareKind.ZAZA && owner.m_20148_().equals(candidate.ownerId())
						&& candidate.m_6084_() && candidate.dissolve() == 0,
				zaza, 1);
		return zaza.isEmpty();
	}

	/**
	 * Returns the point unchanged when its chunk is not loaded. Otherwise y is the heightmap top +
	 * 1, clamped between the level's lower bound + 2 and its upper bound − 115. x & 15 and z & 15
	 * give the column inside the chunk.
	 */
	public static Vec3 ground(ServerLevel level, Vec3 point) {
		int x = (int) Math.floor(point.f_82479_), z = (int) Math.floor(point.f_82481_);
		LevelChunk chunk = level.m_7726_().m_62227_(x >> 4, z >> 4, false);
		if (chunk == null)
			return point;
		int y = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15);
		return new Vec3(point.f_82479_, Math.max(level.m_141937_() + 2, Math.min(level.m_151558_() - 115, y + 1)),
				point.f_82481_);
	}

	/**
	 * Every condition must pass: the portal's chunks are loaded, the portal has fewer than
	 * OWNER_CAP active, the level has fewer than WORLD_CAP, and the owner is present and passes
	 * m_6084_.
	 */
	public static boolean allow(NightmarePortal portal, LivingEntity owner) {
		if (!(portal.m_9236_() instanceof ServerLevel level) || !loaded(level, portal.m_20182_(), 4)
				|| portal.activeCount() >= OWNER_CAP || LOADED.getOrDefault(level, Set.of()).size() >= WORLD_CAP)
			return false;
		return owner != null && owner.m_6084_();
	}

	@SubscribeEvent
	public static void join(EntityJoinLevelEvent event) {
		if (event.getEntity() instanceof NightmareEntity nightmare
				&& event.getLevel() instanceof ServerLevel level)
			LOADED.computeIfAbsent(level, ignored -> new HashSet<>()).add(nightmare.m_20148_());
	}

	@SubscribeEvent
	public static void leave(EntityLeaveLevelEvent event) {
		// Removing the id and dropping both caches keeps WORLD_CAP counts and cached kinds or
		// owners from outliving the entity in this level.
		if (event.getEntity() instanceof NightmareEntity nightmare
				&& event.getLevel() instanceof ServerLevel level) {
			Set<UUID> ids = LOADED.get(level);
			if (ids != null)
				ids.remove(nightmare.m_20148_());
			KIND.remove(nightmare);
			OWNERS.remove(nightmare);
		}
	}

	@SubscribeEvent
	public static void stop(ServerStoppedEvent event) {
		KIND.clear();
		OWNERS.clear();
		LOADED.clear();
	}

	private NightmareRuntime81() {
	}
}
