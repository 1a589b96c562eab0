/*
 * Chooses guard-dependent animation values: pitch negates the fallback for the poses
 * "minepiece_guard" and "sword_guard", and time reads guardTime when swordGuard() is true,
 * otherwise combatTime.
 */
package com.obtevan.demoniclegends.update19839.client;

import com.obtevan.neronaimu.ImuEntity;

public final class Blocking99 {
    public static float pitch(float fallback, String pose) {
        return pose.equals("minepiece_guard") || pose.equals("sword_guard") ? -fallback : fallback;
    }

    public static float time(ImuEntity goblin, float partialTick) {
        return goblin.swordGuard() ? goblin.guardTime(partialTick) : goblin.combatTime(partialTick);
    }

    private Blocking99() {}
}
