/*
 * Manages the form, texture and flame-companion link of Minepiece's Kaidou through keys in entity
 * persistent data. A Kaidou and a LegendEntity flame count as linked only when each stores the
 * other's UUID; linked resolves that link and unlink discards the flame. initialize assigns a
 * phase once from the FORM attribute, stage records the phase with its start time and syncs form
 * and texture, repairOther resets combat state, and orphan discards flames their Kaidou no longer
 * keeps. tick hands each entity to KaidoRollback117.
 */
package com.obtevan.demoniclegends.update19844;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.update19546.CombatTargets19546;
import com.obtevan.demoniclegends.update19857.KaidoRollback117;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/** Form, texture and flame-companion link handling for Minepiece's Kaidou. */
public final class KaidoForms104 {
    /** UUID of the linked LegendEntity flame companion. */
    public static final String LINK = "KaidoFlame19831";
    /** Flame companion's original Kaidou UUID. */
    public static final String ORIGINAL = "KaidoOriginal19831";
    public static final String PHASE = "KaidoPhase19844";
    public static final String SINCE = "KaidoPhaseSince19844";
    public static final String LAST = "KaidoLastCombat19831";

    /**
     * The exact entity type check rejects KaidouEntity subclasses registered under another type.
     */
    public static boolean kaido(Entity body) {
        return body instanceof KaidouEntity
                && body.m_6095_() == MinepieceModEntities.KAIDOU.get();
    }

    /**
     * Any phase other than 1 or 2, including 3, maps to the base texture.
     */
    public static String textureName(int phase) {
        return phase == 2 ? "kaidou_beast"
                : phase == 1 ? "kaidou_humanbeast" : "kaidou";
    }

    public static void texture(LivingEntity body, int phase) {
        if (!kaido(body)) return;
        KaidouEntity kaidou = (KaidouEntity) body;
        String wanted = textureName(phase);
        if (!wanted.equals(kaidou.getTexture())) kaidou.setTexture(wanted);
    }

    private static int form(LivingEntity body) {
        AttributeInstance a = body.m_21051_(MinepieceModAttributes.FORM.get());
        // A missing attribute reads as form 0; the value is truncated, so 1.9 reads as 1.
        return a == null ? 0 : (int) a.m_22115_();
    }

    private static void form(LivingEntity body, int phase) {
        AttributeInstance a = body.m_21051_(MinepieceModAttributes.FORM.get());
        // Only a changed value is written and followed by m_6210_; the texture is synced in either
        // case.
        if (a != null && a.m_22115_() != phase) {
            a.m_22100_(phase);
            body.m_6210_();
        }
        texture(body, phase);
    }

    private static LegendEntity linked(Mob body, ServerLevel level) {
        var data = body.getPersistentData();
        if (!data.m_128403_(LINK)) return null;
        // The UUID must resolve to a loaded LegendEntity that links back, otherwise null is
        // returned.
        return level.m_8791_(data.m_128342_(LINK)) instanceof LegendEntity flame
                && owns(body, flame) ? flame : null;
    }

    /** Both sides must reference each other's UUID. */
    public static boolean owns(Mob body, LegendEntity flame) {
        return flame.profile() == Profile.KAIDO_FLAMING && !flame.avatar()
                && flame.getPersistentData().m_128403_(ORIGINAL)
                && flame.getPersistentData().m_128342_(ORIGINAL).equals(body.m_20148_())
                && body.getPersistentData().m_128403_(LINK)
                && body.getPersistentData().m_128342_(LINK).equals(flame.m_20148_());
    }

    public static boolean protectedBody(LivingEntity body) { return false; }

    private static boolean enemy(Mob body, LivingEntity target) {
        // 16_384 is 128 squared, so targets past that bound are not enemies whatever
        // CombatTargets19546 says.
        return target != null && target.m_6084_() && target.m_9236_() == body.m_9236_()
                && body.m_20280_(target) <= 16_384
                && CombatTargets19546.enemy(body, target);
    }

    private static void stage(Mob body, int phase, long now) {
        var data = body.getPersistentData();
        data.m_128405_(PHASE, phase);
        data.m_128356_(SINCE, now);
        // Phase 3 has no FORM value of its own, so the attribute and texture keep what they had.
        if (phase < 3) form(body, phase);
    }

