/*
 * Keeps a per-player jail sentence as a compound stored under KEY in the tag returned by
 * Factions73.saved. A qualifying death starts a 12,000-tick sentence marked Pending. The player
 * tick handler keeps sending the prisoner into DIM and counts the sentence down only while the
 * player is there and not pending; when it reaches zero, release moves them out. Other handlers
 * block dimension changes unless travel's TRANSFERRING mark is set, cancel prisoner mobs from
 * other sentences, carry the data across player clones, and re-mark Pending on login and respawn.
 */
package com.obtevan.demoniclegends.update19817;

import com.obtevan.demoniclegends.crew19525.CrewOrders19525;
import com.obtevan.demoniclegends.update19814.Factions73;
import com.obtevan.demoniclegends.update19830.CrewTransit89;
import com.obtevan.demoniclegends.update19830.Faction89;
import com.obtevan.demoniclegends.update19830.Prison89;
import com.obtevan.demoniclegends.update19871.Prison131;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Prison76 {

    public static final String DIM = "demoniclegends_voyages:impeldown";
    public static final String KEY = "Prison19817";

    /**
     * This holds the ids of players currently inside travel(), so that escape lets their own
     * teleport through.
     */
    private static final Set<UUID> TRANSFERRING = new HashSet<>();

    /**
     * The sub-compound is created on first access, so callers always get a tag. The returned tag
     * is the stored one, so writes to it persist.
     */
    public static CompoundTag data(ServerPlayer player) {
        CompoundTag root = Factions73.saved(player);
        if (!root.m_128441_(KEY)) root.m_128365_(KEY, new CompoundTag());
        return root.m_128469_(KEY);
    }

    public static boolean active(ServerPlayer player) {
        return data(player).m_128451_("Remaining") > 0;
    }

    /**
     * This resolves which online player is responsible for a death. The causing player counts
     * first; otherwise a projectile's owner is used. For a mob, it uses a captain whose id is in
     * one of four tags and who CrewOrders19525 confirms controls the mob, then falls back to
     * scanning every online player for control. It returns null if none is found.
     */
    public static ServerPlayer killer(DamageSource source, MinecraftServer server) {
        if (server == null || source == null) return null;
        if (source.m_7639_() instanceof ServerPlayer player) return player;
        Entity origin = source.m_7639_() == null ? source.m_7640_() : source.m_7639_();
        if (origin instanceof Projectile projectile) origin = projectile.m_19749_();
        if (origin instanceof ServerPlayer player) return player;
        if (origin instanceof Mob) {
            CompoundTag tag = origin.getPersistentData();
            for (String name : new String[] {"CrewCaptain19526", "NewEraFruitCaptain190", "CONVENE_UUID", "OWNER_UUID"}) {
                try {
                    // An id may be stored as a UUID tag or as a string; a malformed string throws
                    // IllegalArgumentException, and the next tag name is tried.
                    UUID id = tag.m_128403_(name) ? tag.m_128342_(name) : UUID.fromString(tag.m_128461_(name));
                    ServerPlayer captain = server.m_6846_().m_11259_(id);
                    if (captain != null && CrewOrders19525.controls(captain, (Mob) origin)) return captain;
                } catch (IllegalArgumentException ignored) {}
            }
            for (ServerPlayer captain : server.m_6846_().m_11314_())
                if (CrewOrders19525.controls(captain, (Mob) origin)) return captain;
        }
        return null;
    }

    /**
     * LOWEST priority lets other handlers act first, and Prison131.allowDeath can veto the
     * sentence.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!Prison131.allowDeath(event)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerPlayer committer = killer(event.getSource(), player.m_20194_());
        // && binds tighter than ||. A sentence starts if the player is already serving, if
        // Faction89 calls it a marine kill, or if another player in the "marine" faction caused
        // the death.
        if (!(active(player) || Faction89.marineKill(event.getSource(), player.m_284548_())
                || committer != null && committer != player && Factions73.chosen(committer).equals("marine"))) return;
        Prison89.crew(player);
        cleanup(player);
        CompoundTag sentence = data(player);
        // 12,000 ticks shows as 10:00 on the countdown. The new Sentence id is what join compares
        // against a prisoner mob's Sentence19817.
        sentence.m_128405_("Remaining", 12_000);
        sentence.m_128405_("Magellan", 0);
        sentence.m_128379_("Pending", true);
        sentence.m_128362_("Sentence", UUID.randomUUID());
    }

    /**
     * Candidates are checked in the order y+0, y+0, +1, −1, …, +12, −12. A candidate needs two
     * open blocks standing on a solid block with no fluid, inside the level's height limits. If
     * none is found, the column top from the heightmap is used. If that top is out of bounds, y is
     * clamped to 8 blocks inside the limits and a 5×5 floor is placed under it.
     */
    public static BlockPos safe(ServerLevel level, BlockPos near) {
        for (int radius = 0; radius <= 12; radius++) {
            for (int sign : new int[] {1, -1}) {
                BlockPos candidate = near.m_7918_(0, sign * radius, 0);
                if (candidate.m_123342_() > level.m_141937_() + 1
                        && candidate.m_123342_() < level.m_151558_() - 2
                        && !level.m_8055_(candidate.m_7495_()).m_60795_()
                        && level.m_8055_(candidate.m_7495_()).m_60819_().m_76178_()
                        && level.m_8055_(candidate).m_60795_()
                        && level.m_8055_(candidate.m_7494_()).m_60795_()) return candidate;
            }
        }
        int deck = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, near).m_123342_();
        if (deck < level.m_141937_() + 2 || deck >= level.m_151558_() - 2) {
            deck = Math.max(level.m_141937_() + 8,
                    Math.min(level.m_151558_() - 8, near.m_123342_()));
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++)
                    level.m_46597_(new BlockPos(near.m_123341_() + dx, deck - 1, near.m_123343_() + dz),
                            Blocks.f_50069_.m_49966_());
        }
        return new BlockPos(near.m_123341_(), deck, near.m_123343_());
    }

    public static boolean travel(ServerPlayer player, ServerLevel level, BlockPos near) {
        if (level == null) return false;
        // The player is marked before teleporting so escape does not cancel the transfer, and
        // finally clears the mark even if the teleport throws.
        TRANSFERRING.add(player.m_20148_());
        try {
            BlockPos target = safe(level, near);
            // If the player's bounding box would collide at the target, the target moves to just
            // above the heightmap top of that column.
            if (!level.m_45756_(player, player.m_20191_().m_82386_(
                    target.m_123341_() + 0.5 - player.m_20185_(), target.m_123342_() - player.m_20186_(),
                    target.m_123343_() + 0.5 - player.m_20189_()))) {
                target = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target).m_7494_();
            }
            player.m_8999_(level, target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5,
                    player.m_146908_(), player.m_146909_());
            // Fall distance is reset so the drop during teleport does not cause damage on landing.
            player.f_19789_ = 0f;
            return true;
        } finally {
            TRANSFERRING.remove(player.m_20148_());
        }
    }

    public static void enter(ServerPlayer player) {
        Prison89.enter(player);
    }

    public static void release(ServerPlayer player) {
        // Remaining and Pending are cleared first, so active() is false and the tick and escape
        // handlers stop holding the player before the move out of DIM.
        data(player).m_128405_("Remaining", 0);
        data(player).m_128379_("Pending", false);
        cleanup(player);
        ServerLevel dock = player.m_20194_().m_129880_(player.m_8963_());
        BlockPos anchor = player.m_8961_();
        // A respawn point inside Impel Down is never used for release; without a usable
        // respawn point the player goes to the overworld spawn.
        Vec3 safe = dock != null && anchor != null && !dock.m_46472_().m_135782_().toString().equals(DIM)
                ? Player.m_36130_(dock, anchor, player.m_8962_(),
                player.m_8964_(), false).orElse(null) : null;
        // Without a usable respawn position, the player goes to the overworld's shared spawn.
        if (safe != null) travel(player, dock, BlockPos.m_274446_(safe));
        else {
            ServerLevel overworld = player.m_20194_().m_129783_();
            travel(player, overworld, overworld.m_220360_());
        }
        Prison89.bringCrew(player);
        CrewTransit89.request(player);
        player.m_5661_(Component.m_237113_("Sentence served. You are free."), false);
    }

    private static void magellan(ServerPlayer player) {
        Prison89.boss(player);
    }

    private static void cleanup(ServerPlayer player) {
        Prison89.cleanup(player);
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        // A prisoner mob is cancelled on joining a level only when its owner is online and either
        // is not serving or has a different Sentence id. Leftovers from older sentences are
        // dropped, but mobs whose owner is offline are kept.
        if (event.getEntity() instanceof Mob mob && event.getLevel() instanceof ServerLevel level
                && mob.getPersistentData().m_128403_("Prisoner19817")) {
            ServerPlayer owner = level.m_7654_().m_6846_()
                    .m_11259_(mob.getPersistentData().m_128342_("Prisoner19817"));
            if (owner != null && (!active(owner) || !data(owner).m_128403_("Sentence")
                    || !data(owner).m_128342_("Sentence").equals(mob.getPersistentData().m_128342_("Sentence19817"))))
                event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // This runs once per tick, only on the server side, and only for a living player who is
        // serving.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        if (!player.m_6084_() || !active(player)) return;
        CompoundTag sentence = data(player);
        // While the player is outside DIM or still pending, enter is retried every 20 ticks, and
        // the countdown does not run.
        if (!player.m_9236_().m_46472_().m_135782_().toString().equals(DIM) || sentence.m_128471_("Pending")) {
            if (player.f_19797_ % 20 == 0) enter(player);
            return;
        }
        int remaining = sentence.m_128451_("Remaining") - 1;
        sentence.m_128405_("Remaining", remaining);
        if (remaining <= 0) {
            release(player);
            return;
        }
        // The Magellan counter fires Prison89.boss every 2,400 ticks spent serving inside the
        // prison, then resets.
        int magellanTimer = sentence.m_128451_("Magellan") + 1;
        sentence.m_128405_("Magellan", magellanTimer);
        if (magellanTimer >= 2_400) {
            sentence.m_128405_("Magellan", 0);
            magellan(player);
        }
        if (player.f_19797_ % 20 == 0) {
            // Minutes are remaining / 1200 and seconds are remaining / 20 % 60. With 11,999 ticks
            // left, this shows "9:59". It is sent with the overlay flag set and refreshed every 20
            // ticks.
            player.m_5661_(Component.m_237113_("Impel Down  •  " + remaining / 1_200 + ":"
                    + String.format(Locale.ROOT, "%02d", remaining / 20 % 60) + " remaining"), true);
        }
    }

    @SubscribeEvent
    public static void escape(EntityTravelToDimensionEvent event) {
        // Any dimension change by a serving player is cancelled, except when the target is DIM
        // itself or the player is inside travel().
        if (event.getEntity() instanceof ServerPlayer player && active(player)
                && !TRANSFERRING.contains(player.m_20148_())
                && !event.getDimension().m_135782_().toString().equals(DIM)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer original)
                || !(event.getEntity() instanceof ServerPlayer copy)) return;
        // A copy of the sentence and the two belly tags is put on the new player object, so a
        // sentence survives death and respawn.
        for (String key : new String[] {KEY, "Belly19817", "BellyMigrated19817"}) {
            Tag value = Factions73.saved(original).m_128423_(key);
            if (value != null) Factions73.saved(copy).m_128365_(key, value.m_6426_());
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Logging in while serving re-marks the sentence Pending, so the tick handler sends the
        // player back through enter.
        if (event.getEntity() instanceof ServerPlayer player && active(player)) data(player).m_128379_("Pending", true);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawning while serving does the same, so a player who respawns outside DIM is sent
        // back.
        if (event.getEntity() instanceof ServerPlayer player && active(player)) data(player).m_128379_("Pending", true);
    }

    private Prison76() {}
}
