/*
 * On the server, ends Nika form once its berserk deadline passes. At the END phase of each player
 * tick it checks the stored active flag and deadline. `expire` then shuts down, in a fixed order,
 * Gear5, the expansion combat, the Nika state, and finally the Gear 4 controller's native base
 * step.
 */
package com.obtevan.demoniclegends.update19868;

import com.obtevan.demoniclegends.combat19538.Gear5Player19538;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;
import com.obtevan.demoniclegends.update19867.Nika127;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NikaLifecycle128 {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        CompoundTag tag = player.getPersistentData();
        // Expires only while the active flag is set and the game time is at or past the deadline.
        // A missing deadline reads as 0, so an active player with no stored deadline expires on
        // the first tick.
        if (NikaPolicy128.expired(tag.m_128471_("NikaActive127"), player.m_9236_().m_46467_(), tag.m_128454_("NikaBerserkUntil127")))
            expire(player);
    }

    /**
     * Public, so it can also be called directly. The teardown calls run in this order.
     */
    public static void expire(ServerPlayer player) {
        Gear5Player19538.finish(player);
        ExpansionCombat.finish(player);
        Nika127.clear(player);
        Gear4Controller19529.nativeBase128(player);
    }

    private NikaLifecycle128() {
    }
}
