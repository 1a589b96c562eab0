/*
 * Implements a short-lived beam whose shape is fixed at initialization: it starts at the entity
 * position and ends at a synced offset from it. initialize aims a straight beam along a direction,
 * while initializeFocused aims style 4 at a point and stops it at the first hostile body on the
 * way. On the server, tick calls resolve at most once: right away for most styles, and only after
 * the travel time for style 4. The entity is discarded when its age reaches life. Damage, radius,
 * crater, life, age and the resolved flag go to NBT, so a reloaded beam does not hit twice.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.update19814.Gameplay73;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;
import com.obtevan.demoniclegends.upgrade.NidhoggScaling;

import java.util.HashSet;
import java.util.Optional;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/** Temporary server-authoritative beam that damages living entities along its path once. */
public final class EnergyBeam extends Projectile implements AbilityActor151 {
    /**
     * The endpoint is kept as an offset from the entity position, not as an absolute point, so
     * endpoint() adds the current position back each time it is read.
     */
    private static final EntityDataAccessor<Vector3f> END = SynchedEntityData.m_135353_(EnergyBeam.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.m_135353_(EnergyBeam.class, EntityDataSerializers.f_135028_);
    /**
     * resolved guards the single damage pass. life is the age in ticks at which the server
     * discards the beam, and both initializers overwrite it.
     */
    private boolean resolved; private float damage; private double radius; private int life=8; private float crater;

    /**
     * Style 4 is drawn as an orb moving 18 blocks per tick, taking at least one tick; a 40-block
     * beam takes ceil(40/18) = 3 ticks. Other styles report 0 because they resolve on their first
     * server tick.
     */
    public int travelTicks() { return style()==4 ? Math.max(1, (int)Math.ceil(m_20182_().m_82554_(endpoint())/18.0)) : 0; }

    /**
     * For style 4 the drawn tip moves from the start toward the endpoint by (age + partialTick) /
     * travelTicks, clamped to 0..1. On a 3-tick beam at age 1 with partial 0.5 the tip is half
     * way. Other styles draw their full length at once.
     */
    public Vec3 visibleEndpoint(float partialTick) {
        return style()==4 ? m_20182_().m_165921_(endpoint(), Math.min(1f, Math.max(0f, (f_19797_+partialTick)/travelTicks()))) : endpoint();
    }

    public EnergyBeam(EntityType<? extends EnergyBeam> type, Level level) { super(type, level); this.f_19794_ = true; m_20242_(true); }

    /**
     * Registers the synced defaults: a zero end offset, style 0, and health -1 with maximum 0 for
     * the ability health hooks below.
     */
    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(END, new Vector3f()); this.f_19804_.m_135372_(STYLE, 0);
        m_20088_().m_135372_(newera$HP151, -1f); m_20088_().m_135372_(newera$MAX151, 0f);
    }

    public int style() { return this.f_19804_.m_135370_(STYLE); }
    /** A non-negative radius from Gameplay73 takes precedence over the style defaults. */
    public float visualRadius() {
        float overridden = Gameplay73.beamRadius(this);
        if (!(overridden < 0f)) return overridden;
        // Style 0 and style 4 draw a thin 0.38 beam, style 1 uses 3 and style 2 uses 2. Any other
        // style, including 3, falls back to 1.5.
        return style()==0 || style()==4 ? 0.38f : style()==1 ? 3f : style()==2 ? 2f : 1.5f;
    }
    public Vec3 endpoint() {
        Vector3f e = this.f_19804_.m_135370_(END);
        return this.m_20182_().m_82520_(e.x, e.y, e.z);
    }

