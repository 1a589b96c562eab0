/*
 * Decides whether block damage at a position should be suppressed, by asking Forge's block-break
 * event whether that break would be cancelled.
 */
package com.obtevan.demoniclegends.fuwa19533;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.util.FakePlayerFactory;

public final class FuwaProtection19533 {
    private static final GameProfile NPC = new GameProfile(UUID.fromString("de5da850-1ac2-4d3b-a533-f78aa8a8c9aa"), "[NewEra Shiki]");

    public static boolean denied(ServerLevel level, Entity attacker, BlockPos position) {
        // Only ShikiEntity19533 instances and entities that FuwaController19533.fruit accepts are
        // checked, and everything else is never denied here.
        if (!(attacker instanceof ShikiEntity19533) && !FuwaController19533.fruit(attacker)) return false;
        // Non-player attackers act through a fake player with the fixed NPC profile, so protection
        // handlers have a player to judge.
        ServerPlayer actor = attacker instanceof ServerPlayer player ? player : FakePlayerFactory.get(level, NPC);
        // A negative result means the break event was cancelled.
        return ForgeHooks.onBlockBreakEvent(level, actor.f_8941_.m_9290_(), actor, position) < 0;
    }

    private FuwaProtection19533() {
    }
}
