/*
 * Applies incoming state packets to client-side maps and replays short dodge animations. receive()
 * sorts packets by kind into rules, titles, dodges, coating and tattoo levels, or passes them to
 * other handlers. The render hook shifts a dodging player sideways, and the tick hook prunes
 * dodges and wipes all shared state when the level object changes. Logout wipes the same state.
 */
package com.obtevan.demoniclegends.update19830.client;

import com.obtevan.demoniclegends.update19830.Network89;
import com.obtevan.demoniclegends.update19830.RankPolicy89;
import com.obtevan.demoniclegends.update19830.View89;
import com.obtevan.demoniclegends.update19831.client.EmethWaveClient90;
import com.obtevan.demoniclegends.update19831.client.TattooClient90;
import com.obtevan.demoniclegends.update19832.Burst91;
import com.obtevan.demoniclegends.update19850.client.TitleClient110;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/*
   Client side of the state packets: stores rules, titles, dodges, coating and
   tattoo levels, and wipes them when the world changes or on logout.
*/

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class State89 {
    /**
     * start is the level time of the dodge, and side is -1 or 1.
     */
    private record Dodge(long start, int side) {
    }

    private static final Map<UUID, Dodge> DODGES = new HashMap<>();

    /**
     * Only the identity of the last seen level is used, to detect a world change.
     */
    private static Object world;

    public static void receive(Network89.State state) {
        // The title client may consume the packet first, and then nothing else applies.
        if (TitleClient110.packet(state))
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null)
            return;
        // Recording the level here stops the next tick from treating it as new and wiping state
        // that just arrived.
        world = minecraft.f_91073_;
        if (minecraft.f_91074_ != null)
            View89.LOCAL = minecraft.f_91074_.m_20148_();

        switch (state.kind()) {
            case 0 -> {
                View89.rules = state.a();
                View89.color = state.b();
            }
            case 1 -> {
                RankPolicy89.Title title = RankPolicy89.of(state.text(), state.a());
                if (title == null)
                    View89.TITLES.remove(state.id());
                else
                    View89.TITLES.put(state.id(), title);
                Player player = minecraft.f_91073_.m_46003_(state.id());
                if (player != null)
                    player.refreshDisplayName();
            }
            case 2 -> {
                // The maps are capped by wiping them whole once they pass the limit, so a flood of
                // ids cannot grow them without bound.
                if (DODGES.size() > 256)
                    DODGES.clear();
                // Any value of 0 or more becomes side 1, so only negative values dodge the other
                // way.
                DODGES.put(state.id(), new Dodge(minecraft.f_91073_.m_46467_(), state.a() < 0 ? -1 : 1));
            }
            case 3 -> {
                if (View89.COATED.size() > 4096)
                    View89.COATED.clear();
                View89.COATED.put(state.id(), state.a() != 0);
            }
            case 4 -> {
                Map<UUID, Integer> levels = TattooClient90.LEVELS;
                if (state.a() <= 0) {
                    levels.remove(state.id());
                } else {
                    if (levels.size() > 4096)
                        levels.clear();
                    // Levels are clamped to 1 to 3, and 0 or below removes the entry. For example,
                    // 7 is stored as 3.
                    levels.put(state.id(), Math.min(3, state.a()));
                }
            }
            case 5 -> EmethWaveClient90.receive(state);
            case 6 -> {
                Burst91.receive(state, minecraft.f_91073_.m_46467_());
            }
            default -> {
            }
        }
    }

    // smooth bump over the 8-tick dodge, zero at both ends and outside
    public static double envelope(double age) {
        // At age 2 this gives sin(pi/4) ≈ 0.707, and at age 4 it peaks at 1.
        return age >= 0 && age < 8 ? Math.sin(Math.PI * age / 8) : 0;
    }

    @SubscribeEvent
    public static void pre(RenderPlayerEvent.Pre event) {
        Dodge dodge = DODGES.get(event.getEntity().m_20148_());
        if (dodge == null)
            return;
        // The partial tick makes the offset move smoothly between ticks.
        double weight = envelope(event.getEntity().m_9236_().m_46467_() - dodge.start + event.getPartialTick());
        if (weight == 0)
            return;
        PoseStack stack = event.getPoseStack();
        double yaw = Math.toRadians(event.getEntity().f_20883_);
        // The body yaw sets the direction of the shift, which peaks at 0.55 blocks at age 4.
        stack.m_85837_(Math.cos(yaw) * dodge.side * weight * 0.55, 0, Math.sin(yaw) * dodge.side * weight * 0.55);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (world != minecraft.f_91073_) {
            world = minecraft.f_91073_;
            DODGES.clear();
            View89.clear();
            Burst91.clearClient();
            TattooClient90.LEVELS.clear();
        }
        if (minecraft.f_91073_ != null) {
            long now = minecraft.f_91073_.m_46467_();
            // Dodges older than 8 ticks are dropped, and so are any with a future start time if
            // the level time goes back.
            DODGES.values().removeIf(dodge -> now < dodge.start || now - dodge.start > 8);
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        // Only levels with the f_46443_ flag set drop the per-entity entries, so stale ids do not
        // keep their coating or title.
        if (event.getLevel().f_46443_) {
            TattooClient90.LEVELS.remove(event.getEntity().m_20148_());
            View89.COATED.remove(event.getEntity().m_20148_());
            View89.TITLES.remove(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        DODGES.clear();
        View89.clear();
        Burst91.clearClient();
        TattooClient90.LEVELS.clear();
        // Resetting the world reference lets the next level that appears trigger a fresh wipe in
        // the tick hook.
        world = null;
    }

    private State89() {
    }
}
