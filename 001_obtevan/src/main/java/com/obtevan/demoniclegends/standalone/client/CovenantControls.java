/*
 * Client-only key handling for two covenant powers. The nested Registration class registers the
 * key mappings on the mod bus. At the end of each client tick, each press the mapping reports is
 * sent to the server as a CovenantPower packet: 0 for regeneration and 1 for infusion.
 */
package com.obtevan.demoniclegends.standalone.client;

import com.obtevan.demoniclegends.upgrade.UpgradeNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class CovenantControls {
    // Default key I
    public static final KeyMapping REGEN = new KeyMapping("key.demoniclegends.covenant_regeneration", 73,
            "key.categories.demoniclegends");
    // Unbound by default
    public static final KeyMapping INFUSION = new KeyMapping("key.demoniclegends.haoshoku_infusion", -1,
            "key.categories.demoniclegends");

    /**
     * RegisterKeyMappingsEvent is fired on the mod bus, so this nested class subscribes separately
     * from the game-bus tick handler.
     */
    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(REGEN);
            event.register(INFUSION);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase sends packets once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }
        // The loop sends one packet for each true result, so two quick presses within one tick
        // send two packets.
        while (REGEN.m_90859_()) {
            UpgradeNetwork.CHANNEL.sendToServer(new UpgradeNetwork.CovenantPower(0));
        }
        while (INFUSION.m_90859_()) {
            UpgradeNetwork.CHANNEL.sendToServer(new UpgradeNetwork.CovenantPower(1));
        }
    }
}
