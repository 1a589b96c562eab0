/*
 * Handles title-related Network89 states on the client. A kind-0 state carrying factionTitles:0 or
 * factionTitles:1 sets TitleView110.enabled. Turning titles off clears every cached title and
 * refreshes the display names of those players. While titles are off, kind-1 states are dropped
 * from the cache and reported as consumed.
 */
package com.obtevan.demoniclegends.update19850.client;

import com.obtevan.demoniclegends.update19830.Network89;
import com.obtevan.demoniclegends.update19830.View89;
import com.obtevan.demoniclegends.update19850.TitleView110;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public final class TitleClient110 {

    private TitleClient110() {
    }

    public static boolean packet(Network89.State state) {
        if (state.kind() == 0) {
            // Any other text on a kind-0 state is ignored and leaves the flag unchanged.
            boolean valid = state.text().equals("factionTitles:0") || state.text().equals("factionTitles:1");

            if (valid) {
                boolean enabled = state.text().equals("factionTitles:1");
                TitleView110.enabled = enabled;

                if (!enabled) {
                    // The ids are copied before the clear, so refresh can still reach every player
                    // that had a title, plus the local player.
                    Set<UUID> ids = new LinkedHashSet<>(View89.TITLES.keySet());

                    if (View89.LOCAL != null) {
                        ids.add(View89.LOCAL);
                    }

                    View89.TITLES.clear();

                    for (UUID id : ids) {
                        refresh(id);
                    }
                }
            }
        }

        if (state.kind() == 1 && !TitleView110.enabled) {
            View89.TITLES.remove(state.id());
            refresh(state.id());
            // This is the only path that returns true; kind-0 states return false even when they
            // are handled.
            return true;
        }

        return false;
    }

    private static void refresh(UUID id) {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no client level there is no player to refresh.
        if (minecraft.f_91073_ == null) return;
        Player player = minecraft.f_91073_.m_46003_(id);
        if (player != null) player.refreshDisplayName();
    }
}
