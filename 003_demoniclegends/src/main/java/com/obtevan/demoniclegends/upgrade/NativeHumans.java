/*
 * Defines entity subclasses that add animation and size data to existing human bodies. Elder adds
 * only a constructor to ElderModelEntity, and Killingham extends it to call CombatFixes.equip when
 * created and again after every tick, in both cases only when the level's f_46443_ flag is false.
 * Dragon, Garling, Vegapunk, Harald and Emeth each extend a minepiece entity class and implement
 * AnimatedModel. Each keeps its own AnimationState, exposes the inherited animationprocedure
 * string and resets it to "empty". Every getSizeParams override builds a new four-number array on
 * each call.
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

/** Native human entity bodies with animation state. */
public final class NativeHumans {
    /**
     * Left non-final so Killingham can extend it; the constructor only forwards to
     * ElderModelEntity.
     */
    public static class Elder extends ElderModelEntity {
        public Elder(EntityType<? extends Mob> type, Level level) {
            super(type, level);
        }
    }

    public static final class Killingham extends Elder {
        public Killingham(EntityType<? extends Mob> type, Level level) {
            super(type, level);
            // Skipped when level.f_46443_ is true, matching the condition used by the per-tick
            // call below.
            if (!level.f_46443_) CombatFixes.equip(this);
        }
        /**
         * A new array is returned on each call, so a caller that changes it does not affect later
         * results.
         */
        @Override public double[] getSizeParams() { return new double[]{26, 3, 8, 8}; }

        @Override
        public void m_8119_() {
            // equip runs after the inherited tick, so it acts on whatever state that tick left
            // behind.
            super.m_8119_();
            // Re-equip on the server every tick.
            if (!m_9236_().f_46443_) CombatFixes.equip(this);
        }
    }

    public static final class Dragon extends SaboEntity implements AnimatedModel {
        /**
         * Each instance owns its state object, so animation progress is never shared between two
         * entities.
         */
        private final AnimationState state = new AnimationState();
        public Dragon(EntityType<? extends Mob> type, Level level) { super((EntityType) type, level); }
        @Override public AnimationState getAnimationState() { return state; }
        @Override public String getAnimationProcedure() { return this.animationprocedure; }
        /**
         * Writes the string "empty" rather than null, so getAnimationProcedure never returns null
         * after a reset.
         */
        @Override public void resetAnimationProcedure() { this.animationprocedure = "empty"; }
        @Override public double[] getSizeParams() { return new double[]{21, 3, 9, 9}; }
    }

    public static final class Garling extends ShamrockEntity implements AnimatedModel {
        private final AnimationState state = new AnimationState();
        public Garling(EntityType<? extends Mob> type, Level level) { super((EntityType) type, level); }
        @Override public AnimationState getAnimationState() { return state; }
        @Override public String getAnimationProcedure() { return this.animationprocedure; }
        @Override public void resetAnimationProcedure() { this.animationprocedure = "empty"; }
        @Override public double[] getSizeParams() { return new double[]{29, 3, 9, 9}; }
    }

    public static final class Vegapunk extends PacifistaEntity implements AnimatedModel {
        private final AnimationState state = new AnimationState();
        public Vegapunk(EntityType<? extends Mob> type, Level level) { super((EntityType) type, level); }
        @Override public AnimationState getAnimationState() { return state; }
        @Override public String getAnimationProcedure() { return this.animationprocedure; }
        @Override public void resetAnimationProcedure() { this.animationprocedure = "empty"; }
        @Override public double[] getSizeParams() { return new double[]{10, 2, 0, 0}; }
    }

    public static final class Harald extends DorryEntity implements AnimatedModel {
        private final AnimationState state = new AnimationState();
        public Harald(EntityType<? extends Mob> type, Level level) { super((EntityType) type, level); }
        @Override public AnimationState getAnimationState() { return state; }
        @Override public String getAnimationProcedure() { return this.animationprocedure; }
        @Override public void resetAnimationProcedure() { this.animationprocedure = "empty"; }
        @Override public double[] getSizeParams() { return new double[]{29, 3, 9, 9}; }
    }

    public static final class Emeth extends OarsEntity implements AnimatedModel {
        private final AnimationState state = new AnimationState();
        public Emeth(EntityType<? extends Mob> type, Level level) { super((EntityType) type, level); }
        @Override public AnimationState getAnimationState() { return state; }
        @Override public String getAnimationProcedure() { return this.animationprocedure; }
        @Override public void resetAnimationProcedure() { this.animationprocedure = "empty"; }
        @Override public double[] getSizeParams() { return new double[]{29, 3, 9, 9}; }
    }
}
