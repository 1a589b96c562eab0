/*
 * Returns true for a non-avatar Imu whose live target is accepted by ImuEntity.isLoki, or is a
 * Player whose MinePiece capability has PlayerSkill1 equal to 1701.0; a missing capability counts
 * as false.
 */
package com.obtevan.demoniclegends;

import com.obtevan.neronaimu.ImuEntity;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class ImuVsLoki {
    public static boolean preferAbilities(ImuEntity imu) {
        if (imu.avatar()) return false;
        LivingEntity target = imu.m_5448_();
        return target != null && target.m_6084_() && (ImuEntity.isLoki(target) || target instanceof Player player
                && player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                    .map(data -> data.PlayerSkill1 == 1701.0)
                    .orElse(false));
    }
}
