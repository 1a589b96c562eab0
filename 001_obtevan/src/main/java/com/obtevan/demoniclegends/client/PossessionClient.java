/*
 * Client-side state of a possession, as sent by the server through `state`. `id` is the actor's
 * entity id, with -1 meaning inactive. `victim` marks the possessed side, whose movement,
 * inventory screen, interactions and keys are suppressed and whose camera is forced to third
 * person. The controlling side turns two technique keys into operation packets. `clear` resets
 * everything and restores the camera saved on activation, and it runs on an actor of -1, on
 * logout, and when the world or player disappears.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.upgrade.PossessionNetwork;

import net.mcreator.minepiece.init.MinepieceModKeyMappings;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.Input;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class PossessionClient {
    private static int id = -1;
    private static boolean victim;
    /**
     * Camera type from before the possession, restored by `clear`; null when nothing was saved.
     */
    private static CameraType camera;
    private static long end;

    public static boolean active() { return id != -1; }
    public static boolean victim() { return active() && victim; }
    public static Entity actor() {
        Minecraft minecraft = Minecraft.m_91087_();
        // When the id is not the rig, the actor is looked up in the client level, so this can
        // still return null if that entity is not loaded.
        if (!active() || minecraft.f_91073_ == null) return null;
        // Ids at or below -3000000 stand for the local player's client-side rig.
        return id <= -3000000 && minecraft.f_91074_ != null
                ? FruitFormClient.rig(minecraft.f_91074_) : minecraft.f_91073_.m_6815_(id);
    }

    public static void state(PossessionNetwork.State state) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        if (state.actor() == -1) {
            clear();
            return;
        }
        // The camera is saved only on the first activation; later updates would otherwise save the
        // forced third-person view over the player's own choice.
        if (!active()) camera = minecraft.f_91066_.m_92176_();
        id = state.actor();
        victim = state.victim();
        end = state.end();
        minecraft.m_91118_(minecraft.f_91074_);
        if (victim) minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
    }

    public static void clear() {
        Minecraft minecraft = Minecraft.m_91087_();
        id = -1;
        victim = false;
        end = 0;
        if (minecraft.f_91074_ != null) minecraft.m_91118_(minecraft.f_91074_);
        if (camera != null) minecraft.f_91066_.m_92157_(camera);
        camera = null;
    }

    /**
     * Sends an input packet with zero movement and no flags, carrying only the operation code;
     * inactive clients and victims send nothing.
     */
    public static void operation(int operation) {
        if (!active() || victim) return;
        PossessionNetwork.CHANNEL.sendToServer(new PossessionNetwork.Input(
                0, 0, 0, 0, false, false, operation));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(MovementInputUpdateEvent event) {
        // Runs at highest priority so the victim's movement values and all six input flags are
        // zeroed each time movement input is updated.
        if (!victim()) return;
        Input input = event.getInput();
        input.f_108567_ = 0;
        input.f_108566_ = 0;
        input.f_108573_ = input.f_108572_ = input.f_108571_ = input.f_108570_ = input.f_108569_ = input.f_108568_ = false;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void key(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only fresh presses count, and only while no screen is open.
        if (!active() || victim || event.getAction() != GLFW.GLFW_PRESS || minecraft.f_91080_ != null) return;
        KeyMapping change = MinepieceModKeyMappings.KEY_CHANGE_TECHNIQUE;
        KeyMapping start = MinepieceModKeyMappings.KEY_START_TECHNIQUE;
        // Technique keys are taken over only when controlling the local rig; "change" sends
        // operation 5 and "start" sends operation 4.
        if (id <= -3000000 && change.m_90832_(event.getKey(), event.getScanCode())) {
            operation(5);
            // The mapping is released and its pending presses drained, so this press is used up
            // here rather than also being seen by other code that polls the mapping.
            change.m_7249_(false);
            while (change.m_90859_()) {}
        } else if (id <= -3000000 && start.m_90832_(event.getKey(), event.getScanCode())) {
            operation(4);
            start.m_7249_(false);
            while (start.m_90859_()) {}
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void screen(ScreenEvent.Opening event) {
        if (victim() && event.getNewScreen() instanceof InventoryScreen) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
        if (!active()) return;
        // A victim's attack or use presses are cancelled without a hand swing, while a
        // controller's presses pass through.
        if (victim) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick at the end phase and lowest priority, after other tick handlers.
        if (event.phase != TickEvent.Phase.END || !active()) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Losing the world or player without a logout event still resets the possession.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            clear();
            return;
        }
        minecraft.m_91118_(minecraft.f_91074_);
        if (victim) {
            // The victim's view is forced back every tick, and every key mapping except one is
            // marked released, so keys held before possession stop acting.
            minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            for (KeyMapping key : minecraft.f_91066_.f_92059_)
                if (key != minecraft.f_91066_.f_92057_) key.m_7249_(false);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hide(RenderPlayerEvent.Pre event) {
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }
}
