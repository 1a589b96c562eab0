/*
 * A projectile that flies straight, strikes the first enemy of its owner in its path or blasts the
 * block it meets, and can itself be worn down by damage. shoot spawns it on the server with
 * velocity fixed at 2.8 times the normalized direction. Each tick ages it, runs the owner, level
 * and hit checks on the server only, then advances it by its velocity on both sides. Health is
 * synced entity data starting at MAX_HEALTH, while damage and age are plain fields. All three are
 * saved, and loading falls back to MAX_HEALTH when the ThornHealth151 key is absent.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Each early return in the tick first ends the needle: on the tick age passes 80, when the owner
 * is not a living entity or fails m_6084_, when the level check rejects the next position, and
 * after any entity or block hit. An entity hit zeroes the target's f_19802_, calls
 * LegendDamage.hit, then pushes by 0.18 of horizontal motion plus 0.12 upward, so motion (2.8, 0,
 * 0) gives (0.504, 0.12, 0). A block hit calls ThornTerrain.breakBlocks at radius 1.7. Damage is
 * refused on the client, for non-finite or non-positive amounts, at zero health, when m_6673_
 * accepts the source, or from the owner's ally; health clamps at zero, ending the needle.
 */
public final class ThornNeedle extends Projectile{private static final EntityDataAccessor<Float> HEALTH=SynchedEntityData.m_135353_(ThornNeedle.class,EntityDataSerializers.f_135029_);public static final float MAX_HEALTH=12.0F;private float damage=5F;private int age;public ThornNeedle(EntityType<? extends ThornNeedle> type,Level level){super(type,level);m_20242_(true);}@Override protected void m_8097_(){f_19804_.m_135372_(HEALTH,MAX_HEALTH);}public static ThornNeedle shoot(LivingEntity owner,Vec3 origin,Vec3 direction,float damage){ServerLevel level=(ServerLevel)owner.m_9236_();ThornNeedle needle=ThornRegistry.NEEDLE.get().m_20615_(level);needle.m_5602_(owner);needle.damage=damage;needle.m_146884_(origin);needle.m_20256_(direction.m_82541_().m_82490_(2.8));ProjectileUtil.m_37284_(needle,1f);level.m_7967_(needle);return needle;}@Override public void m_8119_(){super.m_8119_();if(++age>80){m_146870_();return;}Vec3 movement=m_20184_();if(!m_9236_().f_46443_){if(!(m_19749_() instanceof LivingEntity owner)||!owner.m_6084_()){m_146870_();return;}ServerLevel level=(ServerLevel)m_9236_();if(!level.m_46805_(BlockPos.m_274446_(m_20182_().m_82549_(movement)))){m_146870_();return;}HitResult hit=ProjectileUtil.m_278158_(this,entity->entity instanceof LivingEntity target&&ThornTargets.enemy(owner,target));if(hit instanceof EntityHitResult entityHit&&entityHit.m_82443_() instanceof LivingEntity target){target.f_19802_=0;LegendDamage.hit(target,this,owner,damage);target.m_5997_(movement.f_82479_*0.18,0.12,movement.f_82481_*0.18);CosmeticParticles.send(level,ParticleTypes.f_123777_,hit.m_82450_().f_82479_,hit.m_82450_().f_82480_,hit.m_82450_().f_82481_,8,0.25,0.25,0.25,0.02);m_146870_();return;}if(hit instanceof BlockHitResult block&&!block.m_6662_().equals(HitResult.Type.MISS)){ThornTerrain.breakBlocks(owner,hit.m_82450_(),1.7,12);CosmeticParticles.send(level,ParticleTypes.f_123777_,hit.m_82450_().f_82479_,hit.m_82450_().f_82480_,hit.m_82450_().f_82481_,8,0.4,0.4,0.4,0.03);m_146870_();return;}}m_146884_(m_20182_().m_82549_(movement));ProjectileUtil.m_37284_(this,1f);}@Override protected void m_7380_(CompoundTag tag){super.m_7380_(tag);tag.m_128350_("ThornHealth151",health());tag.m_128350_("Damage",damage);tag.m_128405_("Age",age);}@Override protected void m_7378_(CompoundTag tag){super.m_7378_(tag);f_19804_.m_135381_(HEALTH,tag.m_128441_("ThornHealth151")?tag.m_128457_("ThornHealth151"):MAX_HEALTH);damage=tag.m_128457_("Damage");age=tag.m_128451_("Age");}public float health(){return f_19804_.m_135370_(HEALTH);}@Override public boolean m_6087_(){return !m_213877_()&&health()>0f;}@Override public boolean m_5829_(){return m_6087_();}@Override public boolean m_6469_(DamageSource source,float amount){if(m_9236_().f_46443_||!Float.isFinite(amount)||amount<=0f||health()<=0f||m_6673_(source))return false;if(m_19749_() instanceof LivingEntity owner&&source.m_7639_() instanceof LivingEntity attacker&&ThornTargets.ally(owner,attacker))return false;f_19804_.m_135381_(HEALTH,Math.max(0f,health()-amount));if(health()<=0f)m_146870_();return true;}@Override public AABB m_6921_(){return m_20191_().m_82400_(4.0);}@Override public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
}
