// Stand-in for Minecraft Forge: net.minecraftforge.fml.ModContainer (one loaded mod: its id and its configs).
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.ModConfig;

import java.util.EnumMap;
import java.util.Map;

public abstract class ModContainer {
    protected final String modId;
    protected final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);

    protected ModContainer(String modId) { this.modId = modId; }
    public String getModId() { return modId; }
    public String getNamespace() { return modId; }
    public abstract Object getMod();
    public void addConfig(ModConfig modConfig) { configs.put(modConfig.getType(), modConfig); }
    public Map<ModConfig.Type, ModConfig> getConfigs() { return configs; }
}
