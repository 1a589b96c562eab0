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
     * True only for a non-null target whose entity type path is one of these names, whatever the
     * namespace.
     */
    public static boolean domiTarget(Entity target) {
        return target != null && Set
                .of("dorry", "brogy", "broggy", "rocks", "rocks_d_xebec", "rocks_demonic")
                .contains(EntityType.getKey(target.getType()).getPath());
    }

    public static boolean prioritize(ImuEntity imu) {
        LivingEntity target = imu.getTarget();
        CompoundTag data = imu.getPersistentData();
        // domiTarget is checked before target is read, so a null target returns false here and
        // never reaches the getPersistentData call at the end.
        if (Revision22.imuPaused(imu) || imu.avatar() || Possession
                .controlled(imu)
                || imu.action() != 0 || !domiTarget(target)
                || imu.level()
                        .getGameTime() < data.getLong("ImuPriorityDomiReady")
                || target.getPersistentData().getBoolean("DomiReversiDemon"))
            return false;
        // The cooldown is set only when the move actually starts, so a failed start is retried on
        // the next tick.
        if (imu.startDomiReversi(imu, target)) {
            // 3600 ticks is three minutes at 20 ticks per second.
            data.putLong("ImuPriorityDomiReady",
                    imu.level().getGameTime() + 3600L);
            return true;
        }
        return false;
    }

    // Runs the Haoshoku Haki procedure once for a freshly spawned entity with its
    // size capped at 12, then restores the size and the previous persistent data.
    public static void spawnHaki(LivingEntity entity) {
        if (entity.getPersistentData().getBoolean("LegendsPossessionBody")
                || IcePrison.frozen(entity)
                || !(entity.level() instanceof ServerLevel)
                || entity.getPersistentData().getBoolean("V20SpawnHaki")
                || (entity instanceof LegendEntity legend && legend.avatar())
                || (entity instanceof ImuEntity imu && imu.avatar()))
            return;
        // The flag is set before the snapshot so the restore below keeps it and the haki runs only
        // once.
        entity.getPersistentData().putBoolean("V20SpawnHaki", true);
        CompoundTag saved = entity.getPersistentData().copy();
        AttributeInstance sizeAttribute = entity.getAttribute(MinepieceModAttributes.SIZE.get());
        double previousSize = sizeAttribute == null ? 0 : sizeAttribute.getBaseValue();
        if (sizeAttribute != null)
            sizeAttribute.setBaseValue(Math.min(previousSize, 12.0D));
        // The counters are zeroed only for this run; the restore below brings back whatever values
        // were there before.
        entity.getPersistentData().putDouble("cnt1", 0D);
        entity.getPersistentData().putDouble("cnt2", 0D);
        HaoshokuHakiProcedure.execute(entity.level(), entity);
        if (sizeAttribute != null)
            sizeAttribute.setBaseValue(previousSize);
        // The key set is copied first because removing keys while iterating the live set would
        // fail.
        for (String key : new ArrayList<>(entity.getPersistentData().getAllKeys()))
            entity.getPersistentData().remove(key);
        // Only keys from the snapshot come back. Keys the procedure added are dropped, and keys it
        // changed get their earlier values.
        entity.getPersistentData().merge(saved);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()
                || !entity.isAlive())
            return;
        if (entity instanceof ImuEntity imu && !imu.avatar()) {
            // The first ticks serve as the spawn window; the V20SpawnHaki flag stops repeats
            // within it.
            if (entity.tickCount <= 2)
                spawnHaki(entity);
            prioritize(imu);
        } else if (entity instanceof LegendEntity legend
                && legend.profile() == Profile.LOKI && !legend.avatar()
                && entity.tickCount <= 2) {
            spawnHaki(entity);
        }
    }

    // Scales Nidhogg blast damage by its owner's power.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingHurtEvent event) {
        // LOWEST priority, so the multiplier applies to the amount after higher-priority listeners
        // have changed it.
        if (event.getSource().getDirectEntity() instanceof NidhoggBlast blast
                && blast.getOwner() instanceof LegendEntity nidhogg)
            event.setAmount(event.getAmount() * NidhoggScaling.power(nidhogg));
    }
}
