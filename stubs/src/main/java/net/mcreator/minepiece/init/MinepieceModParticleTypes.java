// Stand-in for the MinePiece mod: net.mcreator.minepiece.init.MinepieceModParticleTypes (the particles the project names).
package net.mcreator.minepiece.init;

import net.mcreator.minepiece.MinepieceMod;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers eight simple particle types. Each is built with overrideLimiter true, so the client
 * shows them beyond its usual distance cut-off and at the minimal particle setting.
 */
public class MinepieceModParticleTypes {
    public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MinepieceMod.MODID);
    public static final RegistryObject<SimpleParticleType> PARTICLE_DARK = particle("particle_dark");
    public static final RegistryObject<SimpleParticleType> PARTICLE_FANGS = particle("particle_fangs");
    public static final RegistryObject<SimpleParticleType> PARTICLE_FLAME_RED = particle("particle_flame_red");
    public static final RegistryObject<SimpleParticleType> PARTICLE_ICE = particle("particle_ice");
    public static final RegistryObject<SimpleParticleType> PARTICLE_SAND = particle("particle_sand");
    public static final RegistryObject<SimpleParticleType> PARTICLE_SLASH = particle("particle_slash");
    public static final RegistryObject<SimpleParticleType> PARTICLE_THUNDER_BLACK = particle("particle_thunder_black");
    public static final RegistryObject<SimpleParticleType> PARTICLE_THUNDER_LIGHT_BLUE = particle("particle_thunder_light_blue");

    private static RegistryObject<SimpleParticleType> particle(String name) { return REGISTRY.register(name, () -> new SimpleParticleType(true)); }
}
