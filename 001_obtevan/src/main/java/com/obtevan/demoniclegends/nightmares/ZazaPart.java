/*
 * Hitbox piece of a NightmareEntity: place fits it to a given box, and it forwards liveness,
 * picking and damage to the parent while keeping no synced or saved state of its own.
 */
package com.obtevan.demoniclegends.nightmares;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public final class ZazaPart extends PartEntity<NightmareEntity> {
    private EntityDimensions size = EntityDimensions.m_20395_(1F, 1F);

    public ZazaPart(NightmareEntity parent) { super(parent); }

    public void place(AABB box) {
        // Width comes from the X extent only, and moving the entity rebuilds its box from these
        // square dimensions, so the box must be applied after the move to keep the exact Z extent.
        size = EntityDimensions.m_20395_((float) (box.f_82291_ - box.f_82288_), (float) (box.f_82292_ - box.f_82289_));
        m_146884_(new Vec3((box.f_82288_ + box.f_82291_) / 2D, box.f_82289_, (box.f_82290_ + box.f_82293_) / 2D));
        m_20011_(box);
    }

    @Override public EntityDimensions m_6972_(Pose pose) { return size == null ? EntityDimensions.m_20395_(1F, 1F) : size; }
    @Override protected void m_8097_() {}
    @Override public boolean m_6087_() { return getParent().m_6084_(); }
    @Override public boolean m_6084_() { return getParent().m_6084_(); }
    /**
     * Counts as the same entity as its parent, so identity checks against the parent also match
     * the part.
     */
    @Override public boolean m_7306_(Entity entity) { return entity == this || entity == getParent(); }
    /**
     * Damage goes straight to the parent, so hitting any part hurts the whole nightmare.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return getParent().m_6469_(source, amount); }
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override protected void m_7378_(CompoundTag tag) {}
}
