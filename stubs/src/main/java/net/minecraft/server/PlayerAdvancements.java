// Stand-in for Minecraft: net.minecraft.server.PlayerAdvancements (one player's advancement progress).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();
    public AdvancementProgress m_135996_(Advancement a) { return progress.computeIfAbsent(a, k -> new AdvancementProgress(k.m_138325_())); }
    /**
     * Only marks the criterion; unlike Minecraft, grants no rewards or announcement.
     */
    public boolean m_135988_(Advancement a, String criterion) { return a != null && m_135996_(a).m_8196_(criterion); }
    public boolean m_135998_(Advancement a, String criterion) { return a != null && m_135996_(a).m_8209_(criterion); }
}
