/*
 * Drives an ImuEntity on each call once it is in the ImuFinal131 phase and idle (action 0). It
 * first puts the staff in its main hand, with a zero drop chance, whenever it holds something
 * else. Then, if its target is alive, the ImuAssaultReady127 time has passed and no block applies,
 * it turns to the target and starts technique 1657.
 */
package com.obtevan.demoniclegends.update19867;

import com.obtevan.demoniclegends.update19871.ImuFinal131;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.procedures.RotateEntityProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class Imu127 {
    public static void tick(ImuEntity imu) {
        if (!ImuFinal131.phase(imu)) return;
        CompoundTag data = imu.getPersistentData();
        if (imu.action() != 0) return;
        ItemStack staff = FormItems127.staff();
        if (!staff.m_41619_() && !imu.m_21205_().m_150930_(staff.m_41720_())) {
            imu.m_8061_(EquipmentSlot.MAINHAND, staff);
            imu.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
        }
        LivingEntity target = imu.m_5448_();
        long gameTime = imu.m_9236_().m_46467_();
        // An absent ImuAssaultReady127 reads 0, so the first assault can start at once.
        if (target == null || !target.m_6084_() || gameTime < data.m_128454_("ImuAssaultReady127")) return;
        if (MinePieceCombat.skillActive(imu) || MinePieceCombat.coolingDown(imu)
                || SeaWeakness.blocked(imu) || IcePrison.frozen(imu)
                || imu.m_20280_(target) > 65_536.0d) return;
        RotateEntityProcedure.execute(
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5d,
                target.m_20189_(), imu);
        StartTechniqueEntityProcedure.execute(imu.m_9236_(), imu, 0.0, 1657.0, 8.0);
        // The next assault comes no earlier than 120 ticks later, and ImuSovereignAssaults127
        // counts the assaults started.
        data.m_128356_("ImuAssaultReady127", gameTime + 120L);
        data.m_128405_("ImuSovereignAssaults127",
                data.m_128451_("ImuSovereignAssaults127") + 1);
    }
}
