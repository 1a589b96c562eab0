/*
 * Gunko entity adapted to the shared animated model. It adds faction goals on top of the parent's
 * and treats the entity whose id string matches its stored owner as an ally, never as a target.
 * Its combat values and size come from its entity type.
 */
package com.obtevan.demoniclegends.standalone;

import net.mcreator.minepiece.entity.GunkoEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public class GunkoModelEntity extends GunkoEntity implements AnimatedModel {
    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Faction goals are added after the parent's own, using f_21346_.
        ModelFactions.registerGoals(this, this.f_21346_);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Never target the summoner.
        return !this.isOwnedBy(target) && super.m_6779_(target);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        // The summoner always counts as an ally.
        return this.isOwnedBy(entity) || super.m_7307_(entity);
    }

    private boolean isOwnedBy(Entity entity) {
        // An empty OWNER_UUID string means no owner, so nothing matches; otherwise the string must
        // equal entity.m_20149_() exactly.
        String owner = this.getPersistentData().m_128461_("OWNER_UUID");
        return !owner.isEmpty() && entity != null
                && owner.equals(entity.m_20149_());
    }

    @Override
    public double[] getStatusValues() {
        return CombatProfiles.getCombatParams(this.m_6095_());
    }

    private final AnimationState animationState = new AnimationState();

    public GunkoModelEntity(EntityType<? extends GunkoModelEntity> type, Level world) {
        super((EntityType) type, world);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Every pose gets the same size, taken from the entity type.
        return m_6095_().m_20680_();
    }

    @Override
    public AnimationState getAnimationState() {
        return animationState;
    }

    @Override
    public String getAnimationProcedure() {
        return animationprocedure;
    }

    @Override
    public void resetAnimationProcedure() {
        // Resets to the literal string "empty", not to null.
        this.animationprocedure = "empty";
    }
}
