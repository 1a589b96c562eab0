/*
 * Places a temporary entity near a caster that draws and fires a spectral shotgun at that caster's
 * enemy. The server tick advances a synced age, re-aims the synced gun yaw and pitch at the
 * target, and spawns three shells on a fixed schedule. The age also drives a shared timeline that
 * the render helpers sample: caster() resolves the owner, gunOrigin() places the gun at the
 * caster's animated grip socket, and muzzle() builds on localToWorld(). Caster and target UUIDs
 * persist in NBT, but only the caster's network id is synced, and it is refreshed every tick.
 */
package com.obtevan.demoniclegends;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class ShotgunPentagram extends Entity {
    public static final int LIFETIME=120, PORTAL_LIFETIME=64;
    public static final float GUN_SCALE=0.55F;
    public static final Vec3 PORTAL_CENTER=new Vec3(-0.34,1.16,-0.6), GUN_GRIP=new Vec3(0,-0.6,0.48);
    /**
     * Synced so clients can read age, caster id and angles; only the server writes them.
     */
    private static final EntityDataAccessor<Integer> CASTER=SynchedEntityData.m_135353_(ShotgunPentagram.class,EntityDataSerializers.f_135028_),AGE=SynchedEntityData.m_135353_(ShotgunPentagram.class,EntityDataSerializers.f_135028_); private static final EntityDataAccessor<Float> FACING=SynchedEntityData.m_135353_(ShotgunPentagram.class,EntityDataSerializers.f_135029_),YAW=SynchedEntityData.m_135353_(ShotgunPentagram.class,EntityDataSerializers.f_135029_),PITCH=SynchedEntityData.m_135353_(ShotgunPentagram.class,EntityDataSerializers.f_135029_);
    public ShotgunPentagram(EntityType<? extends ShotgunPentagram> type,Level level){super(type,level);m_20242_(true);f_19794_=true;}
    private UUID caster,target; private int shots;
    @Override protected void m_8097_(){f_19804_.m_135372_(AGE,0);f_19804_.m_135372_(CASTER,-1);f_19804_.m_135372_(FACING,0F);f_19804_.m_135372_(YAW,0F);f_19804_.m_135372_(PITCH,0F);}
    public int age(){return f_19804_.m_135370_(AGE);}
    public float gunYaw(){return f_19804_.m_135370_(YAW);}public float gunPitch(){return f_19804_.m_135370_(PITCH);}public int shotsFired(){return shots;}
    /**
     * Tries the synced network id first, which also works on the client; on the server it falls
     * back to the stored UUID. Returns null unless the result is a LegendEntity.
     */
    public LegendEntity caster(){Entity e=FormSupport.resolveId(m_9236_(),f_19804_.m_135370_(CASTER)); if(e==null&&caster!=null&&m_9236_() instanceof ServerLevel sl)e=FormSupport.resolve(sl,caster); return e instanceof LegendEntity l?l:null;}
    public float portalYaw(){return f_19804_.m_135370_(FACING);}
    public void initialize(LegendEntity owner,LivingEntity enemy,Vec3 position){caster=owner.m_20148_();target=enemy.m_20148_();f_19804_.m_135381_(CASTER,owner.m_19879_());f_19804_.m_135381_(FACING,owner.f_20883_);m_146884_(position);aimAt(enemy);}
    /**
     * Clamps x to 0..1, then applies 6x^5-15x^4+10x^3; for x=0.5 this gives
     * 0.125*(10+0.5*(-15+3))=0.5.
     */
    private static float smooth(float x){x=Mth.m_14036_(x,0,1);return x*x*x*(10+x*(-15+6*x));}
    /**
     * The +18 ticks maps age 0 to 0.9s, so age 18 lands at 1.8s, where the draw turn starts.
     */
    public float castTime(float partial){return (age()+partial+18)/20;}                 // seconds into the caster's pentagram_shotgun clip
    /**
     * Rise factor: 0 at a=6, 1 at a=18. Fade factor: 1 until a=86, 0 at a=102.
     */
    public float emergence(float partial){float a=age()+partial;return smooth((a-6)/12)*Mth.m_14036_((102-a)/16,0,1);} // rises in, then fades out before the end
    /**
     * Before castTime 1.8 (age 18) the yaw is gunYaw-90; by 2.7s (age 36) it equals gunYaw.
     */
    public float drawingYaw(float partial){return gunYaw()-90*(1-smooth((castTime(partial)-1.8F)/0.9F));} // turns from sideways to the aim over 0.9s
    private Vec3 rotateGun(Vec3 p,float partial){return p.m_82496_(-(float)Math.toRadians(gunPitch())).m_82524_((float)Math.toRadians(180-drawingYaw(partial)));}
    /**
     * Subtracts the rotated, scaled grip offset from the hand socket so the grip sits in the hand.
     * Before age 18 it blends from a point behind the caster, and the blend reaches 1 exactly at
     * age 18, so the gun does not jump. Without a caster it falls back to this entity's position.
     */
    public Vec3 gunOrigin(float partial){LegendEntity owner=caster();if(owner==null)return m_20182_();Vec3 hand=owner.rigPoint("imuko","pentagram_shotgun",castTime(partial),"shotgun_grip"),holding=hand.m_82546_(rotateGun(GUN_GRIP.m_82490_(GUN_SCALE),partial));if(castTime(partial)<1.8F){Vec3 hidden=owner.m_20182_().m_82549_(new Vec3(-0.34,1.292,-2.2).m_82524_((float)Math.toRadians(180-owner.f_20883_)));holding=hidden.m_165921_(holding,smooth((age()+partial-6)/12));}return holding;}
    public Vec3 localToWorld(Vec3 p,float partial){return gunOrigin(partial).m_82549_(rotateGun(p.m_82490_(GUN_SCALE),partial));}
    /**
     * Even shot counts use -0.65, odd ones +0.65, so the 0th and 2nd shots share a side.
     */
    public Vec3 muzzle(float partial){return localToWorld(new Vec3(shots%2==0?-0.65:0.65,0.65,-5.4),partial);}    // alternates barrel side per shot
    /**
     * Aims at the centre of the enemy's bounding box. A target straight along +z gives
     * atan2(1,0)=90°, so the yaw is 0. Pitch comes from height over horizontal distance.
     */
    private void aimAt(LivingEntity enemy){Vec3 v=enemy.m_20191_().m_82399_().m_82546_(m_20182_());f_19804_.m_135381_(YAW,(float)(Math.toDegrees(Math.atan2(v.f_82481_,v.f_82479_))-90));f_19804_.m_135381_(PITCH,(float)Math.toDegrees(Math.atan2(v.f_82480_,v.m_165924_())));}
    /**
     * Only the server advances age; clients read the synced value.
     */
    @Override public void m_8119_(){super.m_8119_();if(!(m_9236_() instanceof ServerLevel sl)){return;}int live=age()+1;f_19804_.m_135381_(AGE,live);Entity c=caster==null?null:FormSupport.resolve(sl,caster); Entity e=target==null?null:FormSupport.resolve(sl,target);
        // Removes itself when the caster is gone, dead, or has a different profile.
        if(!(c instanceof LegendEntity lord)||!lord.m_6084_()||lord.profile()!=Profile.IMUKO){m_146870_();return;}
        f_19804_.m_135381_(CASTER,lord.m_19879_());
        // Tracking stops at age 94, after the last shot at 78, so the gun holds its final aim
        // while fading.
        if(e instanceof LivingEntity living&&living.m_6084_()&&!lord.m_7307_(living)&&live<94)aimAt(living);
        // Particle bursts every 8 ticks while the portal is still within its lifetime.
        if(live%8==0&&live<PORTAL_LIFETIME)sl.m_8767_(ParticleTypes.f_123789_,m_20185_(),m_20186_(),m_20189_(),8,0.5,0.5,0.1,0.03);
        // Shots fire at ages 50, 64 and 78.
        if(shots<3&&live>=50+shots*14){ // three shots, 14 ticks apart
            // 25600 is 160 squared, so the range is 160 blocks. A shell is spawned only when the
            // muzzle block position is loaded. It flies at 3.6 per tick toward the target centre,
            // and each spawned shell raises the caster's PentagramShotgunShells counter.
            if(e instanceof LivingEntity living&&living.m_6084_()&&!lord.m_7307_(living)&&m_20280_(living)<=25600.0){Vec3 muzzle=muzzle(0),aim=living.m_20191_().m_82399_();if(sl.m_46805_(BlockPos.m_274446_(muzzle))){PentagramShell shell=DemonicLegends.PENTAGRAM_SHELL.get().m_20615_(sl);shell.m_5602_(lord);shell.m_146884_(muzzle);shell.m_20256_(aim.m_82546_(muzzle).m_82541_().m_82490_(3.6));sl.m_7967_(shell);lord.getPersistentData().m_128405_("PentagramShotgunShells",lord.getPersistentData().m_128451_("PentagramShotgunShells")+1);sl.m_8767_(ParticleTypes.f_123747_,muzzle.f_82479_,muzzle.f_82480_,muzzle.f_82481_,1,0,0,0,0);sl.m_8767_(ParticleTypes.f_123755_,muzzle.f_82479_,muzzle.f_82480_,muzzle.f_82481_,12,0.9,0.9,0.9,0.15);sl.m_6263_(null,muzzle.f_82479_,muzzle.f_82480_,muzzle.f_82481_,SoundEvents.f_11913_,SoundSource.HOSTILE,8,0.7F);}}
            // Counts the slot even when no shell was fired, so an invalid target still uses up one
            // of the three shots.
            shots++;
        }
        if(live>=LIFETIME)m_146870_();
    }
    /**
     * Widens the render box by 12 and allows rendering within 512 blocks.
     */
    @Override public AABB m_6921_(){return m_20191_().m_82400_(12);}@Override public boolean m_6783_(double d){return d<512*512;}
    @Override protected void m_7380_(CompoundTag tag){tag.m_128405_("Age",age());tag.m_128405_("Shots",shots);tag.m_128350_("PortalYaw",portalYaw());tag.m_128350_("GunYaw",gunYaw());tag.m_128350_("GunPitch",gunPitch());if(caster!=null)tag.m_128362_("Caster",caster);if(target!=null)tag.m_128362_("Target",target);}
    /**
     * Clamps age to 0..120 and shots to 0..3. The caster's network id is not stored; the next tick
     * re-syncs it from the UUID.
     */
    @Override protected void m_7378_(CompoundTag tag){f_19804_.m_135381_(FACING,tag.m_128457_("PortalYaw"));f_19804_.m_135381_(AGE,Mth.m_14045_(tag.m_128451_("Age"),0,LIFETIME));shots=Mth.m_14045_(tag.m_128451_("Shots"),0,3);f_19804_.m_135381_(YAW,tag.m_128457_("GunYaw"));f_19804_.m_135381_(PITCH,tag.m_128457_("GunPitch"));caster=tag.m_128403_("Caster")?tag.m_128342_("Caster"):null;target=tag.m_128403_("Target")?tag.m_128342_("Target"):null;}
    @Override public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
}
