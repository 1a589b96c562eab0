/*
 * Kind 3 accepts any target; every other kind defers to AbyssCombat19536.enemy.
 */
package com.obtevan.demoniclegends.update19546;

import com.obtevan.demoniclegends.abyss19536.AbyssCombat19536;

import net.minecraft.world.entity.LivingEntity;

public final class AbyssTarget19546 {
    private AbyssTarget19546() { }

    public static boolean valid(LivingEntity caster, LivingEntity target, int kind) {
        return kind == 3 || AbyssCombat19536.enemy(caster, target);
    }
}
