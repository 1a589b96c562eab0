/*
 * Turns a native Kaido into a separate flaming legend body while hiding the original in place, and
 * turns it back when the change ends. Each side stores the other's UUID, under LINK on the
 * original and OWNER on the flame, and both carry MARK. linked() accepts a pair only when all of
 * these agree. tick() spawns the flame, then on each later tick copies the flame's position and
 * health ratio onto the hidden original. It calls restore() when the seal locks or the flame stays
 * missing. The event handlers block damage to the hidden original and remove it when its flame
 * dies.
 */
package com.obtevan.demoniclegends.update19867;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.update19828.EggSpawns87;
import com.obtevan.demoniclegends.update19831.FishForms90;
import com.obtevan.demoniclegends.update19849.Kaido109;
import com.obtevan.demoniclegends.update19857.KaidoRollback117;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Kaido127 {
    public static final String LINK = "KaidoFlame19831", OWNER = "KaidoOriginal19831", MARK = "FlamingDrum127";

    public static boolean owned(LivingEntity e) { return e.getPersistentData().m_128471_(MARK); }

    /**
     * Checks both directions of the UUID link and the MARK on both sides, so a stale UUID left on
     * only one side never counts as a pair.
     */
    private static boolean linked(KaidouEntity base, LegendEntity flame) {
        CompoundTag tag = base.getPersistentData();
        return owned(base) && tag.m_128403_(LINK) && tag.m_128342_(LINK).equals(flame.m_20148_())
                && owned(flame) && flame.getPersistentData().m_128403_(OWNER)
                && flame.getPersistentData().m_128342_(OWNER).equals(base.m_20148_());
    }

    /**
     * Returns null off the server, for non-Kaidou entities, or when the stored UUID resolves to
     * nothing or to an entity that fails linked().
     */
    public static LegendEntity body(LivingEntity e) {
        if (!(e instanceof KaidouEntity base) || !(e.m_9236_() instanceof ServerLevel level)) return null;
        if (!e.getPersistentData().m_128403_(LINK)) return null;
        Entity found = level.m_8791_(e.getPersistentData().m_128342_(LINK));
        return found instanceof LegendEntity flame && linked(base, flame) ? flame : null;
    }

    private static void hide(KaidouEntity base) {
        base.m_6842_(true);
        base.m_21557_(true);
        base.m_20242_(true);
        Kaido109.sync(base);
    }

    /**
     * With a flame, moves its position and health ratio back onto the original before discarding
     * it. The AI, visibility and gravity flags then come from the values saved at spawn, and the
     * link tags are dropped so the next tick treats the original as unowned.
     */
    private static void restore(KaidouEntity base, LegendEntity flame) {
        if (flame != null) {
            // Scales by max health so the fraction carries over, e.g. flame 150/300 on an original
            // with max 400 gives 400*150/300 = 200. Math.max(1, ...) avoids dividing by zero.
            base.m_21153_(base.m_21233_() * flame.m_21223_() / Math.max(1.0F, flame.m_21233_()));
            base.m_7678_(flame.m_20185_(), flame.m_20186_(), flame.m_20189_(), flame.m_146908_(), 0.0F);
            flame.m_146870_();
        }
        CompoundTag tag = base.getPersistentData();
        base.m_21557_(tag.m_128471_("KaidoSavedNoAI127"));
        base.m_6842_(tag.m_128471_("KaidoSavedInvisible127"));
        base.m_20242_(tag.m_128471_("KaidoSavedGravity127"));
        tag.m_128473_(LINK);
        tag.m_128473_(MARK);
        tag.m_128473_("KaidoMissing127");
        tag.m_128473_("KaidoPhase19844");
        Kaido109.sync(base);
    }

    public static void tick(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        if (!KaidoRollback117.nativeKaido(entity) && !(entity instanceof LegendEntity && owned(entity))) return;
        CompoundTag tag = entity.getPersistentData();
        long time = level.m_46467_();
        // Stamps the game time so a second call within the same tick returns at once.
        if (tag.m_128441_("KaidoTick127") && tag.m_128454_("KaidoTick127") == time) return;
        tag.m_128356_("KaidoTick127", time);

        // Flame body: stays while its original is alive and linked, otherwise goes away
        if (entity instanceof LegendEntity flame && owned(flame) && tag.m_128403_(OWNER)) {
            Entity found = level.m_8791_(tag.m_128342_(OWNER));
            if (found instanceof KaidouEntity base && base.m_6084_() && linked(base, flame)) {
                tag.m_128473_("KaidoOrphan127");
            } else if (found != null) {
                flame.m_146870_();
            } else {
                if (!tag.m_128441_("KaidoOrphan127")) tag.m_128356_("KaidoOrphan127", time);
                if (time - tag.m_128454_("KaidoOrphan127") >= 100L) flame.m_146870_();
            }
            return;
        }
        if (!KaidoRollback117.nativeKaido(entity)) return;

        KaidouEntity base = (KaidouEntity) entity;
        LegendEntity flame = body(base);
        if (owned(base)) {
            // A missing flame is tolerated for 100 ticks, with the original kept hidden. After
            // that the original is restored with no flame and blocked from re-entering for 20
            // ticks.
            if (flame == null) {
                if (!tag.m_128441_("KaidoMissing127")) tag.m_128356_("KaidoMissing127", time);
                if (time - tag.m_128454_("KaidoMissing127") >= 100L) {
                    restore(base, null);
                    tag.m_128356_("KaidoRetry127", time + 20L);
                } else hide(base);
                return;
            }
            // If either half has died, the other is discarded, so the pair never outlives one
            // side.
            if (!base.m_6084_()) { flame.m_146870_(); return; }
            if (!flame.m_6084_()) { base.m_146870_(); return; }
            tag.m_128473_("KaidoMissing127");
            if (TransformationSeal.locked(base)) restore(base, flame);
            else {
                hide(base);
                base.m_21153_(base.m_21233_() * flame.m_21223_() / Math.max(1.0F, flame.m_21233_()));
                base.m_7678_(flame.m_20185_(), flame.m_20186_(), flame.m_20189_(), flame.m_146908_(), 0.0F);
                LivingEntity target = flame.m_5448_();
                // Prefers the flame's own live target and falls back to the original's. The flame
                // keeps attacking what the hidden original was fighting.
                if (target == null || !target.m_6084_()) target = base.m_5448_();
                if (target != null && target.m_6084_()) {
                    flame.m_6710_(CombatMemory127.visible(target));
                    CombatMemory127.remember(flame, target);
                }
            }
            return;
        }

        // Entry needs the policy to allow it, AI enabled, no seal lock, and any retry delay
        // elapsed.
        if (!FormPolicy127.enter(base.m_6084_(), true, false, base.m_21223_(), base.m_21233_())
                || base.m_21525_() || TransformationSeal.locked(base) || time < tag.m_128454_("KaidoRetry127")) return;

        // Spawn the flame body and hide the original until it is restored
        RegistryObject<?> object = DemonicLegends.TYPES.get(Profile.KAIDO_FLAMING);
        LegendEntity spawned = object == null ? null : (LegendEntity) ((EntityType<?>) object.get()).m_20615_(level);
        if (spawned == null) {
            tag.m_128356_("KaidoRetry127", time + 20L);
            return;
        }
        spawned.m_7678_(base.m_20185_(), base.m_20186_(), base.m_20189_(), base.m_146908_(), 0.0F);
        spawned.getPersistentData().m_128362_(OWNER, base.m_20148_());
        spawned.getPersistentData().m_128379_(MARK, true);
        spawned.m_20088_().m_135381_(FishForms90.FORM, 3);
        spawned.getPersistentData().m_128379_("BlueDragon19831", false);
        spawned.m_6210_();
        // Gives the flame the original's health fraction, scaled to the flame's own maximum.
        spawned.m_21153_(spawned.m_21233_() * base.m_21223_() / Math.max(1.0F, base.m_21233_()));
        LivingEntity target = base.m_5448_();
        if (target == null) target = CombatMemory127.remembered(base);
        if (target != null) spawned.m_6710_(target);
        EggSpawns87.mark(spawned);
        // The flags are saved before hide() overwrites them, so restore() can put back the state
        // the original had before.
        tag.m_128379_("KaidoSavedNoAI127", base.m_21525_());
        tag.m_128379_("KaidoSavedInvisible127", base.m_20145_());
        tag.m_128379_("KaidoSavedGravity127", base.m_20068_());
        tag.m_128362_(LINK, spawned.m_20148_());
        tag.m_128379_(MARK, true);
        tag.m_128405_("KaidoPhase19844", 3);
        hide(base);
        boolean added = false;
        // If adding fails, or throws, the finally block discards the flame, unhides the original
        // and sets a 20-tick retry. No half-linked pair is left behind.
        try {
            added = level.m_7967_(spawned) && spawned.m_6084_();
        } finally {
            if (!added) {
                spawned.m_146870_();
                restore(base, null);
                tag.m_128356_("KaidoRetry127", time + 20L);
            }
        }
        if (added && target != null) CombatMemory127.remember(spawned, target);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void living(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        // Runs on the server side only, and only for marked entities or native Kaidos.
        if (!e.m_9236_().f_46443_ && (owned(e) || KaidoRollback117.nativeKaido(e))) KaidoRollback117.tick(e);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hidden(LivingAttackEvent event) {
        LivingEntity e = event.getEntity();
        // Cancels every attack on a hidden original while its flame exists, so damage lands only
        // on the flame.
        if (owned(e) && KaidoRollback117.nativeKaido(e) && body(e) != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        if (!owned(e) || !(e instanceof LegendEntity flame) || !(e.m_9236_() instanceof ServerLevel level)
                || !e.getPersistentData().m_128403_(OWNER)) return;
        Entity found = level.m_8791_(e.getPersistentData().m_128342_(OWNER));
        // Only the original whose current body is this exact flame is removed. A re-linked or
        // unrelated entity survives.
        if (found instanceof LivingEntity base && body(base) == flame) base.m_146870_();
    }
}
