/*
 * Decides, on each of Loki's combat ticks, whether to start the automatic dragon transformation,
 * and runs GiantCombat.loki only when it does not. tryTransform first applies cheap gates, then
 * lazily stores a due tick in persistent data using LokiNidhoggPolicy1957. It then asks the entity
 * to start transforming. A refused start stores a retry tick. A successful one clears due and
 * retry and increments a use counter.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.systems.GiantCombat;
import com.obtevan.demoniclegends.upgrade.LokiCooldown;
import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class LokiNidhoggCombat1957 {
    public static void beforeBasic(LegendEntity entity, LivingEntity target) {
        if (!tryTransform(entity)) GiantCombat.loki(entity, target);
    }
    public static boolean combatOrTransformation(LegendEntity entity) {
        return entity.dragon() || entity.combatAnimating();
    }
    public static boolean tryTransform(LegendEntity entity) {
        // Any of these gates returns false without touching persistent data, so a blocked Loki
        // keeps whatever schedule it already had.
        if (entity.profile() != Profile.LOKI || entity.dragon() || entity.avatar() || Possession.controlled(entity) || entity.m_9236_().f_46443_ || !entity.m_6084_() || entity.m_21525_() || entity.action() != 0 || !LegendsConfig.AUTO_TRANSFORM.get() || TransformationSeal.locked(entity)) return false;
        LivingEntity target = entity.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        CompoundTag tag = entity.getPersistentData();
        long now = entity.m_9236_().m_46467_();
        long due = tag.m_128454_("LokiNidhoggDue1957");
        // A due of zero or less means no schedule exists, because it is removed after each
        // transformation. For example, now 1000, jitter 40 and UpgradeNextDragon 0 give max(1200,
        // 0) = 1200.
        if (due <= 0L) {
            due = LokiNidhoggPolicy1957.schedule(now, tag.m_128454_("UpgradeNextDragon"), entity.m_217043_().m_188503_(LokiNidhoggPolicy1957.RANDOM_BOUND));
            tag.m_128356_("LokiNidhoggDue1957", due);
        }
        float health = entity.m_21223_();
        float maxHealth = entity.m_21233_();
        // Low health (below 60% of max) skips waiting for due, but the UpgradeNextDragon and retry
        // ticks still gate it.
        if (!LokiNidhoggPolicy1957.ready(now, due, tag.m_128454_("LokiNidhoggRetry1957"), tag.m_128454_("UpgradeNextDragon"), LokiNidhoggPolicy1957.lowHealth(health, maxHealth)) || !entity.newera$autoDragonReady1957() || entity.combatAnimating() || MinePieceBridge.busy(entity) || !LokiCooldown.ready(entity) || !entity.m_142582_(target)) return false;
        // A refused start keeps the due tick and waits RETRY_DELAY (20 ticks) before trying again,
        // instead of retrying every tick.
        if (!entity.startTransformation(true)) {
            tag.m_128356_("LokiNidhoggRetry1957", now + LokiNidhoggPolicy1957.RETRY_DELAY);
            return false;
        }
        // Removing due forces a freshly drawn schedule before the next transformation.
        tag.m_128473_("LokiNidhoggDue1957"); tag.m_128473_("LokiNidhoggRetry1957");
        tag.m_128405_("LokiNidhoggAiUses1957", tag.m_128451_("LokiNidhoggAiUses1957") + 1);
        return true;
    }
}
