/*
 * Subscribes to living tick events on the mod's Forge bus at lowest priority, so it runs after
 * other listeners. It keeps four string keys for Killingham melee and kick state, and a helper
 * that applies one key to a Killingham's animation.
 */
package com.obtevan.demoniclegends.update19821;

import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class KillinghamCombat80 {
    private static final String START = "KillinghamMelee19821";
    private static final String NEXT = "KillinghamMeleeReady19821";
    private static final String KICK = "KillinghamKick19821";
    private static final String YAW = "KillinghamKickYaw19821";

    /**
     * Writes the same key to both the animation and the animation procedure so the two never
     * disagree.
     */
    private static void pose(NativeHumans.Killingham killingham, String key) {
        killingham.setAnimation(key);
        killingham.setAnimationProcedure(key);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {}

    private KillinghamCombat80() {}
}
