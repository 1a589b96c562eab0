/*
 * Delivers one Fenrir hit by reusing MinePiece's RangeAttackProcedure. hit saves the owner's
 * persistent-data keys, writes attack parameters, installs a thread-local Strike, and runs the
 * procedure at the centre of the target's box; afterwards it restores the keys and any earlier
 * Strike. While a Strike is active, attack cancels hits by the owner on anything but the target,
 * or any hit after the first delivered one. hurt and finalDamage clamp the amount to the cap, and
 * hurt records whether damage landed. With no Strike active, attack also cancels "player" or "mob"
 * sources from form 2 entities and calls FenrirController.basicNative instead.
 */
package com.obtevan.demoniclegends.fenrir;

import java.util.LinkedHashMap;
import java.util.Map;

import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Routes Fenrir hits through MinePiece's RangeAttackProcedure, limited to a single target and capped
 * at the caller's amount.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FenrirDamage {
    /**
     * Every key saved before the procedure and put back after it, including some that hit never
     * writes, so the procedure's own changes to them are undone too.
     */
    private static final String[] KEYS = { "Damage", "Range", "knockback", "projectile_type", "attack", "ignore",
            "effect", "effectConfirm", "cnt5", "cnt6", "KnockbackFix", "PASSIVE_POWERFIX" };

    /**
     * delivered starts false and is set by hurt when a positive amount reaches the target.
     */
    private static final class Strike {
        final LivingEntity owner, target;
        final float cap;
        boolean delivered;
        Strike(LivingEntity owner, LivingEntity target, float cap) {
            this.owner = owner; this.target = target; this.cap = cap;
        }
    }

    /**
     * Thread-local, and hit restores the earlier value, so a hit nested inside another hit gets
     * its own Strike and then hands the outer one back.
     */
    private static final ThreadLocal<Strike> CURRENT = new ThreadLocal<>();

    /** Whether a Fenrir strike is in progress on this thread. */
    public static boolean scoped() {
        return CURRENT.get() != null;
    }

    /** Target of the current strike, or null. */
    public static LivingEntity target() {
        return CURRENT.get() == null ? null : CURRENT.get().target;
    }

    /** Owner of the current strike, or null. */
    public static LivingEntity owner() {
        return CURRENT.get() == null ? null : CURRENT.get().owner;
    }

    /**
     * Without a separate cap, the cap equals the raw damage.
     */
    public static boolean hit(LivingEntity owner, LivingEntity target, float newEraRawDamage) {
        return hit(owner, target, newEraRawDamage, newEraRawDamage);
    }

    public static boolean hit(LivingEntity owner, LivingEntity target, float newEraRawDamage, float postResistCap) {
        // Returns false with no side effects for a non-server level, a failed m_6084_ check, a
        // non-enemy target, or non-finite or non-positive amounts.
        if (!(owner.m_9236_() instanceof ServerLevel world) || !owner.m_6084_()
                || !FenrirSpace.enemy(owner, target) || !Float.isFinite(newEraRawDamage) || !Float.isFinite(postResistCap)
                || newEraRawDamage <= 0F || postResistCap <= 0F) return false;
        CompoundTag data = owner.getPersistentData();
        Map<String, Tag> previous = new LinkedHashMap<>();
        for (String key : KEYS) {
            Tag tag = data.m_128423_(key);
            // Stores m_6426_ of each tag, or null when the key is absent, so absent keys can be
            // removed again later.
            previous.put(key, tag == null ? null : tag.m_6426_());
        }
        Strike previousStrike = CURRENT.get();
        // The cap is clamped to 0..10000, so 25000 becomes 10000.
        Strike strike = new Strike(owner, target, Math.max(0F, Math.min(10_000F, postResistCap)));
        CURRENT.set(strike);
        try {
            data.m_128347_("Damage", newEraRawDamage); data.m_128347_("Range", 2D);
            data.m_128347_("knockback", 0.2D); data.m_128347_("projectile_type", 0D);
            data.m_128347_("effect", 5D); data.m_128347_("cnt5", 0D); data.m_128347_("cnt6", 0D);
            data.m_128379_("attack", true); data.m_128379_("ignore", false);
            Vec3 position = target.m_20191_().m_82399_();
            RangeAttackProcedure.execute(world, position.f_82479_, position.f_82480_, position.f_82481_, owner);
            // True only if hurt saw a positive amount reach the target during the procedure.
            return strike.delivered;
        } finally {
            // Runs even if the procedure throws; keys that were absent before are removed instead
            // of being left with the strike values.
            previous.forEach((key, tag) -> { if (tag == null) data.m_128473_(key); else data.m_128365_(key, tag); });
            if (previousStrike == null) CURRENT.remove(); else CURRENT.set(previousStrike);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        Strike current = CURRENT.get();
        // The procedure attacks an area, so the owner's hits on any other entity, and repeat hits
        // once one has been delivered, are cancelled.
        if (current != null && event.getSource().m_7639_() == current.owner
                && (event.getEntity() != current.target || current.delivered)) {
            event.setCanceled(true);
        }
        else if (current == null && event.getSource().m_7639_() instanceof LivingEntity form
                && FenrirController.form(form) == 2
                && (event.getSource().m_19385_().equals("player") || event.getSource().m_19385_().equals("mob"))) {
            event.setCanceled(true); FenrirController.basicNative(form);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingHurtEvent event) {
        Strike current = CURRENT.get();
        if (current == null || event.getSource().m_7639_() != current.owner
                || event.getEntity() != current.target || event.isCanceled()) return;
        // An event amount of 40 with a cap of 25 becomes 25; a negative amount becomes 0 and
        // leaves delivered false.
        float amount = Math.max(0F, Math.min(event.getAmount(), current.cap));
        event.setAmount(amount); current.delivered = amount > 0F;
    }

    /** Caps the final applied amount as well. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void finalDamage(LivingDamageEvent event) {
        Strike current = CURRENT.get();
        // Applies the same clamp as hurt but leaves delivered unchanged.
        if (current != null && event.getSource().m_7639_() == current.owner
                && event.getEntity() == current.target && !event.isCanceled())
            event.setAmount(Math.max(0F, Math.min(event.getAmount(), current.cap)));
    }

    private FenrirDamage() {}
}
