/*
 * GunSnake is a Monster that serves one owner entity. initialize records the owner, group,
 * formation role and the owner's generation from NightmareOwners; the owner UUID, animation clip
 * and clip start time are kept in synched entity data. Each server call of m_8119_ counts down
 * life and removes the snake when life runs out or the owner or ledger checks fail. Otherwise it
 * waits out an emerge countdown, keeps or picks a target, moves toward the target or a formation
 * slot, and fires ThornNeedle volleys. m_7380_ and m_7378_ save and restore these fields.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.nightmares.NightmareOwners;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class GunSnake extends Monster {
/**
 * ownerId() reads this optional first and falls back to the ownerId field only when it is empty.
 */
private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(GunSnake.class, EntityDataSerializers.f_135041_);
private static final EntityDataAccessor<String> CLIP = SynchedEntityData.m_135353_(GunSnake.class, EntityDataSerializers.f_135030_);
/**
 * CLIP and START always change together through animate: a clip name, and the level's m_46467_
 * value cast to int.
 */
private static final EntityDataAccessor<Integer> START = SynchedEntityData.m_135353_(GunSnake.class, EntityDataSerializers.f_135028_);
private UUID ownerId;
private UUID groupId;
private UUID targetId;
/**
 * life starts at 400 and drops by one on each server call of m_8119_; refreshLife and m_7378_ cap
 * it at 400.
 */
private int formation; private int life = 400; private int fireTicks;
/**
 * emerge holds movement and firing off for 20 calls after spawn, and ownerGeneration is compared
 * with the ledger on every call.
 */
private int fireCooldown; private int emerge = 20; private int ownerGeneration;
public GunSnake(EntityType<? extends GunSnake> type, Level level) { super(type, level); this.m_21530_(); this.m_274367_(1.5F); }
@Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(OWNER, Optional.empty()); this.f_19804_.m_135372_(CLIP, "idle"); this.f_19804_.m_135372_(START, 0); }
@Override protected void m_8099_() { }
public UUID ownerId() { return this.f_19804_.m_135370_(OWNER).orElse(this.ownerId); }
public UUID groupId() { return this.groupId; } public String clip() { return this.f_19804_.m_135370_(CLIP); }
public int clipStart() { return this.f_19804_.m_135370_(START); } public int life() { return this.life; }
public void refreshLife() { this.life = 400; } public int ownerGeneration() { return this.ownerGeneration; }
/**
 * Turns the yaw in degrees into a horizontal unit vector: 0 gives (0,0,1) and 90 gives (-1,0,0).
 */
public Vec3 forward() { double radians = Math.toRadians(this.m_146908_()); return new Vec3(-Math.sin(radians), 0, Math.cos(radians)); }
public Vec3 muzzle() { return muzzle(1); } public Vec3 muzzle(int barrel) {
// side is forward turned a quarter turn. For forward (0,0,1), side is (1,0,0), so barrel 0 sits
// +1.86 along x, barrel 1 sits centred and barrel 2 sits -1.86; all are 4.32 ahead, with barrel 1
// at height 3.0 and the others at 3.78.
Vec3 forward = forward(); Vec3 side = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
return this.m_20182_().m_82549_(forward.m_82490_(4.32)).m_82549_(side.m_82490_(-((barrel - 1) * 1.86)))
.m_82520_(0, barrel == 1 ? 3.0 : 3.78, 0);
}
/**
 * The cast to ServerLevel means this must run on the server. The OWNER_UUID string written here is
 * what ThornBreakable reads to follow ownership.
 */
public void initialize(LivingEntity owner, UUID group, int role) {
this.ownerId = owner.m_20148_(); this.f_19804_.m_135381_(OWNER, Optional.of(this.ownerId));
this.groupId = group; this.formation = role;
this.ownerGeneration = NightmareOwners.get((ServerLevel) this.m_9236_()).generation(this.ownerId);
this.getPersistentData().m_128359_("OWNER_UUID", this.ownerId.toString()); this.animate("emerge");
}
/**
 * Returns null on the client, and also when ThornTargets.living finds no entity for ownerId.
 */
public LivingEntity owner() { return this.m_9236_() instanceof ServerLevel serverLevel ? ThornTargets.living(serverLevel, this.ownerId) : null; }
public void animate(String clip) { this.f_19804_.m_135381_(CLIP, clip); this.f_19804_.m_135381_(START, (int) this.m_9236_().m_46467_()); }
/**
 * A null target keeps the previous targetId. An 80-call burst passes 13 multiples of 6, giving 13
 * volleys of 3 needles; the 140 cooldown spaces bursts apart.
 */
