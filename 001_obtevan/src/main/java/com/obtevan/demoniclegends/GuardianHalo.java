/*
 * Spawns a floating halo entity above eligible living entities, applies a movement speed modifier
 * to them and doubles the damage they deal while their stored expiry has not passed. Grants come
 * from an ImuEntity figure through prioritize or from an aiming player through grantAimed. Both
 * paths end in grantTo, which reuses or spawns the halo, places it above the target, writes the
 * halo UUID and expiry into the target's persistent data and passes the result to HaloLease112.
 * The halo's tick, removal and health defer to HaloLease112 and AbilityHealth151. Static Forge
 * handlers apply the damage bonus and report deaths to HaloGrantLedger.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.update19852.HaloLease112;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;
import com.obtevan.demoniclegends.upgrade.Aim;
import com.obtevan.demoniclegends.upgrade.CombatWork39;
import com.obtevan.demoniclegends.upgrade.HaloGrantLedger;
import com.obtevan.neronaimu.ImuEntity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GuardianHalo extends Entity implements AbilityActor151 {
    /**
     * Synced entity id of the owner, so clients can resolve it; it is not written to the save tag,
     * so after a reload it reads -1 until grantTo sets it again.
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.m_135353_(GuardianHalo.class, EntityDataSerializers.f_135028_);
    /**
     * Fixed modifier id, so buff can detect an existing modifier and clear can remove exactly this
     * one.
     */
    private static final UUID SPEED = UUID.fromString("a2b46977-232b-4be6-b542-3464b87ed651");
    public static final double KEEP_DISTANCE = 1024.0;
    /**
     * Saved owner UUID, used by owner() as a server-side fallback when the synced numeric id no
     * longer resolves.
     */
    private UUID ownerId;
    private UUID grantorId;
    private long expires;
    private int grantGeneration;
    private boolean permanent;

    /**
     * Gravity and collision are switched off so the halo stays where grantTo places it, half a
     * block above the target's head.
     */
    public GuardianHalo(EntityType<? extends GuardianHalo> type, Level level) { super(type, level); m_20242_(true); f_19794_ = true; }
    @Override protected void m_8097_() { f_19804_.m_135372_(OWNER, -1); m_20088_().m_135372_(HEALTH, -1f); m_20088_().m_135372_(MAX_HEALTH, 0f); }
    /**
     * Tries the synced numeric id first, which works on both sides, then falls back to the saved
     * UUID only on a server level. A non-living or missing result yields null.
     */
    public LivingEntity owner(){ Entity e = FormSupport.resolveId(m_9236_(), f_19804_.m_135370_(OWNER)); if(e==null&&ownerId!=null&&m_9236_() instanceof ServerLevel sl) e=FormSupport.resolve(sl,ownerId); return e instanceof LivingEntity l?l:null; }

    private static final Set<String> ELIGIBLE = Set.of(
            "saturn","jaygarcia_saturn","ethanbaron_v_nusjuro","ethanbaronvnusjuro","nusjuro",
            "ju_peter","jupeter","ju_peter_beast","warcury","topman_warcury","warcury_beast",
            "mars","marcus_mars","marcus_mars_beast","shamrock","harald","shanks_knightsof_god",
            "god_steel_devotee_shanks","gunko","killingham","sommers","rocks_demonic","demonic_rocks",
            "dorry_demonic","demonic_dorry","broggy_demonic","demonic_broggy","demonic_brogy");
    public static boolean eligibleId(String id){ return ELIGIBLE.contains(id); }
    public static boolean eligible(LivingEntity e){ return eligibleId(EntityType.m_20613_(e.m_6095_()).m_135815_()); }

    /**
     * Ignores avatar figures, and the result of prioritize is discarded.
     */
    public static void grantNearby(LivingEntity imu){
        if(imu instanceof ImuEntity figure&&!figure.avatar()) prioritize(figure);
    }

    public static boolean grantAimed(ServerPlayer player, ImuEntity seat){
        // Picks the entity the player is aiming at, relative to the seat; the grant fails on no
        // target, a dead one or one outside ELIGIBLE.
        LivingEntity target=Aim.target(player,seat,256,1.5);
        if(target==null||!target.m_6084_()||!eligible(target)) return false;
        return grantPermanent((ServerLevel)player.m_9236_(),target,player);
    }

    public static boolean prioritize(ImuEntity figure){
        // Possessed bodies, avatars and client-side figures never cast.
        if(figure.avatar()||figure.getPersistentData().m_128471_("LegendsPossessionBody") || !(figure.m_9236_() instanceof ServerLevel level)) return false;
        long now=level.m_46467_();
        // While the 20-tick cast window set below is open, it reports casting without rescanning.
        // For example, a cast at tick 1000 returns true for every call up to tick 1019.
        if(now<figure.getPersistentData().m_128454_("GuardianCastUntil29")) return true;
        // A figure busy with another action, or one that CombatWork39 does not allow to scan this
        // tick, does not cast.
        if(figure.action()!=0||!CombatWork39.haloScan(figure,now)) return false;
        // Combined with |=, which does not short-circuit, so grantPermanent runs for every
        // matching target even after one has succeeded.
        boolean casting=false;
        // availability is checked for every candidate, not only the ones passing the other tests
        for(LivingEntity target:level.m_6443_(LivingEntity.class,new AABB(figure.m_20182_(),figure.m_20182_()).m_82400_(64),e-> (e.m_6084_()&&eligible(e)&&figure.m_20280_(e)<=4096&&!e.getPersistentData().m_128471_("ImuGuardianPermanent29")) & HaloLease112.available(e))){
            casting |= grantPermanent(level,target,figure);
        }
        if(casting){
            figure.getPersistentData().m_128356_("GuardianCastUntil29",now+20);
            // Records the clip name and its start tick so the figure plays the halo animation; the
            // tick is narrowed to int.
            FormSnapshot.set(figure,"COMBAT_CLIP","guardian_halo");
            FormSnapshot.set(figure,"CLIP_START",(int)now);
        }
        return casting;
    }

    private static boolean grantPermanent(ServerLevel level,LivingEntity target,LivingEntity grantor){
        return HaloLease112.issue(grantTo(level,target),target,grantor);
    }

    public static void grant(ServerLevel level,LivingEntity e){
        grantPermanent(level,e,e);
    }

    private static GuardianHalo grantTo(ServerLevel level,LivingEntity e){
        // Reuses the halo whose UUID the target already stores, if that entity is still in the
        // level and is a GuardianHalo; otherwise a new one is created.
        CompoundTag data=e.getPersistentData(); Entity existing=data.m_128403_("ImuGuardianHalo")?level.m_8791_(data.m_128342_("ImuGuardianHalo")):null;
        GuardianHalo h=existing instanceof GuardianHalo g?g:DemonicLegends.HALO.get().m_20615_(level);
        // On creation failure the lease is told there is no halo for this target, and null reaches
        // HaloLease112.issue.
        if(h==null){ HaloLease112.bound(null,e); return null; }
        h.ownerId=e.m_20148_(); h.f_19804_.m_135381_(OWNER,e.m_19879_()); h.m_6034_(e.m_20185_(),e.m_20186_()+e.m_20206_()+0.5,e.m_20189_());
        // Only a newly created halo is added to the level; if adding it fails, the lease is
        // cleared as above.
        if(existing!=h&&!level.m_7967_(h)){ HaloLease112.bound(null,e); return null; }
        // A permanent target gets Long.MAX_VALUE so the damage check in damage always passes;
        // otherwise the halo lasts 120 ticks from now.
        h.permanent=data.m_128471_("ImuGuardianPermanent29"); h.expires=h.permanent?Long.MAX_VALUE:level.m_46467_()+120; data.m_128362_("ImuGuardianHalo",h.m_20148_()); data.m_128356_("ImuGuardianUntil",h.expires); buff(e);
        HaloLease112.bound(h,e);
        return h;
    }
    /**
     * MULTIPLY_TOTAL with 0.5 scales the final speed by 1.5, so a base of 0.3 becomes 0.45. The
     * null check stops the same UUID from being added twice when a halo is re-granted.
     */
    private static void buff(LivingEntity e){ AttributeInstance a=e.m_21051_(Attributes.f_22279_); if(a!=null&&a.m_22111_(SPEED)==null) a.m_22118_(new AttributeModifier(SPEED,"Imu guardian speed",0.5,AttributeModifier.Operation.MULTIPLY_TOTAL)); }
    private static void clear(LivingEntity e){ AttributeInstance a=e.m_21051_(Attributes.f_22279_); if(a!=null) a.m_22120_(SPEED); e.getPersistentData().m_128473_("ImuGuardianUntil"); e.getPersistentData().m_128473_("ImuGuardianHalo"); }

    @Override public void m_8119_(){
        // When AbilityHealth151 reports false, the rest of the tick, including the base entity
        // tick and the lease tick, is skipped.
        if(!AbilityHealth151.tick(this)) return;
        super.m_8119_();
        HaloLease112.tick(this);
    }
    /**
     * The lease is notified before the base removal runs, while the halo is still in its
     * pre-removal state.
     */
    @Override public void m_142687_(Entity.RemovalReason reason){ HaloLease112.removed(this,reason); super.m_142687_(reason); }
    /**
     * The bonus applies only when the attacker is eligible, holds a halo UUID and its stored
     * expiry is at or after the current game time. Permanent grants store Long.MAX_VALUE, so they
     * always qualify.
     */
    @SubscribeEvent public static void damage(LivingHurtEvent event){ if(event.getSource().m_7639_() instanceof LivingEntity e&&eligible(e)&&e.getPersistentData().m_128403_("ImuGuardianHalo")&&e.getPersistentData().m_128454_("ImuGuardianUntil")>=e.m_9236_().m_46467_()) event.setAmount(event.getAmount()*2f); }
    @SubscribeEvent public static void sourceTick(LivingEvent.LivingTickEvent event){ HaloLease112.source(event); }
    /**
     * Lowest priority runs this after other handlers. Canceled events are not received by default,
     * so only deaths that survive earlier handlers are recorded.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void sourceDeath(LivingDeathEvent event){ if(event.getEntity().m_9236_() instanceof ServerLevel level) HaloGrantLedger.get(level).died(event.getEntity().m_20148_()); }
    @Override protected void m_7380_(CompoundTag tag){ if(ownerId!=null)tag.m_128362_("Owner",ownerId); if(grantorId!=null)tag.m_128362_("Grantor",grantorId); tag.m_128356_("Expires",expires); tag.m_128405_("GrantGeneration",grantGeneration); tag.m_128379_("Permanent29",permanent); AbilityHealth151.save(this,tag); }
    /**
     * A halo loaded with a grantor is treated as permanent even if the saved flag is false.
     */
    @Override protected void m_7378_(CompoundTag tag){ ownerId=tag.m_128403_("Owner")?tag.m_128342_("Owner"):null; grantorId=tag.m_128403_("Grantor")?tag.m_128342_("Grantor"):null; expires=tag.m_128454_("Expires"); grantGeneration=tag.m_128451_("GrantGeneration"); permanent=tag.m_128471_("Permanent29")||grantorId!=null; AbilityHealth151.load(this,tag); }
    @Override public Packet<ClientGamePacketListener> m_5654_(){ return NetworkHooks.getEntitySpawningPacket(this); }

    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.m_135353_(GuardianHalo.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> MAX_HEALTH = SynchedEntityData.m_135353_(GuardianHalo.class, EntityDataSerializers.f_135029_);

    @Override public float newera$hp151(){ return m_20088_().m_135370_(HEALTH); } @Override public float newera$max151(){ return m_20088_().m_135370_(MAX_HEALTH); }
    @Override public void newera$set151(float hp,float max){ m_20088_().m_135381_(HEALTH,hp); m_20088_().m_135381_(MAX_HEALTH,max); }
    @Override public Entity newera$owner151(){ return owner(); } @Override public int newera$variant151(){ return 0; } @Override public void newera$break151(){AbilityCleanup151.destroy(this);} @Override public boolean m_6469_(DamageSource s,float a){return AbilityHealth151.hurt(this,s,a);} @Override public boolean m_6087_(){return AbilityHealth151.pickable(this);}
}
