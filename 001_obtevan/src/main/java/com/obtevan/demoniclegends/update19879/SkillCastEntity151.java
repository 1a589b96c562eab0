/*
 * Server-side tracker entity that follows a running skill. SkillCasts151 spawns it with its owner,
 * move, start tick and expiry, and each server tick it asks SkillCasts151.point where to stand,
 * based on the ticks elapsed. Its health and maximum live in two synced float slots so clients can
 * read them for the overlay. Hits and pick checks are handed to AbilityHealth151. It removes
 * itself when the owner is gone or dead, its time window is over, its health is zero or the point
 * is not finite, and every removal reports back through SkillCasts151.removed.
 */
package com.obtevan.demoniclegends.update19879;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Invisible tracking entity used for ray targeting and shared skill overlay health. */
public final class SkillCastEntity151 extends Entity implements AbilityActor151 {
private static final EntityDataAccessor<Float> HP =
SynchedEntityData.m_135353_(SkillCastEntity151.class, EntityDataSerializers.f_135029_);
private static final EntityDataAccessor<Float> MAX =
SynchedEntityData.m_135353_(SkillCastEntity151.class, EntityDataSerializers.f_135029_);

UUID owner;
/**
 * 0 for Gear 5 casts and 1 for expansion casts; SkillCasts151 keys its per-owner map by this and
 * uses it to choose how point is computed.
 */
int family;
int move;
long started;
/**
 * Game-time tick at which the cast ends; tick removes the entity once the current time reaches it.
 */
long expires;
Vec3 base = Vec3.f_82478_;
Vec3 aim = Vec3.f_82478_;

public SkillCastEntity151(EntityType<SkillCastEntity151> type, Level level) {
super(type, level);
f_19794_ = true;
m_20242_(true);
}

/**
 * Both slots start at 100 here, and SkillCasts151.update overwrites them with the cast maximum
 * right after construction.
 */
@Override protected void m_8097_() {
m_20088_().m_135372_(HP, 100f);
m_20088_().m_135372_(MAX, 100f);
}

@Override public float newera$hp151() { return m_20088_().m_135370_(HP); }
@Override public float newera$max151() { return m_20088_().m_135370_(MAX); }
@Override public void newera$set151(float value, float maximum) {
m_20088_().m_135381_(HP, value);
m_20088_().m_135381_(MAX, maximum);
}

@Override public Entity newera$owner151() {
return AbilityHealth151.resolve(this, owner);
}
@Override public int newera$variant151() { return move; }

@Override public boolean m_6087_() {
return AbilityHealth151.pickable(this);
}

@Override public boolean m_6469_(
DamageSource source, float amount) {
return AbilityHealth151.hurt(this, source, amount);
}

/**
 * Runs on the server only and is ignored once the entity is removed, so the owner's move is
 * finished a single time.
 */
@Override public void newera$break151() {
if (m_9236_().f_46443_ || m_213877_()) return;
SkillCasts151.broken(this);
m_146870_();
}

@Override public void m_8119_() {
super.m_8119_();
if (m_9236_().f_46443_) return;
Entity actor = newera$owner151();
long now = m_9236_().m_46467_();
if (!(actor instanceof LivingEntity living) || !living.m_6084_()
|| now < started || now >= expires
|| newera$hp151() <= 0f) {
m_146870_();
return;
}
Vec3 point = SkillCasts151.point(this, living, now - started);
// A NaN or infinite value in any component makes the sum non-finite, so one check covers all three
// axes.
if (!Double.isFinite(point.f_82479_ + point.f_82480_ + point.f_82481_)) {
m_146870_();
return;
}
m_6027_(point.f_82479_, point.f_82480_, point.f_82481_);
}

/**
 * Every removal path, including the discards in tick, passes through here, so the SkillCasts151
 * map drops this tracker.
 */
@Override public void m_142687_(RemovalReason reason) {
SkillCasts151.removed(this);
super.m_142687_(reason);
}

/**
 * Nothing is written on save, so a reloaded tracker has no owner or window; setting expires to 0
 * makes the expiry check remove it on its first server tick.
 */
@Override protected void m_7378_(CompoundTag tag) { expires = 0L; }
@Override protected void m_7380_(CompoundTag tag) {}
@Override public Packet<ClientGamePacketListener> m_5654_() {
return NetworkHooks.getEntitySpawningPacket(this);
}
}
