/*
 * Runs a large monster, either unowned or summoned for an owner, whose stats all come from kind().
 * A summoned one emerges, follows and fights for its owner, and dissolves once the owner dies, is
 * not alive, or is superseded in NightmareOwners. Three synced values carry the animation state:
 * the clip name, the clip start and a dissolve counter. m_8119_ steps through ownership,
 * emergence, following, targeting, movement and attack in a fixed order. startAttack and
 * tickAttack then fire each move's hit on a fixed frame through NightmareFight72, NightmareCombat
 * or the Zaza helpers.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.update19813.NightmareFight72;
import com.obtevan.demoniclegends.update19822.NightmareRuntime81;

import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class NightmareEntity extends Monster {
    /**
     * animate sets CLIP and START together, and START holds the int-cast m_46467_ value from that
     * moment. DISSOLVE stays 0 until disappear sets it to 1; after that it climbs by one on each
     * server-side m_8119_ call.
     */
    private static final EntityDataAccessor<String> CLIP = SynchedEntityData.m_135353_(NightmareEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> START = SynchedEntityData.m_135353_(NightmareEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DISSOLVE = SynchedEntityData.m_135353_(NightmareEntity.class, EntityDataSerializers.f_135028_);
    private int emerging;
    /**
     * A value of -1 means no attack is running. Otherwise it is the frame tickAttack handles next,
     * and m_8119_ passes every call to tickAttack until the value returns to -1.
     */
    private int attackTick = -1;
    /**
     * Counts down only on calls that reach that point with no attack running. The first attack
     * waits 30 such calls; later attacks wait 70 or 140.
     */
    private int attackCooldown = 30;
    private int ownerPoll;
    private ZazaPart[] parts;
    private String attack = "";
    private UUID ownerId;
    private int missingOwner;
    /**
     * Holds the generation read from NightmareOwners at initialize. If the registry later reports
     * a different generation or a dead owner, the entity dissolves.
     */
    private int ownerGeneration;
    private NightmareKind cachedKind19536;

    /**
     * The ZAZA parts must exist before placeParts runs. Haki is applied only when l.f_46443_ is
     * false. NightmareRuntime81 may then replace the parts array for any kind and position it.
     */
    public NightmareEntity(EntityType<? extends NightmareEntity> t, Level l) {
        super(t, l);
        m_21530_();
        f_21364_ = 0;
        if (kind() == NightmareKind.CLOUD) m_20242_(true);
        if (kind() == NightmareKind.ZAZA) { parts = new ZazaPart[] { new ZazaPart(this), new ZazaPart(this), new ZazaPart(this), new ZazaPart(this), new ZazaPart(this) }; placeParts(); }
        if (!l.f_46443_) applyHaki();
        parts = NightmareRuntime81.parts(this, parts);
        NightmareRuntime81.place(this, parts);
    }
    @Override public EntityDimensions m_6972_(Pose pose) { return NightmareRuntime81.dimensions(this); }
    public boolean isMultipartEntity() { return parts != null; }
    public ZazaPart[] getParts() { return parts; }
    /**
     * Parts take the ids directly after the entity's own, so id 100 gives parts 101 to 105.
     */
    @Override public void m_20234_(int id) { super.m_20234_(id); if (parts != null) for (int i=0;i<parts.length;i++) parts[i].m_20234_(id + i + 1); }
    /**
     * For ZAZA, three stacked boxes follow the body, with half-widths 10, 14 and 12 spanning y+0
     * to 26, 26 to 58 and 58 to 83. The two hand parts are boxes inflated by 4 around ZazaRig palm
     * points. t is the time since clipStart divided by 20, clamped at 0, and it is passed back to
     * ZazaRig as a frame. For example, 30 elapsed gives t = 1.5 and frame 30.
     */
    private void placeParts() {
        if (kind() != NightmareKind.ZAZA) { NightmareRuntime81.place(this, parts); return; }
        if (parts == null) return; double x = m_20185_(), y = m_20186_(), z = m_20189_(); parts[0].place(new AABB(x-10,y,z-10,x+10,y+26,z+10)); parts[1].place(new AABB(x-14,y+26,z-10,x+14,y+58,z+10)); parts[2].place(new AABB(x-12,y+58,z-10,x+12,y+83,z+10));
        float t = Math.max(0, (m_9236_().m_46467_() - clipStart()) / 20f);
        for (int i=0;i<2;i++) { Vec3 p = ZazaRig.palm(this, clip(), (int) (t * 20f), i == 0 ? "lower_left_hand" : "lower_right_hand"); parts[3+i].place(new AABB(p, p).m_82400_(4)); }
    }
    public NightmareKind kind() { return NightmareRuntime81.kind(this); }
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(CLIP, "idle"); f_19804_.m_135372_(START, 0); f_19804_.m_135372_(DISSOLVE, 0); }
    @Override protected void m_8099_() {
        // Players become targets only while ownerId is null, and only when e.m_5833_() and
        // m_7500_() are both false. HurtByTargetGoal applies either way.
        f_21345_.m_25352_(0, new FloatGoal(this)); f_21346_.m_25352_(1, new HurtByTargetGoal(this)); f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 20, false, false, e -> ownerId == null && !e.m_5833_() && !((Player)e).m_7500_()));
    }
    /**
     * Requires a ServerLevel. The owner is stored both as a UUID and as a string. The entity then
     * holds still for 60 calls while the emerge clip plays, and it takes over a Mob owner's
     * current target at once.
     */
    public void initialize(LivingEntity owner) { ownerId = owner.m_20148_(); ownerGeneration = NightmareOwners.get((ServerLevel)m_9236_()).generation(ownerId); getPersistentData().m_128362_("NightmareOwner", ownerId); getPersistentData().m_128359_("OWNER_UUID", ownerId.toString()); getPersistentData().m_128379_("PlayerOwned", owner instanceof Player); emerging = 60; m_20242_(true); animate("emerge"); applyHaki(); NightmareSummoning.track(this, ownerId); if (owner instanceof Mob m && m.m_5448_() != null) m_6710_(m.m_5448_()); }
    public UUID ownerId(){return ownerId;}
    public LivingEntity owner(){return NightmareSummoning.owner(this, ownerId);} public String clip(){return f_19804_.m_135370_(CLIP);} public int clipStart(){return f_19804_.m_135370_(START);} public int dissolve(){return f_19804_.m_135370_(DISSOLVE);} public int emerging(){return emerging;}
    public void animate(String clip){f_19804_.m_135381_(CLIP,clip);f_19804_.m_135381_(START,(int)m_9236_().m_46467_());}
    /**
     * Only the first call has any effect. Later calls see a non-zero DISSOLVE and skip, so the
     * countdown is never restarted.
     */
    public void disappear(){if(dissolve()==0){f_19804_.m_135381_(DISSOLVE,1);m_6710_(null);attackTick=-1;}}
    /**
     * ZAZA gets an extra effect with duration 400 and amplifier 3, plus base values 20 and 12.
     * Every kind gets both haki effects at amplifier haki − 1 (8 for ZAZA, 4 for the rest) and
     * haki levels equal to haki. Kinds other than ZAZA also get sovereign_haki at amplifier 4.
     * m_8119_ re-runs this every 160 calls, well inside the 400 duration.
     */
    public void applyHaki(){if(kind()==NightmareKind.ZAZA){m_7292_(new MobEffectInstance(MobEffects.f_19606_,400,3,false,false));m_21051_(Attributes.f_22284_).m_22100_(20);m_21051_(Attributes.f_22285_).m_22100_(12);}for(String s:List.of("armament_haki","observation_haki"))m_7292_(new MobEffectInstance(MinePieceBridge.effect(s),400,kind().haki-1,false,false));m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22100_(kind().haki);m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()).m_22100_(kind().haki);if(kind()!=NightmareKind.ZAZA)m_7292_(new MobEffectInstance(MinePieceBridge.effect("sovereign_haki"),400,4,false,false));}
    @Override public boolean m_7307_(Entity other){return NightmareSummoning.friendly(this,other)||super.m_7307_(other);} @Override public boolean m_6779_(LivingEntity other){return!m_7307_(other)&&super.m_6779_(other);}
    // Contact melee is disabled; damage comes from the attack waves.
    @Override public boolean m_7327_(Entity target) { return false; }
    /**
     * The server-side order matters. A registry mismatch starts dissolving, and dissolving freezes
     * the entity, skips everything else, and calls m_146870_ once the counter passes 40. Next come
     * the haki refresh and the owner poll every 20 calls, which dissolves the entity on a dead
     * owner and adopts a Mob owner's live, non-allied target. Then the 60-call emergence freeze
     * runs. A player-owned nightmare with no owner stops, checks commanded targets every 10 calls,
     * and walks toward an owner beyond 75 × 75 at speed 0.36. CLOUD steers vertically to 8 above
     * its target at 0.02 per unit, clamped to ±0.18.
     */
    @Override public void m_8119_(){super.m_8119_();placeParts();if(!m_9236_().f_46443_&&m_6084_()){NightmareOwners registry=NightmareOwners.get((ServerLevel)m_9236_());if(registry.dead(ownerId)||registry.generation(ownerId)!=ownerGeneration)disappear();if(dissolve()>0){f_19804_.m_135381_(DISSOLVE,dissolve()+1);m_20334_(0,0,0);if(dissolve()>40)m_146870_();return;}if(f_19797_%160==0)applyHaki();if(ownerId!=null&&++ownerPoll>=20){ownerPoll=0;LivingEntity owner=owner();if(owner!=null){missingOwner=0;if(!owner.m_6084_()){disappear();return;}if(owner instanceof Mob o&&(o.m_5448_()!=null&&o.m_5448_().m_6084_()&&!m_7307_(o.m_5448_())))m_6710_(o.m_5448_());}else missingOwner++;}if(emerging>0){emerging--;m_20334_(0,0,0);if(emerging==0){m_20242_(kind()==NightmareKind.CLOUD);animate("idle");}return;}if(getPersistentData().m_128471_("PlayerOwned")){LivingEntity owner=owner();if(owner==null){m_6710_(null);m_20334_(0,m_20184_().f_82480_,0);return;}if(f_19797_%10==0){LivingEntity command = ThornTargets.commanded(owner);if(command != null && !m_7307_(command)) m_6710_(command);}if(m_5448_()==null&&m_20280_(owner)>75*75){Vec3 v=owner.m_20182_().m_82546_(m_20182_()).m_82542_(1,0,1).m_82541_().m_82490_(.36);m_20334_(v.f_82479_,m_20184_().f_82480_,v.f_82481_);if(!clip().equals("walk"))animate("walk");return;}}LivingEntity t=m_5448_();if(t!=null&&(!t.m_6084_()||m_7307_(t))){t=null;m_6710_(null);}if(attackTick>=0){tickAttack();return;}if(attackCooldown>0)attackCooldown--;if(t==null){if(!clip().equals("idle"))animate("idle");return;}Vec3 d=t.m_20182_().m_82546_(m_20182_());double dist=d.f_82479_*d.f_82479_+d.f_82481_*d.f_82481_;float yaw=(float)(Math.atan2(-d.f_82479_,d.f_82481_)*180/Math.PI);m_146922_(yaw);f_20883_=yaw;m_5618_(yaw);if(kind()==NightmareKind.CLOUD){double goal=t.m_20186_()+8-m_20186_();m_20334_(m_20184_().f_82479_,Math.max(-.18,Math.min(.18,goal*.02)),m_20184_().f_82481_);}
            // Attack range is 150 for ZAZA and reach plus approachPadding for the others, squared
            // and compared with horizontal dist. The move index comes from m_217043_().m_188503_
            // over the kind's list. Otherwise the entity walks while dist lies between 0.65 ×
            // reach² and 240². For OGRE's reach of 13 that means beyond about 10.5; closer than
            // that, and out of attack range, it idles.
            if(attackCooldown==0&&dist<Math.pow(kind()==NightmareKind.ZAZA?150:(kind().reach+NightmareFight72.approachPadding(this)),2)){String[]m;switch(kind()){case ZAZA->m=ZazaMoves.available(dist);case ELEPHANT,WOLF,SERPENT->m=new String[]{"bite","scratch"};case OGRE->m=new String[]{"ground_punch","sweep","roar"};case CLOUD->m=new String[]{"storm"};default->throw new IncompatibleClassChangeError();}startAttack(m[m_217043_().m_188503_(m.length)]);}else if(dist>kind().reach*kind().reach*.65&&dist<240*240){Vec3 v=new Vec3(d.f_82479_,0,d.f_82481_).m_82541_().m_82490_(kind()==NightmareKind.SERPENT?.5:.38);m_20334_(v.f_82479_,m_20184_().f_82480_,v.f_82481_);if(!clip().equals("walk"))animate("walk");// Clear terrain ahead of walking bodies.
                    // Every 8 calls NightmareRuntime81.terrain receives a point ahead of the body
                    // by 0.55 × width and raised by 0.12 × height. For OGRE that is 6.05 ahead and
                    // about 3.9 up.
                    if(f_19797_%8==0)NightmareRuntime81.terrain(this,m_20182_().m_82549_(v.m_82541_().m_82490_(kind().width*.55)).m_82520_(0,kind().height*.12,0),4.5,32);}else if(!clip().equals("idle"))animate("idle");}}
    /**
     * NightmareFight72.name maps the name before the guard runs. Requests made while emerging,
     * dissolving or mid-attack are dropped. ZAZA names go through ZazaCombat.selectName and begin,
     * and the clip that plays is the effective name.
     */
    public void startAttack(String m){String n=NightmareFight72.name(this,m);if(emerging>0||dissolve()>0||attackTick>=0)return;attack=kind()==NightmareKind.ZAZA?ZazaCombat.selectName(this,n):n;String effective=attack;attackTick=0;if(kind()==NightmareKind.ZAZA)ZazaCombat.begin(this,effective);animate(effective);m_21573_().m_26573_();}
    /**
     * i is the frame before the increment, so a hit lands on call i + 1. Bite fires at 17, the
     * water moves at 18, sweep and scratch at 19, and ground_punch, storm and roar at 24. Non-ZAZA
     * moves end at 68 for water_ names, 48 for ground_punch and storm, and 36 otherwise, then cool
     * down for 70. ZAZA ends at ZazaMoves.duration and cools down for 140.
     */
    public void tickAttack(){m_20334_(0,m_20184_().f_82480_,0);int i=attackTick++;if(kind()==NightmareKind.ZAZA){ZazaCombat.tick(this,attack,i);if(i>=ZazaMoves.duration(attack)){attackTick=-1;attackCooldown=140;animate("idle");}return;}if(attack.equals("ground_punch")&&i==24)NightmareFight72.ground(this);if(attack.equals("sweep")&&i==19)NightmareFight72.sweep(this);if(attack.equals("water_surge")&&i==18)NightmareCombat.waterSurge(this);if(attack.equals("water_beam")&&i==18)ZazaWaterBeam.shoot(this,m_5448_());if(attack.equals("rain_guard")&&i==18)NightmareCombat.rainGuard(this);if(attack.equals("bite")&&i==17)NightmareFight72.bite(this);if(attack.equals("scratch")&&i==19)NightmareFight72.scratch(this);if((attack.equals("storm")||attack.equals("roar"))&&i==24)NightmareFight72.storm(this);if(i>=(attack.startsWith("water_")?68:attack.equals("ground_punch")||attack.equals("storm")?48:36)){attackTick=-1;attackCooldown=kind()==NightmareKind.ZAZA?140:70;animate("idle");}}
    // Only removals that destroy the entity release the summon's record; unloading keeps it.
    @Override public void m_142687_(Entity.RemovalReason reason) { if (reason.m_146965_()) NightmareSummoning.release(this); super.m_142687_(reason); }
    /**
     * m_6783_ accepts distances below 1024². m_6921_ is the m_20191_ box grown by 0.6 × height,
     * about 55.5 for ZAZA.
     */
    protected boolean m_8028_(){return false;} public boolean m_6785_(double distance){return false;} public boolean m_6783_(double distance){return distance<1024*1024;} @Override public AABB m_6921_(){return m_20191_().m_82400_(kind().height*.6);}
    public Packet<ClientGamePacketListener> m_5654_(){ return NetworkHooks.getEntitySpawningPacket(this); }
    /**
     * AttackTick and Attack are saved so a running move resumes after loading. NightmareOwner is
     * written only when an owner exists.
     */
    @Override public void m_7380_(CompoundTag tag){super.m_7380_(tag);tag.m_128405_("OwnerGeneration",ownerGeneration);if(ownerId!=null)tag.m_128362_("NightmareOwner",ownerId);tag.m_128405_("Emerging",emerging);tag.m_128405_("AttackCooldown",attackCooldown);tag.m_128405_("AttackTick",attackTick);tag.m_128359_("Attack",attack);tag.m_128359_("Clip",clip());tag.m_128405_("ClipStart",clipStart());tag.m_128405_("Dissolve",dissolve());}
    /**
     * A missing AttackTick loads as -1 and a missing NightmareOwner as null. m_20242_(true) is
     * re-applied for emerging or CLOUD nightmares, and an owned nightmare is tracked again by
     * NightmareSummoning.
     */
    @Override public void m_7378_(CompoundTag tag){super.m_7378_(tag);ownerGeneration=tag.m_128451_("OwnerGeneration");ownerId=tag.m_128403_("NightmareOwner")?tag.m_128342_("NightmareOwner"):null;emerging=tag.m_128451_("Emerging");attackCooldown=tag.m_128451_("AttackCooldown");attackTick=tag.m_128441_("AttackTick")?tag.m_128451_("AttackTick"):-1;attack=tag.m_128461_("Attack");f_19804_.m_135381_(CLIP,tag.m_128461_("Clip"));f_19804_.m_135381_(START,tag.m_128451_("ClipStart"));f_19804_.m_135381_(DISSOLVE,tag.m_128451_("Dissolve"));if(emerging>0||kind()==NightmareKind.CLOUD)m_20242_(true);if(ownerId!=null)NightmareSummoning.track(this,ownerId);}
}
