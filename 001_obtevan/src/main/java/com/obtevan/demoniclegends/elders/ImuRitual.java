/*
 * A server-timed summoning entity: it plays thunder at age 56, spawns an ImuEntity at 60, and
 * sends two ConquerorWaves before removing itself at 180. initialize() must run before it is
 * added, so that it is placed on the ground and holds the summoner's yaw and target. Each step has
 * a flag, and the flags are saved so that reloading never repeats a step. Age and height are
 * synced for clients.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuMod;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/** Visible ritual object for the Imuko summoning sequence. */
public final class ImuRitual extends Entity {
  /**
   * AGE counts ticks from 0 and stops rising at 180.
   */
  private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(ImuRitual.class, EntityDataSerializers.f_135028_);
  /**
   * HEIGHT defaults to 80 and is clamped to the range 24–80 in initialize.
   */
  private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.m_135353_(ImuRitual.class, EntityDataSerializers.f_135029_);
  private boolean spawned, firstWave, arrivalWave, struck;
  private UUID imu;
  private float yaw;
  private UUID target;
  public ImuRitual(EntityType<? extends ImuRitual> type, Level level) { super(type, level); f_19794_=true; m_20242_(true); }
  protected void m_8097_() { f_19804_.m_135372_(AGE,0); f_19804_.m_135372_(HEIGHT,80f); }
  public int age() { return f_19804_.m_135370_(AGE); }
  public float height() { return f_19804_.m_135370_(HEIGHT); }

  public void initialize(LegendEntity summoner) {
    Vec3 source = summoner.m_20182_(); ServerLevel level = (ServerLevel) summoner.m_9236_();
    BlockPos ground = BlockPos.m_274446_(source); int falls=0;
    // Moves down at most 48 blocks while the block below has an empty shape, and never below
    // m_141937_() + 1.
    while (falls<48 && level.m_8055_(ground.m_7495_()).m_60812_(level,ground.m_7495_()).m_83281_() && ground.m_123342_()>level.m_141937_()+1) {ground=ground.m_7495_();falls++;}
    m_146884_(new Vec3(source.f_82479_,Math.max(ground.m_123342_(), level.m_141937_()+1)+.08,source.f_82481_));
    // Height is the room below m_151558_() - 6, clamped. With a value of 320 and y of 64, the
    // result is 250, which becomes 80; with y of 300, the result is 14, which becomes 24.
    f_19804_.m_135381_(HEIGHT,Math.min(80f,Math.max(24f,(float)(level.m_151558_()-6)-(float)m_20186_())));
    // Only the target's UUID is kept; it is looked up again at spawn time.
    yaw=summoner.m_146908_(); if(summoner.m_5448_()!=null) target=summoner.m_5448_().m_20148_();
  }

  /**
   * Null when no boss was spawned, when it is not loaded, or when the UUID resolves to something
   * else.
   */
  private ImuEntity boss(ServerLevel level) { return imu!=null && level.m_8791_(imu) instanceof ImuEntity e ? e:null; }

  @Override public void m_8119_() {
    // Clients only run the base tick; the whole timeline runs on the server.
    super.m_8119_(); if(!(m_9236_() instanceof ServerLevel level)) return; int t=age();
    if(t>=56&&!struck){level.m_6263_(null,m_20185_(),m_20186_(),m_20189_(),ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft","entity.lightning_bolt.thunder")),SoundSource.HOSTILE,5f,.7f);struck=true;}
    // spawned is set only when m_7967_ accepts the boss, so a failed add builds a new boss on the
    // next tick. The target is applied only if it is still alive.
    if(t>=60&&!spawned){ImuEntity boss=ImuMod.IMU.get().m_20615_(level);boss.m_7678_(m_20185_(),m_20186_()+.1,m_20189_(),yaw,0);boss.m_21530_();boss.getPersistentData().m_128379_("SummonedFromImuko",true);boss.getPersistentData().m_128405_("ImuArrivalCount",1);if(target!=null&&level.m_8791_(target) instanceof LivingEntity le&&le.m_6084_())boss.m_6710_(le);if(level.m_7967_(boss)){imu=boss.m_20148_();spawned=true;}}
    // Fires on the first tick a boss resolves, which may be the spawn tick or later.
    ImuEntity boss=boss(level); if(boss!=null&&!firstWave){ConquerorWave.emit(boss,m_20182_().m_82520_(0,3,0),72f,65f,3f);firstWave=true;}
    // Needs age 80 or more and a loaded boss. If no boss resolves before age 180, this wave never
    // fires.
    if(t>=80&&boss!=null&&!arrivalWave){ConquerorWave.emit(boss,m_20182_().m_82520_(0,3,0),96f,100f,4.5f);arrivalWave=true;}
    if(t>=180)m_146870_(); else f_19804_.m_135381_(AGE,t+1);
  }
  /**
   * The box reaches 70 blocks out on each side and runs from 2 below to height + 15 above.
   */
  @Override public AABB m_6921_() { return new AABB(m_20185_()-70,m_20186_()-2,m_20189_()-70,m_20185_()+70,m_20186_()+height()+15,m_20189_()+70); }
  /**
   * True for values below 768*768 = 589,824.
   */
  @Override public boolean m_6783_(double d){return d<768*768;}
  @Override protected void m_7380_(CompoundTag tag){tag.m_128405_("Age",age());tag.m_128350_("Height",height());tag.m_128350_("Yaw",yaw);tag.m_128379_("Struck",struck);tag.m_128379_("Spawned",spawned);tag.m_128379_("FirstWave",firstWave);tag.m_128379_("ArrivalWave",arrivalWave);if(imu!=null)tag.m_128362_("Imu",imu);if(target!=null)tag.m_128362_("Target",target);}
  /**
   * When the tag has no Struck entry, thunder counts as already played once age is 56 or more.
   */
  @Override protected void m_7378_(CompoundTag tag){f_19804_.m_135381_(AGE,tag.m_128451_("Age"));f_19804_.m_135381_(HEIGHT,tag.m_128457_("Height"));yaw=tag.m_128457_("Yaw");struck=tag.m_128441_("Struck")?tag.m_128471_("Struck"):age()>=56;spawned=tag.m_128471_("Spawned");firstWave=tag.m_128471_("FirstWave");arrivalWave=tag.m_128471_("ArrivalWave");imu=tag.m_128403_("Imu")?tag.m_128342_("Imu"):null;target=tag.m_128403_("Target")?tag.m_128342_("Target"):null;}
  @Override public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
}
