// Stand-in for Minecraft Forge: net.minecraftforge.client.event.RegisterParticleProvidersEvent (mod bus: particle factories; kept by type).
package net.minecraftforge.client.event;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private final ParticleEngine particleEngine;
    private final Map<ParticleType<?>, Object> providers = new LinkedHashMap<>();

    public RegisterParticleProvidersEvent(ParticleEngine particleEngine) { this.particleEngine = particleEngine; }
    public ParticleEngine getParticleEngine() { return particleEngine; }

    /**
     * Both register methods only record the factory here; Forge passes it to the particle engine.
     */
    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) { providers.put(type, provider); }
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) { providers.put(type, registration); }
    /** A ParticleProvider or a SpriteParticleRegistration per particle type. */
    public Map<ParticleType<?>, Object> getProviders() { return providers; }
}
