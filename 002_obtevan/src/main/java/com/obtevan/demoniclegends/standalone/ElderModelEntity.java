/*
 * An elder entity built on the external EthanbaronVNusjuroEntity that plugs into this mod's combat
 * and rendering. Construction and loading strip both hands when its combat profile is
 * animal-style. Goal setup adds faction targeting, and each tick runs StandaloneCombat.
 * KnightCombatAI picks the animation clip from the inherited animationprocedure field.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.upgrade.KnightCombatAI;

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
        // Clearing here covers newly made entities; m_7378_ repeats it because loading save data
        // brings equipment back.
        clearHandItems();
    }

    private void clearHandItems() {
        CombatProfiles.Profile profile = CombatProfiles.getProfile(m_6095_());
        // With no profile, or a profile that isn't animal-style, held items are kept.
        if (profile == null || !profile.animalCombat()) return;
        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
    }

    @Override protected void m_8099_() { super.m_8099_(); ModelFactions.registerGoals(this, this.f_21346_); }
    /**
     * The size comes from the entity type whatever the pose.
     */
    @Override public EntityDimensions m_6972_(Pose pose) { return m_6095_().m_20680_(); }
    @Override public void m_8119_() { super.m_8119_(); StandaloneCombat.entityTick(this); }
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); clearHandItems(); }
    @Override public AnimationState getAnimationState() { return animationState; }
    @Override public String getAnimationProcedure() { return KnightCombatAI.renderClip(this, animationprocedure); }
    /**
     * After a reset, renderClip receives "empty" as the current procedure.
     */
    @Override public void resetAnimationProcedure() { animationprocedure = "empty"; }
}
