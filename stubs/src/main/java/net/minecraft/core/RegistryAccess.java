// Stand-in for Minecraft: net.minecraft.core.RegistryAccess (the set of registries of a server; data-driven ones fill on demand).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface RegistryAccess {
    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) { return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key)); }
    interface Frozen extends RegistryAccess {}
    /** A damage type from data/<ns>/damage_type/<path>.json when the pack has it, else one named after its path. */
    private static Object damageType(ResourceKey<?> key) {
        ResourceLocation id = key.m_135782_(); String msg = id.m_135815_(); float exhaustion = 0.1F;
        try (java.io.InputStream in = RegistryAccess.class.getClassLoader().getResourceAsStream("data/" + id.m_135827_() + "/damage_type/" + id.m_135815_() + ".json")) {
            if (in != null) {
                com.google.gson.JsonObject j = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                if (j.has("message_id")) msg = j.get("message_id").getAsString();
                if (j.has("exhaustion")) exhaustion = j.get("exhaustion").getAsFloat();
            }
        } catch (Exception e) { /* an unreadable file keeps the defaults */ }
        // Scaling, effects and death message type, which the game's damage type reads, are ignored
        // here.
        return new net.minecraft.world.damagesource.DamageType(msg, exhaustion);
    }
    static Frozen create() {
        Map<ResourceKey<?>, Registry<?>> dynamic = new ConcurrentHashMap<>();
        return new Frozen() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> builtIn = BuiltInRegistries.get(key);
                if (builtIn != null) return Optional.of((Registry<E>) builtIn);
                // Other keys get a new registry here, so the Optional is never empty; the game
                // gives empty for a registry it lacks.
                return Optional.of((Registry<E>) dynamic.computeIfAbsent(key, k -> k == net.minecraft.core.registries.Registries.f_268580_ ? new MappedRegistry((ResourceKey) k, true, (java.util.function.Function<Object, Object>) d -> damageType((ResourceKey<?>) d)) : new MappedRegistry((ResourceKey) k, true)));
            }
        };
    }
}
