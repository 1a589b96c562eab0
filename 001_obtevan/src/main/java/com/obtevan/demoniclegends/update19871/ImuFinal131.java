/*
 * Runs Imu's final sovereign phase. phase starts it through FormPolicy127.enter and reports true
 * while it lasts. The phase is marked by the ImuSovereign127 flag, and the enemy's UUID is stored
 * in NBT and in the FIGHTS map. died ends the phase when that enemy dies in the same level, and
 * finish resets the target, navigation and base attributes. begin and finish each act only once
 * per state change, because each checks the flag first.
 */
package com.obtevan.demoniclegends.update19871;

import com.obtevan.demoniclegends.update19867.FormPolicy127;
import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.upgrade.HornedWarrior;
import com.obtevan.neronaimu.ImuEntity;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ImuFinal131 {
    /**
     * Keys are weak, so entries go once an Imu is collected; phase rebuilds an entry from NBT
     * after a reload.
     */
    private static final Map<ImuEntity, UUID> FIGHTS = new WeakHashMap<>();

    public static boolean phase(ImuEntity imu) {
        // False on the client, for a dead Imu and for an avatar.
        if (!(imu.m_9236_() instanceof ServerLevel level) || !imu.m_6084_() || imu.avatar()) return false;
        CompoundTag data = imu.getPersistentData();
        boolean pinned = data.m_128471_("ImuSovereign127");
        // The transformed state of the Imu is passed to the entry check with its current and
        // maximum health.
        if (!pinned && FormPolicy127.enter(true, imu.transformed(), false, imu.m_21223_(), imu.m_21233_())) {
            begin(imu);
            pinned = true;
        }
        if (!pinned) return false;
        FormState127.marker(imu, FormState127.IMU, true);
        LivingEntity enemy = imu.m_5448_();
        // A live enemy is saved again on every call. Without one, the saved UUID is put back into
        // FIGHTS. If that enemy is loaded and dead, the phase ends. If it is not loaded, the phase
        // goes on.
        if (enemy != null && enemy.m_6084_() && enemy != imu) {
            data.m_128362_("ImuFinalEnemy131", enemy.m_20148_());
            FIGHTS.put(imu, enemy.m_20148_());
        } else if (data.m_128403_("ImuFinalEnemy131")) {
            UUID id = data.m_128342_("ImuFinalEnemy131");
            FIGHTS.put(imu, id);
            if (level.m_8791_(id) instanceof LivingEntity known && !known.m_6084_()) { finish(imu); return false; }
        }
        return true;
    }

    /**
     * Starts the phase only once: it sets the flag, makes the assault ready 20 ticks later, heals
     * to full and records a live enemy.
     */
    public static void begin(ImuEntity imu) {
        CompoundTag data = imu.getPersistentData();
        if (data.m_128471_("ImuSovereign127")) return;
        data.m_128379_("ImuSovereign127", true);
        data.m_128356_("ImuAssaultReady127", imu.m_9236_().m_46467_() + 20L);
        FormState127.marker(imu, FormState127.IMU, true);
        imu.m_21153_(imu.m_21233_());
        // The infusion health lock follows the heal, or it would put the old health back.
        data.m_128350_("LegendsCovenantLockedHealth", imu.m_21223_());
        LivingEntity enemy = imu.m_5448_();
        if (enemy != null && enemy.m_6084_()) { data.m_128362_("ImuFinalEnemy131", enemy.m_20148_()); FIGHTS.put(imu, enemy.m_20148_()); }
    }

    public static void finish(ImuEntity imu) {
        CompoundTag data = imu.getPersistentData();
        // Does nothing unless the phase is on, so repeated calls, from died and from phase, are
        // harmless.
        if (!data.m_128471_("ImuSovereign127")) return;
        data.m_128379_("ImuSovereign127", false);
        data.m_128473_("ImuFinalEnemy131");
        data.m_128473_("NewEraFightTarget127");
        FIGHTS.remove(imu);
        FormState127.marker(imu, FormState127.IMU, false);
        // Checked through Object so that any instance implementing ImuReset131 gets its own reset.
        if ((Object) imu instanceof ImuReset131 resettable) resettable.resetFinal131();
        imu.m_6710_(null);
        // Ends the target and the current path, so the Imu stops chasing.
        imu.m_21573_().m_26573_();
        AttributeInstance damage = imu.m_21051_(Attributes.f_22281_);
        // Sets the base attack damage back to 10 and the movement speed back to 0.25.
        if (damage != null) damage.m_22100_(10D);
        AttributeInstance speed = imu.m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22100_(.25D);
        HornedWarrior.apply(imu, false);
        imu.m_6210_();
    }

    /**
     * The box reaches 112 blocks on each horizontal side, 3 blocks below and 140 above, so it
     * measures 224 by 143 by 224.
     */
    public static AABB bounds(ImuEntity imu) {
        return new AABB(imu.m_20185_() - 112D, imu.m_20186_() - 3D, imu.m_20189_() - 112D,
                imu.m_20185_() + 112D, imu.m_20186_() + 140D, imu.m_20189_() + 112D);
    }

    /**
     * LOWEST priority with the cancel check counts only deaths that no other handler cancelled;
     * client-side deaths are ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void died(LivingDeathEvent event) {
        if (event.isCanceled() || event.getEntity().m_9236_().f_46443_) return;
        UUID dead = event.getEntity().m_20148_();
        // Loops over a copy because finish removes entries from FIGHTS; only Imus in the dead
        // entity's level are matched.
        for (Map.Entry<ImuEntity, UUID> entry : new ArrayList<>(FIGHTS.entrySet()))
            if (entry.getKey() != null && entry.getKey().m_9236_() == event.getEntity().m_9236_() && dead.equals(entry.getValue()))
                finish(entry.getKey());
        // A dying Imu drops its own entry.
        if (event.getEntity() instanceof ImuEntity imu) FIGHTS.remove(imu);
    }

    private ImuFinal131() {}
}
