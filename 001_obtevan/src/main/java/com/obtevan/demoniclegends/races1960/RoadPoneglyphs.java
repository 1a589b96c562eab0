/*
 * Builds, tears down and gates edits of an 8 × 8 × 8 block structure. place derives an origin from
 * the player's facing and checks the box and all 512 cells, snapshotting each. It then writes a
 * PONEGLYPH block at the origin corner and PART blocks everywhere else, rolling every cell back
 * from the snapshots if any later step fails. interact gives owners an editor session in EDITORS
 * with a random token, an expiry and a revision. save writes text only while that session still
 * matches. REMOVING is shared by place and remove so nested removals of the same structure stop at
 * once.
 */
package com.obtevan.demoniclegends.races1960;

import com.obtevan.demoniclegends.update19841.Readers101;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;

/** Creates, removes and authorizes the 8 × 8 × 8 Road Poneglyph structure. */
public final class RoadPoneglyphs {
    /**
     * Holds dimension-and-origin keys while a structure is being placed or removed. A nested
     * remove call for a key already here returns without touching any blocks.
     */
    private static final Set<Key> REMOVING = new HashSet<>();
    /**
     * Holds one session per player UUID; put replaces any earlier one, so only the newest token
     * can save. Entries leave only on a successful save or through forget.
     */
    private static final Map<UUID, Session> EDITORS = new HashMap<>();
    private RoadPoneglyphs() {}

    public static void forget(UUID player) { EDITORS.remove(player); }
    private static void message(ServerPlayer player, String text) { player.m_5661_(Component.m_237113_(text), false); }
    /**
     * Block corners make the box cover exactly eight blocks per axis: origin x 10 gives 10.0 to
     * 18.0, which spans blocks 10 through 17.
     */
    public static AABB bounds(BlockPos origin) { return new AABB(origin, origin.m_7918_(8, 8, 8)); }

    /**
     * Each player coordinate is clamped into the box to find the box's nearest point, which
     * becomes the player's own coordinate when inside, and m_20275_ is measured to that point.
     */
    public static double distance(ServerPlayer player, BlockPos origin) {
        AABB bounds = bounds(origin);
        return player.m_20275_(
            Math.max(bounds.f_82288_, Math.min(bounds.f_82291_, player.m_20185_())),
            Math.max(bounds.f_82289_, Math.min(bounds.f_82292_, player.m_20188_())),
            Math.max(bounds.f_82290_, Math.min(bounds.f_82293_, player.m_20189_()))
        );
    }

