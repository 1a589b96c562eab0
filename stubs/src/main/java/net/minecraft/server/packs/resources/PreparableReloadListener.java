// Stand-in for Minecraft: net.minecraft.server.packs.resources.PreparableReloadListener (something reloaded with the resource packs).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    default String m_7812_() { return getClass().getSimpleName(); }
}
