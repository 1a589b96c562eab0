/*
 * Defines one invisible hit volume attached to a Fenrir body, which FenrirParts moves with place
 * or parks far below the world when it is not active. Any damage it receives is forwarded through
 * FenrirParts.hurt to the parent. Its only state is the region index, which selects the box shape
 * in FenrirParts.align, and the parked flag, which lets park skip repeated placement.
 */
package com.obtevan.demoniclegends.fenrir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

public final class FenrirPart extends PartEntity<LivingEntity> {
    /**
     * Index from 0 to 6 as assigned by FenrirParts.create; align gives regions 0, 1 and 6 their
     * own shapes and treats 2 to 5 as four paired side boxes.
     */
    public final int region;

    /**
     * Set by park and cleared by place, so a part that stays inactive is moved only once instead
     * of on every align pass.
     */
    private boolean parked;

    /** Creates one invisible hit volume bound to the Fenrir body. */
    public FenrirPart(LivingEntity parent, int region) {
        super(parent);
        this.region = region;
    }

    /** True only while the parent is alive and in form 2. */
    public boolean active() {
        return FenrirController.form(getParent()) == 2 && getParent().m_6084_();
    }

    /**
     * Centres the position on the box horizontally and at its bottom vertically, then sets the box
     * itself; when called from park, parked is cleared here and set back to true by park
     * afterwards.
     */
    public void place(AABB box) {
        parked = false;
        m_6034_((box.f_82288_ + box.f_82291_) * 0.5, box.f_82289_, (box.f_82290_ + box.f_82293_) * 0.5);
        m_20011_(box);
    }

    public void park() {
        if (parked) return;
        // A zero-size box at a height of minus one million, far outside any search area near the
        // body.
        place(new AABB(0, -1_000_000, 0, 0, -1_000_000, 0));
        parked = true;
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override public boolean m_6087_() { return active(); }
    /**
     * Both overrides follow active, so an inactive part reports false for each.
     */
    @Override public boolean m_6084_() { return active(); }

    @Override
    public boolean m_7306_(Entity entity) {
        // Treats the part and its parent as the same entity.
        return entity == this || entity == getParent();
    }

    @Override public boolean m_6128_() { return true; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Inactive parts take no damage; otherwise the result is the parent's own hurt result, or
        // false when FenrirParts.hurt drops a repeated source within the same tick.
        return active() && FenrirParts.hurt(getParent(), source, amount);
    }

    /**
     * A fixed 0.1 size for every pose; the real hit volume comes only from place.
     */
    @Override public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20395_(0.1f, 0.1f); }
    @Override public boolean m_142391_() { return false; }
}
