// Stand-in for Minecraft Forge: net.minecraftforge.fml.ModList (the mods loaded in this run).
package net.minecraftforge.fml;

import java.util.*;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    /** The launcher adds each mod container it constructs. */
    public void add(ModContainer container) { mods.put(container.getModId(), container); }
    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }
    public int size() { return mods.size(); }
    public List<ModContainer> getMods() { return List.copyOf(mods.values()); }
}
