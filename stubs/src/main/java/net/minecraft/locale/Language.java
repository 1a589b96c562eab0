// Stand-in for Minecraft: net.minecraft.locale.Language (English names read from assets/<namespace>/lang/en_us.json on the classpath).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> strings = new HashMap<>(); private final Set<String> loaded = new HashSet<>();
    public static Language m_128107_() { return INSTANCE; }
    public synchronized String m_118919_(String key) {
        String v = strings.get(key);
        if (v != null) return v;
        // Files load per key, only for namespaces that its dot-separated parts name; the game
        // fills its table when the language loads.
        for (String part : key.split("\\.")) if (!part.isEmpty() && loaded.add(part)) load(part);
        return strings.getOrDefault(key, key);
    }
    public synchronized boolean m_6722_(String key) { return !m_118919_(key).equals(key) || strings.containsKey(key); }
    private void load(String namespace) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) if (e.getValue().isJsonPrimitive()) strings.putIfAbsent(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) { /* an unreadable language file adds no names */ }
    }
}
