/*
 * Binds the Joyboy entity types and particle types to their client renderers and particle
 * providers during the client registration events on the MOD bus.
 */
package com.obtevan.demoniclegends.joyboy.client;

import com.obtevan.demoniclegends.gear5.client.particle.ParticleFlameRedParticle;
import com.obtevan.demoniclegends.gear5.client.particle.ParticleLightningBlueParticle;
import com.obtevan.demoniclegends.gear5.client.particle.ParticleSmokeParticle;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renderer/particle bindings for Joyboy. */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class JoyboyClient {
    /**
     * Each entity type is read from JoyboyRegistry with get(), so this relies on the entity
     * register already being filled. Each renderer constructor receives the
     * EntityRendererProvider.Context.
     */
    @SubscribeEvent
    public static void renderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(JoyboyRegistry.JOYBOY.get(), JoyboyRenderer::new);
        event.registerEntityRenderer(JoyboyRegistry.BAJRANG_GUN.get(), BajrangRenderer::new);
        event.registerEntityRenderer(JoyboyRegistry.ENTITY_ARM_PEAK.get(), PeakArmRenderer::new);
        event.registerEntityRenderer(JoyboyRegistry.BARRAGE_FIST.get(), BarrageFistRenderer::new);
    }

    /**
     * registerSpriteSet gives each provider constructor the sprite set for that particle id. Each
     * particle type therefore needs a matching particle definition with textures, or its provider
     * gets no sprites.
     */
    @SubscribeEvent
    public static void particles(final RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(JoyboyRegistry.PARTICLE_FLAME_RED.get(),
                ParticleFlameRedParticle.ParticleFlameRedParticleProvider::new);
        event.registerSpriteSet(JoyboyRegistry.PARTICLE_SMOKE.get(),
                ParticleSmokeParticle.ParticleSmokeParticleProvider::new);
        event.registerSpriteSet(JoyboyRegistry.PARTICLE_LIGHTNING_BLUE.get(),
                ParticleLightningBlueParticle.ParticleLightningBlueParticleProvider::new);
    }
}
