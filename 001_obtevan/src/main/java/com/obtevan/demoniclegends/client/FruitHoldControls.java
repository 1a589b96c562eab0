/*
 * Turns key input into FlameNetwork requests while the local player is in kind 2 form. At each
 * tick's end, holding either technique key with no screen open sends request 4 on the first held
 * tick and on every fourth clock tick after; releasing sends request 5 once. Holding f_92096_
 * sends request 6 on every tenth clock tick. Attack clicks in this form are cancelled without a
 * swing and sent as request 6 instead.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FruitForms;

import net.mcreator.minepiece.init.MinepieceModKeyMappings;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class FruitHoldControls {
    /**
     * Key state from the previous tick; cleared outside the form so re-entering it counts as a
     * fresh press.
     */
    private static boolean wasHeld;
    /**
     * Tick counter for the send intervals; it only advances while the player is in kind 2 form.
     */
    private static int clock;

    private static boolean dragon() {
        var player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        var state = player == null ? null : FruitForms.state(player);
        return state != null && state.kind() == 2;
    }

    @SubscribeEvent
    public static void tick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        var minecraft = net.minecraft.client.Minecraft.m_91087_();
        if (!dragon()) {
            wasHeld = false;
            return;
        }
        boolean held = minecraft.f_91080_ == null
                && (MinepieceModKeyMappings.KEY_START_TECHNIQUE.m_90857_()
                || FlameControls.KEYS[1].m_90857_());
        // For example, a hold starting at clock 5 sends at 5 as a fresh press, then at 8, 12 and
        // 16.
        if (held && (!wasHeld || clock % 4 == 0))
            FlameNetwork.CHANNEL.sendToServer(
                    new FlameNetwork.Request(4));
        if (!held && wasHeld)
            FlameNetwork.CHANNEL.sendToServer(
                    new FlameNetwork.Request(5));
        if (minecraft.f_91080_ == null && minecraft.f_91066_.f_92096_.m_90857_()
                && clock % 10 == 0)
            FlameNetwork.CHANNEL.sendToServer(new FlameNetwork.Request(6));
        wasHeld = held;
        clock++;
    }

    @SubscribeEvent
    public static void attack(
            InputEvent.InteractionKeyMappingTriggered event) {
        if (dragon() && event.isAttack()) {
            event.setCanceled(true);
            event.setSwingHand(false);
            FlameNetwork.CHANNEL.sendToServer(new FlameNetwork.Request(6));
        }
    }
}
