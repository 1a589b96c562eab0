package com.obtevan.demoniclegends.thorns;

import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Releases the thorn prison of an effect that leaves the level. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ThornRemoval {

    /** Releases the prison when the thorn effect is despawned or unloaded on the server. */
    @SubscribeEvent
    public static void gone(EntityLeaveLevelEvent event) {
        // Only ThornEffect entities are released here, and only when the level's f_46443_ flag is
        // false.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof ThornEffect thorn) {
            thorn.releasePrison();
        }
    }
}
