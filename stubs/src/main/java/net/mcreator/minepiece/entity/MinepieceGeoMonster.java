// Stand-in for the MinePiece mod: the members its generated GeckoLib mobs all share (each MinePiece mob class carries
// the same synced animation and texture, save data and animation controllers; here they are written once and the
// mob classes extend this).
package net.mcreator.minepiece.entity;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class MinepieceGeoMonster extends Monster implements GeoEntity, IAnimatableEntity {
    public static final EntityDataAccessor<Boolean> SHOOT = SynchedEntityData.m_135353_(MinepieceGeoMonster.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(MinepieceGeoMonster.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.m_135353_(MinepieceGeoMonster.class, EntityDataSerializers.f_135030_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public String animationprocedure = "empty";

    protected MinepieceGeoMonster(EntityType<? extends Monster> type, Level world, String texture) {
        super(type, world);
        f_21364_ = 0;
        m_21557_(false);
        setTexture(texture);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(SHOOT, false);
        f_19804_.m_135372_(ANIMATION, "undefined");
        f_19804_.m_135372_(TEXTURE, "texture");
    }

    /** MinePiece's mobs fight in melee, wander, look around and swim; their techniques come from their AI procedures. */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2, false));
        f_21345_.m_25352_(2, new RandomStrollGoal(this, 1));
        f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        f_21345_.m_25352_(5, new FloatGoal(this));
    }

    public void setTexture(String texture) { f_19804_.m_135381_(TEXTURE, texture); }
    public String getTexture() { return f_19804_.m_135370_(TEXTURE); }

    @Override public String getSyncedAnimation() { return f_19804_.m_135370_(ANIMATION); }
    @Override public void setAnimation(String animation) { f_19804_.m_135381_(ANIMATION, animation); }
    @Override public void setAnimationProcedure(String procedure) { this.animationprocedure = procedure; }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128359_("Texture", getTexture());
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        if (compound.m_128441_("Texture")) setTexture(compound.m_128461_("Texture"));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22276_, 20).m_22268_(Attributes.f_22284_, 0)
            .m_22268_(Attributes.f_22281_, 3).m_22268_(Attributes.f_22277_, 16);
    }

    private PlayState movementPredicate(AnimationState<MinepieceGeoMonster> event) {
        if (!animationprocedure.equals("empty")) return PlayState.STOP;
        return event.setAndContinue(RawAnimation.begin().thenLoop(event.isMoving() ? "walk" : "idle"));
    }

    private PlayState procedurePredicate(AnimationState<MinepieceGeoMonster> event) {
        if (animationprocedure.equals("empty")) return PlayState.STOP;
        event.getController().setAnimation(RawAnimation.begin().thenPlay(animationprocedure));
        if (event.getController().hasAnimationFinished()) {
            animationprocedure = "empty";
            event.getController().forceAnimationReset();
        }
        return PlayState.CONTINUE;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        data.add(new AnimationController<>(this, "movement", 4, this::movementPredicate));
        data.add(new AnimationController<>(this, "procedure", 4, this::procedurePredicate));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /** MinePiece's characters stay in the world when players go far away. */
    @Override public boolean m_6785_(double distanceSqr) { return false; }
}
