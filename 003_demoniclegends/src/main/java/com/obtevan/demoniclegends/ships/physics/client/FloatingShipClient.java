/*
 * Registers the ship renderer and its shader on the mod bus, and keeps one ShipMesh per ship
 * entity in MESHES, which the renderer fills on demand. Meshes are released in three cases: when
 * their ship fails m_6084_ at the start of a render tick, when the shader is registered again, and
 * when a Level with f_46443_ set unloads.
 */
package com.obtevan.demoniclegends.ships.physics.client;

import com.obtevan.demoniclegends.ships.physics.FloatingShipEntity;
import com.obtevan.demoniclegends.ships.physics.FloatingShipRegistry;
import com.obtevan.demoniclegends.ships.physics.FloatingShips;
import com.obtevan.demoniclegends.ships.physics.ShipWorkBudget;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FloatingShipClient {
	// Per-frame budgets for mesh building and uploading.
	static ShaderInstance shader; static final ShipWorkBudget BUILD = new ShipWorkBudget(512, 1_000_000L), UPLOAD = new ShipWorkBudget(1, 1_000_000L);
	/**
	 * Keyed by identity, so each entity instance gets its own mesh whatever its equals does.
	 */
	static final Map<FloatingShipEntity, ShipMesh> MESHES = new IdentityHashMap<>(); static long frame;

	@SubscribeEvent public static void renderers(EntityRenderersEvent.RegisterRenderers event) { event.registerEntityRenderer(FloatingShipRegistry.HALF.get(), FloatingShipRenderer::new); }
	@SubscribeEvent public static void shaders(RegisterShadersEvent event) throws IOException {
		// All meshes are dropped and shader stays null until the registration callback runs; the
		// renderer draws nothing meanwhile.
		close(); shader = null;
		event.registerShader(new ShaderInstance(event.getResourceProvider(), new ResourceLocation("demoniclegends", "floating_ship"), DefaultVertexFormat.f_85812_), s -> shader = s);
	}
	/**
	 * Each mesh is closed before the map is cleared, so none are dropped unreleased.
	 */
	static void close() { for (ShipMesh mesh : MESHES.values()) mesh.close(); MESHES.clear(); }

	@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
	public static final class Lifecycle {
		@SubscribeEvent public static void frame(TickEvent.RenderTickEvent event) {
			// Only the START phase counts, so the prune, frame count and cleanup run once per
			// frame.
			if (event.phase != TickEvent.Phase.START) return;
			FloatingShips.newera$pruneClient(); frame++;
			if (frame % 1L != 0L) return;
			// Release the meshes of ships that are no longer alive.
			for (var it = MESHES.entrySet().iterator(); it.hasNext();) { var e = it.next(); if (!e.getKey().m_6084_()) { e.getValue().close(); it.remove(); } }
		}
		@SubscribeEvent public static void unload(LevelEvent.Unload event) { if (event.getLevel() instanceof Level level && level.f_46443_) close(); }
	}
}
