/*
 * Draws the Saturn yokai through CachedGeoRenderer with SaturnYokaiModel. The renderer registers
 * itself for the SATURN entity type on the mod event bus when renderers are registered.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;
import com.obtevan.demoniclegends.upgrade.PossessionFormsRegistry;
import com.obtevan.demoniclegends.upgrade.SaturnYokaiEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.model.GeoModel;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SaturnYokaiRenderer extends CachedGeoRenderer<SaturnYokaiEntity> {
	public SaturnYokaiRenderer(EntityRendererProvider.Context context) {
		// The Gunko model is typed for GunkoEntity, the parent of SaturnYokaiEntity.
		super(context, (GeoModel) new SaturnYokaiModel());
		// Turns on batchBones from CachedGeoRenderer and sets the inherited shadow radius to 1.2
		// blocks.
		this.batchBones = true;
		this.f_114477_ = 1.2F;
	}

	@SubscribeEvent
	public static void register(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(PossessionFormsRegistry.SATURN.get(), SaturnYokaiRenderer::new);
	}
}
