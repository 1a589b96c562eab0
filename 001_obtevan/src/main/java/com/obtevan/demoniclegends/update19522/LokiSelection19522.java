/*
 * Returns true at once for a NIDHOGG_FRUIT stack, and otherwise returns whatever
 * PlayerRagnir.grant gives for the same inventory and stack.
 */
package com.obtevan.demoniclegends.update19522;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.upgrade.PlayerRagnir;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class LokiSelection19522 {
    private LokiSelection19522() {}

    public static boolean grant(Inventory inventory, ItemStack stack) {
        if (stack.m_150930_(DemonicLegends.NIDHOGG_FRUIT.get())) {
            return true;
        }
        return PlayerRagnir.grant(inventory, stack);
    }
}
