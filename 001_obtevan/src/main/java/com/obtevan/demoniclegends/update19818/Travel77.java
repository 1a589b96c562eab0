/*
 * Resolves a destination name to an atlas site and runs a chain of checks: the site exists, the
 * player's state, any Impel Down sentence, the voyage cooldown, the destination dimension, the
 * world type and the Belly balance. It then loads the arrival chunk asynchronously and finishes
 * the voyage on the server. Every outcome reaches the player through notice. The static PENDING
 * set, bound to one server, rejects a second request while a load is running. The 10,000 Belly fee
 * is only debited after loading, and is credited back if travel fails or throws.
 */
package com.obtevan.demoniclegends.update19818;

import com.obtevan.demoniclegends.update19817.Belly76;
import com.obtevan.demoniclegends.update19817.Network76;
import com.obtevan.demoniclegends.update19817.Prison76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.ChunkStatus;

/** Validates, charges and completes island voyages. */
public final class Travel77 {
    /**
     * UUIDs of players whose arrival chunk is loading; an entry is added just before the load
     * starts and removed first thing in its completion, whatever the outcome.
     */
    private static final Set<UUID> PENDING = new HashSet<>();

    /** Server that the entries in PENDING belong to; entries from an earlier server are dropped. */
    private static WeakReference<MinecraftServer> pendingServer = new WeakReference<>(null);

    /**
     * Trims, lowercases with Locale.ROOT and turns spaces and hyphens into underscores before
     * alias matching, e.g. " Mary-Geoise " becomes "mary_geoise" and then "mariejois"; unknown
     * names pass through unchanged.
     */
    public static String normalize(String input) {
        String v = input.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        return switch (v) {
            case "elbaph" -> "elbaf";
            case "marie_jois", "mary_geoise", "marijoa", "pangea" -> "mariejois";
            case "godvalley" -> "god_valley";
            default -> v;
        };
    }

    /**
     * Overwrites the last notice kept under "VoyageNotice19818" in persistent data, shows the
     * message in chat, then calls Network76.send.
     */
    public static void notice(ServerPlayer player, String message) {
        player.getPersistentData().m_128359_("VoyageNotice19818", message);
        player.m_5661_(Component.m_237113_(message), false);
        Network76.send(player, false);
    }

    /**
     * Returns true only when the chunk load was scheduled; the voyage's real result arrives later
     * as notices from the completion callback.
     */
    public static boolean request(ServerPlayer player, String id, boolean paid) {
        WorldAtlas76.Site site = WorldAtlas76.site(normalize(id));
        if (site == null) { notice(player, "Select an island first. Use /newera island to list destinations."); return false; }
        if (!player.m_6084_() || player.m_5833_()) { notice(player, "You must be alive to sail."); return false; }
        if (Prison76.active(player)) { notice(player, "Serve your Impel Down sentence before travelling."); return false; }
        if (player.m_20194_().m_129783_().m_46467_() < Belly76.data(player).m_128454_("VoyageReady19817")) {
            notice(player, "Your voyage is cooling down."); return false;
        }
        MinecraftServer server = player.m_20194_();
        ServerLevel world = server.m_129880_(WorldAtlas76.dimension(site.dimension()));
        if (world == null) { notice(player, "This destination dimension is unavailable."); return false; }
        if (site.dimension().equals("minecraft:overworld") && !WorldAtlas76.onePiece(world)) {
            notice(player, "Choose the One Piece • New Era world type for overworld islands."); return false;
        }
        // The balance is only checked here; the debit waits for the load and is checked again
        // there, because the balance can change meanwhile.
        boolean charge = paid && !player.m_7500_();
        if (charge && Belly76.balance(player) < 10000L) {
            notice(player, "A voyage costs 10,000 Belly."); return false;
        }
        // Entries left by an earlier server never get their completion, so they would keep those
        // players rejected; the WeakReference avoids keeping an old server alive.
        if (pendingServer.get() != server) { PENDING.clear(); pendingServer = new WeakReference<>(server); }
        // Set.add returns false for a UUID already present, which is how a duplicate request is
        // turned away.
        if (!PENDING.add(player.m_20148_())) {
            notice(player, "Your destination is already loading."); return false;
        }
        notice(player, "Preparing voyage to " + site.name() + "…");
        UUID id2 = player.m_20148_();
        BlockPos target = site.arrival();
        // Block coordinates become chunk coordinates with >> 4, e.g. x = 100 gives chunk 6 and x =
        // -15696 gives -981; the completion is handed to server.execute so the rest runs as a
        // server task.
        world.m_7726_().m_8431_(target.m_123341_() >> 4, target.m_123343_() >> 4, ChunkStatus.f_62326_, true).whenComplete((chunk, error) -> server.execute(() -> {
            PENDING.remove(id2);
            // The UUID must still map to this same player object; a player who left or rejoined
            // gets no voyage and no charge.
            if (server.m_6846_().m_11259_(id2) != player || !player.m_6084_()) return;
            if (error != null || chunk == null || chunk.left().isEmpty()) {
                notice(player, "The destination could not load. No Belly was charged."); return;
            }
            // Rechecked because a sentence can begin while the chunk loads.
            if (Prison76.active(player)) { notice(player, "You cannot leave during an Impel Down sentence."); return; }
            if (charge && !Belly76.debit(player, 10000L)) {
                notice(player, "You need 10,000 Belly to sail."); return;
            }
            // The finally block refunds when travel returns false or throws; an exception still
            // propagates after the refund.
            boolean ok = false;
            try { ok = Prison76.travel(player, world, target); }
            finally { if (!ok && charge) Belly76.credit(player, 10000L); }
            if (ok) {
                Belly76.data(player).m_128356_("VoyageReady19817", server.m_129783_().m_46467_() + 200L);
                player.m_6915_(); notice(player, "Arrived at " + site.name() + ".");
            } else notice(player, "Voyage failed. Your Belly was returned.");
        }));
        return true;
    }

    private Travel77() {}
}
