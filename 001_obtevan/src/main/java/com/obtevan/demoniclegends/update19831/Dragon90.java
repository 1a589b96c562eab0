/*
 * Per-tick hook for NativeHumans.Dragon: on the server it passes false to m_20331_ on every call,
 * then hands the dragon to WindMoves1970.npc. Client-side and other entities return at once.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.era1970.WindMoves1970;
import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class Dragon90 {

    public static void tickAI(LevelAccessor level, Entity entity) {
        if (!(entity instanceof NativeHumans.Dragon dragon) || dragon.m_9236_().f_46443_) return;
        dragon.m_20331_(false);
        WindMoves1970.npc(dragon);
    }

    private Dragon90() {}
}