    /**
     * Builds a straight beam up to 180 blocks long. look only needs to be a direction, because it
     * is normalized. Style 0 lives 6 ticks and every other style lives 12.
     */
    public void initialize(LivingEntity owner, Vec3 start, Vec3 look, int style, float damage, double radius, float crater) {
        this.m_5602_(owner); this.m_146884_(start); this.damage=damage; this.radius=radius; this.crater=crater;
        this.f_19804_.m_135381_(STYLE, style); life = style==0 ? 6 : 12; Vec3 d=look.m_82541_(), end=start.m_82549_(d.m_82490_(180));
        // Steps one block at a time and stops at the first sample whose block position fails the
        // level's m_46805_ check. The end is pulled back one step, but never behind the start.
        for (int i=0;i<=180;i++) if (!m_9236_().m_46805_(BlockPos.m_274446_(start.m_82549_(d.m_82490_(i))))) { end=start.m_82549_(d.m_82490_(Math.max(0,i-1))); break; }
        // A block raycast using collision shapes and ignoring fluids then shortens the beam to the
        // first solid block it meets.
        BlockHitResult hit=m_9236_().m_45547_(new ClipContext(start,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,owner)); if (hit.m_6662_()!=HitResult.Type.MISS) end=hit.m_82450_();
        Vec3 offset=end.m_82546_(start); this.f_19804_.m_135381_(END,new Vector3f((float)offset.f_82479_,(float)offset.f_82480_,(float)offset.f_82481_));
    }

