/*
 * Sends an animation clip, reported for an entity id, to whichever form that player is using. It
 * scans each loaded server level for a player with that id and stops at the first match. A
 * possessed form takes precedence, then an Imu avatar, then a Loki-style rig.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.PossessedCombat;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceClips;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class PlayerFormAnimations {

    public static void serverAnimation(String clip, int entityId, boolean start) {
        // "sprint2" is dropped before any lookup.
        if (clip.equals("sprint2")) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_6815_(entityId) instanceof ServerPlayer p) {
                if (Possession.form(p) != null)
                    PossessedCombat.animate(
                            Possession.form(p), clip);
                else if (PlayerMorphs.avatar(p) instanceof ImuEntity i) {
                    // An Imu avatar records the clip unless it repeats the current clip within its
                    // first 0.05 time. A new clip is accepted only when start is set, nothing is
                    // playing, or the current clip has run its full length.
                    if (!clip.equals(i.combatClip()) || i.combatTime(0F) > 0.05F)
                        if (start || i.combatClip().isEmpty() || i.combatTime(0F)
                                >= MinePieceClips.length(i.combatClip())) {
                        FormSnapshot.set(i, "COMBAT_CLIP", clip);
                        FormSnapshot.set(i, "CLIP_START", (int)level.m_46467_());
                    }
                } else if (LokiStyle.active(p)) {
                    LegendEntity l = LokiStyle.rig(p);
                    // The Loki rig takes a clip only while idle (action 0), so a clip event never
                    // overrides a running action.
                    if (l != null && l.action() == 0) {
                        FormSnapshot.set(l, "MP_CLIP", clip);
                        FormSnapshot.set(l, "MP_START", (int)level.m_46467_());
                    }
                }
                return;
            }
        }
    }
}
