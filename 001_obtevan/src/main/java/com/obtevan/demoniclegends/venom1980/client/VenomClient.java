/*
 * Client side of the venom form. While the local player is in form 2, the attack input is
 * cancelled and turned into rate-limited Strike packets to the server. Incoming State packets are
 * queued by UUID until the entity they name exists in the client world, and then written into its
 * persistent data. The queue and the strike cooldown are static state shared by the handlers, and
 * both are reset on logout.
 */
package com.obtevan.demoniclegends.venom1980.client;

import com.obtevan.demoniclegends.venom1980.VenomController;
import com.obtevan.demoniclegends.venom1980.VenomNetwork;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class VenomClient {
    /**
     * Earliest m_46467_ value at which another strike may be sent; 0 lets the first strike
     * through.
     */
    private static long nextStrike;

    @SubscribeEvent
    public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!event.isAttack()
                || minecraft.f_91074_ == null
                || minecraft.f_91080_ != null
                || VenomController.form(minecraft.f_91074_) != 2) {
            return;
        }
        // Cancelling the event and suppressing the swing stops the normal attack; strike() applies
        // the cooldown itself.
        event.setCanceled(true);
        event.setSwingHand(false);
        strike();
    }

    private static void strike() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null
                || minecraft.f_91080_ != null
                || VenomController.form(minecraft.f_91074_) != 2
                || minecraft.f_91073_ == null
                || minecraft.f_91073_.m_46467_() < nextStrike) {
            return;
        }
        // Cooldown of 8 on m_46467_: a strike sent at 100 blocks further strikes until it reads
        // 108.
        nextStrike = minecraft.f_91073_.m_46467_() + 8L;
        VenomNetwork.CHANNEL.sendToServer(new VenomNetwork.Strike());
    }

    private record Pending(VenomNetwork.State state, int waitTicks) {}

    /**
     * Kept in insertion order so the oldest entries are evicted first once there are more than
     * 128; putting an existing UUID again keeps its place but resets its wait to 0.
     */
    private static final Map<UUID, Pending> PENDING = new LinkedHashMap<>();

    public static void accept(VenomNetwork.State state) {
        // Forms outside 0 to 2 are dropped before they are queued.
        if (state.form() < 0 || state.form() > 2) {
            return;
        }
        PENDING.put(state.uuid(), new Pending(state, 0));
        while (PENDING.size() > 128) {
            PENDING.remove(PENDING.keySet().iterator().next());
        }
        flush();
    }

    private static void flush() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        // Loops over a copy because entries are removed and replaced inside the loop.
        for (Map.Entry<UUID, Pending> pending : new ArrayList<>(PENDING.entrySet())) {
            VenomNetwork.State state = pending.getValue().state();
            Entity entity = minecraft.f_91073_.m_6815_(state.owner());
            // An entity under the owner id with a different UUID counts as absent. The wait grows
            // by one on each failed flush, which runs at every tick end and on every accept, and
            // the entry is dropped once the wait exceeds 200.
            if (entity == null || !entity.m_20148_().equals(state.uuid())) {
                if (pending.getValue().waitTicks() > 200) {
                    PENDING.remove(pending.getKey());
                    continue;
                }
                PENDING.put(pending.getKey(), new Pending(state, pending.getValue().waitTicks() + 1));
                continue;
            }
            entity.getPersistentData().m_128405_("VenomForm1980", state.form());
            entity.m_6210_();
            PENDING.remove(pending.getKey());
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        flush();
        Minecraft minecraft = Minecraft.m_91087_();
        // Holding the f_92096_ mapping retries strike() every tick, and the cooldown limits the
        // rate.
        if (minecraft.f_91074_ != null && minecraft.f_91066_.f_92096_.m_90857_()) {
            strike();
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        PENDING.clear();
        nextStrike = 0L;
    }
}
