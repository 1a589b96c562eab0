/*
 * Adds cooldown-limited bonus effects when an entity holding one of this mod's items damages an
 * enemy. The hit handler reads the weapon id from the attacker's held item and checks a per-weapon
 * cooldown stored in the attacker's persistent data. It then runs that weapon's effect, which may
 * add HEX damage, status effects, explosions or block changes. HEX marks this extra damage, so it
 * never starts another proc, and explosion strips living entities from HEX blasts. Gram's poison
 * state lives in the target's persistent data, and venom applies it every 20 ticks until it
 * expires.
 */
package com.obtevan.worldweapons;

import com.obtevan.demoniclegends.FormSupport;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.upgrade.TerrainRules;
import com.obtevan.neronaimu.ImuEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class WeaponEffects {
  /**
   * The hit handler skips sources of this type, so damage from an effect cannot trigger a new
   * proc.
   */
  public static final ResourceKey<DamageType> HEX = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("demoniclegends", "weapon_hex"));
  /**
   * Callers pass the actor as both direct and owner entity, so the bonus damage is credited to the
   * wielder.
   */
  public static DamageSource hex(Level level, Entity direct, Entity owner) { return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(HEX), direct, owner); }
  /**
   * Returns the item path only for the "demoniclegends" namespace, so "demoniclegends:gram_sword"
   * gives "gram_sword". Any other item gives "", which hit treats as no weapon.
   */
  public static String weapon(LivingEntity actor) { ResourceLocation id = ForgeRegistries.ITEMS.getKey(actor.m_21205_().m_41720_()); return id != null && id.m_135827_().equals("demoniclegends") ? id.m_135815_() : ""; }
  /**
   * Rejects the actor itself, targets failing m_6084_, and targets for which actor.m_7307_ holds.
   */
  private static boolean enemy(LivingEntity actor, LivingEntity target) { return target != actor && target.m_6084_() && !actor.m_7307_(target); }
  /**
   * Multiplies effect strength, so Longinus's 8 damage becomes 11.2 when "ImuTransformed" is set.
   */
  private static float power(LivingEntity actor) { return actor.getPersistentData().m_128471_("ImuTransformed") ? 1.4f : 1f; }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void hit(LivingDamageEvent event) {
    // Exits on a set f_46443_ flag, a non-positive amount, a non-living source entity, HEX damage,
    // or a source whose m_19385_ is "imu_demonic".
    if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0 || !(event.getSource().m_7639_() instanceof LivingEntity actor) || event.getSource().m_276093_(HEX) || event.getSource().m_19385_().equals("imu_demonic")) return;
    String id = weapon(actor);
    LivingEntity target = event.getEntity();
    if (id.isEmpty() || !enemy(actor, target)) return;
    long now = actor.m_9236_().m_46467_();
    CompoundTag data = actor.getPersistentData();
    String nextKey = "WeaponProcNext_" + id;
    // A missing key reads as 0, so an actor's first hit with a weapon always procs.
    if (now < data.m_128454_(nextKey)) return;
    // A proc at time 1000 with a 60-tick interval allows the next one at 1060.
    int interval = id.equals("sword_of_the_wailing_void") ? 20 : 60;
    data.m_128356_(nextKey, now + interval);
    data.m_128405_("WeaponProcs_" + id, data.m_128451_("WeaponProcs_" + id) + 1);
    // The ServerLevel cast depends on the f_46443_ exit above.
    float p = power(actor); ServerLevel level = (ServerLevel) actor.m_9236_();
    switch (id) {
      case "longinus_spear" -> { target.m_6469_(hex(level, actor, actor), 8f * p); target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1)); level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_()+1, target.m_20189_(), 30, .4, .8, .4, .1); }
      case "flame_crossguard_sword" -> { target.m_20254_(8); burst(actor, target, 2.5f, 10f * p, true); level.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20186_()+1, target.m_20189_(), 30, 1, 1, 1, .03); }
      // Up to five ticks land, at +20, +40, +60, +80 and +100, because venom clears only once time
      // passes the deadline. A new hit overwrites the owner, damage and timers.
      case "gram_sword" -> { target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 160, 2)); CompoundTag venom = target.getPersistentData(); venom.m_128362_("WorldVenomOwner", actor.m_20148_()); venom.m_128356_("WorldVenomUntil", now + 100); venom.m_128356_("WorldVenomTick", now + 20); venom.m_128350_("WorldVenomDamage", 3f * p); level.m_8767_(ParticleTypes.f_123771_, target.m_20185_(), target.m_20186_()+1, target.m_20189_(), 24, .6, .8, .6, .05); }
      // Each enemy near the bolt takes damage and gets a horizontal push toward the actor. That
      // push is the direction vector scaled to 0.65, plus 0.25 upward.
      case "cloud_hook_staff" -> { LightningBolt bolt=EntityType.f_20465_.m_20615_(level); bolt.m_20874_(true); bolt.m_20219_(target.m_20182_()); TerrainRules.addEntity(level,bolt); for (LivingEntity near : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(4), e -> enemy(actor,e))) { near.m_6469_(hex(level,actor,actor), 15f * p); Vec3 pull = actor.m_20182_().m_82546_(near.m_20182_()).m_82541_().m_82490_(.65); near.m_20334_(pull.f_82479_,.25,pull.f_82481_); near.f_19864_=true; near.m_7292_(new MobEffectInstance(MobEffects.f_19597_,50,2)); } }
      case "skull_crescent_axe" -> { burst(actor,target,3f,12f*p,false); for (LivingEntity near : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(4), e -> enemy(actor,e))) { near.m_7292_(new MobEffectInstance(MobEffects.f_19597_,80,1)); near.m_5997_(0,.6,0); } level.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_(), target.m_20189_(), 8, 2, .2, 2, 0); }
      // Max keeps a larger existing value from being lowered. The block scan covers a 5×5 area at
      // the feet layer and the layer below.
      case "honebami_toshiro" -> { target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,100,3)); target.m_146917_(Math.max(target.m_146888_(), 220)); target.m_6469_(hex(level,actor,actor), 6f*p); BlockPos base=target.m_20183_(); for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-2,-1,-2), base.m_7918_(2,0,2))) if (level.m_8055_(pos).m_60713_(Blocks.f_49990_)) TerrainRules.setUpdate(level, pos, Blocks.f_50449_.m_49966_()); level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_()+1, target.m_20189_(), 40, 1, 1, 1, .06); }
      // Heals 15% of the damage, clamped to 1..6 and then scaled by power. So 20 damage gives 3,
      // 60 gives 6, and 4 gives 1.
      case "sword_of_the_wailing_void" -> { heal(actor, Math.min(6f, Math.max(1f, event.getAmount()*.15f))*p); target.m_7292_(new MobEffectInstance(MobEffects.f_19615_,100,1)); target.m_7292_(new MobEffectInstance(MobEffects.f_19613_,100,0)); level.m_8767_(ParticleTypes.f_123746_, target.m_20185_(), target.m_20186_()+1, target.m_20189_(), 18, .6, 1, .6, .02); }
    }
  }
  /**
   * Healing goes to the avatar owner of an Imu or Legend entity when that owner is non-null, and
   * otherwise to the actor.
   */
  private static void heal(LivingEntity actor, float amount) { LivingEntity owner = actor instanceof ImuEntity imu ? imu.avatarOwner() : actor instanceof LegendEntity legend ? legend.avatarOwner() : null; (owner == null ? actor : owner).m_5634_(amount); }
  /**
   * Direct damage reaches one block beyond the blast radius.
   */
  private static void burst(LivingEntity actor, LivingEntity target, float radius, float damage, boolean fire) { Level level=actor.m_9236_(); for (LivingEntity near : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(radius+1), e -> enemy(actor,e))) near.m_6469_(hex(level,actor,actor),damage); TerrainRules.explode(level,actor,hex(level,actor,actor),null,target.m_20185_(),target.m_20186_()+.3,target.m_20189_(),radius,fire,Level.ExplosionInteraction.TNT); }
  // Hex explosions only break terrain; living targets were already damaged by burst.
  @SubscribeEvent public static void explosion(ExplosionEvent.Detonate event){if(event.getExplosion().m_46077_().m_276093_(HEX))event.getAffectedEntities().removeIf(e->e instanceof LivingEntity);}
  /**
   * The owner key alone gates the effect, and expiry removes only that key. The tick timer
   * advances even when the owner no longer resolves or is no longer an enemy, so that interval
   * deals nothing.
   */
  @SubscribeEvent public static void venom(LivingEvent.LivingTickEvent event){LivingEntity target=event.getEntity();if(!(target.m_9236_() instanceof ServerLevel level))return;CompoundTag data=target.getPersistentData();if(!data.m_128403_("WorldVenomOwner"))return;long now=level.m_46467_();if(now>data.m_128454_("WorldVenomUntil")){data.m_128473_("WorldVenomOwner");return;}if(now<data.m_128454_("WorldVenomTick"))return;data.m_128356_("WorldVenomTick",now+20);Entity owner=FormSupport.resolve(level,data.m_128342_("WorldVenomOwner"));if(owner instanceof LivingEntity actor&&enemy(actor,target))target.m_6469_(hex(level,actor,actor),data.m_128457_("WorldVenomDamage"));}
}
