/*
 * Keeps chosen mobs out of mapped sites and places scripted arrivals. Natural spawns are cancelled
 * at finalize time, and fresh server-side mob joins at add time, whenever blocked finds that the
 * site they are in refuses them. Mobs that EggSpawns87 reports as manual are let through. A player
 * tick scan places one-off arrivals at certain sites and an occasional roaming leader. Each of
 * these is recorded in Memory so it happens once per save. A living tick on each leader then
 * brings in the CREW list one member at a time, keeping the next index and a retry time in the
 * leader's persistent data.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.update19814.SpawnPolicy73;
import com.obtevan.demoniclegends.update19817.world.MapLayout76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19820.Rules79;
import com.obtevan.demoniclegends.update19828.EggSpawns87;
import com.obtevan.demoniclegends.update19841.Spawn101;
import com.obtevan.demoniclegends.update19847.CrewArrival107;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class WorldPopulation90 {
    /**
     * Site ids that refuse ids with ally group bit 1 set or containing "marine", and that never
     * get the roaming leader. elbaf and elbaph_castle are listed too, but blocked settles them by
     * the giant rule before this set is checked.
     */
    private static final java.util.Set<String> NO_MARINES = Set.of(
            "elbaf","elbaph_castle","wano_dimension","amazon_lily",
            "zou_dimension","wholecake","skypiea_dimension","onigashima");
    /**
     * Order in which a leader's crew arrives. The index stored in RocksCrew19831 points into this
     * list, so reordering or inserting entries changes which member a partly built crew gets next.
     * Ids starting with minepiece: are gated by the MINE rule in spawn instead of ERA.
     */
    private static final List<String> CREW = List.of(
            "demoniclegends:captain_john", "demoniclegends:miss_buckingham_stussy",
            "demoniclegends:gloriosa", "demoniclegends:marlon",
            "demoniclegends:ochaku", "demoniclegends:barbel",
            "demoniclegends:streusen", "demoniclegends:silver_axe_kyo",
            "demoniclegends:ganzui", "demoniclegends:young_shakuyaku",
            "demoniclegends:shiki", "minepiece:edward_newgate_heyday",
            "minepiece:charlotte_linlin", "minepiece:kaidou");

    private WorldPopulation90() {}

    /**
     * Any id containing "demonic" never counts, even with "giant" in it, so
     * giant("demoniclegends:iron_giant") is false. Otherwise the substring "giant" or an exact
     * match in the name set is enough; the set is rebuilt on every call.
     */
    public static boolean giant(String id) {
        if (id.contains("demonic")) return false;
        return id.contains("giant") || Set.of("loki","dorry","broggy","harald","hajrudin",
                "stansen","golding","golds","gerd","road","jarul","jorul","ripley","elbaph_viking").contains(id);
    }

    /**
     * Spawn101's own rule is checked first. At elbaf and elbaph_castle every id that giant rejects
     * is refused, whatever its group. Elsewhere only NO_MARINES sites refuse, and only ids with
     * group bit 1 set or containing "marine".
     */
    public static boolean blocked(String site, String id) {
        if (Spawn101.blocked(site, id)) return true;
        if (site.equals("elbaf") || site.equals("elbaph_castle")) return !giant(id);
        return NO_MARINES.contains(site) && ((Allies90.group(id) & 1)!=0 || id.contains("marine"));
    }

    /**
     * Returns false, meaning allowed, for types EggSpawns87 does not support, for entities it
     * reports as manual, and off a server level. The overworld is checked only when
     * WorldAtlas76.onePiece holds. Coordinates are truncated to int before the site test, and the
     * first containing site that refuses the id decides; an overlapping site that allows it does
     * not override that.
     */
    private static boolean blocked(Entity entity) {
        if (!EggSpawns87.supported(entity.m_6095_()) || EggSpawns87.manual(entity)
                || !(entity.m_9236_() instanceof ServerLevel level)) return false;
        String world = level.m_46472_().m_135782_().toString();
        if (world.equals("minecraft:overworld") && !WorldAtlas76.onePiece(level)) return false;
        for (WorldAtlas76.Site site : WorldAtlas76.sites()) {
            if (site.dimension().equals(world) && site.contains((int)entity.m_20185_(), (int)entity.m_20189_())
                    && blocked(site.id(), Allies90.id(entity))) return true;
        }
        return false;
    }

    /**
     * LOWEST priority lets this cancel after other handlers have run. Spawn eggs, dispensers and
     * commands pass regardless of site, so blocked mobs can still be placed on purpose.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void finalized(MobSpawnEvent.FinalizeSpawn event) {
        var type = event.getSpawnType();
        if (type != MobSpawnType.SPAWN_EGG && type != MobSpawnType.DISPENSER
                && type != MobSpawnType.COMMAND && blocked(event.getEntity())) {
            event.setSpawnCancelled(true);
        }
    }

    /**
     * Covers mobs that enter the world without a finalize event. Client levels and chunk reloads
     * are skipped, so mobs already saved inside a site are kept; only Mob instances are checked.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void join(EntityJoinLevelEvent event) {
        if (!event.getLevel().f_46443_ && !event.loadedFromDisk()
                && event.getEntity() instanceof net.minecraft.world.entity.Mob
                && !EggSpawns87.manual(event.getEntity()) && blocked(event.getEntity()))
            event.setCanceled(true);
    }

    /**
     * Saved set of once-only keys such as "emeth:egghead", "rocks:hachinosu" and "rocks:roaming:"
     * plus a dimension id. Adding to done does not save anything; callers mark the data dirty
     * after each change.
     */
    public static final class Memory extends SavedData {
        final java.util.Set<String> done = new java.util.HashSet<>();
        public static Memory load(CompoundTag tag) {
            Memory m = new Memory();
            // 8 is the string tag type
            for (var t : tag.m_128437_("done", 8)) m.done.add(t.m_7916_());
            return m;
        }
        @Override public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (String id : done) list.add(StringTag.m_129297_(id));
            tag.m_128365_("done", list);
            return tag;
        }
    }

    /**
     * Taken from the data storage of the level returned by the server's m_129783_, not from the
     * given level, so one set is shared by every dimension; the roaming key carries the dimension
     * id for that reason.
     */
    private static Memory memory(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(Memory::load, Memory::new, "newera_encounters19831");
    }

    /**
     * Returns null when the origin chunk is not loaded, the id is unknown, the matching game rule
     * is off, or the type does not create a Mob. Nine spots are tried in order: the origin, then 4
     * blocks along each axis, then the four diagonals. Each is moved to the heightmap surface plus
     * one and centred in the block, and the first collision-free spot is used. A mob that cannot
     * be placed or added is discarded.
     */
    private static Mob spawn(ServerLevel level, String id, BlockPos origin) {
        if (!level.m_46805_(origin)) return null;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
        if (type == null) return null;
        boolean firework = level.m_46469_().m_46207_(id.startsWith("minepiece:") ? SpawnPolicy73.MINE : SpawnPolicy73.ERA);
        if (!firework) return null;
        if (!(type.m_20615_(level) instanceof Mob mob)) return null;
        boolean placed = false;
        for (int[] p : new int[][]{{0,0},{4,0},{-4,0},{0,4},{0,-4},{4,4},{-4,4},{4,-4},{-4,-4}}) {
            BlockPos candidate = origin.m_7918_(p[0], 0, p[1]);
            if (!level.m_46805_(candidate)) continue;
            BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
            mob.m_6027_(ground.m_123341_() + 0.5D, ground.m_123342_() + 1, ground.m_123343_() + 0.5D);
            if (level.m_45786_(mob)) { placed = true; break; }
        }
        if (!placed) { mob.m_146870_(); return null; }
        // Marked before the add, so the mark is already on the mob when the join handler runs
        // during m_7967_.
        EggSpawns87.mark(mob);
        if (!level.m_7967_(mob)) { mob.m_146870_(); return null; }
        return mob;
    }

    /**
     * Runs every 100 ticks of each server player's own tick count, in the END phase. Because &&
     * binds tighter than ||, the onePiece test only qualifies the overworld case, while the ERA
     * rule gates every dimension.
     */
    @SubscribeEvent
    public static void player(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 100 != 0) return;
        ServerLevel level = player.m_284548_();
        if (!level.m_46469_().m_46207_(SpawnPolicy73.ERA)
                || level.m_46472_().m_135782_().toString().equals("minecraft:overworld")
                && !WorldAtlas76.onePiece(level)) return;
        Memory memory = memory(level);
        String world = level.m_46472_().m_135782_().toString();
        for (WorldAtlas76.Site site : WorldAtlas76.sites()) {
            if (!site.dimension().equals(world)
                    || !site.contains((int)player.m_20185_(), (int)player.m_20189_())) continue;
            // Only egghead and sites whose id contains hachinosu have an arrival; every other site
            // gets an empty key and is skipped. A key is recorded only when spawn succeeds, so a
            // failed attempt is retried 100 ticks later.
            String key = site.id().equals("egghead") ? "emeth:egghead"
                    : site.id().contains("hachinosu") ? "rocks:hachinosu" : "";
            if (key.isEmpty() || memory.done.contains(key)) continue;
            // The arrival is aimed 16 blocks toward +X and 8 toward +Z from the site's arrival
            // point, before spawn's own nine-spot search.
            BlockPos base = site.arrival().m_7918_(16, 0, 8);
            Mob mob = spawn(level, key.startsWith("emeth") ? "demoniclegends:iron_giant"
                    : "demoniclegends:rocks", base);
            if (mob != null) {
                // Emeth arrivals are left dormant; a rocks leader gets RocksCrew19831 = 0 so its
                // crew starts at CREW's first entry.
                if (key.startsWith("emeth")) Emeth90.dormant(mob);
                else mob.getPersistentData().m_128405_("RocksCrew19831", 0);
                memory.done.add(key);
                memory.m_77762_();
            }
        }
        // 3600 is a multiple of 100, so this runs on every 36th pass of the check above. The site
        // loop keeps the last containing site, not the first, and the dimension in the key allows
        // one roaming leader per dimension per save.
        if (player.f_19797_ % 3600 == 0 && WorldAtlas76.onePiece(level)
                && !memory.done.contains("rocks:roaming:" + world)) {
            String id = "";
            for (WorldAtlas76.Site site : WorldAtlas76.sites()) {
                if (site.dimension().equals(world) && site.contains((int)player.m_20185_(), (int)player.m_20189_())) id = site.id();
            }
            // The player's position must reach loot tier 2 or more between the grand line bounds.
            // The leader is aimed 36 blocks toward +X and 24 toward +Z from the player.
            if (!id.isEmpty() && !NO_MARINES.contains(id) && Rules79.lootTier(true, player.m_20185_(), player.m_20189_(),
                    MapLayout76.grandLineTop(), MapLayout76.grandLineBottom()) >= 2) {
                Mob mob = spawn(level, "demoniclegends:rocks", player.m_20183_().m_7918_(36, 0, 24));
                if (mob != null) {
                    mob.getPersistentData().m_128405_("RocksCrew19831", 0);
                    memory.done.add("rocks:roaming:" + world);
                    memory.m_77762_();
                }
            }
        }
    }

    /**
     * Each mob whose Allies90 id is "rocks" tries every 5 ticks, but only while
     * CrewArrival107.hachinosu holds at its position. The counter tag is created with 0 when
     * missing, and after all 14 CREW entries the leader stops.
     */
    @SubscribeEvent
    public static void crew(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(mob.m_9236_() instanceof ServerLevel level)
                || mob.f_19797_ % 5 != 0 || !Allies90.id(mob).equals("rocks")) return;
        CompoundTag tag = mob.getPersistentData();
        if (!CrewArrival107.hachinosu(level, mob.m_20183_())) return;
        if (!tag.m_128441_("RocksCrew19831")) tag.m_128405_("RocksCrew19831", 0);
        // m_128454_ gives 0 for a missing retry time, so the first try is immediate.
        if (level.m_46467_() < tag.m_128454_("RocksCrewRetry19831")) return;
        int index = tag.m_128451_("RocksCrew19831");
        if (index >= CREW.size()) return;
        // A refusal from CrewArrival107.enter backs off 100 ticks without advancing the index.
        if (!CrewArrival107.enter(level, mob.m_20183_(), mob.m_20148_())) {
            tag.m_128356_("RocksCrewRetry19831", level.m_46467_()+100L);
            return;
        }
        // Members go on a spiral at angle index*2.399963 radians and radius 9+index blocks,
        // truncated to ints. Index 0 gives offset (9,0,0). Index 1 gives angle 2.4, cos -0.737 and
        // sin 0.676 at radius 10, so (-7,0,6).
        double a = index * 2.399963D;
        BlockPos base = mob.m_20183_().m_7918_((int)(Math.cos(a)*(9+index)), 0, (int)(Math.sin(a)*(9+index)));
        Mob member = spawn(level, CREW.get(index), base);
        if (member != null) {
            // Each member stores its leader's UUID string. The index only advances on success,
            // followed by a 20-tick wait; a failed spawn retries the same member after 100 ticks.
            member.getPersistentData().m_128359_("RocksLeader19831", mob.m_20149_());
            tag.m_128405_("RocksCrew19831", index + 1);
            tag.m_128356_("RocksCrewRetry19831", level.m_46467_()+20L);
        } else tag.m_128356_("RocksCrewRetry19831", level.m_46467_()+100L);
    }
}
