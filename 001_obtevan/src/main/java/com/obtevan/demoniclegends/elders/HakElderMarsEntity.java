/*
 * A Mars elder whose current clip name and clip start are stored in synced entity data, so
 * ElderSockets can pose it on either side. setAnimation drops clips that protectsClip flags unless
 * the request comes through elderAnimation. Its status values are a copy of the default combat
 * parameters.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.standalone.CombatProfiles;
import com.obtevan.demoniclegends.standalone.SaturnFlyingModelEntity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class HakElderMarsEntity extends SaturnFlyingModelEntity implements ElderForm {
  private boolean explicitElderClip;
  /**
   * CLIP starts as "empty" and START as 0 until the first accepted setAnimation.
   */
  private static final EntityDataAccessor<String> CLIP = SynchedEntityData.m_135353_(HakElderMarsEntity.class, EntityDataSerializers.f_135030_);
  private static final EntityDataAccessor<Integer> START = SynchedEntityData.m_135353_(HakElderMarsEntity.class, EntityDataSerializers.f_135028_);
  public HakElderMarsEntity(EntityType<? extends HakElderMarsEntity> type, Level level) { super(type, level); }
  protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(CLIP,"empty"); f_19804_.m_135372_(START,0); }
  public Kind elderKind() { return Kind.MARS; }
  @Override public double[] getStatusValues() { return CombatProfiles.DEFAULT_COMBAT_PARAMS.clone(); }
  @Override public String modelId() { return elderModel(); }
  @Override public String getAnimationProcedure() { return visibleClip(); }
  @Override public void resetAnimationProcedure() {}
  /**
   * A rejected clip leaves both the parent's animation and the synced values unchanged. An
   * accepted one records the current m_46467_ value, cast to int, as its start.
   */
  public void setAnimation(String clip) { if (!explicitElderClip && protectsClip(clip)) return; super.setAnimation(clip); f_19804_.m_135381_(CLIP, clip); f_19804_.m_135381_(START, (int) m_9236_().m_46467_()); }
  /**
   * The finally block clears the flag even if setAnimation throws, so later plain calls are
   * filtered again.
   */
  public void elderAnimation(String clip) { explicitElderClip = true; try { setAnimation(clip); } finally { explicitElderClip = false; } }
  public String elderClip() { return f_19804_.m_135370_(CLIP); }
  public int elderClipStart() { return f_19804_.m_135370_(START); }
  /**
   * The box is grown by 24, so the wide model is still considered when the mob's own box is out of
   * range.
   */
  @Override public AABB m_6921_() { return m_20191_().m_82400_(24); }
}
