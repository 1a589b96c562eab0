// Stand-in for Minecraft: net.minecraft.core.MappedRegistry (a registry held in maps; tags read from data/<ns>/tags/<folder>/ json).
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();
    private final boolean lazy; private final java.util.function.Function<ResourceKey<T>, T> defaults;
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, boolean lazyHolders) { this(key, lazyHolders, k -> null); }
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, boolean lazyHolders, java.util.function.Function<ResourceKey<T>, T> defaults) { this.key = key; this.lazy = lazyHolders; this.defaults = defaults; }
    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    /**
     * Registering a key again replaces its value here. Minecraft's registry rejects a duplicate
     * key or value, and any registration after freezing.
     */
    public synchronized Holder.Reference<T> m_255290_(ResourceKey<T> k, T value) {
        Holder.Reference<T> ref = byId.computeIfAbsent(k.m_135782_(), id -> new Holder.Reference<>(this, k, null));
        if (ref.value != null) byValue.remove(ref.value);
        ref.value = value; byValue.put(value, ref);
        return ref;
    }
    public synchronized ResourceLocation m_7981_(T value) { Holder.Reference<T> r = byValue.get(value); return r == null ? null : r.m_205785_().m_135782_(); }
    public synchronized T m_7745_(ResourceLocation id) { Holder.Reference<T> r = id == null ? null : byId.get(id); return r == null ? null : r.value; }
    public T m_6246_(ResourceKey<T> k) { return m_7745_(k.m_135782_()); }
    public synchronized boolean m_7804_(ResourceLocation id) { Holder.Reference<T> r = byId.get(id); return r != null && r.value != null; }
    public synchronized Set<ResourceLocation> m_6566_() { Set<ResourceLocation> s = new LinkedHashSet<>(); byId.forEach((k, v) -> { if (v.value != null) s.add(k); }); return s; }
    public synchronized Optional<ResourceKey<T>> m_7854_(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::m_205785_); }
    public synchronized Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        Holder.Reference<T> r = byId.get(k.m_135782_());
        // When lazy, an unknown key gets a new holder filled from the defaults function.
        // Minecraft's holder lookup returns empty for a key that was never registered.
        if (r == null && lazy) { T v = defaults.apply(k); r = new Holder.Reference<>(this, k, null); byId.put(k.m_135782_(), r); if (v != null) { r.value = v; byValue.put(v, r); } }
        return Optional.ofNullable(r);
    }
    public Holder.Reference<T> m_246971_(ResourceKey<T> k) { return m_203636_(k).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + k)); }
    public Holder<T> m_263177_(T value) { Holder.Reference<T> r; synchronized (this) { r = byValue.get(value); } return r != null ? r : Holder.m_205709_(value); }
    public HolderGetter<T> m_255303_() { return this::m_203636_; }
    public synchronized Iterator<T> iterator() { List<T> l = new ArrayList<>(); byId.values().forEach(r -> { if (r.value != null) l.add(r.value); }); return l.iterator(); }
    public boolean tagContains(TagKey<T> tag, ResourceLocation id) { return tagMembers(tag.f_203868_()).contains(id); }
    /**
     * Merges every classpath copy of the tag file and ignores replace. Minecraft's tag loader lets
     * a file with replace set drop earlier entries. Ids missing from the registry are also kept
     * here.
     */
    private synchronized Set<ResourceLocation> tagMembers(ResourceLocation tag) {
        Set<ResourceLocation> known = tags.get(tag);
        if (known != null) return known;
        Set<ResourceLocation> out = new HashSet<>(); tags.put(tag, out);
        String path = key.m_135782_().m_135815_();
        String folder = switch (path) { case "block", "item", "fluid", "entity_type", "game_event" -> path + "s"; default -> path; };
        String res = "data/" + tag.m_135827_() + "/tags/" + folder + "/" + tag.m_135815_() + ".json";
        try {
            Enumeration<java.net.URL> urls = MappedRegistry.class.getClassLoader().getResources(res);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (v.startsWith("#")) out.addAll(tagMembers(new ResourceLocation(v.substring(1)))); else out.add(new ResourceLocation(v));
                    }
                }
            }
        } catch (Exception e) { /* an unreadable tag file counts as an empty tag */ }
        return out;
    }
    public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
