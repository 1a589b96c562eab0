// Stand-in for Minecraft: net.minecraft.server.packs.resources.ResourceProvider.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> m_213713_(ResourceLocation id);
    default Resource m_215593_(ResourceLocation id) throws java.io.FileNotFoundException { return m_213713_(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString())); }
    default java.io.InputStream m_215595_(ResourceLocation id) throws java.io.IOException { return m_215593_(id).m_215507_(); }
    default java.io.BufferedReader m_215597_(ResourceLocation id) throws java.io.IOException { return new java.io.BufferedReader(new java.io.InputStreamReader(m_215595_(id), java.nio.charset.StandardCharsets.UTF_8)); }
}
