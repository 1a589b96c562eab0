/*
 * Works out a player's earned rank title for their chosen faction, and never lets it fall below
 * the tier saved for that faction. It returns null when the world rules disable titles or no
 * automatic title applies. The saved tier lives in the faction data under a faction-specific key
 * and is capped at 20. Once per faction, it also adopts the highest completed rank advancement.
 */
package com.obtevan.demoniclegends.update19832;

import com.obtevan.demoniclegends.update19814.Factions73;
import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19830.RankPolicy89;
import com.obtevan.demoniclegends.update19847.Rules107;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RankProgress91 {
    public static RankPolicy89.Title earned(ServerPlayer player) {
        if (!Rules107.titles(player.m_9236_())) return null;
        String faction = Factions73.chosen(player);
        RankPolicy89.Title current = RankPolicy89.automatic(faction, Haki82.bounty(player));
        if (current == null) return null;
        CompoundTag data = Factions73.saved(player);
        String key = "NewEraEarnedTitle19832_" + faction;
        // With an automatic tier of 5 and a saved 8 the result is 8, and a saved 25 is capped to
        // 20. A missing key reads as 0, so the automatic tier wins.
        int tier = Math.max(current.tier(), Math.min(20, data.m_128451_(key)));
        // One-time migration: adopt the highest rank advancement already completed
        if (!data.m_128471_(key + "_migrated")) {
            // The scan runs down from 20 and stops at the first completed advancement, so only
            // tiers above the current one can be adopted.
            for (int candidate = 20; candidate > tier; candidate--) {
                RankPolicy89.Title title = RankPolicy89.of(faction, candidate);
                Advancement advancement = player.m_20194_().m_129889_().m_136041_(
                    new ResourceLocation("demoniclegends", "ranks/" + title.id()));
                if (advancement != null && player.m_8960_().m_135996_(advancement).m_8193_()) { tier = candidate; break; }
            }
            // The flag is set even when no advancement matched, so the scan runs only once per
            // faction.
            data.m_128379_(key + "_migrated", true);
        }
        // Data is written only when the tier changed, so unchanged calls leave the saved data
        // alone.
        if (tier != data.m_128451_(key)) data.m_128405_(key, tier);
        return RankPolicy89.of(faction, tier);
    }
    private RankProgress91() {}
}
