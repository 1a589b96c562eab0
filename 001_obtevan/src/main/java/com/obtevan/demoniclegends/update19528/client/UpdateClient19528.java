/*
 * Holds client state and hooks for this update's packets. Handlers store the latest fruit pair,
 * and impacts and casts keyed by entity id. A HUD shows the fruit pair, two buttons are added to
 * the technique screen, a tick handler expires casts, and logout clears everything. SkinPoses19528
 * reads CASTS when posing players.
 */
package com.obtevan.demoniclegends.update19528.client;

import com.obtevan.demoniclegends.update19526.DualFruits19526;
import com.obtevan.demoniclegends.update19528.UpdateNetwork19528;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.minepiece.client.gui.SelectTechniqueScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class UpdateClient19528 {
    /**
     * Replaced whole by each Fruits packet and reset to empty names and 0 on logout; an empty
     * second name hides the HUD.
     */
    public static UpdateNetwork19528.Fruits fruitState = new UpdateNetwork19528.Fruits("", "", 0);
    public static final Map<Integer, UpdateNetwork19528.Impact> IMPACTS = new java.util.HashMap<>();

    /**
     * Non-finite coordinates are dropped, and once 128 entities are stored only entries already
     * present can be updated.
     */
    public static void impact(UpdateNetwork19528.Impact packet) {
        if (Double.isFinite(packet.x()) && Double.isFinite(packet.y()) && Double.isFinite(packet.z())
                && (IMPACTS.size() < 128 || IMPACTS.containsKey(packet.entity())))
            IMPACTS.put(packet.entity(), packet);
    }
    public static final Map<Integer, UpdateNetwork19528.Cast> CASTS = new java.util.HashMap<>();

    public static void fruits(UpdateNetwork19528.Fruits packet) {
        fruitState = packet;
    }

    /**
     * Drops packets with a duration outside 1..100 or a kind outside 1..9, then applies the same
     * 128-entry cap.
     */
    public static void cast(UpdateNetwork19528.Cast packet) {
        if (packet.duration() < 1 || packet.duration() > 100
                || packet.kind() < 1 || packet.kind() > 9)
            return;
        if (CASTS.size() < 128 || CASTS.containsKey(packet.entity())) CASTS.put(packet.entity(), packet);
    }

    @SubscribeEvent
    public static void init(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof SelectTechniqueScreen screen)) return;
        // Centers a 419 by 242 panel, so at a width of 854, left is 217; the two 77-wide buttons
        // sit 4 pixels apart.
        int left = (screen.f_96543_ - 419) / 2;
        int top = (screen.f_96544_ - 242) / 2;
        event.addListener(Button.m_253074_(Component.m_237113_("Gaban"),
                        b -> UpdateNetwork19528.CHANNEL.sendToServer(
                                new UpdateNetwork19528.Action(0, 195281)))
                .m_252987_(left + 254, top + 117, 77, 20).m_253136_());
        event.addListener(Button.m_253074_(Component.m_237113_("Rayleigh"),
                        b -> UpdateNetwork19528.CHANNEL.sendToServer(
                                new UpdateNetwork19528.Action(0, 195282)))
                .m_252987_(left + 335, top + 117, 77, 20).m_253136_());
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // The HUD appears only for an eligible local player holding a second fruit name.
        if (player == null || !DualFruits19526.eligible(player) || fruitState.second().isEmpty()) return;
        int x = 8;
        int y = minecraft.m_91268_().m_85446_() - 66;
        GuiGraphics g = event.getGuiGraphics();
        // The active index, 1 or 2, gets a "> " marker, and the other line is padded with two
        // spaces to stay aligned.
        g.m_280056_(minecraft.f_91062_,
                (fruitState.active() == 1 ? "> " : "  ") + fruitState.first(), x, y, 0xE9D0FF, true);
        g.m_280056_(minecraft.f_91062_,
                (fruitState.active() == 2 ? "> " : "  ") + fruitState.second(), x, y + 11, 0xE9D0FF, true);
        g.m_280056_(minecraft.f_91062_, "R cycles both fruits | Backslash switches fruit", x, y + 22, 0xBEBEBE, true);
    }

    @SubscribeEvent
    public static void expire(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // With no level there is no game time to compare against, so all casts are dropped.
        if (minecraft.f_91073_ == null) {
            CASTS.clear();
            return;
        }
        long now = minecraft.f_91073_.m_46467_();
        // Drops casts that start in the future or are older than duration plus 4 ticks. With start
        // 100 and duration 20, a cast is kept through tick 124 and removed at 125.
        CASTS.values().removeIf(cast -> now < cast.start() || now - cast.start() > cast.duration() + 4);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        CASTS.clear();
        IMPACTS.clear();
        fruitState = new UpdateNetwork19528.Fruits("", "", 0);
    }
}
