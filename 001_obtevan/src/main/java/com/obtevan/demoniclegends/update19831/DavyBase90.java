/*
 * Passes each boss tick straight to Melee109.davy; nothing else happens here.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.update19849.Melee109;

import net.minecraft.world.entity.Mob;

public final class DavyBase90 {

    public static void tick(Mob boss) {
        Melee109.davy(boss);
    }

    private DavyBase90() {}
}
