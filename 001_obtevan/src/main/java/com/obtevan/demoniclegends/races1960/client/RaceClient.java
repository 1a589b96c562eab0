/*
 * Caches race and variant values sent by the server, keyed by player id, and answers race queries
 * for rendering and screens. state() fills both maps and, when the matching player entity is
 * loaded, copies the values onto it; join() repeats that copy for players that appear later.
 * menu() only parks a menu, which tick() opens at the end of a client tick once the current screen
 * allows it. tick() also empties the maps and the parked menu after the level or local player
 * becomes null.
 */
package com.obtevan.demoniclegends.races1960.client;

import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceContent;
import com.obtevan.demoniclegends.races1960.RaceNetwork;
import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.update1985.client.RaceVisuals1985;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.client.gui.SelectTechniqueScreen;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side race state, screen handoff and renderer registration. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class RaceClient {
	/**
	 * Filled only by state(); entries outlive their entities and are cleared only in tick().
	 */
	private static final Map<UUID, Race> RACES = new HashMap<>();
	private static final Map<UUID, Integer> VARIANTS = new HashMap<>();
	private static RaceNetwork.Menu pending;
	/**
	 * Only records whether a level was seen, so tick() clears the caches once after leaving rather
	 * than on every tick.
	 */
	private static Object world;

	public static int variant(Player player) {
		var known = VARIANTS.get(player.m_20148_());
		return known == null ? RaceState.variant(player) : known;
	}

	public static void menu(RaceNetwork.Menu menu) {
		pending = menu;
	}

	/**
	 * Reads only the packet cache, so unlike race() it reports HUMAN until a state packet for the
	 * local player arrives.
	 */
	public static Race self() {
		var client = Minecraft.m_91087_();
		return client.f_91074_ == null ? Race.HUMAN : RACES.getOrDefault(client.f_91074_.m_20148_(), Race.HUMAN);
	}

	/**
	 * Lookup order is packet cache, then RaceState, then the capability's PlayerSkill1; for
	 * example, no cache entry, a HUMAN RaceState and PlayerSkill1 10 give GIANT, while any
	 * non-HUMAN earlier result returns without reading the capability.
	 */
	public static Race race(Player player) {
		var result = RACES.get(player.m_20148_());
		if (result == null) result = RaceState.get(player);
		if (result != Race.HUMAN) return result;
		var old = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (old == null) return result;
		if (old.PlayerSkill1 == 7) return Race.FISHMAN;
		if (old.PlayerSkill1 == 9) return Race.LUNARIAN;
		if (old.PlayerSkill1 == 10) return Race.GIANT;
		if (old.PlayerSkill1 == 12) return Race.CELESTIAL;
		return result;
	}

	public static void state(RaceNetwork.State state) {
		var client = Minecraft.m_91087_();
		// When Race.parse yields nothing, HUMAN is stored; the screen close below additionally
		// requires a non-empty race string.
		var next = Race.parse(state.race()).orElse(Race.HUMAN);
		var old = RACES.put(state.player(), next);
		VARIANTS.put(state.player(), state.variant());
		// The entity found by id must also carry the packet's player id, otherwise no entity is
		// updated.
		if (client.f_91073_ != null && client.f_91073_.m_6815_(state.entity()) instanceof Player remote
				&& remote.m_20148_().equals(state.player())) {
			RaceState.set(remote, next);
			RaceState.persistent(remote).m_128405_("MinkVariant1970", state.variant());
			// old is null for a player's first packet, so that first update also counts as a
			// change.
			if (old != next)
				remote.m_6210_();
		}
		if (client.f_91074_ != null && state.player().equals(client.f_91074_.m_20148_()) && !state.race().isEmpty()
				&& client.f_91080_ instanceof RaceScreen screen && screen.submitted())
			client.m_91152_(null);
	}

	public static void editor(RaceNetwork.Editor packet) {
		Minecraft.m_91087_().m_91152_(new PoneglyphScreen(packet));
	}

	public static void saved(RaceNetwork.Saved packet) {
		if (Minecraft.m_91087_().f_91080_ instanceof PoneglyphScreen screen)
			screen.saved(packet);
	}

	@SubscribeEvent
	public static void join(EntityJoinLevelEvent event) {
		// Covers a state packet that arrived before its player entity existed in the level.
		if (event.getLevel().f_46443_ && event.getEntity() instanceof Player player
				&& RACES.containsKey(player.m_20148_())) {
			RaceState.set(player, RACES.get(player.m_20148_()));
			player.m_6210_();
		}
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		var client = Minecraft.m_91087_();
		if (client.f_91073_ == null || client.f_91074_ == null) {
			if (world != null) {
				RACES.clear();
				VARIANTS.clear();
				pending = null;
				world = null;
			}
			return;
		}
		world = client.f_91073_;
		// A pending menu waits while any screen other than SelectTechniqueScreen is open; it replaces
		// an open race screen, whose nonce the newer menu supersedes.
		if (pending == null || client.f_91080_ != null && !(client.f_91080_ instanceof SelectTechniqueScreen)
				&& !(client.f_91080_ instanceof RaceScreen))
			return;
		var menu = pending;
		pending = null;
		if (client.f_91080_ instanceof AbstractContainerScreen) client.f_91074_.m_6915_();
		client.m_91152_(new RaceScreen(menu));
	}

	@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static final class Registration {
		@SubscribeEvent
		public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
			event.registerBlockEntityRenderer(RaceContent.PONEGLYPH_ENTITY.get(), RoadPoneglyphRenderer::new);
		}

		@SubscribeEvent
		public static void layers(EntityRenderersEvent.AddLayers event) {
			for (var skin : event.getSkins()) {
				PlayerRenderer renderer = event.getSkin(skin);
				// Skins without a renderer are skipped.
				if (renderer != null) RaceVisuals1985.attach(renderer);
			}
		}
	}
}
