// Stand-in for Minecraft: net.minecraft.server.ServerAdvancementManager (advancements by id, loaded on first use).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> byId = new HashMap<>();
    public synchronized Advancement m_136041_(ResourceLocation id) { return byId.computeIfAbsent(id, Advancement::load); }
}
