package com.obtevan.demoniclegends.integration;

import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.minecraft.world.entity.Entity;

/** Which entities take the Elbaph Luffy balance modifiers (LuffyBalanceMixin adds Egghead Luffy). */
public final class LuffyBalance {
    public static boolean sameLuffyModifiers(Entity entity) {
        return entity instanceof ElbaphLuffyEntity;
    }

    private LuffyBalance() {}
}
