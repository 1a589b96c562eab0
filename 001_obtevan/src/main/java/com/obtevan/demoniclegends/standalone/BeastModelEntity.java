/*
 * A Monster that keeps its own AnimationState and treats one entity, whose UUID text sits in its
 * persistent data, as its owner. isOwnedBy feeds both the target and the ally overrides. m_8107_
 * pushes the type's combat profile through SetStatusProcedure.
 */
package com.obtevan.demoniclegends.standalone;

import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Capanga com modelo bedrock: luta corpo a corpo e não ataca a própria dona. */
public class BeastModelEntity extends Monster implements AnimatedModel {
    /** Chave do persistentData com o UUID (em texto) da dona. */
    public static final String OWNER_UUID_KEY = "OWNER_UUID";
    /**
     * One instance per entity, returned by reference, so changes made through getAnimationState
     * persist.
     */
    private final AnimationState state = new AnimationState();

    /**
     * For the step value, a model width of 4 gives 4 * 0.35 = 1.4; width 2 gives 0.7, raised to 1,
     * and width 10 gives 3.5, capped at 3.
     */
    public BeastModelEntity(EntityType<? extends BeastModelEntity> type, Level world) {
        super(type, world);
        this.f_21364_ = 50;
        this.m_21530_();
        // passo cresce com a largura do modelo, entre 1 e 3 blocos
        this.m_274367_(java.lang.Math.max(1.0f, java.lang.Math.min(3.0f, this.m_20205_() * 0.35f)));
    }

    @Override
    protected void m_8099_() {
        // Goals are added with priorities 0, 2, 5, 6 and 7, then ModelFactions adds its own to
        // f_21346_.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new ModelMeleeGoal(this, 1.2));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 16));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        ModelFactions.registerGoals(this, this.f_21346_);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // The owner is refused before the superclass check runs; any other entity falls through to
        // it.
        return !isOwnedBy(target) && super.m_6779_(target);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        return isOwnedBy(entity) || super.m_7307_(entity);
    }

    private boolean isOwnedBy(Entity entity) {
        String owner = this.getPersistentData().m_128461_(OWNER_UUID_KEY);
        // An empty stored owner text or a null entity gives false.
        return !owner.isEmpty() && entity != null && owner.equals(entity.m_20149_());
    }

    /** No servidor aplica o perfil de status do tipo da entidade, se houver. */
    @Override
    public void m_8107_() {
        super.m_8107_();
        double[] status = CombatProfiles.getCombatParams(this.m_6095_());
        // The profile array must hold at least four values; a null profile or the client side
        // skips the call, and each server call applies it again.
        if (status != null && !this.m_9236_().m_5776_()) {
            SetStatusProcedure.execute(this, status[0], status[1], status[2], status[3]);
        }
    }

    @Override
    public AnimationState getAnimationState() {
        return this.state;
    }
}
