/*
 * Stores the server's possession packets in static fields: id names the acting entity, victim
 * tells whether the local player is the possessed one, and camera holds the view to restore. state
 * and clear switch the view and reset the view entity to the local player. The tick handler
 * repeats this every tick while active. The input, screen and attack handlers check victim() to
 * block the possessed player, and operation lets the possessor send slot actions to the server.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.upgrade.PossessionNetwork;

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

/**
 * Client-side mirror of the server's possession state. As the victim, movement
 * input, opening the inventory and interaction keys are blocked, the camera is
 * held in third person and key mappings are released every tick.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class PossessionClient {
	/**
	 * -1 means no possession; any other value makes active() true.
	 */
	private static int id = -1;
	private static boolean victim;
	/**
	 * The view saved when a possession starts and restored by clear; null when nothing is saved.
	 */
	private static CameraType camera;
	private static long end;

	public static boolean active() {
		return id != -1;
	}

	public static boolean victim() {
		return active() && victim;
	}

	/**
	 * The entity acting for the possession: the local player's form rig for ids
	 * at or below -3000000, otherwise the level entity with that id.
	 */
	public static Entity actor() {
		Minecraft minecraft = Minecraft.m_91087_();
		if (!active() || minecraft.f_91073_ == null)
			return null;
		if (id <= -3_000_000 && minecraft.f_91074_ != null)
			return FruitFormClient.rig(minecraft.f_91074_);
		return minecraft.f_91073_.m_6815_(id);
	}

	public static void state(PossessionNetwork.State packet) {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ == null)
			return;
		if (packet.actor() == -1) {
			clear();
			return;
		}
		// The view is saved only on the first packet, so the forced third-person view never
		// replaces it.
		if (!active())
			camera = minecraft.f_91066_.m_92176_();
		id = packet.actor();
		victim = packet.victim();
		end = packet.end();
		minecraft.m_91118_(minecraft.f_91074_);
		if (victim)
			minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
	}

	/**
	 * Also runs on logout and when the level or player is gone at tick time; the view is restored
	 * only if one was saved.
	 */
	public static void clear() {
		Minecraft minecraft = Minecraft.m_91087_();
		id = -1;
		victim = false;
		end = 0L;
		if (minecraft.f_91074_ != null)
			minecraft.m_91118_(minecraft.f_91074_);
		if (camera != null)
			minecraft.f_91066_.m_92157_(camera);
		camera = null;
	}

	/**
	 * Only the possessor sends; the packet carries no movement, just the slot.
	 */
	public static void operation(int slot) {
		if (active() && !victim)
			PossessionNetwork.CHANNEL.sendToServer(new PossessionNetwork.Input(
					0, 0, 0, 0, false, false, slot));
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void input(MovementInputUpdateEvent event) {
		if (!victim())
			return;
		Input input = event.getInput();
		// Zeroes both movement impulses and all six boolean flags, running first so later
		// listeners see no movement.
		input.f_108567_ = 0;
		input.f_108566_ = 0;
		input.f_108572_ = input.f_108571_ = input.f_108570_ = input.f_108569_ = input.f_108568_ = input.f_108573_ = false;
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void screen(ScreenEvent.Opening event) {
		if (victim() && event.getNewScreen() instanceof InventoryScreen)
			event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
		if (!active())
			return;
		// A victim's interaction is cancelled without a hand swing, while the possessor's passes
		// through unchanged.
		if (victim) {
			event.setCanceled(true);
			event.setSwingHand(false);
			return;
		}
	}

	/**
	 * Lowest priority at END makes this run after other listeners, so its view and key changes
	 * come last.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		if (!active())
			return;
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
			clear();
			return;
		}
		minecraft.m_91118_(minecraft.f_91074_);
		if (victim) {
			minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
			// Every key mapping except f_92057_ is released each tick, so no held key stays
			// pressed.
			for (KeyMapping key : minecraft.f_91066_.f_92059_) {
				if (key != minecraft.f_91066_.f_92057_)
					key.m_7249_(false);
			}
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
