/*
 * Toggles a player's flame-beast form by passing the call and its result straight through to
 * FishForms90.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.update19831.FishForms90;

import net.minecraft.server.level.ServerPlayer;

public final class FlameBeastCycle {
    public static boolean toggle(ServerPlayer player) {
        return FishForms90.toggle(player);
    }
}
