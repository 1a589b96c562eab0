package com.obtevan.demoniclegends.update19817;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class WalletSync76 {
    private WalletSync76() {}

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per second, every 20 ticks.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0) return;
        long balance = Belly76.balance(player);
        CompoundTag data = player.getPersistentData();
        // The last value sent is kept in persistent data. A packet is sent when that value is
        // missing or the balance changed, on the first check after the player entity is created,
        // and every 200 ticks regardless.
        if (!data.m_128441_("BellyHud19817") || data.m_128454_("BellyHud19817") != balance
                || player.f_19797_ <= 20 || player.f_19797_ % 200 == 0) {
            data.m_128356_("BellyHud19817", balance);
            Network76.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new Network76.Wallet(balance));
        }
    }
}