public void barrage(LivingEntity target) { if (target != null) this.targetId = target.m_20148_(); this.fireTicks = 80; this.fireCooldown = 140; }
@Override public boolean m_7307_(Entity entity) { LivingEntity owner = this.owner(); return owner != null && ThornTargets.ally(owner, entity) || super.m_7307_(entity); }
@Override protected boolean m_8028_() { return false; } @Override public double m_6048_() { return 3.05; }
/**
 * Only a first passenger that is living and carries the owner's UUID is returned, so any other
 * rider gets null.
 */
@Override public LivingEntity m_6688_() { return this.m_146895_() instanceof LivingEntity rider && this.ownerId() != null && this.ownerId().equals(rider.m_20148_()) ? rider : null; }
@Override protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
// The seat is 0.9 behind the centre along forward(), raised by m_6048_ (3.05) plus the passenger's
// m_6049_.
if (this.m_20363_(passenger)) { Vec3 seat = this.m_20182_().m_82549_(forward().m_82490_(-0.9));
moveFunction.m_20372_(passenger, seat.f_82479_, seat.f_82480_ + this.m_6048_() + passenger.m_6049_(), seat.f_82481_); }
}
@Override protected InteractionResult m_6071_(Player player, InteractionHand hand) {
// Only the owner's player gets a result other than PASS, and m_20329_ runs only when f_46443_ is
// false.
if (this.ownerId() != null && this.ownerId().equals(player.m_20148_())) {
if (!this.m_9236_().f_46443_) player.m_20329_(this);
return InteractionResult.m_19078_(this.m_9236_().f_46443_);
}
return InteractionResult.PASS;
}
@Override protected Vec3 m_274312_(Player player, Vec3 travel) {
// Strafe input is halved. Backward input is scaled by 0.4 (-1 becomes -0.4), while forward input
// passes through unchanged.
return new Vec3(player.f_20900_ * 0.5, 0, player.f_20902_ <= 0 ? player.f_20902_ * 0.4 : player.f_20902_);
}
@Override protected void m_274498_(Player player, Vec3 travel) {
// The player's yaw is copied whole, but its pitch is quartered.
this.m_146922_(player.m_146908_()); this.m_146926_(player.m_146909_() * 0.25f);
this.f_20883_ = this.f_20885_ = this.m_146908_();
}
@Override protected float m_245547_(Player player) { return 0.36f; }
@Override public void m_8119_() {
// All logic below runs only when f_46443_ is false.
super.m_8119_(); if (this.m_9236_().f_46443_) return;
LivingEntity owner = this.owner(); NightmareOwners ledger = NightmareOwners.get((ServerLevel) this.m_9236_());
// life is decremented before the test, so a refreshed snake lasts 400 calls. Ledger checks apply
// only when ownerId is set.
if (--this.life <= 0 || owner != null && !owner.m_6084_() || this.ownerId != null && (ledger.dead(this.ownerId) || ledger.generation(this.ownerId) != this.ownerGeneration)) { this.m_146870_(); return; }
// The owner could not be resolved this call, so horizontal velocity is zeroed and vertical
// velocity is kept.
if (owner == null) { this.m_20334_(0, this.m_20184_().f_82480_, 0); return; }
// While emerging, the cooldown does not count down. When emerge reaches zero the clip switches to
// idle.
if (this.emerge > 0) { if (--this.emerge == 0) this.animate("idle"); return; }
LivingEntity locked = ThornTargets.living((ServerLevel) this.m_9236_(), this.targetId);
if (!ThornTargets.enemy(owner, locked)) { locked = ThornTargets.commanded(owner); this.targetId = locked == null ? null : locked.m_20148_(); }
Vec3 toward = null;
// m_6688_ returns only the owner, so a Player here is the owner riding; the snake copies its yaw
// and does no self-steering.
if (this.m_6688_() instanceof Player) { this.m_146922_(this.m_6688_().m_146908_()); this.f_20883_ = this.m_146908_(); }
else { if (this.m_6688_() == owner && locked != null) toward = locked.m_20182_();
else { // hold a slot beside or behind the owner depending on formation
Vec3 facing = owner.m_20154_().m_82542_(1, 0, 1).m_82541_(); Vec3 side = new Vec3(facing.f_82481_, 0, -facing.f_82479_);
// formation 1 gives -6 along side and formation 2 gives +6; any role except 0 also sits 3 behind.
// With facing (0,0,1), role 1 aims at the owner plus (-6,0,-3).
double spread = this.formation == 1 ? -6.0 : this.formation == 2 ? 6.0 : 0.0;
toward = owner.m_20182_().m_82549_(side.m_82490_(spread)).m_82549_(facing.m_82490_(this.formation == 0 ? 0.0 : -3.0)); }
float heading = this.m_146908_();
Vec3 delta = toward.m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
// The gap is horizontal. When the owner rides it the snake stops within 18 of the target;
// otherwise it stops within 3 of its slot, leaving velocity untouched.
if (delta.m_82553_() > (this.m_6688_() == owner ? 18 : 3)) {
Vec3 push = delta.m_82541_().m_82490_(0.34);
this.m_20334_(push.f_82479_, this.m_20184_().f_82480_, push.f_82481_);
// The clip is only set when not already walk, so START is not reset on every call, and firing is
// not overridden.
if (this.fireTicks <= 0 && !this.clip().equals("walk")) this.animate("walk");
}
if (locked != null) { Vec3 aim = locked.m_20182_().m_82546_(this.m_20182_());
// atan2(-dx, dz) inverts forward(): a target along +x gives -90, and forward(-90) is (1,0,0).
heading = (float) (Math.atan2(-aim.f_82479_, aim.f_82481_) * 180.0 / Math.PI);
this.m_146922_(heading); this.f_20883_ = heading; this.m_5618_(heading);
} }
if (this.fireCooldown > 0) this.fireCooldown--;
// 9216 is 96 times 96, compared with m_20280_ to the target.
if (this.fireTicks == 0 && locked != null && this.m_20280_(locked) < 9216 && this.fireCooldown == 0) this.barrage(locked);
if (this.fireTicks > 0) {
if (this.fireTicks % 6 == 0) {
// Barrels 0 to 2 each aim a unit vector at the centre of the target's box, or without a target at
// a point 80 along the owner's m_20154_. The owner is passed as shooter, and the NeedlesFired
// counter grows by 3 per volley.
for (int barrel = 0; barrel < 3; barrel++) { Vec3 origin = muzzle(barrel);
ThornNeedle.shoot(owner, origin, (locked == null ? origin.m_82549_(owner.m_20154_().m_82490_(80)) : locked.m_20191_().m_82399_()).m_82546_(origin).m_82541_(), 5.0f);
} this.animate("fire"); this.getPersistentData().m_128405_("NeedlesFired", this.getPersistentData().m_128451_("NeedlesFired") + 3);
}
// A finished burst returns to idle. A fire clip still showing more than 8 time units after its
// start is also reset.
if (--this.fireTicks == 0) this.animate("idle"); }
else if (this.clip().equals("fire") && this.m_9236_().m_46467_() - this.clipStart() > 8) this.animate("idle");
}
/**
 * The render box extends 14 past the hitbox on every side.
 */
