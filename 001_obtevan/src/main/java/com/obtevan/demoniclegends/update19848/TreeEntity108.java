/*
 * A rig mob with no AI goals whose every update defers to Forest108.tickRig. begin starts an
 * action: it flips the side between 1 and -1, syncs side, start time, mode and yaw, clears
 * impacted, and sets ready to the game time after ForestRules108.duration(mode) ticks. finish
 * syncs side 0, clears point and sets impacted. Loading from a save calls finish, so no action
 * carries over. One looping idle animation plays.
 */
package com.obtevan.demoniclegends.update19848;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class TreeEntity108 extends PathfinderMob implements GeoEntity {
    /**
     * Synced so clients see the current action's start time, side (0 when idle), mode and yaw.
     */
    public static final EntityDataAccessor<Integer> TREE_START = SynchedEntityData.m_135353_(TreeEntity108.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> TREE_SIDE = SynchedEntityData.m_135353_(TreeEntity108.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> TREE_MODE = SynchedEntityData.m_135353_(TreeEntity108.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Float> TREE_YAW = SynchedEntityData.m_135353_(TreeEntity108.class, EntityDataSerializers.f_135029_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Starts at Long.MIN_VALUE, a value no game time matches.
     */
    public long lastTick = Long.MIN_VALUE;
    public long ready;
    /**
     * Starts at -1, so the first begin gives side 1 and later calls alternate -1, 1, -1.
     */
    public int lastSide = -1;
    public boolean impacted;
    public Vec3 point;

    public TreeEntity108(EntityType<? extends TreeEntity108> type, Level level) {
        super(type, level);
        m_274367_(4);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(TREE_START, 0);
        f_19804_.m_135372_(TREE_SIDE, 0);
        f_19804_.m_135372_(TREE_MODE, 0);
        f_19804_.m_135372_(TREE_YAW, 0F);
    }

    public int side() {
        return f_19804_.m_135370_(TREE_SIDE);
    }

    public int mode() {
        return f_19804_.m_135370_(TREE_MODE);
    }

    /**
     * Ticks since the last begin; before any begin, it counts from game time 0.
     */
    public int age() {
        return (int) m_9236_().m_46467_() - f_19804_.m_135370_(TREE_START);
    }

    public float yaw() {
        return f_19804_.m_135370_(TREE_YAW);
    }

    /**
     * ready is the start time plus the mode's duration: begun at 500 with a duration of 20, it
     * gives 520.
     */
    public void begin(int mode, float originalYaw) {
        lastSide = -lastSide;
        f_19804_.m_135381_(TREE_SIDE, lastSide);
        f_19804_.m_135381_(TREE_START, (int) m_9236_().m_46467_());
        f_19804_.m_135381_(TREE_MODE, mode);
        f_19804_.m_135381_(TREE_YAW, originalYaw);
        impacted = false;
        ready = m_9236_().m_46467_() + ForestRules108.duration(mode);
    }

    public void finish() {
        f_19804_.m_135381_(TREE_SIDE, 0);
        point = null;
        impacted = true;
    }

    /**
     * No goals are registered; behaviour is driven from tickRig.
     */
    @Override
    protected void m_8099_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Called after the base update, so tickRig sees this tick's state.
        Forest108.tickRig(this);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Culling box grown by 10 on every side, so the rig stays drawn while its own box is just out
     * of view.
     */
    @Override
    public AABB m_6921_() {
        return m_20191_().m_82400_(10);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        finish();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // A single controller with a transition time of 0 that keeps looping forest_idle.
        registrar.add(new AnimationController<>(this, "forest", 0, state -> state.setAndContinue(RawAnimation.begin().thenLoop("forest_idle"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
