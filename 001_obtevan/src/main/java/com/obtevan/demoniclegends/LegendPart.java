/*
 * One hitbox piece of a legend, placed by LegendHitboxes and forwarding the damage it receives to
 * its parent. A part is active only while the parent passes m_6084_ and the parent's model id
 * matches the region's model, so parts that belong to other forms are parked out of reach.
 */
package com.obtevan.demoniclegends;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

public final class LegendPart extends PartEntity<LegendEntity> {
    private final LegendHitboxes.Region region;
    /**
     * Set once the part is parked, so repeated deactivation does not re-place the box; any call to
     * place clears it.
     */
    private boolean parked;

    public LegendPart(LegendEntity owner, LegendHitboxes.Region region) {
        super(owner);
        this.region = region;
    }

    public LegendHitboxes.Region region() { return region; }
    public boolean active() { return region != null && getParent().m_6084_() && getParent().modelId().equals(region.model()); }

    public void place(AABB bounds) {
        parked = false;
        // The position is the bottom centre of the box, the usual relation between an entity's
        // position and its bounds.
        m_20343_((bounds.f_82288_ + bounds.f_82291_) * .5, bounds.f_82289_, (bounds.f_82290_ + bounds.f_82293_) * .5);
        m_20011_(bounds);
    }

    // Moves the part far below the world so it cannot be hit
    public void deactivate() {
        if (parked) return;
        // A zero-size box one million blocks below the origin.
        place(new AABB(0, -1_000_000, 0, 0, -1_000_000, 0));
        parked = true;
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_6087_() { return active(); }
    @Override public boolean m_6084_() { return active(); }
    @Override public boolean m_6128_() { return true; }
    /**
     * Damage reaches the parent only while the part is active; a parked part returns false.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return active() && getParent().m_6469_(source, amount); }
    @Override public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20398_(0.1f, 0.1f); }
    @Override public boolean m_142391_() { return false; }
    /**
     * The parent counts as the same entity, so comparisons between a part and its owner match.
     */
    @Override public boolean m_7306_(Entity entity) { return this == entity || getParent() == entity; }
}
