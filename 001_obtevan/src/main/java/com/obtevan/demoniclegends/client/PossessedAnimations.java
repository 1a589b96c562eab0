/*
 * Keeps the animation clip each possessing player's actor should play and mirrors the player onto
 * that actor. `animate` records a requested clip per player UUID, and only for form kind 10.
 * `prepare` copies the player's gear, motion, swing and guard state onto the actor, starts swing
 * clips, expires finished clips and picks what the actor plays. The three static maps are keyed by
 * player UUID and live until `clear` drops that id.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.upgrade.PossessedCombat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.LogicSwordProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class PossessedAnimations {
    /**
     * Last swing-progress value seen per player, with -1 stored while the player is not swinging;
     * it lets `prepare` spot the start of a new swing.
     */
    private static final Map<UUID, Integer> SWINGS = new HashMap<>();
    /**
     * Running count of started swings per player; only its parity is used, to alternate sides.
     */
    private static final Map<UUID, Integer> SEQUENCE = new HashMap<>();
    // The clip currently played by each player's actor and the game tick it started at.
    private record Clip(String name, long start) {}
    private static final Map<UUID, Clip> CLIPS = new HashMap<>();

    public static void animate(Player player, String animation, boolean allowRefresh) {
        FruitForms.State state = FruitForms.state(player);
        // Only form kind 10 records clips; "sprint2" is ignored.
        if (state == null || state.kind() != 10 || animation.equals("sprint2")) return;
        long tick = player.m_9236_().m_46467_();
        Clip current = CLIPS.get(player.m_20148_());
        // Asking again for the clip that started on this tick or the one before is ignored, so
        // per-tick repeats do not restart it.
        if (current != null && current.name().equals(animation) && tick - current.start() <= 1) return;
        // Unless forced, a running clip is only replaced once it has played out.
        if (!allowRefresh && current != null && tick - current.start()
                < Math.ceil(MinePieceBridge.duration(current.name()) * 20)) return;
        CLIPS.put(player.m_20148_(), new Clip(animation, tick));
    }

    /**
     * Drops every per-player entry for the id from all three maps.
     */
    public static void clear(UUID id) {
        CLIPS.remove(id);
        SWINGS.remove(id);
        SEQUENCE.remove(id);
    }

    // Copies the player's equipment, motion and swing state onto the actor and picks the actor's clip.
    public static void prepare(Player player, LivingEntity actor) {
        for (EquipmentSlot slot : EquipmentSlot.values())
            actor.m_8061_(slot, player.m_6844_(slot));
        actor.m_20256_(player.m_20184_());
        actor.m_6858_(player.m_20142_());
        actor.m_20260_(player.m_6144_());
        actor.m_6853_(player.m_20096_());
        actor.f_20911_ = player.f_20911_;
        actor.f_20913_ = player.f_20913_;
        actor.f_20920_ = player.f_20920_;
        actor.f_20921_ = player.f_20921_;
        // A newly started swing plays an alternating left/right punch or sword clip.
        int swing = player.f_20911_ ? player.f_20913_ : -1;
        Integer last = SWINGS.put(player.m_20148_(), swing);
        // A swing counts as new when the previous tick was not swinging, or when the progress
        // value fell, meaning the swing restarted while still swinging.
        if (swing >= 0 && (last == null || last < 0 || swing < last)) {
            // The first swing makes the count 1, so it plays "right"; the second makes it 2 and
            // plays "left".
            int phase = SEQUENCE.merge(player.m_20148_(), 1, Integer::sum) & 1;
            String side = phase == 0 ? "left" : "right";
            String technique = LogicSwordProcedure.execute(player) ? "sword_to_" : "punch_";
            animate(player, technique + side, true);
        }
        MobEffect guard = MinepieceModMobEffects.GUARD.get();
        MobEffectInstance remaining = player.m_21124_(guard);
        if (remaining != null)
            actor.m_7292_(new MobEffectInstance(guard, 4, remaining.m_19564_(), false, false));
        else
            actor.m_21195_(guard);
        long tick = player.m_9236_().m_46467_();
        Clip current = CLIPS.get(player.m_20148_());
        if (current != null
                && tick - current.start() >= Math.max(2, Math.ceil(MinePieceBridge.duration(current.name()) * 20))) {
            CLIPS.remove(player.m_20148_());
            current = null;
        }
        // The guard effect or either player flag overrides any recorded clip.
        if (remaining != null || player.m_6144_() || player.m_21254_()) {
            PossessedCombat.animate(actor, "guard");
        } else if (current != null) {
            PossessedCombat.animate(actor, current.name());
        } else if (actor instanceof IAnimatableEntity animatable) {
            // No clip is running any more, so leftover guard and attack animations are cleared.
            String sync = animatable.getSyncedAnimation();
            if (sync.equals("guard") || sync.startsWith("punch_") || sync.startsWith("sword_to_")
                    || sync.equals("backstep") || sync.equals("perfect_guard"))
                PossessedCombat.animate(actor, "empty");
        }
    }
}
