package com.obtevan.demoniclegends.update19826;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class Cerberus85 {
    private Cerberus85() {}

    // True only for the first call on this entity within a game tick.
    public static boolean first(Entity entity) {
        if (entity == null) return false;
        CompoundTag data = entity.getPersistentData();
        long time = entity.m_9236_().m_46467_();
        // A missing stamp counts as not yet called. The call that returns true writes the current
        // time.
        if (data.m_128441_("CerberusAI19826") && data.m_128454_("CerberusAI19826") == time) return false;
        data.m_128356_("CerberusAI19826", time);
        return true;
    }
}
