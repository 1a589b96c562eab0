// Stand-in for Minecraft: net.minecraft.server.packs.resources.ResourceManagerReloadListener.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    /**
     * Minecraft's also has a default reload.
     */
    void m_6213_(ResourceManager manager);
}
