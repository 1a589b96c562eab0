/*
 * A MihawkEntity variant flagged as a Marine. The three faction tags are written in the
 * constructor and again before every tick, so a change made to them elsewhere lasts at most one
 * tick.
 */
package com.obtevan.demoniclegends.update19817;

import net.mcreator.minepiece.entity.MihawkEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class Bogard76 extends MihawkEntity {
    public Bogard76(EntityType<Bogard76> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.tags();
    }

    /**
     * Imposta i tag di fazione: Marine, non Pirate, non Revolutionary.
     */
    private void tags() {
        this.getPersistentData().m_128379_("Marine", true);
        this.getPersistentData().m_128379_("Pirate", false);
        this.getPersistentData().m_128379_("Revolutionary", false);
    }

    @Override
    public void m_6075_() {
        this.tags();
        super.m_6075_();
    }
}
