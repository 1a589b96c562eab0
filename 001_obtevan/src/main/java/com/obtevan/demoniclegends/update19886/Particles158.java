/*
 * Tells whether an entity belongs to an owner in the Nidhogg hybrid form; hidden is the test on
 * fruit kind 8 and the NidhoggPlayerHybrid152 flag.
 */
package com.obtevan.demoniclegends.update19886;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.update19832.Burst91;

import net.minecraft.world.entity.Entity;

/** Detects owners in the Nidhogg Hybrid form. */
public final class Particles158 {
    public static boolean hidden(int kind, boolean nidhogg) { return kind == 8 && nidhogg; }
    public static boolean hybrid(Entity entity) {
        // A legend entity is first swapped for its avatar owner, then Burst91.owner resolves the
        // owner; no owner yields false.
        if (entity instanceof LegendEntity legend && legend.avatarOwner() != null) entity = legend.avatarOwner();
        Entity owner = Burst91.owner(entity);
        if (owner == null) return false;
        FruitForms.State state = FruitForms.state(owner);
        return state != null && hidden(state.kind(), state.render().m_128471_("NidhoggPlayerHybrid152"));
    }
    private Particles158() {}
}
