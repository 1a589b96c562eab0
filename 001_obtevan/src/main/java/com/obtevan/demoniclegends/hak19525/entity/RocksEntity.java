/*
 * Defines the Rocks boss mob and the hidden rig body that draws a Rocks style player. On spawn it
 * gets his tags and gear through RocksTags19525. On each server tick, an entity with AI hands
 * control to Rocks85, while a no-AI rig only does base ticking. A synced string carries a clip
 * name, and the GeckoLib controller plays whatever clip name animationprocedure holds, stopping on
 * "empty".
 */
package com.obtevan.demoniclegends.hak19525.entity;

import com.obtevan.demoniclegends.hak19525.RocksTags19525;
import com.obtevan.demoniclegends.update1985.UpdateRules1985;
import com.obtevan.demoniclegends.update19826.Rocks85;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Rocks D. Xebec ("demoniclegends:rocks"). The server picks his attack clip (RocksAnimations19525)
 * and syncs it through ANIMATION; the client plays animationprocedure. His techniques run through
 * Rocks85 on every server tick. The same type also serves as the hidden rig that draws a Rocks
 * style player (HakForms19525).
 */
public class RocksEntity extends PathfinderMob implements GeoEntity {
    /**
     * Synced string, so the client sees the clip name the server sets; it is registered against
     * this class.
     */
    public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(RocksEntity.class, EntityDataSerializers.f_135030_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Clip the client controller plays; "empty" means none and is the starting value.
     */
    public String animationprocedure = "empty";

    public RocksEntity(EntityType<RocksEntity> type, Level level) {
        super(type, level);
        // No experience is dropped on death, and the mob is marked persistent, so it is not
        // despawned by distance.
        f_21364_ = 0;
        m_21530_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Each synced key must be defined here before use; this one starts as "undefined", not
        // "empty".
        f_19804_.m_135372_(ANIMATION, "undefined");
    }

    public String getSyncedAnimation() { return f_19804_.m_135370_(ANIMATION); }
    public void setAnimation(String animation) { f_19804_.m_135381_(ANIMATION, animation); }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Lower numbers run first: floating in water, then a melee chase at 1.2 times speed that
        // keeps pursuing an unseen target (the true flag), then wandering and looking around.
        // Retaliation against attackers picks the target.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, true));
        f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 16.0F));
        f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        // The vanilla spawn setup runs first, and its result is returned unchanged.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        // A spawned Rocks is a pirate with his tags and his sword.
        RocksTags19525.execute(level, m_20185_(), m_20186_(), m_20189_(), this);
        return result;
    }

    @Override
    public void m_6075_() {
        // The technique step runs only on the server and only with AI; base ticking still runs for
        // rigs and on the client.
        super.m_6075_();
        // A rig (no AI) only mirrors its player; the boss runs his techniques on the server.
        if (!m_9236_().f_46443_ && !m_21525_()) Rocks85.tick(this);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Health comes from UpdateRules1985; the rest are 0.3 speed, 10 armor, 20 attack (which
        // SkillRocksProcedure adds to each technique's hit), 48 follow range and 0.8 knockback
        // resistance.
        return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22276_, UpdateRules1985.ROCKS_HEALTH)
                .m_22268_(Attributes.f_22284_, 10.0D).m_22268_(Attributes.f_22281_, 20.0D)
                .m_22268_(Attributes.f_22277_, 48.0D).m_22268_(Attributes.f_22278_, 0.8D);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Controller "procedure" blends over 4 ticks; "empty" stops it, and any other name is
        // played as the clip of that name.
        controllers.add(new AnimationController<>(this, "procedure", 4, state -> {
            if (animationprocedure.equals("empty")) return PlayState.STOP;
            state.setAnimation(RawAnimation.begin().thenPlay(animationprocedure));
            return PlayState.CONTINUE;
        }));
    }

    /**
     * GeckoLib keeps this entity's animation state in this cache.
     */
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
