// Stand-in for Minecraft: net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class BlockEntityWithoutLevelRenderer implements ResourceManagerReloadListener {
    public void m_6213_(net.minecraft.server.packs.resources.ResourceManager manager) {}
}
