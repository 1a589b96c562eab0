/*
 * Defines the Joyboy NPC on top of LuffyWanoCountryEntity, with synced flags for Gear 5 and
 * barrage. On the server, m_8119_, m_6075_ and m_7378_ call syncForm. syncForm latches Gear 5 once
 * GEAR amplifier 4 appears, keeps reapplying it with duration -1, and updates GEAR_FIVE and the
 * FORM attribute. m_6075_ also tops up a fixed set of effects through nativeStatus, and m_8119_
 * drives NpcBarrageController.
 */
package com.obtevan.demoniclegends.joyboy;

import com.obtevan.demoniclegends.gear5.NpcBarrageController;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class JoyboyEntity extends LuffyWanoCountryEntity {
    /**
     * Both flags start false in m_8097_. GEAR_FIVE is written only by syncForm, and BARRAGE_ACTIVE
     * is written through barrageActive(boolean).
     */
    public static final EntityDataAccessor<Boolean> GEAR_FIVE =
        SynchedEntityData.m_135353_(JoyboyEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> BARRAGE_ACTIVE =
        SynchedEntityData.m_135353_(JoyboyEntity.class, EntityDataSerializers.f_135035_);
    public static final int SUPREME_KING_LEVEL = 10;
    /**
     * Used as the amplifier for all three haki effects in nativeStatus.
     */
    public static final int MAX_HAKI = 9;

    public JoyboyEntity(EntityType<JoyboyEntity> type, Level level) {
        super(type, level);
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) m_8061_(slot, ItemStack.f_41583_);
        m_21153_(999.0F);
        setTexture("joyboy");
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(GEAR_FIVE, false);
        f_19804_.m_135372_(BARRAGE_ACTIVE, false);
    }

    public boolean barrageActive() { return (Boolean)f_19804_.m_135370_(BARRAGE_ACTIVE); }
    public void barrageActive(boolean value) { f_19804_.m_135381_(BARRAGE_ACTIVE, value); }
    public boolean gearFive() { return (Boolean)f_19804_.m_135370_(GEAR_FIVE); }
    public int gear() {
        MobEffectInstance gear = m_21124_((MobEffect)MinepieceModMobEffects.GEAR.get());
        // No GEAR effect gives 0; otherwise the gear is the amplifier plus 1, so amplifier 1 is
        // gear 2 and amplifier 4 is gear 5.
        return gear == null ? 0 : gear.m_19564_() == 4 ? 5 : gear.m_19564_() + 1;
    }

    public void syncForm() {
        if (!m_9236_().f_46443_) {
            // Once Gear 5 was reached, keep restoring it
            MobEffectInstance raw = m_21124_((MobEffect)MinepieceModMobEffects.GEAR.get());
            // The latch is a flag in persistent data, so once amplifier 4 is seen, any later loss
            // or lower GEAR is replaced by amplifier 4 with duration -1.
            if (raw != null && raw.m_19564_() == 4) getPersistentData().m_128379_("JoyboyGear5Latched155", true);
            if (getPersistentData().m_128471_("JoyboyGear5Latched155") && (raw == null || raw.m_19564_() != 4))
                m_7292_(new MobEffectInstance((MobEffect)MinepieceModMobEffects.GEAR.get(), -1, 4, false, false));
        }
        if (!m_9236_().f_46443_) {
            MobEffectInstance raw = m_21124_((MobEffect)MinepieceModMobEffects.GEAR.get());
            // Amplifier 4 whose m_267577_ is false is swapped for the duration -1 version, and
            // amplifier 4 also removes JoyboyRegistry.HUNGER.
            if (raw != null && raw.m_19564_() == 4 && !raw.m_267577_())
                m_7292_(new MobEffectInstance((MobEffect)MinepieceModMobEffects.GEAR.get(), -1, 4, false, false));
            if (raw != null && raw.m_19564_() == 4) m_21195_((MobEffect)JoyboyRegistry.HUNGER.get());
        }
        MobEffectInstance framework = m_21124_((MobEffect)MinepieceModMobEffects.GEAR.get());
        boolean active = framework != null && framework.m_19564_() == 4;
        // GEAR_FIVE is written only on a change. On leaving Gear 5, an f_19600_ effect at
        // amplifier 30 is replaced by 26, because boost alone would keep the stronger 30.
        if (active != gearFive()) {
            f_19804_.m_135381_(GEAR_FIVE, active);
            if (!active) {
                MobEffectInstance jump = m_21124_(MobEffects.f_19600_);
                if (jump != null && jump.m_19564_() == 30) {
                    m_21195_(MobEffects.f_19600_);
                    boost(MobEffects.f_19600_, 26);
                }
            }
        }
        AttributeInstance form = m_21051_((Attribute)JoyboyRegistry.FORM.get());
        // FORM gets 5 in Gear 5, 0 without GEAR, and otherwise the amplifier plus 1, matching
        // gear().
        if (form != null) form.m_22100_(active ? 5.0 : framework == null ? 0.0 : framework.m_19564_() + 1);
    }

    public void nativeStatus() {
        // Sets f_19600_ to 30 in Gear 5 and 26 otherwise, f_19606_ to 3, the three haki effects to
        // MAX_HAKI and INFUSION to 0.
        boost(MobEffects.f_19600_, gearFive() ? 30 : 26);
        boost(MobEffects.f_19606_, 3);
        boost((MobEffect)MinepieceModMobEffects.ARMAMENT_HAKI.get(), MAX_HAKI);
        boost((MobEffect)MinepieceModMobEffects.OBSERVATION_HAKI.get(), MAX_HAKI);
        boost((MobEffect)MinepieceModMobEffects.SOVEREIGN_HAKI.get(), MAX_HAKI);
        boost((MobEffect)StandaloneEffects.INFUSION.get(), 0);
    }

    private void boost(MobEffect effect, int amplifier) {
        MobEffectInstance existing = m_21124_(effect);
        // Reapplies with Integer.MAX_VALUE duration when the effect is missing, weaker than
        // requested, or has under 60 left; a stronger effect with time left is kept.
        if (existing == null || existing.m_19564_() < amplifier || existing.m_19557_() < 60)
            m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, amplifier, false, false));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            syncForm();
            NpcBarrageController.tick(this);
        }
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (!m_9236_().f_46443_) {
            syncForm();
            nativeStatus();
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Running syncForm after loading restores the latched gear and the synced flag without
        // waiting for the next tick.
        if (!m_9236_().f_46443_) syncForm();
    }
}