    private static void flags(Mob body) {
        var data = body.getPersistentData();
        // When "KaidoFlags19844" is missing or false, all three flags are set to false; the keys
        // are then removed, so saved values apply once.
        boolean gravity = data.m_128471_("KaidoFlags19844");
        body.m_21557_(gravity && data.m_128471_("KaidoNoAI19844"));
        body.m_6842_(gravity && data.m_128471_("KaidoInvisible19844"));
        body.m_20242_(gravity && data.m_128471_("KaidoNoGravity19844"));
        data.m_128473_("KaidoFlags19844");
        data.m_128473_("KaidoNoAI19844");
        data.m_128473_("KaidoInvisible19844");
        data.m_128473_("KaidoNoGravity19844");
    }

    private static void unlink(Mob body, LegendEntity flame, boolean proportionalHp) {
        if (flame != null) {
            // Example: a flame at 30 of 60 health and a body maximum of 500 give the body 250
            // health; Math.max guards a zero flame maximum.
            if (proportionalHp && flame.m_6084_())
                body.m_21153_(body.m_21233_() * flame.m_21223_()
                        / Math.max(1, flame.m_21233_()));
            flame.m_146870_();
        }
        body.getPersistentData().m_128473_(LINK);
        body.getPersistentData().m_128473_("KaidoMissing19831");
        flags(body);
    }

    private static void clear(Mob body) {
        var d = body.getPersistentData();
        d.m_128473_(LINK);
        d.m_128473_("KaidoMissing19831");
        d.m_128473_("KaidoCombatStart19831");
        d.m_128473_(LAST);
        d.m_128473_(PHASE);
        d.m_128473_(SINCE);
        d.m_128473_("KaidoSpawnRetry19844");
    }

    private static void repairOther(KaidouEntity kaidou, ServerLevel level) {
        CompoundTag d = kaidou.getPersistentData();
        // Only a Kaidou with a combat start key or a link is reset; any other is left untouched.
        boolean unlocked = d.m_128441_("KaidoCombatStart19831") || d.m_128403_(LINK);
        if (!unlocked) return;
        LegendEntity flame = linked(kaidou, level);
        if (d.m_128403_(LINK)) unlink(kaidou, flame, false);
        clear(kaidou);
        AttributeInstance a = kaidou.m_21051_(MinepieceModAttributes.FORM.get());
        // Forms 1 and 2 go back to 0; other values are left alone.
        if (a != null && a.m_22115_() > 0 && a.m_22115_() <= 2) {
            a.m_22100_(0);
            kaidou.m_6210_();
        }
    }

    private static void initialize(KaidouEntity kaidou, ServerLevel level, long now) {
        CompoundTag d = kaidou.getPersistentData();
        // A stored PHASE marks the Kaidou as initialized, so this runs once until clear removes
        // it.
        if (d.m_128441_(PHASE)) return;
        LegendEntity flame = linked(kaidou, level);
        // Clamped to 0–2: a form of 5 counts as 2, a negative one as 0.
        int detectedPhase = Math.max(0, Math.min(2, form(kaidou)));
        if (d.m_128403_(LINK)) {
            // Phase 3 needs a live mutual flame and form 2; a link with no resolvable flame is
            // simply dropped, because unlink changes health only when a flame exists.
            if (flame != null && detectedPhase == 2) stage(kaidou, 3, now);
            else { unlink(kaidou, flame, true); stage(kaidou, detectedPhase, now); }
        } else stage(kaidou, detectedPhase, now);
    }

    /** Keeps the flame while its original Kaidou owns it in phase 3; discards
     * it if the original is present otherwise, or missing for 100 ticks. */
    private static void orphan(LegendEntity flame, ServerLevel level, long now) {
        if (flame.profile() != Profile.KAIDO_FLAMING || flame.avatar()
                || !flame.getPersistentData().m_128403_(ORIGINAL)) return;
        CompoundTag d = flame.getPersistentData();
        Entity candidate = level.m_8791_(d.m_128342_(ORIGINAL));
        if (candidate instanceof Mob body && kaido(body) && owns(body, flame)
                && body.getPersistentData().m_128451_(PHASE) == 3) {
            // Removing the timer makes a later absence of the Kaidou start a fresh 100-tick count.
            d.m_128473_("KaidoOrphanSince19844");
            return;
        }
        // A loaded entity under the original UUID that fails the checks above ends the flame at
        // once; only an absent one gets the grace period.
        if (candidate != null) { flame.m_146870_(); return; }
        if (!d.m_128441_("KaidoOrphanSince19844")) d.m_128356_("KaidoOrphanSince19844", now);
        if (now - d.m_128454_("KaidoOrphanSince19844") >= 100) flame.m_146870_();
    }

    public static void tick(LivingEntity body) { KaidoRollback117.tick(body); }
    private KaidoForms104() {}
}
