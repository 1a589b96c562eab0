// Stand-in for Minecraft: net.minecraft.world.level.storage.DimensionDataStorage (the saved data of one level, by name; saving keeps the nbt for the next load).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T t = m_164858_(load, name);
        if (t == null) { t = create.get(); m_164855_(name, t); }
        return t;
    }
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData d = cache.get(name);
        if (d == null && saved.containsKey(name)) { d = load.apply(saved.get(name).m_128469_("data")); cache.put(name, d); }
        return (T) d;
    }
    public synchronized void m_164855_(String name, SavedData data) { cache.put(name, data); }
    /**
     * Dirty entries are kept only in memory under "data"; Minecraft writes each one as a
     * compressed nbt file in the level's data folder.
     */
    public synchronized void m_78151_() {
        cache.forEach((name, d) -> { if (d.m_77764_()) { CompoundTag t = new CompoundTag(); t.m_128365_("data", d.m_7176_(new CompoundTag())); saved.put(name, t); d.m_77760_(false); } });
    }
}
