// Stand-in for Minecraft Forge: net.minecraftforge.fml.ModLoadingContext (the mod being constructed; registers its configs).
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    /**
     * One context is shared by all threads here, where Forge keeps one per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer activeContainer;

    public static ModLoadingContext get() { return INSTANCE; }

    public ModContainer getActiveContainer() { return activeContainer; }
    public String getActiveNamespace() { return activeContainer == null ? "minecraft" : activeContainer.getNamespace(); }
    /** Set by the loader while a mod's constructor runs. */
    public void setActiveContainer(ModContainer container) { activeContainer = container; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, String.format("%s-%s.toml", getActiveNamespace(), type.extension()));
    }
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        if (activeContainer == null) throw new IllegalStateException("registerConfig outside of a mod's construction");
        activeContainer.addConfig(new ModConfig(type, spec, activeContainer, fileName));
    }
}
