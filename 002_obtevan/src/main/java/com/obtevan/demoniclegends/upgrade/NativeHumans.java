/*
 * Entity subclasses that reuse existing entity types with model support attached. Elder is an open
 * base over ElderModelEntity that adds nothing; Killingham extends it and re-applies
 * CombatFixes.equip when created and on every server tick. The other four wrap entity types from
 * the minepiece mod and implement AnimatedModel. Each keeps its own AnimationState, exposes the
 * inherited animationprocedure field and returns a fixed dimensions array.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatFixes;
import com.obtevan.demoniclegends.standalone.AnimatedModel;
import com.obtevan.demoniclegends.standalone.AnimationState;
import com.obtevan.demoniclegends.standalone.ElderModelEntity;

import net.mcreator.minepiece.entity.DorryEntity;
import net.mcreator.minepiece.entity.OarsEntity;
import net.mcreator.minepiece.entity.PacifistaEntity;
import net.mcreator.minepiece.entity.SaboEntity;
import net.mcreator.minepiece.entity.ShamrockEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public final class NativeHumans {
    /**
     * Left non-final so Killingham can extend it.
     */
    public static class Elder extends ElderModelEntity {
        public Elder(EntityType<? extends Mob> type, Level level) { super(type, level); }
    }

    public static final class Killingham extends Elder {
        /**
         * Equipment is applied only when f_46443_ is false, in the constructor and in m_8119_.
         */
        public Killingham(EntityType<? extends Mob> type, Level level) { super(type, level); if (!level.f_46443_) CombatFixes.equip(this); }
        @Override public double[] getDimensions() { return new double[]{26, 3, 8, 8}; }
        /**
         * Calling equip after super on each tick re-applies it even if the tick changed the
         * equipment.
         */
        @Override public void m_8119_() { super.m_8119_(); if (!m_9236_().f_46443_) CombatFixes.equip(this); }
    }

    public static final class Dragon extends SaboEntity implements AnimatedModel {
        /**
         * Each instance owns its AnimationState, handed out by getAnimationState.
         */
        private final AnimationState state=new AnimationState();
        /**
         * The raw EntityType cast lets the Mob-bounded type reach the parent constructor;
         * resetAnimationProcedure sets the inherited field to the "empty" name, and getDimensions
         * builds a new array on every call.
         */
        public Dragon(EntityType<? extends Mob> t, Level l){super((EntityType) t,l);} @Override public AnimationState getAnimationState(){return state;} @Override public String getAnimationProcedure(){return this.animationprocedure;} @Override public void resetAnimationProcedure(){this.animationprocedure="empty";} @Override public double[] getDimensions(){return new double[]{21,3,7,7};}
    }
    public static final class Garling extends ShamrockEntity implements AnimatedModel {
        private final AnimationState state=new AnimationState();
        /**
         * Same pattern as Dragon, with the array values that Harald and Emeth also return.
         */
        public Garling(EntityType<? extends Mob> t, Level l){super((EntityType) t,l);} @Override public AnimationState getAnimationState(){return state;} @Override public String getAnimationProcedure(){return this.animationprocedure;} @Override public void resetAnimationProcedure(){this.animationprocedure="empty";} @Override public double[] getDimensions(){return new double[]{29,3,9,9};}
    }
    public static final class Vegapunk extends PacifistaEntity implements AnimatedModel {
        private final AnimationState state=new AnimationState();
        /**
         * Same pattern as Dragon, but its dimensions array differs from every other class here.
         */
        public Vegapunk(EntityType<? extends Mob> t, Level l){super((EntityType) t,l);} @Override public AnimationState getAnimationState(){return state;} @Override public String getAnimationProcedure(){return this.animationprocedure;} @Override public void resetAnimationProcedure(){this.animationprocedure="empty";} @Override public double[] getDimensions(){return new double[]{10,2,0,0};}
    }
    public static final class Harald extends DorryEntity implements AnimatedModel {
        private final AnimationState state=new AnimationState();
        /**
         * Same pattern and same dimensions values as Garling.
         */
        public Harald(EntityType<? extends Mob> t, Level l){super((EntityType) t,l);} @Override public AnimationState getAnimationState(){return state;} @Override public String getAnimationProcedure(){return this.animationprocedure;} @Override public void resetAnimationProcedure(){this.animationprocedure="empty";} @Override public double[] getDimensions(){return new double[]{29,3,9,9};}
    }
    public static final class Emeth extends OarsEntity implements AnimatedModel {
        private final AnimationState state=new AnimationState();
        /**
         * Same pattern and same dimensions values as Garling.
         */
        public Emeth(EntityType<? extends Mob> t, Level l){super((EntityType) t,l);} @Override public AnimationState getAnimationState(){return state;} @Override public String getAnimationProcedure(){return this.animationprocedure;} @Override public void resetAnimationProcedure(){this.animationprocedure="empty";} @Override public double[] getDimensions(){return new double[]{29,3,9,9};}
    }
}
