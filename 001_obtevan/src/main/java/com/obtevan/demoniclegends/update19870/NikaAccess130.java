/*
 * Decides whether a player may use the Nika form: the values Haki82.learned gives for 1 and 3 must
 * both reach at least 10, as NikaPolicy130.qualified checks.
 */
package com.obtevan.demoniclegends.update19870;

import com.obtevan.demoniclegends.update19823.Haki82;

import net.minecraft.server.level.ServerPlayer;

public final class NikaAccess130 {
    public static boolean eligible(ServerPlayer player) { return NikaPolicy130.qualified(Haki82.learned(player, 1), Haki82.learned(player, 3)); }
    private NikaAccess130() {}
}
