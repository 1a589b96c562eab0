/*
 * Entity classes that fit MinePiece mobs and an elder model base into this mod's animated-model
 * interface. Dragon, Harald, Emeth, Vegapunk and Garling each add their own AnimationState and
 * report the inherited animationprocedure string as the current animation, with reset writing
 * "empty". getDimensions returns a fixed four-number array per class, except Emeth, which asks
 * Emeth90. Killingham and Emeth also register extra synced data and route ticks, damage or
 * animation choice through helper classes.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatFixes;
import com.obtevan.demoniclegends.standalone.AnimatedModel;
import com.obtevan.demoniclegends.standalone.AnimationState;
import com.obtevan.demoniclegends.standalone.ElderModelEntity;
import com.obtevan.demoniclegends.update19822.KillinghamCombat81;
import com.obtevan.demoniclegends.update19831.Emeth90;
import com.obtevan.demoniclegends.update1989.OmenArmor;
import com.obtevan.demoniclegends.update1989.OmenSync;

import net.mcreator.minepiece.entity.DorryEntity;
import net.mcreator.minepiece.entity.OarsEntity;
import net.mcreator.minepiece.entity.PacifistaEntity;
import net.mcreator.minepiece.entity.SaboEntity;
import net.mcreator.minepiece.entity.ShamrockEntity;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public final class NativeHumans {
  /**
   * The raw EntityType cast lets a Mob-typed entity type reach the ElderModelEntity constructor;
   * Killingham builds on this class.
   */
  public static class Elder extends ElderModelEntity {
    public Elder(EntityType<? extends Mob> type, Level level) { super((EntityType) type, level); }
  }

  public static final class Killingham extends Elder {
    public Killingham(EntityType<? extends Mob> type, Level level) {
      super(type, level);
      // Equipment is applied only on the server, at creation and again after every tick below.
      if (!level.f_46443_) CombatFixes.equip(this);
    }

    /**
     * OmenSync.define runs after the parent has set up its synced data.
     */
    @Override protected void m_8097_() { super.m_8097_(); OmenSync.define(this); }

    @Override public void m_8119_() {
      super.m_8119_();
      if (!m_9236_().f_46443_) CombatFixes.equip(this);
      KillinghamCombat81.afterTick(this);
    }

    /**
     * OmenArmor.check runs after every hit, even when super reports no damage, and super's result
     * is returned unchanged.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) {
      boolean damage = super.m_6469_(source, amount);
      OmenArmor.check(this);
      return damage;
    }

    @Override public double[] getDimensions() { return new double[] {26.0, 3.0, 8.0, 8.0}; }
  }

  public static final class Dragon extends SaboEntity implements AnimatedModel {
    /**
     * Each instance holds its own state, returned by getAnimationState.
     */
    private final AnimationState state = new AnimationState();

    public Dragon(EntityType<? extends Mob> type, Level level) { super((EntityType) type, level); }

    @Override public AnimationState getAnimationState() { return state; }
    @Override public String getAnimation() { return animationprocedure; }
    @Override public void resetAnimation() { animationprocedure = "empty"; }
    @Override public double[] getDimensions() { return new double[] {21.0, 3.0, 9.0, 9.0}; }
  }

  public static final class Harald extends DorryEntity implements AnimatedModel {
    private final AnimationState state = new AnimationState();

    public Harald(EntityType<? extends Mob> type, Level level) { super((EntityType) type, level); }

    @Override public AnimationState getAnimationState() { return state; }
    @Override public String getAnimation() { return animationprocedure; }
    @Override public void resetAnimation() { animationprocedure = "empty"; }
    @Override public double[] getDimensions() { return new double[] {29.0, 3.0, 9.0, 9.0}; }
  }

  public static final class Emeth extends OarsEntity implements AnimatedModel {
    private final AnimationState state = new AnimationState();
    /**
     * Static, so one synced integer key is shared by every Emeth instance.
     */
    public static final EntityDataAccessor<Integer> EMETH_PHASE19831 = SynchedEntityData.m_135353_(Emeth.class, EntityDataSerializers.f_135028_);

    public Emeth(EntityType<? extends Mob> type, Level level) { super((EntityType) type, level); }

    @Override public AnimationState getAnimationState() { return state; }

    /**
     * A name from Emeth90.clip takes priority; null falls back to animationprocedure.
     */
    @Override public String getAnimation() {
      String selected = Emeth90.clip(this);
      return selected == null ? animationprocedure : selected;
    }

    @Override protected void m_8097_() { super.m_8097_(); Emeth90.define(this); }

    @Override public void resetAnimation() { animationprocedure = "empty"; }
    /**
     * Unlike the other classes, the dimensions come from Emeth90.status rather than a fixed array.
     */
    @Override public double[] getDimensions() { return Emeth90.status(); }
  }

  public static final class Vegapunk extends PacifistaEntity implements AnimatedModel {
    private final AnimationState state = new AnimationState();

    public Vegapunk(EntityType<? extends Mob> type, Level level) { super((EntityType) type, level); }

    @Override public AnimationState getAnimationState() { return state; }
    @Override public String getAnimation() { return animationprocedure; }
    @Override public void resetAnimation() { animationprocedure = "empty"; }
    @Override public double[] getDimensions() { return new double[] {10.0, 2.0, 0.0, 0.0}; }
  }

  public static final class Garling extends ShamrockEntity implements AnimatedModel {
    private final AnimationState state = new AnimationState();

    public Garling(EntityType<? extends Mob> type, Level level) { super((EntityType) type, level); }

    @Override public AnimationState getAnimationState() { return state; }
    @Override public String getAnimation() { return animationprocedure; }
    @Override public void resetAnimation() { animationprocedure = "empty"; }
    @Override public double[] getDimensions() { return new double[] {29.0, 3.0, 9.0, 9.0}; }
  }
}
