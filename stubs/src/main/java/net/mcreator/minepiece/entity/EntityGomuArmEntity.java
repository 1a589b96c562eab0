// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.EntityGomuArmEntity (a stretched rubber arm, owned by
// the one who throws it).
package net.mcreator.minepiece.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class EntityGomuArmEntity extends TamableAnimal implements GeoEntity {
    public static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.m_135353_(EntityGomuArmEntity.class, EntityDataSerializers.f_135030_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public EntityGomuArmEntity(EntityType<? extends EntityGomuArmEntity> type, Level world) { super(type, world); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(TEXTURE, "entity_gomu_arm");
    }

    public void setTexture(String texture) { f_19804_.m_135381_(TEXTURE, texture); }
    public String getTexture() { return f_19804_.m_135370_(TEXTURE); }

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

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        data.add(new AnimationController<>(this, "movement", 4, event -> event.setAndContinue(RawAnimation.begin().thenLoop("idle"))));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
