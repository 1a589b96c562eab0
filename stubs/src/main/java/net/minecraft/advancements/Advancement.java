// Stand-in for Minecraft: net.minecraft.advancements.Advancement (an id and its criteria, read from data/<ns>/advancements/<path>.json when present).
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id; private final Set<String> criteria = new LinkedHashSet<>();
    public Advancement(ResourceLocation id, Set<String> criteria) { this.id = id; this.criteria.addAll(criteria); }
    public ResourceLocation m_138327_() { return id; }
    public Set<String> m_138325_() { return criteria; }
    /**
     * Not in Minecraft, which gets advancements from the server's advancement manager; here a
     * missing or unreadable file gives null.
     */
    public static Advancement load(ResourceLocation id) {
        String res = "data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json";
        try (InputStream in = Advancement.class.getClassLoader().getResourceAsStream(res)) {
            if (in == null) return null;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Set<String> c = json.has("criteria") ? json.getAsJsonObject("criteria").keySet() : Set.of();
            return new Advancement(id, c);
        } catch (Exception e) { return null; }
    }
    public String toString() { return "SimpleAdvancement{id=" + id + "}"; }
}
