/*
 * Server-side tick and damage hooks for Imu and Loki legends. In an entity's first ticks,
 * spawnHaki runs the Haoshoku Haki procedure once with size capped, then rolls the persistent data
 * back. On every tick, a free Imu may start a Domi Reversi on one of a fixed set of targets
 * through prioritize, and then waits out a cooldown kept in its persistent data. Nidhogg blast
 * damage is multiplied by its owner's power. The V20SpawnHaki flag and the ImuPriorityDomiReady
 * time are the state carried between ticks.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.NidhoggBlast;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.neronaimu.ImuEntity;

import java.util.ArrayList;
import java.util.Set;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.procedures.HaoshokuHakiProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Revision20 {

    /**
     * Matches on the registry path only, so these paths count under any namespace; a null target
     * yields false.
     */
    public static boolean domiTarget(Entity target) {
        return target != null && Set
                .of("dorry", "brogy", "broggy", "rocks", "rocks_d_xebec", "rocks_demonic")
                .contains(EntityType.m_20613_(target.m_6095_()).m_135815_());
    }

    /**
     * Returns true only when a Domi Reversi was started on this call. The null check inside
     * domiTarget runs before target.getPersistentData(), so a missing target never reaches that
     * call. A missing ImuPriorityDomiReady key reads as 0, so the first attempt is not delayed.
     */
    public static boolean prioritize(ImuEntity imu) {
        LivingEntity target = imu.m_5448_();
        CompoundTag data = imu.getPersistentData();
        if (Revision22.imuPaused(imu) || imu.avatar() || Possession
                .controlled(imu)
                || imu.action() != 0 || !domiTarget(target)
                || imu.m_9236_().m_46467_() < data.m_128454_("ImuPriorityDomiReady")
                || target.getPersistentData().m_128471_("DomiReversiDemon"))
            return false;
        // The cooldown is stored only on success; a failed start leaves the ready time unchanged,
        // so it is tried again next tick. Example: a success at game time 10000 stores 13600,
        // which is 3600 ticks later.
        if (imu.startDomiReversi(imu, target)) {
            data.m_128356_("ImuPriorityDomiReady",
                    imu.m_9236_().m_46467_() + 3600L);
            return true;
        }
        return false;
    }

    // Runs the Haoshoku Haki procedure once for a freshly spawned entity with its
    // size capped at 12, then restores the size and the previous persistent data.
    public static void spawnHaki(LivingEntity entity) {
        if (entity.getPersistentData().m_128471_("LegendsPossessionBody")
                || IcePrison.frozen(entity)
                || !(entity.m_9236_() instanceof ServerLevel)
                || entity.getPersistentData().m_128471_("V20SpawnHaki")
                || (entity instanceof LegendEntity legend && legend.avatar())
                || (entity instanceof ImuEntity imu && imu.avatar()))
            return;
        // The flag is set before the snapshot is taken, so the restored data keeps it and later
        // ticks return early.
        entity.getPersistentData().m_128379_("V20SpawnHaki", true);
        CompoundTag saved = entity.getPersistentData().m_6426_();
        AttributeInstance sizeAttribute = entity.m_21051_(MinepieceModAttributes.SIZE.get());
        double previousSize = sizeAttribute == null ? 0 : sizeAttribute.m_22115_();
        // Example: size 30 runs the procedure at 12 and is set back to 30 afterwards; size 5 stays
        // 5.
        if (sizeAttribute != null)
            sizeAttribute.m_22100_(Math.min(previousSize, 12.0D));
        // cnt1 and cnt2 are zeroed only for the procedure call; the rollback below removes them
        // again unless the snapshot held them.
        entity.getPersistentData().m_128347_("cnt1", 0D);
        entity.getPersistentData().m_128347_("cnt2", 0D);
        HaoshokuHakiProcedure.execute(entity.m_9236_(), entity);
        if (sizeAttribute != null)
            sizeAttribute.m_22100_(previousSize);
        // Clearing every key and merging the snapshot discards anything the procedure wrote and
        // restores earlier values; the key set is copied first so removing keys does not disturb
        // the loop.
        for (String key : new ArrayList<>(entity.getPersistentData().m_128431_()))
            entity.getPersistentData().m_128473_(key);
        entity.getPersistentData().m_128391_(saved);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Only living entities on the server are handled.
        if (entity.m_9236_().f_46443_
                || !entity.m_6084_())
            return;
        if (entity instanceof ImuEntity imu && !imu.avatar()) {
            // The window covers ticks 0 to 2, and the V20SpawnHaki flag limits it to one run;
            // prioritize still runs on every tick.
            if (entity.f_19797_ <= 2)
                spawnHaki(entity);
            prioritize(imu);
        } else if (entity instanceof LegendEntity legend
                && legend.profile() == Profile.LOKI && !legend.avatar()
                && entity.f_19797_ <= 2) {
            spawnHaki(entity);
        }
    }

    // Scales Nidhogg blast damage by its owner's power.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingHurtEvent event) {
        // At LOWEST priority the multiplier applies to the amount left by earlier listeners;
        // blasts whose owner is not a LegendEntity are unchanged.
        if (event.getSource().m_7640_() instanceof NidhoggBlast blast
                && blast.m_19749_() instanceof LegendEntity nidhogg)
            event.setAmount(event.getAmount() * NidhoggScaling.power(nidhogg));
    }
}