    public static boolean place(ServerPlayer player, BlockPos clicked, Direction face) {
        ServerLevel level = player.m_284548_();
        if (!player.m_7500_()) { return false; }

        // The pedestal faces the player. Its 8×8×8 volume never extends
        // below the chosen floor position.
        Direction facing = player.m_6350_();
        // Example: clicked (0,64,0) facing NORTH gives origin (-3,64,-7), so the cube spans x
        // -3..4 and z -7..0 and the clicked column sits on its edge nearest the player. The last
        // branch covers EAST and any other direction.
        BlockPos origin = clicked;
        if (facing == Direction.NORTH) { origin = origin.m_7918_(-3, 0, -7); }
        else if (facing == Direction.SOUTH) { origin = origin.m_7918_(-3, 0, 0); }
        else if (facing == Direction.WEST) { origin = origin.m_7918_(-7, 0, -3); }
        else { origin = origin.m_7918_(0, 0, -3); }
        // The 8 layers must fit between m_141937_ and m_151558_; origin y plus 8 equal to the
        // upper value still passes.
        if (!level.m_6857_().m_61935_(bounds(origin)) || origin.m_123342_() < level.m_141937_() || origin.m_123342_() + 8 > level.m_151558_()) {
            message(player, "The Road Poneglyph needs an open 8 × 8 × 8 area inside the world.");
            return false;
        }

        // Sized for the 512 cells; every snapshot is taken before the first write so rollback can
        // restore the prior state.
        List<BlockSnapshot> snapshots = new ArrayList<>(512);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                for (int z = 0; z < 8; z++) {
                    BlockPos target = origin.m_7918_(x, y, z);
                    // The first cell that is unloaded, fails m_247087_, already holds a block
                    // entity or fails m_7966_ for this player aborts before any block has changed.
                    if (!level.m_46805_(target) || !level.m_8055_(target).m_247087_() || level.m_7702_(target) != null || !level.m_7966_(player, target)) {
                        message(player, "Clear all 8 × 8 × 8 blocks first. Protected or unloaded blocks cannot be replaced.");
                        return false;
                    }
                    snapshots.add(BlockSnapshot.create(level.m_46472_(), level, target));
                }
            }
        }
        // Any entity inside the area blocks placement.
        if (!level.m_45933_(null, bounds(origin)).isEmpty()) {
            message(player, "Move entities out of the Road Poneglyph's area first.");
            return false;
        }

        Key key = new Key(level.m_46472_(), origin);
        // Registered before the writes so a removal triggered for this origin mid-build cannot
        // tear down the half-built cube.
        REMOVING.add(key);
        // Set only after the block entity is initialized; the finally block rolls back whenever it
        // is still false, including on every early return.
        boolean complete = false;
        try {
            int placed = 0;
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    for (int z = 0; z < 8; z++) {
                        // The origin corner gets PONEGLYPH with FACING set to m_122424_ of the
                        // facing; each other cell gets PART storing its x, y, z offset, which
                        // remove relies on through RoadPoneglyphBlock.origin.
                        BlockState state = x == 0 && y == 0 && z == 0
                            ? RaceContent.PONEGLYPH.get().m_49966_().m_61124_(RoadPoneglyphBlock.FACING, facing.m_122424_())
                            : RaceContent.PART.get().m_49966_().m_61124_(RoadPoneglyphBlock.X, x).m_61124_(RoadPoneglyphBlock.Y, y).m_61124_(RoadPoneglyphBlock.Z, z);
                        if (!level.m_7731_(origin.m_7918_(x, y, z), state, 2)) { message(player, "The monument could not be placed."); return false; }
                        placed++;
                    }
                }
            }
            // The multi-block event fires after the writes but carries the pre-write snapshots; a
            // true result cancels the build and triggers rollback.
            if (ForgeEventFactory.onMultiBlockPlace(player, snapshots, face)) { message(player, "Placement was blocked by this area's protection."); return false; }
            if (!(level.m_7702_(origin) instanceof RoadPoneglyphEntity entity)) { return false; }
            entity.initialize(player.m_20148_());
            complete = true;
        } finally {
            // Snapshots are restored in reverse capture order, top layer first.
            if (!complete) { for (int i = snapshots.size() - 1; i >= 0; i--) { snapshots.get(i).restore(true, false); } }
            REMOVING.remove(key);
        }
        message(player, "Road Poneglyph placed. Right-click any side to write its inscription.");
        return true;
    }

    /** Removes every piece of the structure that belongs to this origin. */
    public static void remove(Level level, BlockPos origin) {
        Key key = new Key(level.m_46472_(), origin);
        // add returns false when the key is already present, which makes nested calls for the same
        // structure a no-op.
        if (!REMOVING.add(key)) { return; }
        try {
            for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) for (int z = 0; z < 8; z++) {
                BlockPos pos = origin.m_7918_(x, y, z);
                if (!level.m_46805_(pos)) { continue; }
                BlockState state = level.m_8055_(pos);
                if ((state.m_60734_() == RaceContent.PONEGLYPH.get() || state.m_60734_() == RaceContent.PART.get()) && RoadPoneglyphBlock.origin(pos, state).equals(origin)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        } finally { REMOVING.remove(key); }
    }

    public static void interact(ServerPlayer player, BlockPos clicked) {
        // Requests beyond 64.0 by distance, or for an unloaded position, are ignored silently.
        if (distance(player, clicked) > 64.0D || !player.m_284548_().m_46805_(clicked)) { return; }
        if (!(player.m_284548_().m_7702_(clicked) instanceof RoadPoneglyphEntity poneglyph)) { return; }
        // The owner always gets the editor, even without a reader. Non-owners need
        // Readers101.canRead, then a non-blank inscription, before the text is sent as bold white
        // chat.
        if (PoneglyphPolicy.owner(poneglyph.owner(), player.m_20148_())) {
            UUID token = UUID.randomUUID();
            // The session expires at m_46467_ plus 12000 and records the revision at opening.
            EDITORS.put(player.m_20148_(), new Session(new Key(player.m_9236_().m_46472_(), clicked), token, player.m_9236_().m_46467_() + 12000L, poneglyph.revision()));
            RaceNetwork.editor(player, clicked, token, poneglyph.revision(), poneglyph.text());
        } else if (!Readers101.canRead(RaceState.get(player).readsPoneglyph(), player)) {
            message(player, "Bring Robin, Oden or Pudding to translate nearby glyphs, or read them with the Three Eye Tribe.");
        } else if (poneglyph.text().isBlank()) {
            message(player, "This Road Poneglyph has no inscription yet.");
        } else {
            player.m_5661_(Component.m_237113_(poneglyph.text()).m_130940_(ChatFormatting.WHITE).m_130940_(ChatFormatting.BOLD), false);
        }
    }

    public static void save(ServerPlayer player, BlockPos pos, UUID token, long revision, String text) {
        Session session = EDITORS.get(player.m_20148_());
        // Every field of the stored session must match the request, and the expiry check is
        // inclusive. A mismatch keeps the session, so the player can retry until it expires.
        boolean tokenOk = session != null && session.key.pos().equals(pos) && session.token.equals(token) && session.expires >= player.m_9236_().m_46467_() && session.revision == revision;
        boolean dimensionOk = session != null && session.key.dimension().equals(player.m_9236_().m_46472_());
        if (!tokenOk || !dimensionOk || !player.m_284548_().m_46805_(pos)) {
            RaceNetwork.saved(player, false, "Editor session expired. Reopen the Poneglyph.");
            return;
        }
        // Re-reading the entity's revision rejects the save when the inscription changed after the
        // editor opened.
        if (!(player.m_284548_().m_7702_(pos) instanceof RoadPoneglyphEntity poneglyph) || !PoneglyphPolicy.maySave(poneglyph.owner(), player.m_20148_(), tokenOk, dimensionOk, distance(player, pos)) || poneglyph.revision() != revision) {
            RaceNetwork.saved(player, false, "You cannot edit this Poneglyph. Reopen it nearby.");
            return;
        }
        // The session is dropped only after inscription accepts the text; an
        // IllegalArgumentException's message goes back to the client and the session stays usable.
        try { poneglyph.inscription(text); EDITORS.remove(player.m_20148_()); RaceNetwork.saved(player, true, "Inscription saved."); }
        catch (IllegalArgumentException error) { RaceNetwork.saved(player, false, error.getMessage()); }
    }

    /**
     * Record equality on dimension and position lets keys work in REMOVING and in session
     * matching.
     */
    private record Key(ResourceKey<Level> dimension, BlockPos pos) {}
    private record Session(Key key, UUID token, long expires, long revision) {}
}
