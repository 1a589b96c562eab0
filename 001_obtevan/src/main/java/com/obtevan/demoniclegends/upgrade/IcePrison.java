/*
 * Freezes a living target in place for a fixed number of game ticks and spawns an ice shell entity
 * around it. trap writes the freeze into the victim's persistent data: the expiry, anchor
 * coordinates, shell id, any earlier stun effect and the earlier no-AI flag. Every server tick,
 * the static tick handler pins each frozen entity to its anchor, and the attack and item-use
 * handlers cancel those actions while it is frozen. Frozen status also follows possession sessions
 * and avatar owners. The shell's own tick removes the shell and calls release, which restores the
 * saved state and deletes every freeze key.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.nightmares.NightmareEntity;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;
import com.obtevan.neronaimu.ImuEntity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class IcePrison extends Entity implements AbilityActor151 {
    /**
     * The length of a freeze in game ticks, which is 5 seconds at 20 ticks per second; both
     * migrate and the shell tick also use it as the longest remaining time allowed.
     */
    public static final int DURATION=100;
    public static final int COOLDOWN=2400;
    /**
     * The shell's size is synced so the client renderer can draw it; both values start at 3 wide
     * and 5 high until resize runs.
     */
    private static final EntityDataAccessor<Float> widthData=
            SynchedEntityData.m_135353_(IcePrison.class,EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> heightData=
            SynchedEntityData.m_135353_(IcePrison.class,EntityDataSerializers.f_135029_);
    /**
     * The victim's UUID is looked up in the level again on each tick, so the shell does not hold a
     * reference to the victim entity.
     */
    private UUID victim;
    /**
     * An absolute game time; the shell ends once the level's game time reaches this value.
     */
    private long expires;
    private boolean permanent;
    public IcePrison(EntityType<? extends IcePrison>type,Level level){
        super(type,level);
        m_20242_(true);
    }
    /**
     * Registers the defaults for the shell size and for the health pair used by AbilityActor151.
     */
    @Override protected void m_8097_(){f_19804_.m_135372_(widthData,3F);f_19804_.m_135372_(heightData,5F);
        this.f_19804_.m_135372_(newera$HP151, -1.0F);
        this.f_19804_.m_135372_(newera$MAX151, 0.0F);
    }
    public float width(){return f_19804_.m_135370_(widthData);}
    public float height(){return f_19804_.m_135370_(heightData);}

    /**
     * Every target currently gets DURATION; the entity argument does not change the result.
     */
    public static int duration(LivingEntity entity){return DURATION;}
    /**
     * Returns true only for the minepiece namespace with one of five exact paths, so
     * minepiece:marine matches and minepiece:marine_captain does not.
     */
    public static boolean ordinaryId(String namespace,String path){
        return namespace.equals("minepiece")&&Set.of("marine","pirate","corps_marine","corps_pirates","bandit").contains(path);
    }
    /**
     * Also requires a Mob, so players are never ordinary.
     */
    public static boolean ordinary(LivingEntity entity){
        ResourceLocation key=EntityType.m_20613_(entity.m_6095_());
        return entity instanceof Mob&&ordinaryId(key.m_135827_(),key.m_135815_());
    }

    /**
     * Caps a stored freeze to DURATION ticks from now if it is marked permanent or runs longer
     * than that. For example, at game time 1000 with FrozenUntil 5000, the gap of 4000 is over
     * 100, so the expiry becomes 1100 and the permanent flag is cleared.
     */
    private static void migrate(Entity entity){
        if(entity==null||!entity.getPersistentData().m_128441_("RagnirFrozenUntil"))return;
        CompoundTag data=entity.getPersistentData();
        if(data.m_128471_("RagnirPermanent29")
                ||data.m_128454_("RagnirFrozenUntil")-entity.m_9236_().m_46467_()>DURATION){
            data.m_128379_("RagnirPermanent29",false);
            data.m_128356_("RagnirFrozenUntil",entity.m_9236_().m_46467_()+DURATION);
        }
    }
    /**
     * Returns the persistent tag only while the freeze is active. A missing FrozenUntil reads as
     * 0, which never lies after the current game time.
     */
    private static CompoundTag directState(Entity entity){
        migrate(entity);
        return entity!=null&&(entity.getPersistentData().m_128471_("RagnirPermanent29")
                ||entity.m_9236_().m_46467_()<entity.getPersistentData().m_128454_("RagnirFrozenUntil"))
                ?entity.getPersistentData():null;
    }
    /**
     * A player counts as frozen if they are frozen themselves or if the actor in their possession
     * session is frozen.
     */
    private static CompoundTag playerState(ServerPlayer player){
        CompoundTag own=directState(player);
        if(own!=null)return own;
        Possession.Session session=Possession.session(player);
        return session==null?null:directState(session.actor);
    }
    /**
     * Checks the entity's own data first, then a player's possession actor, then, for an Imu or
     * Legend avatar, its owning player. This way an avatar stops when its owner is frozen.
     */
    private static CompoundTag state(Entity entity){
        CompoundTag own=directState(entity);
        if(own!=null)return own;
        if(entity instanceof ServerPlayer player)return playerState(player);
        Entity avatarOwner=entity instanceof ImuEntity imu&&imu.avatar()?imu.avatarOwner()
                :entity instanceof LegendEntity legend&&legend.avatar()?legend.avatarOwner():null;
        return avatarOwner instanceof ServerPlayer owner?playerState(owner):null;
    }
    public static boolean frozen(Entity entity){return state(entity)!=null;}
    public static boolean controlsLocked(ServerPlayer player){
        return Possession.immobilized(player)||frozen(player);
    }
    /**
     * Returns 0 when the entity is not frozen, so callers cannot tell "not frozen" apart from an
     * expiry of 0.
     */
    public static long expires(Entity entity){
        CompoundTag data=state(entity);
        return data==null?0:data.m_128454_("RagnirFrozenUntil");
    }
    /**
     * Falls back to the current position, so the tick handler can teleport an entity to this point
     * without checking first.
     */
    public static Vec3 anchor(Entity entity){
        CompoundTag data=state(entity);
        return data==null?entity.m_20182_()
                :new Vec3(data.m_128459_("RagnirFrozenX"),data.m_128459_("RagnirFrozenY"),data.m_128459_("RagnirFrozenZ"));
    }

    /**
     * Clears the entity's current action in each system that tracks one, so a frozen entity does
     * not finish an attack already under way.
     */
    private static void clearAction(LivingEntity entity){
        MinePieceBridge.clearAction(entity);
        if(entity instanceof ImuEntity imu)FormSnapshot.set(imu,"ACTION",0);
        if(entity instanceof LegendEntity legend)legend.finishExpansionAction();
    }

    /**
     * While a player is in a possession session, the freeze goes to the possessed actor instead.
     * trap fails on the client, on a dead target, on an already frozen target, or if the shell
     * cannot be created. It returns whether the shell joined the level; if not, release undoes the
     * data written here.
     */
    public static boolean trap(LivingEntity entity,LivingEntity source){
        if(entity instanceof ServerPlayer player&&Possession.session(player)!=null)entity=Possession.session(player).actor;
        if(!(entity.m_9236_() instanceof ServerLevel level)||!entity.m_6084_()||frozen(entity))return false;
        IcePrison shell=UpgradeRegistry.ICE.get().m_20615_(level);
        if(shell==null)return false;
        int duration=duration(entity);
        shell.permanent=false;
        shell.victim=entity.m_20148_();
        // With permanent false, the expiry is now plus duration; for example, at game time 2000 it
        // is 2100.
        shell.expires=shell.permanent?Long.MAX_VALUE:level.m_46467_()+duration;
        shell.m_146884_(entity.m_20182_());
        shell.resize(entity);
        CompoundTag older=entity.getPersistentData();
        older.m_128379_("RagnirPermanent29",shell.permanent);
        older.m_128362_("RagnirShell29",shell.m_20148_());
        older.m_128356_("RagnirFrozenUntil",shell.expires);
        older.m_128356_("RagnirFrozenStarted",level.m_46467_());
        // The stun effect already present is saved, so release can give it back with its time
        // reduced by the time spent frozen.
        MobEffectInstance previous=entity.m_21124_(MinePieceBridge.effect("stun"));
        if(previous!=null)older.m_128365_("RagnirPreviousStun",previous.m_19555_(new CompoundTag()));
        older.m_128347_("RagnirFrozenX",entity.m_20185_());
        older.m_128347_("RagnirFrozenY",entity.m_20186_());
        older.m_128347_("RagnirFrozenZ",entity.m_20189_());
        // The mob's previous no-AI flag is saved before it is forced on, so release restores the
        // mob's own setting instead of always turning AI back on.
        if(entity instanceof Mob mob){
            older.m_128379_("RagnirPreviousNoAI",mob.m_21525_());
            mob.m_21557_(true);
            mob.m_21573_().m_26573_();
        }
        clearAction(entity);
        // A player's fruit avatar, or the LokiStyle rig when there is no avatar, also has its
        // current action cleared.
        if(entity instanceof ServerPlayer player){
            Entity avatar=FruitAbility.avatar(player);
            if(avatar==null)avatar=LokiStyle.rig(player);
            if(avatar instanceof LivingEntity living)clearAction(living);
        }
        // The owner is tagged before the shell is added to the level, so the health logic already
        // knows the owner on the first tick.
        AbilityHealth151.tagOwner(shell,source);
        boolean added=level.m_7967_(shell);
        if(!added)release(entity);
        return added;
    }

    /**
     * Each dimension is the largest of the hitbox and any Legend profile, Loki form (kind 8) or
     * Nightmare kind size. That body size is then turned into the shell size.
     */
    private void resize(LivingEntity entity){
        float width=entity.m_20205_();
        float height=entity.m_20206_();
        if(entity instanceof LegendEntity legend){width=Math.max(width,legend.profile().width);height=Math.max(height,legend.profile().height);}
        FruitForms.State form=FruitForms.state(entity);
        if(form!=null&&form.kind()==8){width=Math.max(width,Profile.LOKI.width);height=Math.max(height,Profile.LOKI.height);}
        if(entity instanceof NightmareEntity nightmare){width=Math.max(width,nightmare.kind().width);height=Math.max(height,nightmare.kind().height);}
        f_19804_.m_135381_(widthData,shellWidth(width));
        f_19804_.m_135381_(heightData,shellHeight(height));
    }

    /**
     * Pads the body by 15% plus 0.3; a body 0.6 wide gives 0.99. Height uses 8% plus 0.3, so 1.8
     * gives about 2.244. The minimums are 0.8 and 1.0.
     */
    public static float shellWidth(float bodyWidth){return Math.max(0.8F,bodyWidth*1.15F+0.3F);}
    public static float shellHeight(float bodyHeight){return Math.max(1.0F,bodyHeight*1.08F+0.3F);}

    /**
     * Sends 48 cosmetic particles spread 12 blocks across and 1 block high around the center, on
     * the server only.
     */
    public static void groundIce(LivingEntity entity,Vec3 center){
        if(entity.m_9236_() instanceof ServerLevel level)CosmeticParticles.send(level,ParticleTypes.f_175830_,
                center.f_82479_,center.f_82480_,center.f_82481_,48,12.0,1.0,12.0,0.12);
    }

    /**
     * The shell is found before release, because release deletes the RagnirShell29 key needed to
     * find it.
     */
    public static void thaw(LivingEntity entity){
        CompoundTag data=entity.getPersistentData();
        Entity shell=entity.m_9236_() instanceof ServerLevel level&&data.m_128403_("RagnirShell29")
                ?level.m_8791_(data.m_128342_("RagnirShell29")):null;
        release(entity);
        if(shell instanceof IcePrison)shell.m_146870_();
    }
    /**
     * Safe to call on an entity that is not frozen: each step checks for its key first, and
     * removing a missing key has no effect.
     */
    public static void release(LivingEntity entity){
        CompoundTag data=entity.getPersistentData();
        if(entity instanceof Mob mob&&data.m_128441_("RagnirPreviousNoAI"))mob.m_21557_(data.m_128471_("RagnirPreviousNoAI"));
        if(data.m_128441_("RagnirFrozenUntil")){
            entity.m_21195_(MinePieceBridge.effect("stun"));
            if(data.m_128441_("RagnirPreviousStun")){
                CompoundTag previous=data.m_128469_("RagnirPreviousStun").m_6426_();int remaining=previous.m_128451_("Duration");
                // A saved stun loses the ticks spent frozen; 200 remaining after 60 frozen ticks
                // gives 140, never below 0. A negative Duration is left unchanged.
                if(remaining>=0)previous.m_128405_("Duration",Math.max(0,remaining-(int)(entity.m_9236_().m_46467_()-data.m_128454_("RagnirFrozenStarted"))));
                MobEffectInstance restored=MobEffectInstance.m_19560_(previous);
                // The stun is applied again only if it is infinite or still has time left.
                if(restored!=null&&(restored.m_267577_()||restored.m_19557_()>0))entity.m_7292_(restored);
            }
        }
        for(String key:new String[]{"RagnirPermanent29","RagnirShell29","RagnirFrozenUntil","RagnirPreviousNoAI",
                "RagnirFrozenX","RagnirFrozenY","RagnirFrozenZ","RagnirPreviousStun","RagnirFrozenStarted"})data.m_128473_(key);
    }

    /**
     * LOWEST priority, so this runs after other tick handlers and its pinning wins. An entity
     * whose freeze has expired but still has FrozenUntil data is released here, even if it has no
     * shell.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST)public static void freeze(LivingEvent.LivingTickEvent event){
        LivingEntity entity=event.getEntity();if(entity.m_9236_().f_46443_)return;
        if(!frozen(entity)){if(entity.getPersistentData().m_128441_("RagnirFrozenUntil"))release(entity);return;}
        // Clears velocity, returns the entity to the anchor, resets fall distance so the entity
        // takes no fall damage from being held up, and stops mob navigation.
        entity.m_20256_(Vec3.f_82478_);entity.m_146884_(anchor(entity));
        entity.f_19789_=0;if(entity instanceof Mob mob)mob.m_21573_().m_26573_();
    }
    /**
     * HIGHEST priority cancels a frozen player's attack before other handlers see it.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST)public static void attack(AttackEntityEvent event){
        if(frozen(event.getEntity()))event.setCanceled(true);
    }
    /**
     * Frozen players also cannot use items.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST)public static void item(PlayerInteractEvent.RightClickItem event){
        if(frozen(event.getEntity()))event.setCanceled(true);
    }

    /**
     * If the health logic returns false, the shell skips the tick. A loaded tag with no Height
     * reads 0, which is below 1, so such a shell removes itself.
     */
    @Override public void m_8119_(){if(!AbilityHealth151.tick(this))return;super.m_8119_();if(height()<1){m_146870_();return;}
        if(m_9236_() instanceof ServerLevel level){Entity victimEntity=victim==null?null:level.m_8791_(victim);
            // The same cap as in migrate, applied to the shell's own expiry.
            if(permanent||expires-level.m_46467_()>DURATION){permanent=false;expires=level.m_46467_()+DURATION;}
            // Resizes every 10 ticks to follow changes in the victim's form or size.
            if(victimEntity instanceof LivingEntity living&&f_19797_%10==0)resize(living);
            // The shell ends at expiry, or when a loaded victim is dead or no longer frozen. If
            // the victim is not loaded, only expiry ends it.
            if((!permanent&&level.m_46467_()>=expires)||(victimEntity!=null&&(!victimEntity.m_6084_()||!frozen(victimEntity)))){
                if(victimEntity instanceof LivingEntity living)release(living);m_146870_();}}
    }
    /**
     * The culling box uses the full width on each side and extends 1 block below, so it is larger
     * than the box the renderer draws with half the width.
     */
    @Override public AABB m_6921_(){return new AABB(m_20185_()-width(),m_20186_()-1,m_20189_()-width(),m_20185_()+width(),m_20186_()+height(),m_20189_()+width());}
    /**
     * Renders up to 512 blocks away; the incoming distance is squared, so it is compared with 512
     * squared.
     */
    @Override public boolean m_6783_(double distance){return distance<512*512;}
    /**
     * The shell's own state is saved here; the victim's freeze data is saved on the victim.
     */
    @Override protected void m_7380_(CompoundTag tag){if(victim!=null)tag.m_128362_("Victim",victim);tag.m_128356_("Expires",expires);tag.m_128379_("Permanent29",permanent);tag.m_128350_("Width",width());tag.m_128350_("Height",height());AbilityHealth151.save(this,tag);}
    @Override protected void m_7378_(CompoundTag tag){victim=tag.m_128403_("Victim")?tag.m_128342_("Victim"):null;expires=tag.m_128454_("Expires");permanent=tag.m_128471_("Permanent29");f_19804_.m_135381_(widthData,tag.m_128457_("Width"));f_19804_.m_135381_(heightData,tag.m_128457_("Height"));AbilityHealth151.load(this,tag);}
    /**
     * Forge's spawning packet is needed because this is a modded entity type.
     */
    @Override public Packet<ClientGamePacketListener>m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
    // Synced health state for AbilityActor151
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(IcePrison.class, EntityDataSerializers.f_135029_);
    /**
     * Holds the maximum health; the current value sits in the field above.
     */
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(IcePrison.class, EntityDataSerializers.f_135029_);
    public float newera$hp151(){ return this.f_19804_.m_135370_(newera$HP151); }
    public float newera$max151(){ return this.f_19804_.m_135370_(newera$MAX151); }
    /**
     * Both values go through synced data, so clients see them without a custom packet.
     */
    public void newera$set151(float hp,float max){ this.f_19804_.m_135381_(newera$HP151,hp); this.f_19804_.m_135381_(newera$MAX151,max); }
    public net.minecraft.world.entity.Entity newera$owner151(){ return AbilityHealth151.fallbackOwner(this); }
    public int newera$variant151(){ return 0; }
    /**
     * When broken, the shell releases its victim before it is destroyed, so no freeze data stays
     * on the victim.
     */
    public void newera$break151(){ AbilityCleanup151.releaseFrozen(this, victim); AbilityCleanup151.destroy(this); }
    @Override public boolean m_6469_(DamageSource source,float amount){ return AbilityHealth151.hurt(this,source,amount); }
    @Override public boolean m_6087_(){ return AbilityHealth151.pickable(this); }
}
