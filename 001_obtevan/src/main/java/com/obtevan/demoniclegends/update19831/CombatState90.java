/*
 * fighting needs a mob whose target is alive and not allied, and luffy matches any type id
 * containing "luffy" or a player whose StandaloneGears form is at least 2.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.gear5.StandaloneGears;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class CombatState90 {

    public static boolean fighting(LivingEntity entity) {
        return entity instanceof Mob mob && mob.m_5448_() != null &&
                mob.m_5448_().m_6084_() && !Allies90.ally(entity, mob.m_5448_());
    }

    public static boolean luffy(LivingEntity entity) {
        return Allies90.id(entity).contains("luffy") ||
                entity instanceof Player && StandaloneGears.form(entity) >= 2;
    }

    private CombatState90() {}
}
