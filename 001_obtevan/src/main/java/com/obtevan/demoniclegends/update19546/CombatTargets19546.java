/*
 * Decides whether a target counts as the caster's enemy. Allies, a null target, the caster itself
 * and a server player's own avatar are excluded, and anything left is decided by
 * KrakenArmsEntity.hostile.
 */
package com.obtevan.demoniclegends.update19546;

import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.update19831.Allies90;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class CombatTargets19546 {
    private CombatTargets19546() { }

    public static boolean enemy(LivingEntity caster, LivingEntity target) {
        if (Allies90.ally(caster, target)) return false;
        if (target == null || target == caster) return false;
        if (caster instanceof ServerPlayer player && PlayerMorphs.avatar(player) == target) return false;
        return KrakenArmsEntity.hostile(caster, target);
    }
}