@Override public AABB m_6921_() { return this.m_20191_().m_82400_(14); }
@Override public boolean m_6785_(double distance) { return false; }
/**
 * 16384 * 16 is 262144, which is 512 times 512.
 */
@Override public boolean m_6783_(double distance) { return distance < 16384 * 16; }
@Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
@Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag);
if (this.ownerId != null) tag.m_128362_("ThornOwner", this.ownerId);
if (this.groupId != null) tag.m_128362_("Group", this.groupId);
if (this.targetId != null) tag.m_128362_("Target", this.targetId); tag.m_128405_("OwnerGeneration", this.ownerGeneration); tag.m_128405_("Formation", this.formation); tag.m_128405_("Life", this.life); tag.m_128405_("FireTicks", this.fireTicks);
tag.m_128405_("FireCooldown", this.fireCooldown); tag.m_128405_("Emerge", this.emerge); tag.m_128359_("Clip", this.clip());
tag.m_128405_("Start", this.clipStart());
}
/**
 * Absent UUID tags become null, and OWNER is re-synced so ownerId() matches after load. formation
 * is set to 0 instead of being read back.
 */
@Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); this.ownerId = tag.m_128403_("ThornOwner") ? tag.m_128342_("ThornOwner") : null;
this.f_19804_.m_135381_(OWNER, Optional.ofNullable(this.ownerId)); this.groupId = tag.m_128403_("Group") ? tag.m_128342_("Group") : null;
this.targetId = tag.m_128403_("Target") ? tag.m_128342_("Target") : null; this.ownerGeneration = tag.m_128451_("OwnerGeneration"); this.formation = 0;
this.life = Math.min(400, tag.m_128451_("Life")); this.fireTicks = tag.m_128451_("FireTicks"); this.fireCooldown = tag.m_128451_("FireCooldown");
this.emerge = tag.m_128451_("Emerge");
this.f_19804_.m_135381_(CLIP, tag.m_128461_("Clip")); this.f_19804_.m_135381_(START, tag.m_128451_("Start"));
}
}
