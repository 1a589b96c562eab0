/*
 * Defines the leased wind spear, a single-stack epic SwordItem that erases itself on the server
 * whenever its lease tags do not match its current holder.
 */
package com.obtevan.demoniclegends.era1970;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;

public final class WindSpear extends SwordItem {
    public WindSpear() {
        super(Tiers.DIAMOND, 7, -2.3F, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public void m_6883_(ItemStack item, Level level, Entity holder, int slot, boolean selected) {
        if (level.f_46443_) return;
        // A spear only exists while its lease is valid for its current holder
        boolean leased = item.m_41784_().m_128403_("WindLease1970")
                && item.m_41784_().m_128342_("WindOwner1970").equals(holder.m_20148_())
                && level.m_46467_() < item.m_41784_().m_128454_("WindExpires1970");
        if (!leased) item.m_41764_(0);
    }
}
