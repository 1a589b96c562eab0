/*
 * Runs a timed blade attack for an ImuEntity caster against one living target. begin stores the
 * caster's position as home, saves and then sets the caster's gravity flag, and places the blade
 * there. The update method then moves the blade by f_19797_ through ascend, plunge, hold and
 * return phases, and strike lands once during the plunge. cancel is the shared exit: on its first
 * call it restores the caster and removes the blade, and on every call it notifies ImuCycle and
 * NemesisSequence. Caster, target, size, age and facing are mirrored into synced data so the
 * client can read them through the accessors.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.FormSupport;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;
import com.obtevan.demoniclegends.upgrade.ImuCycle;
import com.obtevan.demoniclegends.upgrade.ImuImpacts;
import com.obtevan.demoniclegends.upgrade.NemesisSequence;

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
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Imu's Nemesis blade: it rises above the locked target, plunges onto it, holds, then
 * carries the caster back home.
 */
public final class NemesisEntity extends Entity implements AbilityActor151 {
    /**
     * Phase ends checked against f_19797_: formation runs 0–16, ascent 16–42 (26 steps), plunge
     * 42–62 (20), hold 62–72 and return 72–96 (24). Before 16 the ascent ease input is negative
     * and clamps to 0, so the blade stays at home.
     */
    public static final int FORM_TICKS = 16, ASCEND_END = 42, PLUNGE_END = 62,
            HOLD_END = 72, RETURN_END = 96;
    public static final float MODEL_LENGTH = 8f, BASE_DAMAGE = 100f;
    /**
     * Synced entity ids start at -1 so lookups find nothing until begin or the update method
     * publishes real ids.
     */
    private static final EntityDataAccessor<Integer> CASTER = SynchedEntityData.m_135353_(NemesisEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(NemesisEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(NemesisEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(NemesisEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> FACING = SynchedEntityData.m_135353_(NemesisEntity.class, EntityDataSerializers.f_135029_);

    /**
     * The UUIDs are saved with the entity, and caster falls back to ownerId when the synced id no
     * longer resolves.
     */
    private UUID ownerId, targetId;
    /**
     * home is where the caster returns. peak is recomputed every ascent step, and embedded is
     * recomputed every plunge step, then reused as the fixed hold and return start.
     */
    private Vec3 home = Vec3.f_82478_, peak = Vec3.f_82478_, embedded = Vec3.f_82478_;
    private LivingEntity targetReference;
    private ImuEntity owner; private float damage = BASE_DAMAGE;
    /**
     * struck limits strike to one hit. returning makes a second cancel skip restoring the caster.
     * oldNoGravity is the caster's flag as saved by begin.
     */
    private boolean struck, returning, oldNoGravity;
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(NemesisEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(NemesisEntity.class, EntityDataSerializers.f_135029_);

    public NemesisEntity(EntityType<? extends NemesisEntity> type, Level level) { super(type, level); m_20242_(true); }

    @Override protected void m_8097_(){ f_19804_.m_135372_(CASTER,-1); f_19804_.m_135372_(TARGET,-1); f_19804_.m_135372_(SIZE,1f); f_19804_.m_135372_(AGE,0); f_19804_.m_135372_(FACING,0f); m_20088_().m_135372_(newera$HP151,-1f); m_20088_().m_135372_(newera$MAX151,0f); }

    public void setOwner(ImuEntity owner){ this.owner = owner; ownerId = owner.m_20148_(); f_19804_.m_135381_(CASTER, owner.m_19879_()); }
    /**
     * Lookup order: the cached owner if it is in this level, then the synced id, then the UUID on
     * a server level. Anything that is not an ImuEntity yields null.
     */
    public ImuEntity caster(){
        if(owner != null && owner.m_9236_()==m_9236_()) return owner;
        Entity e = FormSupport.resolveId(m_9236_(), f_19804_.m_135370_(CASTER));
        if(e == null && ownerId != null && m_9236_() instanceof ServerLevel s) e = FormSupport.resolve(s, ownerId);
        return e instanceof ImuEntity imu ? imu : null;
    }
    /**
     * The synced id wins. The cached reference is used only while validTargetReference holds.
     */
    public LivingEntity lockedTarget(){
        Entity e = FormSupport.resolveId(m_9236_(), f_19804_.m_135370_(TARGET));
        return e instanceof LivingEntity living ? living : validTargetReference() ? targetReference : null;
    }
    /**
     * The reference must pass m_6084_, must not pass m_213877_, must share this level and must
     * still carry targetId's UUID.
     */
    private boolean validTargetReference(){
        return targetReference != null && targetReference.m_6084_() && !targetReference.m_213877_()
                && targetReference.m_9236_()==m_9236_() && targetReference.m_20148_().equals(targetId);
    }
    public float facingYaw(){ return f_19804_.m_135370_(FACING); }
    public float bladeScale(){ return f_19804_.m_135370_(SIZE); }
    public float bladeLength(){ return MODEL_LENGTH * bladeScale(); }
    public int age(){ return f_19804_.m_135370_(AGE); }
    public boolean hasStruck(){ return struck; }
    /**
     * For example, age 8 with pt 0 gives 8/16 = 0.5, and from age 16 on the value is clamped to 1.
     */
    public float formation(float pt){ return Mth.m_14036_((age()+pt)/FORM_TICKS,0f,1f); }
    /**
     * After HOLD_END the opacity fades over 24: age 84 gives 1 - 12/24 = 0.5, and at 96 it reaches
     * 0.
     */
    public float opacity(float pt){ return age()<=HOLD_END ? formation(pt) : Math.max(0f,1f-(age()+pt-HOLD_END)/24f); }
    /**
     * The blade hangs down from the entity position, so the tip lies bladeLength below it.
     */
    public Vec3 tipPosition(){ return m_20182_().m_82520_(0,-bladeLength(),0); }

    /**
     * Must run before the first update, or targetId stays null and the first update cancels. The
     * yaw is atan2(caster.x - target.x, target.z - caster.z). Size is the caster's height × 1.45
     * clamped to [36,160], divided by 8: a height of 40 gives 58, so the scale is 7.25 and the
     * blade is 58 long.
     */
    public void begin(ImuEntity imu, LivingEntity target, float impactDamage){
        setOwner(imu); f_19804_.m_135381_(CASTER, imu.m_19879_()); f_19804_.m_135381_(TARGET, target.m_19879_());
        targetId = target.m_20148_(); targetReference = target;
        damage = impactDamage; float yaw=(float)Math.toDegrees(Math.atan2(imu.m_20185_()-target.m_20185_(),target.m_20189_()-imu.m_20189_()));
        f_19804_.m_135381_(FACING,yaw); imu.m_146922_(yaw); imu.f_20883_=yaw; f_19804_.m_135381_(SIZE, Mth.m_14036_(imu.m_20206_()*1.45f,36f,160f)/MODEL_LENGTH);
        home = imu.m_20182_(); oldNoGravity=imu.m_20068_(); imu.m_20242_(true); imu.m_21573_().m_26573_(); imu.m_20256_(Vec3.f_82478_); m_146884_(home);
    }

    /**
     * The blade moves only when both block positions pass m_143340_ on a server level. Otherwise
     * it cancels and returns false, so the caller must stop that update at once.
     */
    private boolean travelTo(Vec3 next, Vec3 target){
        if(m_9236_() instanceof ServerLevel level
                && (level.m_143340_(BlockPos.m_274446_(next)) && level.m_143340_(BlockPos.m_274446_(target)))){
            m_146884_(next); return true;
        }
        cancel(); return false;
    }
    /**
     * Smoothstep: 0.5 maps to 0.5 and 0.25 maps to 0.15625.
     */
    private static double ease(double x){ x=Mth.m_14008_(x,0.0,1.0); return x*x*(3-2*x); }

    @Override public void m_8119_(){
        // When AbilityHealth151.tick returns false, nothing else runs, not even super.
        if(!AbilityHealth151.tick(this)) return;
        super.m_8119_();
        // All motion and damage logic runs only when f_46443_ is false.
        if(m_9236_().f_46443_) return;
        ImuEntity imu=caster();
        Entity located=targetId==null?null:FormSupport.resolve((ServerLevel)m_9236_(),targetId);
        if(located instanceof LivingEntity living) targetReference=living;
        // After the strike, the target still counts while not alive, as long as it keeps its level
        // and UUID, so the blade can finish its hold and return on a dead target.
        LivingEntity target=validTargetReference() || (struck && targetReference!=null && targetReference.m_9236_()==m_9236_() && targetReference.m_20148_().equals(targetId))?targetReference:null;
        // f_19797_ above 100 also cancels, and loading sets it to 101. The reason tag checks for a
        // null target first, then a dead caster, and stores nothing when the caster is null.
        if(imu==null || !imu.m_6084_() || target==null || (!target.m_6084_() && !struck) || target==imu || imu.m_7307_(target) || f_19797_>RETURN_END+4){ if(imu!=null) imu.getPersistentData().m_128359_("ImuNemesisCancelReason", target==null?"target_removed":!imu.m_6084_()?"caster_dead":"invalid_lock"); cancel(); return; }
        f_19804_.m_135381_(CASTER, imu.m_19879_()); f_19804_.m_135381_(TARGET,target.m_19879_()); f_19804_.m_135381_(AGE,f_19797_); m_20256_(Vec3.f_82478_);
        // Squared comparison: the attack cancels once the target is more than 384 blocks from
        // home.
        if(home.m_82557_(target.m_20182_())>384*384){ cancel(); return; }
        imu.m_146922_(facingYaw()); imu.f_20883_=facingYaw(); imu.m_5616_(facingYaw());
        // Ascent aims above the target's head by bladeLength plus max(8, 0.2 × caster height). For
        // example, f_19797_ 29 gives 13/26 = 0.5, so the blade is halfway from home to the peak.
        // The plunge tracks the target horizontally, eases down to embedded, and strikes when the
        // tip reaches the top of the target. Return eases from embedded back to home and cancels
        // at 96.
        if(f_19797_<=ASCEND_END){ peak=new Vec3(target.m_20185_(), target.m_20186_()+target.m_20206_()+bladeLength()+Math.max(8.0,imu.m_20206_()*0.2), target.m_20189_()); if(!travelTo(home.m_165921_(peak, ease((f_19797_-FORM_TICKS)/26.0)), target.m_20182_())) return; }
        else if(f_19797_<=PLUNGE_END){ embedded=new Vec3(target.m_20185_(), target.m_20186_()+target.m_20206_()*0.3+bladeLength(), target.m_20189_()); Vec3 p=peak.m_165921_(embedded, ease((f_19797_-ASCEND_END)/20.0)); if(!travelTo(new Vec3(target.m_20185_(),p.f_82480_,target.m_20189_()), target.m_20182_())) return; if(!struck && tipPosition().f_82480_ <= target.m_20186_()+target.m_20206_()) strike(target); }
        else if(f_19797_<=HOLD_END){ if(!travelTo(embedded, target.m_20182_())) return; }
        else { double u=ease((f_19797_-HOLD_END)/24.0); if(!travelTo(embedded.m_165921_(home,u), target.m_20182_())) return; if(f_19797_>=RETURN_END){ cancel(); return; } }
        // The caster's f_19789_ and velocity are reset on every successful update while it is
        // carried.
        imu.f_19789_=0; imu.m_20256_(Vec3.f_82478_);
        // Every third update, particles spawn partway down the blade, scaled by formation.
        if(m_9236_() instanceof ServerLevel s && f_19797_%3==0) CosmeticParticles.send(s, ParticleTypes.f_123765_, m_20185_(), m_20186_()-bladeLength()*formation(0), m_20189_(), 6, bladeScale()*.2, 2.0, bladeScale()*.2, .04);
    }

    /**
     * Called only from the server-side plunge, which makes the ServerLevel casts below hold. The
     * hit deals 0.75 × damage. A stab is always counted, but a hit only when m_6469_ returns true.
     * Last damage is the target's health before the hit minus its health after. Two terrain blasts
     * follow: power 10 at the target's mid-height and power 8 one block above its feet.
     */
    private void strike(LivingEntity target){
        if(struck) return; struck=true; float before=target.m_21223_();
        boolean hurt=target.m_6469_(DemonicDamage.source(m_9236_(),this,caster()), damage*.75f);
        if(caster()!=null){
            var data=caster().getPersistentData();
            data.m_128405_("ImuNemesisStabs",data.m_128451_("ImuNemesisStabs")+1);
            if(hurt) data.m_128405_("ImuNemesisHits",data.m_128451_("ImuNemesisHits")+1);
            data.m_128350_("ImuNemesisLastDamage",before-target.m_21223_());
            data.m_128379_("ImuNemesisFromAbove",m_20186_()>target.m_20186_()+target.m_20206_());
        }
        Vec3 impact=new Vec3(target.m_20185_(),target.m_20186_()+target.m_20206_()*.5,target.m_20189_());
        ImuImpacts.terrainTnt((ServerLevel)m_9236_(), this, DemonicDamage.source(m_9236_(),this,caster()), impact.f_82479_, impact.f_82480_, impact.f_82481_, 10f);
        ImuImpacts.terrainTnt((ServerLevel)m_9236_(), this, DemonicDamage.source(m_9236_(),this,caster()), target.m_20185_(), target.m_20186_()+1, target.m_20189_(), 8f);
    }

    /**
     * ImuCycle.returnPlayer runs on every call. The first call protects the landing, dismounts the
     * caster from this blade, moves a living caster home when that position passes m_46805_,
     * restores its gravity flag and zeroes its velocity, then removes the blade.
     */
    public void cancel(){ ImuCycle.returnPlayer(this); if(returning) { NemesisSequence.returned(this); return; } returning=true;
        ImuEntity imu=caster(); if(imu!=null){ imu.protectLanding(); if(imu.m_20202_()==this) imu.m_8127_(); if(imu.m_6084_()){ if(m_9236_().m_46805_(BlockPos.m_274446_(home))) imu.m_146884_(home); imu.m_20242_(oldNoGravity); imu.protectLanding(); imu.m_20256_(Vec3.f_82478_);} }
        m_146870_(); NemesisSequence.returned(this);
    }
    /**
     * A server-side removal that cancel did not start is recorded as "external_" plus the reason
     * name and is turned into cancel. Removals on the client or after returning is set go through
     * normally.
     */
    @Override public void m_142687_(Entity.RemovalReason reason){ if(!m_9236_().f_46443_ && !returning){ if(caster()!=null) caster().getPersistentData().m_128359_("ImuNemesisCancelReason","external_"+reason.name()); cancel(); return; } super.m_142687_(reason); }
    @Override protected boolean m_7310_(Entity entity){ return ImuCycle.passenger(this, entity); }
    @Override public double m_6048_(){ return bladeScale()*.13; }
    /**
     * A rider sits 0.7 × the caster's modelScale along local z, rotated by 180 - facingYaw. With
     * no caster it sits centred, at height m_6048_.
     */
    @Override public void m_19956_(Entity passenger, Entity.MoveFunction move){
        if(m_20363_(passenger)){
            ImuEntity imu=caster();
            Vec3 local = imu == null ? Vec3.f_82478_
                    : new Vec3(0, 0, 0.7D * imu.modelScale())
                            .m_82524_((float) Math.toRadians(180 - facingYaw()));
            move.m_20372_(passenger, m_20185_() + local.f_82479_, m_20186_() + m_6048_(), m_20189_() + local.f_82481_);
        }
    }
    /**
     * The box reaches bladeLength downward so the hanging blade stays inside it. It is 2 × scale
     * wide on x and 1 × scale on z.
     */
    @Override public AABB m_6921_(){ return new AABB(m_20185_()-bladeScale()*2,m_20186_()-bladeLength(),m_20189_()-bladeScale(),m_20185_()+bladeScale()*2,m_20186_()+bladeScale()*3.5,m_20189_()+bladeScale()); }
    /**
     * The view range is 512 × m_20150_, compared squared.
     */
    @Override public boolean m_6783_(double distance){ double r=512*m_20150_(); return distance < r*r; }
    @Override public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
    /**
     * Only identity, home, the gravity flag and health are saved. Phase, struck and damage are
     * not.
     */
    @Override protected void m_7380_(CompoundTag tag){
        if(ownerId!=null) tag.m_128362_("ImuOwner", ownerId); if(targetId!=null) tag.m_128362_("LockedTarget", targetId); tag.m_128347_("HomeX",home.f_82479_); tag.m_128347_("HomeY",home.f_82480_); tag.m_128347_("HomeZ",home.f_82481_); tag.m_128379_("OwnerNoGravity",oldNoGravity); AbilityHealth151.save(this,tag);
    }
    @Override protected void m_7378_(CompoundTag tag){
        // A loaded blade never resumes its strike.
        ownerId = tag.m_128403_("ImuOwner") ? tag.m_128342_("ImuOwner") : null;
        targetId = tag.m_128403_("LockedTarget") ? tag.m_128342_("LockedTarget") : null;
        // home and the gravity flag are restored so that the forced cancel can still return the
        // caster.
        home = new Vec3(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ"));
        oldNoGravity = tag.m_128471_("OwnerNoGravity");
        f_19797_ = RETURN_END + 5; // next tick immediately finishes the cycle and clears the owner
        AbilityHealth151.load(this,tag);
    }

    @Override public float newera$hp151(){ return m_20088_().m_135370_(newera$HP151); }
    @Override public float newera$max151(){ return m_20088_().m_135370_(newera$MAX151); }
    /**
     * Health lives in synced data, where HP starts at -1 until AbilityHealth151 sets it.
     */
    @Override public void newera$set151(float hp, float max){ m_20088_().m_135381_(newera$HP151, hp); m_20088_().m_135381_(newera$MAX151, max); }
    @Override public Entity newera$owner151(){ return caster(); }
    @Override public int newera$variant151(){ return 0; }
    /**
     * Breaking the blade takes the same cancel path as any other abort.
     */
    @Override public void newera$break151(){ cancel(); }
    @Override public boolean m_6469_(DamageSource source, float amount){ return AbilityHealth151.hurt(this,source,amount); }
    @Override public boolean m_6087_(){ return AbilityHealth151.pickable(this); }
}