    /** Fires a visible energy orb that explodes only after travelling to the first target. */
    public void initializeFocused(LegendEntity owner, Vec3 start, Vec3 look, float baseDamage) {
        // Both damage and blast radius scale with the owner's NidhoggScaling.power; for example,
        // power 2 gives a 10-block radius.
        this.m_5602_(owner); this.m_146884_(start); this.damage=baseDamage*NidhoggScaling.power(owner); this.radius=5.0*NidhoggScaling.power(owner); this.crater=6;
        this.f_19804_.m_135381_(STYLE,4); this.life=14; Vec3 end=look;
        // Here look is a target point, not a direction. When the aim is longer than 160 blocks, it
        // is cut to 160 along the same direction.
        Vec3 delta=look.m_82546_(start);
        if (delta.m_82553_()>160) end=start.m_82549_(delta.m_82541_().m_82490_(160));

        // Takes one sample per block of length, rounded up: a 10.5-block aim gives 11 steps at
        // fractions i/11. Math.max(1, steps) avoids dividing by zero when start and end are the
        // same point.
        int steps=(int)Math.ceil(start.m_82554_(end));
        for (int i=0;i<=steps;i++) {
            Vec3 p=start.m_165921_(end,(double)i/Math.max(1,steps));
            if (!m_9236_().m_46805_(BlockPos.m_274446_(p))) { end=start.m_165921_(end,(double)Math.max(0,i-1)/Math.max(1,steps)); break; }
        }
        BlockHitResult hit=m_9236_().m_45547_(new ClipContext(start,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,owner));
        if (hit.m_6662_()!=HitResult.Type.MISS) end=hit.m_82450_();

        // best starts at the squared length of the whole path, so only contacts nearer than the
        // current end can replace it. The 0.38 inflation matches the drawn radius of style 4.
        double best=start.m_82557_(end); Vec3 impact=null; AABB path=new AABB(start,end).m_82400_(0.38);
        // Multipart entities are skipped here and found through their parts below, so the orb
        // stops at a part's box rather than the parent's.
        for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class,path,e->e.m_6084_()&&!LegendDamage.ally(owner,e)&&!e.isMultipartEntity())) {
            // Each candidate's box is grown by 0.15 and clipped against the segment, and the entry
            // point is compared by squared distance.
            Optional<Vec3> contact=target.m_20191_().m_82400_(0.15).m_82371_(start,end);
            if (contact.isPresent()&&start.m_82557_(contact.get())<best) { best=start.m_82557_(contact.get()); impact=contact.get(); }
        }
        // Part entities are checked only on a server level. A part counts when it is pickable, its
        // parent is a non-allied living entity, and its box overlaps the path.
        if (m_9236_() instanceof ServerLevel level) for (PartEntity<?> part : level.getPartEntities()) {
            if (part.m_6087_()&&part.getParent() instanceof LivingEntity target&&!LegendDamage.ally(owner,target)&&part.m_20191_().m_82381_(path)) {
                Optional<Vec3> contact=part.m_20191_().m_82400_(0.15).m_82371_(start,end);
                if (contact.isPresent()&&start.m_82557_(contact.get())<best) { best=start.m_82557_(contact.get()); impact=contact.get(); }
            }
        }
        // With no body hit, the end stays at the block or range limit, and the orb still explodes
        // there.
        if (impact!=null) end=impact;
        Vec3 offset=end.m_82546_(start); this.f_19804_.m_135381_(END,new Vector3f((float)offset.f_82479_,(float)offset.f_82480_,(float)offset.f_82481_));
    }

    private void focusedExplosion(ServerLevel level, LivingEntity owner) {
        // Damage is credited to the owner's avatar owner when the owning LegendEntity has one, and
        // otherwise to the owner itself.
        Vec3 center=endpoint(); LivingEntity ignited=owner instanceof LegendEntity d&&d.avatarOwner()!=null?d.avatarOwner():owner;
        for (var entry : BlastTargets.nearby(level, new AABB(center,center).m_82400_(radius), center).entrySet()) {
            LivingEntity target=entry.getKey(); double distance=entry.getValue(); if (LegendDamage.ally(owner,target)||distance>radius) continue;
            // Damage falls off linearly from full at 1 block to zero at the radius. With radius 5
            // and a target 3 blocks away, the factor is (5-3)/(5-1) = 0.5; anything within 1 block
            // is clamped to full damage.
            float amount=damage*(float)Math.min(1.0,Math.max(0.0,(radius-distance)/(radius-1.0)));
            // Each hit that LegendDamage.hit reports as landed adds one to the owner's
            // ExpansionBeamHits counter in persistent data.
            if (LegendDamage.hit(target,this,ignited,amount)) owner.getPersistentData().m_128405_("ExpansionBeamHits",owner.getPersistentData().m_128451_("ExpansionBeamHits")+1);
        }
        // The explosion comes after the per-target damage. It may break blocks only when the
        // BLAST_BLOCKS config is on and the game rule f_46132_ is true.
        ImpactExplosion.detonate(level, owner, m_269291_().m_269036_(this, owner), center, 4f, 6f, true,
                LegendsConfig.BLAST_BLOCKS.get()&&level.m_46469_().m_46207_(GameRules.f_46132_));
        CosmeticParticles.send(level, ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0, 0, 0, 0);
        // FocusedBarrageExplosions goes up by one per explosion, no matter how many targets were
        // hit.
        owner.getPersistentData().m_128405_("FocusedBarrageExplosions",owner.getPersistentData().m_128451_("FocusedBarrageExplosions")+1);
    }

    private void resolve(ServerLevel level, LivingEntity owner) {
        // Style 4 deals all its damage through the explosion and skips the line sweep.
        if (style()==4) { focusedExplosion(level,owner); return; }
        // The broad-phase box covers the segment grown by radius. The HashSet makes sure a parent
        // reached through several parts, or both directly and through a part, is damaged only
        // once.
        Vec3 a=m_20182_(), b=endpoint(); AABB area=new AABB(a,b).m_82400_(radius); var hits=new HashSet<LivingEntity>();
        // Each candidate must also pass RagnirBeam.intersects, which tests its box against the
        // segment with thickness radius.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) if (!e.isMultipartEntity()&&RagnirBeam.intersects(e.m_20191_(),a,b,radius)) hits.add(e);
        for (PartEntity<?> part : level.getPartEntities()) if (part.m_6087_()&&part.getParent() instanceof LivingEntity entity&&part.m_20191_().m_82381_(area)&&RagnirBeam.intersects(part.m_20191_(),a,b,radius)) hits.add(entity);
        for (LivingEntity e : hits) if (!LegendDamage.ally(owner,e)) {
            if (LegendDamage.hit(e,this,owner instanceof LegendEntity d&&d.avatarOwner()!=null?d.avatarOwner():owner,damage)) {
                owner.getPersistentData().m_128405_("ExpansionBeamHits",owner.getPersistentData().m_128451_("ExpansionBeamHits")+1);
                // Style 2 also calls m_20254_(8) on each target whose damage landed.
                if (style()==2) e.m_20254_(8);
            }
        }
        if (crater>0) TerrainShockwave.schedule(level, owner, b, crater, 0.10f, true);
        // Style 1 adds size-3 shockwaves every 16 blocks, starting 8 blocks in. A 40-block beam
        // gets them at 8 and 24 blocks, because the loop stops before the full length.
        if (style()==1) for (double d=8; d<a.m_82554_(b); d+=16) TerrainShockwave.schedule(level, owner, a.m_165921_(b,d/a.m_82554_(b)), 3f, 0.10f, true);
        if (style()==3) {
            CosmeticParticles.send(level, ParticleTypes.f_175821_, b.f_82479_, b.f_82480_, b.f_82481_, 24, 3, 3, 3, 0.12);
            // m_146917_(180) and the f_19597_ effect (100 ticks, amplifier 3) go to every
            // non-allied target in hits, whether or not its damage landed.
            for (LivingEntity e:hits) if (!LegendDamage.ally(owner,e)) { e.m_146917_(180); e.m_7292_(new MobEffectInstance(MobEffects.f_19597_,100,3)); }
        }
    }

    @Override public void m_8119_() {
        // When AbilityHealth151.tick returns false, the rest of the tick is skipped, including the
        // superclass tick.
        if (!AbilityHealth151.tick(this)) return; super.m_8119_();
        if (!m_9236_().f_46443_) {
            // resolved is set before the owner check, so a beam whose owner is missing or not
            // living never deals damage. Style 4 waits until its age reaches travelTicks, so the
            // blast happens when the orb arrives.
            if (!resolved && (style()!=4 || f_19797_>=travelTicks())) { resolved=true; if (m_19749_() instanceof LivingEntity p) resolve((ServerLevel)m_9236_(), p); }
            if (f_19797_ >= life) m_146870_();
        }
    }

    /**
     * The render box spans the whole segment plus 6 blocks, so the beam stays visible when its
     * start is off screen.
     */
    @Override public AABB m_6921_() { return new AABB(m_20182_(), endpoint()).m_82400_(6); }
    /**
     * The argument is a squared distance, so beams are drawn up to 512 blocks away.
     */
    @Override public boolean m_6783_(double d) { return d < 512.0*512.0; }
    @Override protected void m_7380_(CompoundTag tag) {
        // Saves the offset rather than the absolute end, matching the synced form. Age and
        // resolved are saved so a reloaded beam neither hits again nor outlives its life.
        super.m_7380_(tag); Vec3 offset=endpoint().m_82546_(m_20182_()); tag.m_128347_("EX",offset.f_82479_); tag.m_128347_("EY",offset.f_82480_); tag.m_128347_("EZ",offset.f_82481_);
        tag.m_128405_("Style",style()); tag.m_128350_("Damage",damage); tag.m_128347_("Radius",radius); tag.m_128350_("Crater",crater); tag.m_128405_("Life",life); tag.m_128405_("Age",f_19797_); tag.m_128379_("Resolved",resolved); AbilityHealth151.save(this,tag);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        // Style and end offset go back into synced data, so clients get them after a load.
        super.m_7378_(tag); this.f_19804_.m_135381_(END,new Vector3f((float)tag.m_128459_("EX"),(float)tag.m_128459_("EY"),(float)tag.m_128459_("EZ"))); this.f_19804_.m_135381_(STYLE,tag.m_128451_("Style"));
        damage=tag.m_128457_("Damage"); radius=tag.m_128459_("Radius"); crater=tag.m_128457_("Crater"); life=tag.m_128451_("Life"); f_19797_=tag.m_128451_("Age"); resolved=tag.m_128471_("Resolved"); AbilityHealth151.load(this,tag);
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    /**
     * Synced current and maximum health used by the AbilityHealth151 hooks; they default in
     * m_8097_ and change only through newera$set151.
     */
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(EnergyBeam.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(EnergyBeam.class, EntityDataSerializers.f_135029_);
    @Override public float newera$hp151() { return m_20088_().m_135370_(newera$HP151); }
    @Override public float newera$max151() { return m_20088_().m_135370_(newera$MAX151); }
    @Override public void newera$set151(float h, float m) { m_20088_().m_135381_(newera$HP151,h); m_20088_().m_135381_(newera$MAX151,m); }
    @Override public Entity newera$owner151() { return m_19749_(); }
    @Override public int newera$variant151() { return 0; }
    @Override public void newera$break151() { AbilityCleanup151.destroy(this); }
    /**
     * Whether the beam can be damaged or picked is decided by AbilityHealth151.
     */
    @Override public boolean m_6469_(DamageSource s, float a) { return AbilityHealth151.hurt(this,s,a); }
    @Override public boolean m_6087_() { return AbilityHealth151.pickable(this); }
}
