// Stand-in for Minecraft: net.minecraft.world.level.levelgen.NoiseGeneratorSettings, read from data/<ns>/worldgen/noise_settings/<path>.json:
// its default block and fluid, sea level and the noise router's functions (a number, or {"type": id} of a registered density function type).
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryManager;

public final class NoiseGeneratorSettings {
    public final BlockState defaultBlock, defaultFluid;
    public final int seaLevel;
    private final Map<String, DensityFunction> router = new HashMap<>();

    public NoiseGeneratorSettings(JsonObject json) {
        defaultBlock = state(json.getAsJsonObject("default_block"));
        defaultFluid = state(json.getAsJsonObject("default_fluid"));
        seaLevel = json.get("sea_level").getAsInt();
        json.getAsJsonObject("noise_router").entrySet().forEach(e -> router.put(e.getKey(), function(e.getValue())));
    }

    /**
     * Reads only Name and gives that block's default state; Minecraft also applies the Properties
     * object.
     */
    private static BlockState state(JsonObject json) { return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(json.get("Name").getAsString())).m_49966_(); }

    private static DensityFunction function(JsonElement json) {
        if (json.isJsonPrimitive()) return new Constant(json.getAsDouble());
        // Only the type of an object is read; its other fields are ignored, unlike Minecraft,
        // which decodes them all.
        ResourceLocation type = new ResourceLocation(json.getAsJsonObject().get("type").getAsString());
        var codec = RegistryManager.ACTIVE.getRegistry(Registries.f_256746_).getValue(type);
        if (codec == null) throw new IllegalArgumentException("Unknown density function type " + type);
        return codec.defaultValue();
    }

    public DensityFunction router(String name) { return router.get(name); }

    /** The climate at a quart position, from the router's temperature, vegetation, continents, erosion, depth and ridges. */
    public Climate.Sampler sampler() {
        return (x, y, z) -> new Climate.TargetPoint(q("temperature", x, y, z), q("vegetation", x, y, z), q("continents", x, y, z),
                q("erosion", x, y, z), q("depth", x, y, z), q("ridges", x, y, z));
    }

    private long q(String name, int x, int y, int z) { return Climate.m_186779_((float) router(name).m_207386_(new DensityFunction.SinglePointContext(x << 2, y << 2, z << 2))); }

    private record Constant(double value) implements DensityFunction.SimpleFunction {
        public double m_207386_(FunctionContext context) { return value; }
        public double m_207402_() { return value; }
        public double m_207401_() { return value; }
        public net.minecraft.util.KeyDispatchDataCodec<? extends DensityFunction> m_214023_() { return net.minecraft.util.KeyDispatchDataCodec.m_216236_(com.mojang.serialization.Codec.unit(this)); }
    }
}
