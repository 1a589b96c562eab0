/*
 * Holds a client-side freeze received from the server. While the freeze lasts, it cancels movement
 * input and interaction keys and pins the local player to a fixed anchor each tick. The freeze
 * ends when the level changes, the player is missing or not m_6084_, time runs out, the packet has
 * no positive ticks, or on logout.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.upgrade.UpgradeNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class FreezeClient {
    /**
     * This is kept only for an identity check against the current level, so a freeze never carries
     * into another world.
     */
    private static Object world;
    private static long until;
    private static Vec3 anchor = Vec3.f_82478_;

    public static void state(UpgradeNetwork.Freeze packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (packet.ticks() <= 0 || minecraft.f_91073_ == null) {
            clear();
            return;
        }
        world = minecraft.f_91073_;
        // until is an absolute game-time deadline. For example, ticks 40 received at game time
        // 1000 gives until 1040, and the freeze is active while time is below that.
        until = minecraft.f_91073_.m_46467_() + packet.ticks();
        anchor = new Vec3(packet.x(), packet.y(), packet.z());
    }

    private static void clear() {
        world = null;
        until = 0L;
        anchor = Vec3.f_82478_;
    }

    private static boolean active() {
        Minecraft minecraft = Minecraft.m_91087_();
        return world == minecraft.f_91073_ && minecraft.f_91073_ != null
                && minecraft.f_91074_ != null && minecraft.f_91074_.m_6084_()
                && minecraft.f_91073_.m_46467_() < until;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(MovementInputUpdateEvent event) {
        if (!active()) return;
        Input input = event.getInput();
        // Zeroing both impulses and clearing every key flag leaves nothing for movement to act on
        // while frozen.
        input.f_108567_ = 0;
        input.f_108566_ = 0;
        input.f_108573_ = false;
        input.f_108572_ = false;
        input.f_108571_ = false;
        input.f_108570_ = false;
        input.f_108569_ = false;
        input.f_108568_ = false;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        if (active()) {
            event.setCanceled(true);
            // Cancelling alone would still swing the arm, so the swing is turned off as well.
            event.setSwingHand(false);
        }
    }

    /**
     * Running at lowest priority puts the pin after other tick handlers, overriding any velocity
     * or position they set. An inactive state is cleared here so stale values do not linger.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!active()) {
            clear();
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        player.m_20256_(Vec3.f_82478_);
        player.m_146884_(anchor);
        player.f_19789_ = 0.0F;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }
}
