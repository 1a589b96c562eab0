/*
 * Forwards every player-entity interaction to Readers101.read at highest priority, so it sees the
 * event before normal-priority handlers.
 */
package com.obtevan.demoniclegends.era1970;

import com.obtevan.demoniclegends.update19841.Readers101;

import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class PuddingTranslator {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void read(PlayerInteractEvent.EntityInteract event) {
        Readers101.read(event);
    }
}
