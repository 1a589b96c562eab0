/*
 * Keeps one NativeRagnirEntity helper tied to a living, dragon-form, non-avatar Loki. The link is
 * a helper UUID plus a summoned flag in Loki's persistent data, and the owner UUID is stored on
 * the helper. ensure spawns the helper and passes Loki's target to an already linked one. remove
 * discards the helper and clears the keys. tick runs from the helper's side: it discards helpers
 * whose owner has been missing 100 ticks, no longer qualifies, or links to a different helper, and
 * it adopts an orphan when Loki holds no link.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.NativeRagnirEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class HelperRagnir {
    private static final String LINK = "LokiRagnir", OWNER = "LokiHelperOwner", SUMMONED = "LokiRagnirSummoned148", RETRY = "LokiRagnirRetry148", MISSING = "LokiOwnerMissing148";

    public static void ensure(LegendEntity loki) {
        if (!(loki.m_9236_() instanceof ServerLevel level) || !loki.m_6084_() || !loki.dragon() || loki.avatar()) return;
        CompoundTag tag = loki.getPersistentData();
        if (tag.m_128403_(LINK)) {
            // A live link also restores the summoned flag, so the other guards stay consistent.
            tag.m_128379_(SUMMONED, true);
            Entity linked = level.m_8791_(tag.m_128342_(LINK));
            if (linked instanceof NativeRagnirEntity ragnir && owns(ragnir, loki) && ragnir.m_6084_()) ragnir.m_6710_(loki.m_5448_());
            return;
        }
        // A summoned flag without a link stops any new spawn, and the retry time delays the next
        // attempt; an absent retry value reads as 0, so the first attempt runs at once.
        if (tag.m_128471_(SUMMONED) || level.m_46467_() < tag.m_128454_(RETRY)) return;
        NativeRagnirEntity ragnir = (NativeRagnirEntity)((EntityType)DemonicLegends.RAGNIR.get()).m_20615_(level);
        if (ragnir == null) { tag.m_128356_(RETRY, level.m_46467_() + 20L); return; }
        // Spawns 8 blocks along both x and z from Loki.
        ragnir.m_146884_(loki.m_20182_().m_82520_(8D, 0D, 8D));
        ragnir.getPersistentData().m_128362_(OWNER, loki.m_20148_());
        ragnir.m_6710_(loki.m_5448_());
        // The link is written before the helper joins the level, so the helper's own tick already
        // sees a matching link.
        tag.m_128362_(LINK, ragnir.m_20148_());
        tag.m_128379_(SUMMONED, true);
        boolean retained = false;
        try { retained = level.m_7967_(ragnir) && ragnir.m_6084_(); }
        finally {
            if (!retained) {
                ragnir.m_146870_();
                if (tag.m_128403_(LINK) && tag.m_128342_(LINK).equals(ragnir.m_20148_())) { tag.m_128473_(LINK); tag.m_128473_(SUMMONED); tag.m_128356_(RETRY, level.m_46467_() + 20L); }
            }
        }
    }

    public static void remove(LegendEntity loki) {
        if (!(loki.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag tag = loki.getPersistentData();
        if (tag.m_128403_(LINK)) {
            Entity linked = level.m_8791_(tag.m_128342_(LINK));
            if (linked instanceof NativeRagnirEntity && owns(linked, loki)) linked.m_146870_();
        }
        // Clearing all three keys lets ensure summon again at once.
        tag.m_128473_(LINK); tag.m_128473_(SUMMONED); tag.m_128473_(RETRY);
    }

    public static void tick(NativeRagnirEntity ragnir) {
        // A true result from PlayerRagnir means it handled this helper, so the owner logic is
        // skipped.
        if (PlayerRagnir.tick(ragnir)) return;
        if (!(ragnir.m_9236_() instanceof ServerLevel level) || !ragnir.getPersistentData().m_128403_(OWNER)) return;
        CompoundTag tag = ragnir.getPersistentData();
        Entity owner = level.m_8791_(tag.m_128342_(OWNER));
        if (owner == null) {
            // The first tick without an owner records the time; missing at tick 1000 means
            // discarded at 1100.
            if (!tag.m_128441_(MISSING)) tag.m_128356_(MISSING, level.m_46467_());
            if (level.m_46467_() - tag.m_128454_(MISSING) >= 100L) ragnir.m_146870_();
            return;
        }
        // An owner found again resets the missing timer.
        tag.m_128473_(MISSING);
        if (owner instanceof LegendEntity loki && loki.m_6084_() && loki.dragon() && !loki.avatar()) {
            CompoundTag parent = loki.getPersistentData();
            // Adopts this helper only when Loki holds neither a link nor a summoned flag.
            if (!parent.m_128403_(LINK) && !parent.m_128471_(SUMMONED)) parent.m_128362_(LINK, ragnir.m_20148_());
            // A helper that does not match the link is discarded, so only the linked one survives.
            if (parent.m_128403_(LINK) && parent.m_128342_(LINK).equals(ragnir.m_20148_())) {
                parent.m_128379_(SUMMONED, true);
                ragnir.m_6710_(loki.m_5448_());
            } else ragnir.m_146870_();
        } else ragnir.m_146870_();
    }

    public static boolean allied(Entity first, Entity second) {
        // Ownership in either direction counts, after the PlayerRagnir check.
        return PlayerRagnir.allied(first, second) || (first != null && second != null && (owns(first, second) || owns(second, first)));
    }

    private static boolean owns(Entity helper, Entity owner) { return helper.getPersistentData().m_128403_(OWNER) && helper.getPersistentData().m_128342_(OWNER).equals(owner.m_20148_()); }
    private HelperRagnir() {}
}
