/*
 * Elder variant of EthanbaronVNusjuroEntity that hands each tick to StandaloneCombat after the
 * parent's own tick, and adds ModelFactions target goals on top of the parent's goals. It exposes
 * the parent's animationprocedure string through AnimatedModel. Hand clearing runs both in the
 * constructor and after super.m_7378_, so a flagged profile ends up with empty hands either way.
 */
package com.obtevan.demoniclegends.standalone;

import net.mcreator.minepiece.entity.EthanbaronVNusjuroEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ElderModelEntity extends EthanbaronVNusjuroEntity implements AnimatedModel {
    private final AnimationState animationState = new AnimationState();

    public ElderModelEntity(EntityType<? extends ElderModelEntity> type, Level level) {
        super((EntityType) type, level);
        clearHandItems();
    }

    // Profiles flagged for empty hands have both hand slots cleared.
    private void clearHandItems() {
        // A null profile from CombatProfiles.forType leaves the equipment untouched.
        CombatProfiles.Profile profile = CombatProfiles.forType(m_6095_());
        if (profile != null && profile.emptyHands()) {
            m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        }
    }

    protected void m_8099_() {
        super.m_8099_();
        ModelFactions.addTargetGoals(this, this.f_21346_);
    }

    /**
     * Pose is ignored: every pose gets the same dimensions, taken from the entity type.
     */
    public EntityDimensions m_6972_(Pose pose) {
        return this.m_6095_().m_20680_();
    }

    public void m_8119_() {
        super.m_8119_();
        StandaloneCombat.entityTick(this);
    }

    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
    }

    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.clearHandItems();
    }

    @Override
    public AnimationState getAnimationState() {
        return this.animationState;
    }

    @Override
    public String getCurrentAnimation() {
        return this.animationprocedure;
    }

    @Override
    public void reset() {
        // "empty" is what getCurrentAnimation returns after a reset.
        this.animationprocedure = "empty";
    }
}
