/*
 * Moves a sentenced player into the prison dimension once its arrival chunk has loaded, then
 * gathers the player's controlled companions beside them, spawns one tagged boss and boosts that
 * boss's damage. crew() saves companion UUIDs into the player's prison data under Crew19830 before
 * the move. enter() loads the chunk asynchronously and, back on the server thread, calls
 * bringCrew(), CrewTransit89.request() and boss() in that order. The shared LOADING set blocks a
 * second enter() for a player while a load is pending, and it is emptied when the server stops.
 * cleanup() removes the recorded bosses and resets the list so boss() can spawn again.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.crew19525.CrewOrders19525;
import com.obtevan.demoniclegends.update19817.Prison76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19828.EggSpawns87;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Prison89 {
    /**
     * Players whose prison chunk load is in flight. enter() adds them before the load and removes
     * them in the callback or on an early failure, so calls made while the chunk is loading are
     * ignored.
     */
    private static final Set<UUID> LOADING = new HashSet<>();

    public static void crew(ServerPlayer player) {
        ListTag names = new ListTag();
        PlayerTeam team = player.m_9236_().m_6188_().m_83500_(player.m_36316_().getName());
        // Only team entries that parse as UUIDs are kept, and other strings are skipped, so the
        // list holds IDs that bringCrew() can look up.
        if (team != null) for (String id : team.m_6809_()) {
            try { UUID.fromString(id); names.add(StringTag.m_129297_(id)); } catch (IllegalArgumentException ignored) { }
        }
        for (var companion : CrewOrders19525.members(player, false))
            if (companion.m_6084_() && CrewOrders19525.controls(player, companion)) CrewTransit89.remember(companion);
        // Replaces any earlier list, so each call overwrites the previous snapshot.
        Prison76.data(player).m_128365_("Crew19830", names);
    }

    public static void enter(ServerPlayer player) {
        if (!LOADING.add(player.m_20148_())) return;
        var server = player.m_20194_();
        var site = WorldAtlas76.site("impeldown_level5");
        // A missing site or an unavailable level gives null, and the guard entry must then be
        // released at once or later calls for this player would be ignored.
        ServerLevel prison = site == null ? null : server.m_129880_(WorldAtlas76.dimension(site.dimension()));
        if (prison == null) { LOADING.remove(player.m_20148_()); return; }
        BlockPos arrival = site.arrival(); UUID sentence = Prison76.data(player).m_128342_("Sentence");
        // Shifting block coordinates right by 4 gives chunk coordinates (x = 100 gives chunk 6).
        // The future may complete off the server thread, so the callback is posted back with
        // server.execute before it touches game state.
        prison.m_7726_().m_8431_(arrival.m_123341_() >> 4, arrival.m_123343_() >> 4, ChunkStatus.f_62326_, true).whenComplete((result, error) -> server.execute(() -> {
            // Released first so that every outcome below, including the early returns, leaves the
            // player free to try again.
            LOADING.remove(player.m_20148_());
            // The player object must still be the one registered under its UUID, and the sentence
            // captured before the load must still match, so a callback that arrives after a relog
            // or a new sentence does nothing.
            if (server.m_6846_().m_11259_(player.m_20148_()) != player || !player.m_6084_() || !Prison76.active(player)
                    || !sentence.equals(Prison76.data(player).m_128342_("Sentence"))) return;
            // An error, a null result or an empty left side means the chunk is unavailable. A
            // false result from travel() also aborts and leaves Pending set.
            if (error != null || result == null || result.left().isEmpty() || !Prison76.travel(player, prison, arrival)) return;
            Prison76.data(player).m_128379_("Pending", false);
            // Crew and boss are placed relative to the player's position after travel, so these
            // calls must follow it.
            bringCrew(player); CrewTransit89.request(player); boss(player);
            player.m_5661_(Component.m_237113_("Impel Down \u2022 Freezing Hell: survive 10 minutes. Your crew is here."), false);
        }));
    }

    public static void bringCrew(ServerPlayer player) {
        int index = 0;
        // Entries are string tags (NBT type 8). Each one is searched for in every loaded level.
        for (Tag raw : Prison76.data(player).m_128437_("Crew19830", 8)) {
            UUID id; try { id = UUID.fromString(raw.m_7916_()); } catch (IllegalArgumentException error) { continue; }
            Mob found = null;
            for (ServerLevel level : player.m_20194_().m_129785_()) if (level.m_8791_(id) instanceof Mob mob) { found = mob; break; }
            // Missing or uncontrolled entries are skipped without using a grid slot, because index
            // only advances at the end of the loop.
            if (found == null || !found.m_6084_() || !CrewOrders19525.controls(player, found)) continue;
            EggSpawns87.mark(found);
            // Rows of four, two blocks apart: index 0 lands at +2,+2 from the player, index 3 at
            // +8,+2 and index 5 at +4,+4.
            double x = player.m_20185_() + 2 + index % 4 * 2, z = player.m_20189_() + 2 + index / 4 * 2, y = player.m_20186_();
            Entity target = found;
            // A cross-dimension move uses a one-off teleporter that places the mob at the grid
            // point with zero velocity. changeDimension can return a different object, so the
            // result is checked again below.
            if (found.m_9236_() != player.m_9236_()) target = found.changeDimension(player.m_284548_(), new ITeleporter() {
                public PortalInfo getPortalInfo(Entity entity, ServerLevel level, Function<ServerLevel, PortalInfo> fallback) { return new PortalInfo(new Vec3(x, y, z), Vec3.f_82478_, entity.m_146908_(), entity.m_146909_()); }
                public Entity placeEntity(Entity entity, ServerLevel oldLevel, ServerLevel level, float yaw, Function<Boolean, Entity> fallback) { return fallback.apply(false); }
            });
            if (!(target instanceof Mob crew)) continue;
            // Same-level and moved mobs alike are snapped to a safe spot and centred on the block.
            BlockPos safe = Prison76.safe(player.m_284548_(), BlockPos.m_274561_(x, y, z));
            crew.m_6034_(safe.m_123341_() + .5, safe.m_123342_(), safe.m_123343_() + .5); crew.m_6710_(null);
            // Keeps the member's current mode (patrolling 6, guarding 2, following 0, otherwise
            // 1), anchored at its new position with the player as owner.
            CrewOrders19525.set(crew, CrewOrders19525.patrolling(crew) ? 6 : CrewOrders19525.guarding(crew) ? 2 : CrewOrders19525.following(crew) ? 0 : 1, crew.m_20182_(), player);
            crew.m_21573_().m_26573_(); crew.f_19789_ = 0; index++;
        }
    }

    public static void boss(ServerPlayer player) {
        // Returns when any boss is already recorded, so there is one boss per stay until cleanup()
        // empties the list.
        CompoundTag data = Prison76.data(player); ListTag bosses = data.m_128437_("Bosses", 8); if (!bosses.isEmpty()) return;
        ServerLevel level = player.m_284548_(); EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("demoniclegends", "magellan")); if (type == null) return;
        if (type.m_20615_(level) instanceof Mob minotaur) {
            BlockPos spawn = Prison76.safe(level, player.m_20183_().m_7918_(8, 0, 0)); minotaur.m_6034_(spawn.m_123341_() + .5, spawn.m_123342_(), spawn.m_123343_() + .5);
            // The prisoner UUID, sentence UUID and boss flag tie the boss to this player, and
            // damage() checks the flag.
            CompoundTag tag = minotaur.getPersistentData(); tag.m_128362_("Prisoner19817", player.m_20148_()); tag.m_128362_("Sentence19817", data.m_128342_("Sentence")); tag.m_128379_("PrisonBoss19830", true); minotaur.m_21530_(); EggSpawns87.mark(minotaur);
            // Sets both maximum and current health to 1000. Without a health attribute the method
            // returns before the entity is added or recorded.
            AttributeInstance health = minotaur.m_21051_(Attributes.f_22276_); if (health == null) return; health.m_22100_(1000); minotaur.m_21153_(1000); minotaur.m_6710_(player);
            // The UUID is recorded only if the level accepted the entity, so a failed spawn lets a
            // later call try again.
            if (level.m_7967_(minotaur)) { bosses.add(StringTag.m_129297_(minotaur.m_20149_())); data.m_128365_("Bosses", bosses); }
        }
    }

    public static void cleanup(ServerPlayer player) {
        // The try wraps a single entry, so a malformed UUID skips only that entry.
        for (Tag raw : Prison76.data(player).m_128437_("Bosses", 8)) try {
            UUID id = UUID.fromString(raw.m_7916_());
            for (ServerLevel level : player.m_20194_().m_129785_()) { Entity entity = level.m_8791_(id); if (entity != null) entity.m_146870_(); }
        } catch (IllegalArgumentException ignored) { }
        // Reset even when no entity was found, so the next boss() call spawns a new one.
        Prison76.data(player).m_128365_("Bosses", new ListTag());
    }

    /**
     * Any hit from a living attacker that carries PrisonBoss19830 is scaled by 1.3, so 10 becomes
     * 13.
     */
    @SubscribeEvent public static void damage(LivingHurtEvent event) { if (event.getSource().m_7639_() instanceof LivingEntity attacker && attacker.getPersistentData().m_128471_("PrisonBoss19830")) event.setAmount(event.getAmount() * 1.3F); }
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { LOADING.clear(); }

    private Prison89() {
    }
}
