/*
 * Defines a boss on top of MihawkEntity that clears its equipment except the main hand, takes
 * ImuEntity's attributes with two overrides, and on the server keeps the Roger effects and an
 * endless INFUSION effect topped up.
 */
package com.obtevan.demoniclegends.update1988;

import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.update1958.HealthLimit1958;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.entity.MihawkEntity;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class PrimeRyumaEntity extends MihawkEntity {
    public PrimeRyumaEntity(EntityType<PrimeRyumaEntity> type, Level world) {
        super(type, world);
        m_21530_();
        // The main hand is left out, so the item the superclass gives it stays.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.OFFHAND})
            m_8061_(slot, ItemStack.f_41583_);
        for (EquipmentSlot slot : EquipmentSlot.values()) m_21409_(slot, 0F);
    }

    public static AttributeSupplier.Builder ryumaAttributes() {
        // Runs on f_22276_ before 1049 is assigned to that attribute below.
        HealthLimit1958.ensure(Attributes.f_22276_, RangedAttribute.class);
        return ImuEntity.attributes().m_22268_(Attributes.f_22276_, 1049)
                .m_22268_(Attributes.f_22279_, 0.42);
    }

    private void refreshBuffs() {
        MinePieceCombat.applyRogerEffects(this);
        MobEffect effect = StandaloneEffects.INFUSION.get();
        MobEffectInstance current = m_21124_(effect);
        // A missing effect, or a finite one with under 60 ticks left (59 yes, 60 no), is replaced
        // by a -1 duration instance.
        if (current == null || (!current.m_267577_() && current.m_19557_() < 60))
            m_7292_(new MobEffectInstance(effect, -1, 0, false, false, true));
    }

    @Override public void m_8119_() {
        super.m_8119_();
        // Runs on the server side only, on tick 1 and every 20th tick after, well inside the
        // 60-tick renewal window.
        if (!m_9236_().f_46443_ && m_6084_() && (f_19797_ == 1 || f_19797_ % 20 == 0))
            refreshBuffs();
    }
}
