/*
 * A stationary, animated non-player entity. Its constructor sets its flags and a fixed display
 * name. Its damage hook always refuses, and several other hooks do nothing. Its server tick pins
 * it to the position it had on its first server tick. That anchor lives in the entity's persistent
 * data, so it is kept across saves and any later move is snapped back.
 */
package com.obtevan.demoniclegends.update19871;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class Registrar131 extends PathfinderMob implements GeoEntity {
    /**
     * Created once per instance and returned unchanged by getAnimatableInstanceCache, so GeckoLib
     * keeps this entity's animation state in one place.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public Registrar131(EntityType<? extends Registrar131> type, Level level) {
        super(type, level);
        m_21557_(true);
        m_21530_();
        m_20331_(true);
        m_20242_(true);
        m_6593_(Component.m_237113_("Fleet Admiral Sakazuki — Warlord Office"));
        m_20340_(true);
    }

    protected void m_8099_() {
    }

    /**
     * Returning false for every source and amount means the entity never takes damage.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public void m_6710_(LivingEntity target) {
    }

    public void m_6074_() {
    }

    public void m_8119_() {
        super.m_8119_();
        // Velocity is cleared after the superclass tick on both sides, before the client return
        // below, so motion never builds up between position checks.
        m_20256_(Vec3.f_82478_);

        if (m_9236_().f_46443_)
            return;

        // The first server tick records the desk position; afterwards the entity is pinned there
        CompoundTag tag = getPersistentData();
        if (!tag.m_128471_("Anchored131")) {
            tag.m_128379_("Anchored131", true);
            tag.m_128347_("DeskX131", m_20185_());
            tag.m_128347_("DeskY131", m_20186_());
            tag.m_128347_("DeskZ131", m_20189_());
        }

        double x = tag.m_128459_("DeskX131");
        double y = tag.m_128459_("DeskY131");
        double z = tag.m_128459_("DeskZ131");

        // Sums the per-axis distance from the anchor. A drift of 0.0005 on each axis gives 0.0015,
        // which is above 0.001, so the position is reset; smaller noise is left alone.
        if (Math.abs(m_20185_() - x) + Math.abs(m_20186_() - y) + Math.abs(m_20189_() - z) > 1.0E-3)
            m_6034_(x, y, z);
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with zero transition ticks that always loops the idle animation, whatever
        // the entity is doing.
        controllers.add(
                new AnimationController<>(this, "official", 0, state -> state.setAndContinue(RawAnimation.begin().thenLoop("idle"))));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
