// Stand-in for Minecraft: net.minecraft.server.packs.resources.ResourceManager (reads pack files; here from the classpath under assets/ and data/).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /**
     * Not in Minecraft; resources come from one classpath folder, not the loaded packs.
     */
    static ResourceManager classpath(String root) {
        return id -> {
            String path = root + "/" + id.m_135827_() + "/" + id.m_135815_();
            if (ResourceManager.class.getClassLoader().getResource(path) == null) return Optional.empty();
            return Optional.of(new Resource(() -> { InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(path); if (in == null) throw new FileNotFoundException(path); return in; }));
        };
    }
}
