package com.obtevan.demoniclegends.gear5.entity;

import com.obtevan.demoniclegends.gear5.procedures.AIBajrangGunProcedure;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The giant Bajrang Gun fist. It has no AI of its own: AIBajrangGunProcedure flies it along its
 * stored x/y/z_power, strikes on the way and on impact, and removes it after about 100 ticks.
 */
public class BajrangGunEntity extends PathfinderMob implements GeoEntity {
    public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(BajrangGunEntity.class, EntityDataSerializers.f_135030_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Clip to play once; "empty" when none is pending. */
    public String animationprocedure = "empty";

    public BajrangGunEntity(EntityType<BajrangGunEntity> type, Level level) {
        super(type, level);
        f_21364_ = 0;
        m_21557_(true);
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(ANIMATION, "undefined");
    }

    /** The server's clip, mirrored to clients; "undefined" when none was set. */
    public String getSyncedAnimation() { return f_19804_.m_135370_(ANIMATION); }
    public void setAnimation(String animation) { f_19804_.m_135381_(ANIMATION, animation); }
    public void setAnimationProcedure(String animation) { animationprocedure = animation; }

    @Override
    public void m_6075_() {
        super.m_6075_();
        AIBajrangGunProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
    }

    /** The fist is a move, not a target: it takes no damage and is never pushed. */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity entity) {}
    @Override public boolean m_6785_(double distance) { return false; }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.0D).m_22268_(Attributes.f_22276_, 1024.0D)
                .m_22268_(Attributes.f_22284_, 0.0D).m_22268_(Attributes.f_22281_, 0.0D);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "procedure", 0, state -> {
            if (animationprocedure.equals("empty")) return PlayState.STOP;
            state.setAnimation(RawAnimation.begin().thenPlay(animationprocedure));
            return PlayState.CONTINUE;
        }));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
