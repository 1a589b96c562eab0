/*
 * Reports whether an entity is a player in the hybrid form, and exposes a fixed SCALE of 2.
 */
package com.obtevan.demoniclegends.update19882;

import com.obtevan.demoniclegends.FruitForms;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class HybridPlayer154 {
    public static final float SCALE = 2f;

    public static boolean active(Entity entity) {
        if (!(entity instanceof Player)) return false;
        FruitForms.State state = FruitForms.state(entity);
        // All three must hold: the state must exist, its kind must be 8, and the render tag flag
        // must be set.
        return state != null && state.kind() == 8
                && state.render().m_128471_("NidhoggPlayerHybrid152");
    }

    private HybridPlayer154() {}
}
