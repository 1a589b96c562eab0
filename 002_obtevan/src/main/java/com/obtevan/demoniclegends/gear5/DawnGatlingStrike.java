/*
 * Performs one Dawn Gatling hit by borrowing the attacker's attack tags and main hand for a single
 * RangeAttackProcedure call inside a BarrageHitScope with multiplier 0.3. The listed keys are
 * copied beforehand and, in a finally block, restored or removed, so the procedure's inputs do not
 * outlive the hit even if it throws.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;

import java.util.LinkedHashMap;

import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Runs one Dawn Gatling hit through RangeAttackProcedure, restoring the borrowed attack tags afterwards. */
public final class DawnGatlingStrike {
    public static final double KRAKEN_DAMAGE_MULTIPLIER = 0.3;
    private static final String[] KEYS = {
            "Damage", "Range", "knockback", "projectile_type", "attack",
            "ignore", "effect", "effectConfirm", "cnt5", "cnt6",
            "KnockbackFix", "PASSIVE_POWERFIX"
    };

    /**
     * Charge climbs linearly below 90 and jumps at 90: count 0 gives -0.1, count 89 gives -0.011,
     * and count 90 or more gives 10.0. Negative counts are treated as 0.
     */
    public static double charge(int count) { return count >= 90 ? 10.0 : -0.1 + Math.max(0, count) * 0.001; }
    /**
     * Example: count 0 gives 9 × 0.99 = 8.91 damage, and count 90 gives 9 × 2 = 18.
     */
    public static double baseDamage(int count) { return 9.0 * (1 + charge(count) * 0.1); }

    public static void hit(LivingEntity self, LivingEntity target, Vec3 point, int count) {
        if (!(self.m_9236_() instanceof ServerLevel level) || !KrakenArmsEntity.hostile(self, target)) return;
        CompoundTag data = self.getPersistentData();
        LinkedHashMap<String, Tag> saved = new LinkedHashMap<>();
        for (String key : KEYS) {
            Tag value = data.m_128423_(key);
            // Copies are stored so that in-place changes by the procedure do not alter the saved
            // values; null marks a key that was absent and must be removed afterwards.
            saved.put(key, value == null ? null : value.m_6426_());
        }
        ItemStack mainHand = self.m_21205_();
        try {
            self.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            data.m_128347_("Damage", baseDamage(count));
            data.m_128347_("Range", 2.2);
            data.m_128347_("knockback", 0.01);
            data.m_128347_("cnt5", count);
            data.m_128347_("cnt6", charge(count));
            data.m_128347_("effect", 5.0);
            data.m_128347_("projectile_type", 1.0);
            data.m_128379_("attack", true);
            data.m_128379_("ignore", false);
            BarrageHitScope.run(target, KRAKEN_DAMAGE_MULTIPLIER,
                    () -> RangeAttackProcedure.execute(level, point.f_82479_, point.f_82480_,
                            point.f_82481_, self));
        } finally {
            self.m_8061_(EquipmentSlot.MAINHAND, mainHand);
            saved.forEach((key, value) -> {
                if (value == null) data.m_128473_(key); else data.m_128365_(key, value);
            });
        }
    }

    private DawnGatlingStrike() {}
}
