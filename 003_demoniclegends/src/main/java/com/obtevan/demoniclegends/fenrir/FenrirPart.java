package com.obtevan.demoniclegends.fenrir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

/**
 * Invisible hit volume that stands in for one region of a Fenrir body and forwards damage to it.
 */
public final class FenrirPart extends PartEntity<LivingEntity> {
    public final int region;

    private boolean parked;

    /** Creates one invisible hit volume bound to the Fenrir body. */
    public FenrirPart(LivingEntity parent, int region) {
        super(parent);
        this.region = region;
    }

    /** True only while the parent is alive and in form 2. */
    public boolean active() {
        return FenrirController.form(getParent()) == 2 && getParent().isAlive();
    }

    public void place(AABB box) {
        parked = false;
        setPos((box.minX + box.maxX) * 0.5, box.minY, (box.minZ + box.maxZ) * 0.5);
        setBoundingBox(box);
    }

    public void park() {
        // Parking is idempotent, so calling it every tick while inactive moves the part only once
        // until place clears the flag.
        if (parked) return;
        // A zero-size box far below the world keeps an inactive part out of area searches and
        // hits.
        place(new AABB(0, -1_000_000, 0, 0, -1_000_000, 0));
        parked = true;
    }

    @Override protected void defineSynchedData() {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override public boolean isPickable() { return active(); }
    @Override public boolean isAlive() { return active(); }

    @Override
    public boolean is(Entity entity) {
        // Treats the body as this same entity, so identity checks see the part and its parent as
        // one.
        return entity == this || entity == getParent();
    }

    @Override public boolean ignoreExplosion() { return true; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only an active part passes damage on; FenrirParts.hurt collapses repeat hits within a
        // tick.
        return active() && FenrirParts.hurt(getParent(), source, amount);
    }

    /**
     * Tiny fixed size; the real hit volume is the box set by place.
     */
    @Override public EntityDimensions getDimensions(Pose pose) { return EntityDimensions.fixed(0.1f, 0.1f); }
    @Override public boolean shouldBeSaved() { return false; }
}
