/*
 * Projectile that grows a blade from its caster's hand toward a locked target, strikes it once,
 * then retracts and removes itself. On the server, each tick advances a synced age counter, pins
 * the entity to the caster's hand, re-aims it, and writes length and direction to synced data.
 * Clients read those values and keep advancing the age between syncs, so growth renders smoothly.
 * lockOn must be called after spawning to set the target, damage and initial aim; without a target
 * the blade keeps its stored direction.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.upgrade.PlayerCaster;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/** Server-authoritative stigma sword with client-smoothed growth. */
public final class ShadowSwordEntity extends Projectile {
    /**
     * Phases split the age at 10, 18 and 36, and the entity is removed at 48, so retraction lasts
     * RETRACT_TICKS.
     */
    public static final int FORMING = 0, THRUSTING = 1, EMBEDDED = 2, RETRACTING = 3;
    public static final int FORM_TICKS = 10, HOLD_TICKS = 18, RETRACT_TICKS = 12;
    public static final float STREAM_JOIN = 9.0f, MODEL_LENGTH = 40.0f;
    /**
     * Entity ids of caster and target, where -1 means none, plus the age in ticks.
     */
    private static final EntityDataAccessor<Integer> CASTER = SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135028_), TARGET = SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135028_), AGE = SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Current blade length and the unit aim vector, both set by the server.
     */
    private static final EntityDataAccessor<Float> LENGTH = SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135029_), DX = SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135029_), DY = SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135029_), DZ = SynchedEntityData.m_135353_(ShadowSwordEntity.class, EntityDataSerializers.f_135029_);
    /**
     * previousLength is the length at the start of the tick, used for server-side interpolation.
     * retractFrom is the length captured at age 36, with 0 meaning not yet captured.
     * synchronizedAtTick is the client tick count at the last age sync.
     */
    private UUID targetId; private LivingEntity targetReference; private float damage = 45.0f, previousLength = 3.0f, retractFrom; private boolean struck; private int synchronizedAtTick;

    public ShadowSwordEntity(EntityType<? extends ShadowSwordEntity> type, Level level) { super(type, level); this.m_20242_(true); }
    /**
     * Defaults are no caster, no target, length 3 and aim along +Z.
     */
    @Override protected void m_8097_() { f_19804_.m_135372_(CASTER,-1); f_19804_.m_135372_(TARGET,-1); f_19804_.m_135372_(AGE,0); f_19804_.m_135372_(LENGTH,3.0f); f_19804_.m_135372_(DX,0.0f); f_19804_.m_135372_(DY,0.0f); f_19804_.m_135372_(DZ,1.0f); }
    /**
     * An Imu form with an avatar owner is replaced by that avatar, so caster() resolves to the
     * avatar on both sides.
     */
    @Override public void m_5602_(Entity owner) { if (owner instanceof ImuEntity imu && imu.avatarOwner() != null) owner = imu.avatarOwner(); super.m_5602_(owner); f_19804_.m_135381_(CASTER, owner == null ? -1 : owner.m_19879_()); }
    public LivingEntity caster() { return m_9236_().m_6815_(f_19804_.m_135370_(CASTER)) instanceof LivingEntity living ? living : m_19749_() instanceof LivingEntity fallback ? fallback : null; }
    /**
     * Looks up the synced id first, which works on clients. Next comes the saved UUID on the
     * server, which survives reloads, and last the held reference. A dead entity is never
     * returned.
     */
    public LivingEntity lockedTarget() {
        if (m_9236_().m_6815_(f_19804_.m_135370_(TARGET)) instanceof LivingEntity l && l.m_6084_()) return l;
        if (m_9236_() instanceof ServerLevel server && targetId != null && server.m_8791_(targetId) instanceof LivingEntity l && l.m_6084_()) return l;
        return targetReference != null && targetReference.m_6084_() ? targetReference : null;
    }
    /**
     * Example: age 20 is EMBEDDED with phaseTick 2.
     */
    public int phase() { int a=f_19804_.m_135370_(AGE); return a<10?FORMING:a<18?THRUSTING:a<36?EMBEDDED:RETRACTING; }
    public int phaseTick() { int a=f_19804_.m_135370_(AGE); return a-(a<10?0:a<18?10:a<36?18:36); }
    public float extension() { return f_19804_.m_135370_(LENGTH); }
    /**
     * Example on a client: AGE 12, synced 2 ticks ago, pt 0.5, gives 14.5. On the server the
     * elapsed term is 0.
     */
    private float displayAge(float pt) { return f_19804_.m_135370_(AGE) + (m_9236_().f_46443_ ? Math.max(0, f_19797_ - synchronizedAtTick) : 0) + Math.max(0f,Math.min(1f,pt)); }
    /**
     * Clients measure the live distance from hand to target centre, add 1 and cap it at 256.
     * Retraction starts from the captured retractFrom, or else from the larger of the synced and
     * measured lengths.
     */
    public float extension(float pt) { if (!m_9236_().f_46443_) return previousLength + (extension()-previousLength) * Math.max(0f,Math.min(1f,pt)); LivingEntity target = lockedTarget(); float measured = target == null ? extension() : (float)Math.min(256.0,targetPoint(target,pt).m_82546_(sourcePosition(pt)).m_82553_()+1.0); return span(displayAge(pt), measured, retractFrom > 0f ? retractFrom : Math.max(extension(),measured)); }
    /**
     * Fades linearly after age 36; age 42 gives 0.5.
     */
    public float opacity(float pt) { float age=displayAge(pt); return age < 36 ? 1f : Math.max(0f,1f-(age-36)/RETRACT_TICKS); }
    /**
     * Records when the age arrived, and captures the retract length the first time a synced age of
     * 36 or more is seen.
     */
    @Override public void m_7350_(EntityDataAccessor<?> entityDataAccessor) { if (entityDataAccessor == AGE) { synchronizedAtTick = f_19797_; if (f_19804_.m_135370_(AGE) >= 36 && retractFrom == 0f) retractFrom = extension(); } super.m_7350_(entityDataAccessor); }
    public boolean hasStruck() { return struck; }
    /**
     * Uses a fixed hand offset, or the Imu rig's hand socket scaled by modelScale. The offset is
     * rotated by the interpolated yaw, taking the wrapped difference so a turn from 350 to 10
     * degrees moves 20. A null owner yields the zero vector.
     */
    public static Vec3 origin(LivingEntity owner, float pt) {
        if (owner == null) return Vec3.f_82478_;
        LivingEntity form = PlayerCaster.form(owner); LivingEntity owning = owner; float scale=1f;
        Vec3 socket=new Vec3(-0.45,1.45,0);
        if (form instanceof ImuEntity imu) { scale=imu.modelScale(); if (imu.avatarOwner()!=null) owning=imu.avatarOwner(); Vector3f pocket=ImuRigSockets.handLocal(imu,true,"shadow_stigma",imu.actionTime(pt)); socket=new Vec3(pocket.x,pocket.y,pocket.z); }
        float clamped=Math.max(0f,Math.min(1f,pt));
        float yaw=owning.f_20884_+Mth.m_14177_(owning.f_20883_-owning.f_20884_)*clamped;
        return interpolated(owning,clamped).m_82549_(socket.m_82490_(scale).m_82524_((float)Math.toRadians(180.0f-yaw)));
    }
    /**
     * targetPoint shifts the interpolated position by the bounding-box centre offset, aiming at
     * the body middle rather than the feet.
     */
    private static Vec3 interpolated(LivingEntity entity,float pt){return new Vec3(entity.f_19854_+(entity.m_20185_()-entity.f_19854_)*pt,entity.f_19855_+(entity.m_20186_()-entity.f_19855_)*pt,entity.f_19856_+(entity.m_20189_()-entity.f_19856_)*pt);} private static Vec3 targetPoint(LivingEntity entity,float pt){return interpolated(entity,pt).m_82549_(entity.m_20191_().m_82399_().m_82546_(entity.m_20182_()));}
    /**
     * While a client target exists before age 36, the aim follows the interpolated target.
     * Otherwise it uses the synced vector.
     */
    public Vec3 sourcePosition(float pt){LivingEntity owner=caster();return owner==null?m_20182_():origin(owner,pt);} public Vec3 direction(float pt){LivingEntity target=lockedTarget();return (m_9236_().f_46443_&&target!=null&&displayAge(pt)<36?targetPoint(target,pt).m_82546_(sourcePosition(pt)):new Vec3(f_19804_.m_135370_(DX),f_19804_.m_135370_(DY),f_19804_.m_135370_(DZ))).m_82541_();} public Vec3 tipPosition(float pt){return sourcePosition(pt).m_82549_(direction(pt).m_82490_(extension(pt)));}
    /**
     * Damage is clamped to 0–75; the entity moves to the hand and aims at the target's box centre.
     */
    public void lockOn(LivingEntity target,float travelDamage){targetId=target.m_20148_();targetReference=target;f_19804_.m_135381_(TARGET,target.m_19879_());damage=Math.min(75f,Math.max(0f,travelDamage));Vec3 source=sourcePosition(1f);m_146884_(source);setDirection(target.m_20191_().m_82399_().m_82546_(source));}
    private void setDirection(Vec3 d){Vec3 n=d.m_82541_();f_19804_.m_135381_(DX,(float)n.f_82479_);f_19804_.m_135381_(DY,(float)n.f_82480_);f_19804_.m_135381_(DZ,(float)n.f_82481_);}
    /**
     * Example with requested 20: formed 3, stream 10. Age 5 gives 6.5; age 14 gives t 0.5,
     * smoothstep 0.5, so 15. Age 20 gives 20; age 42 with retract 20 gives 10.
     */
    public static float span(int age,float requested,float retract){return span((float)age,requested,retract);} public static float span(float age,float requested,float retract){float impact=Math.max(.05f,requested),formed=Math.min(3f,impact),stream=Math.min(10f,impact);return age<10?formed+(stream-formed)*Math.max(0f,age)/10:age<18?stream+(impact-stream)*smooth((age-10)/8):age<36?impact:Math.max(0f,retract*(1f-(age-36)/RETRACT_TICKS));} private static float smooth(float t){t=Math.max(0f,Math.min(1f,t));return t*t*(3f-2f*t);}
    /**
     * The length is stored before anything else so server interpolation has the previous value. At
     * age 36 retractFrom takes the age-35 length before LENGTH is rewritten. The struck flag
     * limits damage to one hit at age 18, even after a reload.
     */
    @Override public void m_8119_(){previousLength=extension();super.m_8119_();if(m_9236_().f_46443_)return;LivingEntity owner=caster();if(owner==null||!owner.m_6084_()){m_146870_();return;}int age=f_19804_.m_135370_(AGE)+1;f_19804_.m_135381_(AGE,age);Vec3 source=origin(owner,1f);m_146884_(source);m_20256_(Vec3.f_82478_);LivingEntity target=lockedTarget();float distance=extension();if(target!=null&&age<36){Vec3 aim=target.m_20191_().m_82399_().m_82546_(source);distance=(float)Math.min(256.0,aim.m_82553_()+1.0);setDirection(aim);}if(age==36)retractFrom=extension();f_19804_.m_135381_(LENGTH,span(age,distance,retractFrom));if(age==18&&!struck&&target!=null){struck=true;target.m_6469_(DemonicDamage.source(m_9236_(),this,owner),damage);}if(age>=48)m_146870_();}
    /**
     * Bounds span hand to tip, widened by 6 so the long blade is not culled. It renders within
     * 1024 blocks because the check uses squared distance.
     */
    @Override public AABB m_6921_(){return new AABB(sourcePosition(1f),tipPosition(1f)).m_82400_(6.0);} @Override public boolean m_6783_(double distance){return distance<1_048_576.0;} @Override public boolean m_6087_(){return false;} @Override public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
    /**
     * Length, direction and retractFrom are not saved; ticking recomputes length and direction.
     */
    @Override protected void m_7380_(CompoundTag tag){super.m_7380_(tag);if(targetId!=null)tag.m_128362_("StigmaTarget",targetId);tag.m_128350_("StigmaDamage",damage);tag.m_128405_("StigmaAge",f_19804_.m_135370_(AGE));tag.m_128379_("StigmaHit",struck);}
    /**
     * A missing damage tag reads as 0.
     */
    @Override protected void m_7378_(CompoundTag tag){super.m_7378_(tag);targetId=tag.m_128403_("StigmaTarget")?tag.m_128342_("StigmaTarget"):null;damage=tag.m_128457_("StigmaDamage");f_19804_.m_135381_(AGE,tag.m_128451_("StigmaAge"));struck=tag.m_128471_("StigmaHit");}
}
