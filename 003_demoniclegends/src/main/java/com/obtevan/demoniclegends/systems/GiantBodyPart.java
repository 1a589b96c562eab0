/*
 * An invisible collision part attached to a Mob; the owner positions it by calling place with a
 * world box, and the part has no stored state of its own because its save and load hooks are
 * empty. Hits are forwarded to the parent, and the m_6084_ and m_6087_ checks are forwarded to it
 * too.
 */
package com.obtevan.demoniclegends.systems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

/** Invisible part used only as an individually placed large-body collision region. */
public final class GiantBodyPart extends PartEntity<Mob> {
    public final int region; // 0 lower, 1 middle, 2 top region of the body
    public GiantBodyPart(Mob parent, int region) { super(parent); this.region = region; }
    public void place(AABB box) {
        // Puts the part at the box's horizontal center and at its floor, then sets the box itself,
        // so the collision region is the given box rather than the 0.1 by 0.1 size returned below.
        m_20343_((box.f_82288_ + box.f_82291_) * 0.5, box.f_82289_, (box.f_82290_ + box.f_82293_) * 0.5);
        m_20011_(box);
    }
    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag compound) {}
    @Override protected void m_7380_(CompoundTag compound) {}
    @Override public boolean m_6087_() { return getParent().m_6084_(); }
    @Override public boolean m_6084_() { return getParent().m_6084_(); }
    /**
     * Treats the parent as the same entity as this part.
     */
    @Override public boolean m_7306_(Entity other) { return this == other || getParent() == other; }
    @Override public boolean m_6128_() { return true; }
    /**
     * Damage reaches the parent only while the parent passes m_6084_; otherwise false is returned
     * without forwarding.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return getParent().m_6084_() && getParent().m_6469_(source, amount); }
    @Override public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20398_(0.1F, 0.1F); }
    @Override public boolean m_142391_() { return false; }
}
