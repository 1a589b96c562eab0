/*
 * A bandit subclass that starts with an empty main hand and hands control to VenomController on
 * every server-side tick, after the inherited tick logic has run.
 */
package com.obtevan.demoniclegends.venom1980;

import net.mcreator.minepiece.entity.BanditEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class MagellanEntity extends BanditEntity
{
    public MagellanEntity(EntityType<MagellanEntity> type, Level world)
    {
        super(type, world);
        this.m_21530_();
        // Clears whatever the bandit constructor may have equipped in the main hand.
        this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }

    @Override
    public void m_6075_()
    {
        super.m_6075_();
        // The controller runs only on the logical server and never on clients.
        if (!this.m_9236_().f_46443_) VenomController.npc(this);
    }
}
