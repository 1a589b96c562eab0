/*
 * Tracks one-shot combat clips per player UUID and copies the active clip onto the player's
 * ImuEntity. animate records each request, hands form kinds 10 and 8 to their own animators, and
 * for kind 1 stores the clip with its start game time. prepare, called with the player's
 * ImuEntity, detects new swings, alternates left and right attacks, and mirrors sprinting,
 * blocking, held items and the current clip into the entity. It also drops clips that have expired
 * or that an entity action overrides. The static maps are keyed by UUID and keep entries until
 * clear(UUID) or clear() removes them.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.update19852.client.PlayerPoses112;
import com.obtevan.demoniclegends.update19885.StaffSwing157;
import com.obtevan.demoniclegends.upgrade.ImuCycle;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceClips;
import com.obtevan.neronaimu.MinePieceCombat;
import com.obtevan.neronaimu.WorldWeaponPool;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

/** Maps player combat input to one-shot Imu animation clips. */
public final class ImuPlayerAnimations {
    /**
     * start is the level game time when the clip began.
     */
    private record Clip(String name, long start) {}
    private static final Map<UUID, Clip> CLIPS = new HashMap<>();
    /**
     * The last swing progress seen per player, or -1 when the player was not swinging.
     */
    private static final Map<UUID, Integer> SWINGS = new HashMap<>();
    /**
     * A running swing count whose parity picks the attack side.
     */
    private static final Map<UUID, Integer> SWING_SEQUENCE = new HashMap<>();

    public static void animate(Player player, String requested, boolean force) {
        String clip = StaffSwing157.clip(player, requested);
        PlayerPoses112.record(player, clip, force);
        FruitForms.State state = FruitForms.state(player);
        if (state != null && state.kind() == 10) {
            PossessedAnimations.animate(player, clip, force);
            return;
        }
        if (state != null && state.kind() == 8) {
            LokiPlayerAnimations.animate(player, clip, force);
            return;
        }
        if (state == null || state.kind() != 1
                || clip.equals("sprint2") || !MinePieceClips.contains(clip)) return;
        Clip current = CLIPS.get(player.m_20148_());
        long now = player.m_9236_().m_46467_();
        // A repeat of the same clip within one tick of its start is ignored, so a clip is not
        // restarted every frame.
        if (current != null && current.name.equals(clip) && now - current.start <= 1) return;
        // A request that is not forced cannot replace a clip that is still playing.
        if (force || current == null || expired(current, now)) {
            CLIPS.put(player.m_20148_(), new Clip(clip, now));
        }
    }

    private static boolean expired(Clip clip, long now) {
        // The clip length is multiplied by 20 and rounded up; a length of 0.53 gives 11 ticks.
        return now - clip.start >= Math.ceil(MinePieceClips.length(clip.name) * 20.0D);
    }

    public static void prepare(Player player, ImuEntity imu) {
        long now = player.m_9236_().m_46467_();
        UUID id = player.m_20148_();
        // Progress comes from the swing-time field while the swing flag is set, and is -1
        // otherwise.
        int progress = player.f_20911_ ? player.f_20913_ : -1;
        Integer previous = SWINGS.put(id, progress);
        Clip current = CLIPS.get(id);
        // A new swing starts when progress appears after no swing, or drops back (for example from
        // 4 to 0), and only if the current clip began more than 2 ticks ago.
        if (progress >= 0 && (previous == null || previous < 0 || progress < previous)
                && (current == null || now - current.start > 2)) {
            int turn = SWING_SEQUENCE.merge(id, 1, Integer::sum);
            // The first swing gives turn 1, so attacks run right, left, right.
            String side = (turn & 1) == 0 ? "left" : "right";
            // Armed swings use sword clips and bare-handed swings use punch clips; either way the
            // clip is forced over anything playing.
            boolean armed = StaffSwing157.armed(player)
                    || WorldWeaponPool.index(StaffSwing157.hand(player)) >= 0;
            animate(player, armed ? "sword_to_" + side : "punch_" + side, true);
            current = CLIPS.get(id);
        }
        imu.m_6858_(player.m_20142_());
        // The entity shows blocking only while it has no action of its own, for example while the
        // player guards, uses an item, crouches, or an unexpired guard clip is running.
        imu.setPlayerBlocking(imu.action() == 0 && (MinePieceCombat.guarding(player)
                || player.m_21254_() || player.m_6144_()
                || current != null && current.name.equals("guard") && !expired(current, now)));
        if (imu.action() == 0) {
            imu.m_8061_(EquipmentSlot.MAINHAND, StaffSwing157.hand(player));
            imu.m_8061_(EquipmentSlot.OFFHAND, player.m_21206_());
            FormSnapshot.set(imu, "WEAPON",
                    WorldWeaponPool.index(StaffSwing157.hand(player)));
        }
        // Any entity action cancels the player clip outright.
        if (imu.action() != 0) {
            CLIPS.remove(id);
            return;
        }
        if (current == null) return;
        if (expired(current, now)) {
            // COMBAT_CLIP is cleared only if it still shows this clip, so a clip set some other
            // way is left alone.
            if (imu.combatClip().equals(current.name)) {
                FormSnapshot.set(imu, "COMBAT_CLIP", "");
            }
            CLIPS.remove(id);
            return;
        }
        FormSnapshot.set(imu, "COMBAT_CLIP", current.name);
        // The start time is narrowed to int for the snapshot field.
        FormSnapshot.set(imu, "CLIP_START", (int) current.start);
    }

    /** Picks the walk or run clip depending on sprinting and the held item. */
    public static String walkClip(ImuEntity imu) {
        if (!imu.avatar()) return "walk";
        if (imu.m_20142_()) {
            return imu.m_21205_().m_41619_() ? "minepiece_run" : "player_run_armed";
        }
        return imu.m_21205_().m_41619_() ? "player_walk" : "player_walk_armed";
    }

    /**
     * Flight takes precedence over everything else. Above a wish of 0.12 the entity walks, and at
     * or below it idles, armed or bare-handed depending on the main hand.
     */
    public static String locomotionClip(ImuEntity imu, float wish) {
        if (ImuCycle.flight(imu)) return "player_flight";
        if (!imu.avatar()) return wish > 0.12D ? "armed_walk" : "armed_idle";
        if (wish > 0.12D) {
            return walkClip(imu);
        }
        return imu.m_21205_().m_41619_() ? "idle" : "armed_idle";
    }

    public static void clear(UUID id) {
        CLIPS.remove(id);
        SWINGS.remove(id);
        SWING_SEQUENCE.remove(id);
    }

    /**
     * Empties every player's clip and swing tracking at once.
     */
    public static void clear() {
        CLIPS.clear();
        SWINGS.clear();
        SWING_SEQUENCE.clear();
    }
}
