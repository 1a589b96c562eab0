/*
 * Runs the client side of the haki controls: two key mappings and a Haki button send numbered
 * actions to the server, and the server's State replies are kept in current and shown by opening
 * or updating HakiScreen82, or as a message. world remembers the level the state belongs to; tick
 * clears the state and asks for a fresh one whenever the level changes, and logout or a missing
 * player or level resets both. outlines uses that state to decide whether an entity is outlined.
 */
package com.obtevan.demoniclegends.update19823.client;

import com.obtevan.demoniclegends.update19521.SpawnControl19521;
import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19823.HakiNetwork82;
import com.obtevan.demoniclegends.update19871.client.Observation131;

import net.mcreator.minepiece.world.inventory.SelectTechniqueMenu;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class HakiClient82 {
    /**
     * Both keys are registered on the mod bus by Registration; 298 and 66 are their default key
     * codes.
     */
    public static final KeyMapping MENU = new KeyMapping("key.demoniclegends.haki_menu", 298, "key.categories.demoniclegends.haki");
    public static final KeyMapping ARMAMENT = new KeyMapping("key.demoniclegends.armament", 66, "key.categories.demoniclegends.haki");
    public static HakiNetwork82.State current;
    private static Object world;

    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(MENU);
            event.register(ARMAMENT);
        }
    }

    /**
     * The action is sent unchanged in an Input packet; this class sends 0 from the menu key and
     * button, 1 from the armament key and 5 after a level change.
     */
    public static void request(int action) {
        HakiNetwork82.CHANNEL.sendToServer(new HakiNetwork82.Input(action));
    }

    /**
     * world is set here as well, so a reply arriving first keeps tick from treating the level as
     * new and requesting again.
     */
    public static void state(HakiNetwork82.State state) {
        current = state;
        Minecraft minecraft = Minecraft.m_91087_();
        world = minecraft.f_91073_;
        if (minecraft.f_91074_ == null) return;
        // open() replaces any current screen with a new HakiScreen82 given the previous screen;
        // otherwise an open HakiScreen82 is only refreshed.
        if (state.open()) {
            minecraft.m_91152_(new HakiScreen82(minecraft.f_91080_));
        } else if (minecraft.f_91080_ instanceof HakiScreen82 screen) {
            screen.update();
        }
        // Messages go to the m_5661_ call only while no HakiScreen82 is showing.
        if (!state.message().isEmpty() && !(minecraft.f_91080_ instanceof HakiScreen82)) {
            minecraft.f_91074_.m_5661_(Component.m_237113_(state.message()), true);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            current = null;
            world = null;
            return;
        }
        // A new level object clears the stale state and sends action 5 once. The loops below then
        // drain every queued key press; presses made while any screen is open are consumed without
        // sending anything.
        if (world != minecraft.f_91073_) {
            world = minecraft.f_91073_;
            current = null;
            request(5);
        }
        while (MENU.m_90859_()) if (minecraft.f_91080_ == null) request(0);
        while (ARMAMENT.m_90859_()) if (minecraft.f_91080_ == null) request(1);
    }

    @SubscribeEvent
    public static void menuButton(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        // Only container screens whose menu is SelectTechniqueMenu get the button, 66 by 18 with
        // its left edge 76 pixels from the right.
        if (screen instanceof AbstractContainerScreen<?> containerScreen
                && containerScreen.m_6262_() instanceof SelectTechniqueMenu) {
            event.addListener(Button.m_253074_(Component.m_237113_("Haki"),
                    button -> request(0)).m_252987_(screen.f_96543_ - 76, 7, 66, 18).m_253136_());
        }
    }

    public static boolean outlines(Entity entity) {
        if (!Observation131.entity(entity)) return false;
        Minecraft minecraft = Minecraft.m_91087_();
        // All must hold: Observation131.entity passes; it is a player, or a non-MISC mob that is
        // not a SpawnControl19521 avatar; both the stored state and Haki82 report active(3) for
        // the local player; and it is another entity that passes m_6084_, fails m_5833_, shares
        // the local player's level and has m_20280_ to it at most 1024.
        return (entity instanceof Player || (entity instanceof Mob mob && mob.m_6095_().m_20674_() != MobCategory.MISC && !SpawnControl19521.avatar(entity)))
                && current != null && current.active(3) && minecraft.f_91074_ != null
                && Haki82.active(minecraft.f_91074_, 3) && entity != minecraft.f_91074_
                && entity.m_6084_() && !entity.m_5833_() && entity.m_9236_() == minecraft.f_91074_.m_9236_()
                && entity.m_20280_(minecraft.f_91074_) <= 1024.0D;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing world as well makes the next level after login look new, so tick requests state
        // again.
        current = null;
        world = null;
    }

    private HakiClient82() {}
}
