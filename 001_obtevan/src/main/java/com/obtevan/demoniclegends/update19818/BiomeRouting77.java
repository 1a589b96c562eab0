/*
 * Replaces the biomes returned by one chosen resolver with biomes from a fixed table, picked by a
 * temperature band and a continentalness value. load must run first: it stores the resolver to
 * route and fills the shared biomeTable and landmarkBiomes from the server's biome registry. Until
 * then wrap returns its argument unchanged and pickBiome returns null. Routing applies only to a
 * resolver identical to the one given to load, and only while WorldActive77.active() is true; a
 * null from pickBiome keeps the source biome.
 */
package com.obtevan.demoniclegends.update19818;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;

public final class BiomeRouting77 {
  private static final long SHORE_LIMIT = -1600L;
  private static final long DEEP_LIMIT = -4550L;
  private static final long COLD_LIMIT = -1500L;
  private static final long WARM_LIMIT = 2000L;
  private static final long HOT_LIMIT = 5500L;
  private static volatile Holder<Biome>[] biomeTable;
  private static volatile Holder<Biome>[] landmarkBiomes;
  private static volatile Object routedResolver;

  private BiomeRouting77() {}

  public static void load(MinecraftServer server, Object sourceResolver) {
    routedResolver = sourceResolver;
    Registry<Biome> biomes = server.m_206579_()
        .m_175515_(Registries.f_256952_);
    // Eight keys form two rows of four temperature bands, indices 0 to 3 and 4 to 7. The last two
    // keys are equal, so bands 2 and 3 of the second row give the same biome.
    ResourceKey<Biome>[] keys = new ResourceKey[] {
        Biomes.f_48168_, Biomes.f_48174_, Biomes.f_48167_,
        Biomes.f_48166_, Biomes.f_48171_, Biomes.f_48225_,
        Biomes.f_48170_, Biomes.f_48170_
    };
    @SuppressWarnings("unchecked")
    Holder<Biome>[] table = new Holder[keys.length];
    for (int index = 0; index < keys.length; index++) {
      table[index] = biomes.m_246971_(keys[index]);
    }
    biomeTable = table;
    landmarkBiomes = new Holder[] {
        biomes.m_246971_(Biomes.f_186761_),
        biomes.m_246971_(Biomes.f_48202_),
        biomes.m_246971_(Biomes.f_48205_),
        biomes.m_246971_(Biomes.f_48157_)
    };
  }

  public static BiomeResolver wrap(BiomeResolver source) {
    // An identity comparison: an equal but different resolver object is not wrapped.
    if (biomeTable == null || !WorldActive77.active() || source != routedResolver) {
      return source;
    }
    return (quartX, quartY, quartZ, sampler) -> {
      Holder<Biome> sourceBiome = source.m_203407_(
          quartX, quartY, quartZ, sampler);
      Climate.TargetPoint point = sampler.m_183445_(quartX, quartY, quartZ);
      Holder<Biome> routedBiome = pickBiome(source, sourceBiome,
          point.f_187005_(), point.f_187003_());
      return routedBiome != null ? routedBiome : sourceBiome;
    };
  }

  public static Holder<Biome> pickBiome(Object sourceResolver,
      Holder<Biome> sourceBiome, long continentalness, long temperature) {
    Holder<Biome>[] table = biomeTable;
    if (table == null || !WorldActive77.active()) {
      return null;
    }
    // Bands split on the three limits, for example temperature 1800 gives band 1 and 6000 gives
    // band 3.
    int band = temperature < COLD_LIMIT ? 0
        : temperature < WARM_LIMIT ? 1
        : temperature < HOT_LIMIT ? 2 : 3;
    boolean powerSpace = false;
    // True only for the routed resolver, when the source biome's key namespace is neither
    // "minecraft" nor "demoniclegends_voyages".
    if (sourceResolver == routedResolver) {
      powerSpace = sourceBiome.m_203543_().map(key ->
          !key.m_135782_().m_135827_().equals("minecraft")
              && !key.m_135782_().m_135827_().equals("demoniclegends_voyages"))
          .orElse(false);
    }
    // Tested before continentalness, so this source biome maps to table[4] at any continentalness.
    if (sourceResolver == routedResolver && sourceBiome.m_203565_(Biomes.f_48172_)) {
      return table[4];
    }
    // At or above SHORE_LIMIT only powerSpace biomes are replaced, with landmarkBiomes[band]; all
    // others keep the source biome.
    if (continentalness >= SHORE_LIMIT) {
      return powerSpace ? landmarkBiomes[band] : null;
    }
    if (powerSpace) {
      // Below DEEP_LIMIT the second row is used: continentalness -5000 with band 2 gives index 4 +
      // 2 = 6.
      return table[(continentalness < DEEP_LIMIT ? 4 : 0) + band];
    }
    // These three source biomes are always kept below the shore limit.
    if (sourceBiome.m_203565_(Biomes.f_151785_)
        || sourceBiome.m_203565_(Biomes.f_151784_)
        || sourceBiome.m_203565_(Biomes.f_220594_)) {
      return null;
    }
    boolean waterBiome = sourceBiome.m_203565_(Biomes.f_48211_)
        || sourceBiome.m_203565_(Biomes.f_48172_);
    // Biomes in this tag are kept unless they are one of the two water biomes above.
    if (!waterBiome && sourceBiome.m_203656_(BiomeTags.f_207603_)) {
      return null;
    }
    return table[(continentalness < DEEP_LIMIT ? 4 : 0) + band];
  }
}
