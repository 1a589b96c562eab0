/*
 * On each living tick where the level's f_46443_ flag is set, copies a Bajrang gun's or arm peak's
 * synced animation name into setAnimationProcedure. The sentinel string undefined is skipped.
 */
package com.obtevan.demoniclegends.joyboy.client;

import com.obtevan.demoniclegends.gear5.entity.BajrangGunEntity;
import com.obtevan.demoniclegends.gear5.entity.EntityArmPeakEntity;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forwards synced animation names from Gear5 arm entities. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class Gear5AnimationSync {
    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof BajrangGunEntity gun
                && !gun.getSyncedAnimation().equals("undefined")) {
            // The name is re-applied on every tick while it is anything other than undefined, not
            // only when it changes.
            gun.setAnimationProcedure(gun.getSyncedAnimation());
        }
        if (event.getEntity() instanceof EntityArmPeakEntity peak
                && !peak.getSyncedAnimation().equals("undefined")) {
            peak.setAnimationProcedure(peak.getSyncedAnimation());
        }
    }
}
