/*
 * Runs a basic melee attack from each living tick for ImuEntity mobs that are not avatars. A chain
 * of guards must all pass first: state, frozen, busy, ability preference, target, cooldown and
 * reach. Then a weapon is summoned if missing, MinePieceCombat.basicAttack fires, and a cooldown
 * is stored in persistent data.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class BasicNpcCombat {
    // Squared gap between the two bounding boxes, compared against the squared range
    public static boolean inReach(LivingEntity attacker, LivingEntity target, double range) {
        AABB a = attacker.m_20191_();
        AABB b = target.m_20191_();
        // Per axis this is the larger one-sided gap, clamped at 0 so overlapping spans add
        // nothing; spans 0..1 and 3..4 give max(0-4, 3-1) = 2.
        double dx = Math.max(0.0, Math.max(a.f_82288_ - b.f_82291_, b.f_82288_ - a.f_82291_));
        double dy = Math.max(0.0, Math.max(a.f_82289_ - b.f_82292_, b.f_82289_ - a.f_82292_));
        double dz = Math.max(0.0, Math.max(a.f_82290_ - b.f_82293_, b.f_82290_ - a.f_82293_));
        return dx * dx + dy * dy + dz * dz <= range * range;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ImuEntity imu) || imu.avatar()) return;
        Level level = imu.m_9236_();
        if (level.f_46443_ || !imu.m_6084_() || imu.m_21525_()
                || IcePrison.frozen(imu) || imu.action() != 0 || MinePieceBridge.busy(imu)) return;

        LivingEntity target = imu.m_5448_();
        long now = level.m_46467_();
        if (ImuVsLoki.preferAbilities(imu)) return;
        // inReach compares this squared, so 30 becomes 900 and 6 becomes 36.
        double reach = imu.giant() ? 30.0 : 6.0;
        if (target == null || !target.m_6084_() || imu.m_7307_(target)
                || now < imu.getPersistentData().m_128454_("NativeM1Ready32")
                || !inReach(imu, target, reach)) return;

        if (imu.weaponIndex() < 0 || imu.m_21205_().m_41619_()) imu.summonWeapon(6);
        // action() is read again because summonWeapon ran after the first action() check.
        if (imu.action() != 0) return;
        MinePieceCombat.basicAttack(imu);
        // The next attack is allowed 20 time units later; the check above returns while now is
        // below this stored value.
        imu.getPersistentData().m_128356_("NativeM1Ready32", now + 20L);
    }
}
