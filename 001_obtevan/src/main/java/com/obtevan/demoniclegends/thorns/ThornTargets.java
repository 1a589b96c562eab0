/*
 * Decides who counts as an ally or enemy of an owner and picks targets for thorn attacks. ally
 * runs a fixed chain of checks where the first match wins, and a locked FormState127 hands enemy
 * decisions, and ally decisions past the Warlord131 check, to FormState127.targetDecision. aimed
 * prefers a mob owner's m_5448_ entity, then the enemy whose enlarged box the look ray meets
 * nearest the eye, then the nearest enemy inside a narrow cone. commanded prefers the mob's
 * m_5448_ entity, then the stored command target, then the m_21188_ entity, then the nearest
 * monster. The only shared state is the ThornCommandTarget UUID in the owner's persistent data,
 * written by command.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.nightmares.NightmareEntity;
import com.obtevan.demoniclegends.update19831.Allies90;
import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.update19871.Warlord131;
import com.obtevan.demoniclegends.upgrade.SommersBalance;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * In ally, the owner itself and GunSnake or NightmareEntity instances whose ownerId matches the
 * owner's UUID count as allies. enemy also excludes targets failing m_6084_, allies, and players
 * passing either of two player checks; with no lock, a null target is never an enemy. aimed
 * examines at most 192 candidates from the ray's box grown by 4, and the cone keeps dot products
 * above 0.92, about 23 degrees. commanded accepts stored and attacker targets only under 160
 * blocks, compared as 25600 squared. command ignores a null target, keeping the previous ID.
 * distanceSquared clamps the point into the box, so box 0..1 and point (3, 0.5, 0.5) give 4.
 */
public final class ThornTargets{public static LivingEntity living(ServerLevel level,UUID id){if(id==null)return null;return level.m_8791_(id) instanceof LivingEntity found?found:null;}public static boolean ally(LivingEntity owner,Entity target){if(Warlord131.protectedEntities(owner,target))return true;if(FormState127.locked(owner))return FormState127.targetDecision(owner,target,true);if(Allies90.ally(owner,target))return true;if(SommersBalance.ally(owner,target))return true;if(target==owner||LegendDamage.ally(owner,target))return true;if(target instanceof GunSnake snake&&owner.m_20148_().equals(snake.ownerId()))return true;return target instanceof NightmareEntity dream&&owner.m_20148_().equals(dream.ownerId());}public static boolean enemy(LivingEntity owner,LivingEntity target){if(FormState127.locked(owner))return FormState127.targetDecision(owner,target,false);return target!=null&&target.m_6084_()&&!ally(owner,target)&&!(target instanceof Player player&&(player.m_7500_()||player.m_5833_()));}public static Vec3 direction(LivingEntity owner,LivingEntity target){return target==null?owner.m_20154_():target.m_20191_().m_82399_().m_82546_(owner.m_146892_()).m_82541_();}public static Vec3 aim(LivingEntity owner,LivingEntity target,double distance){return target==null?owner.m_146892_().m_82549_(owner.m_20154_().m_82490_(distance)):target.m_20182_();}public static LivingEntity aimed(LivingEntity owner,double distance){if(owner instanceof Mob mob&&enemy(owner,mob.m_5448_()))return mob.m_5448_();if(!(owner.m_9236_() instanceof ServerLevel level))return null;Vec3 eye=owner.m_146892_(),look=owner.m_20154_(),end=eye.m_82549_(look.m_82490_(distance));LivingEntity best=null;double nearest=Double.MAX_VALUE;var candidates=level.m_6443_(LivingEntity.class,new AABB(eye,end).m_82400_(4.0),target->enemy(owner,target));int examined=0;for(LivingEntity candidate:candidates){if(examined++>=192)break;double distanceToRay=candidate.m_20191_().m_82400_(0.75).m_82371_(eye,end).map(eye::m_82557_).orElse(Double.MAX_VALUE);if(distanceToRay<nearest){nearest=distanceToRay;best=candidate;}}if(best!=null)return best;/* Fall back to the closest enemy inside a narrow cone of the look direction. */return level.m_6443_(LivingEntity.class,owner.m_20191_().m_82400_(distance),target->enemy(owner,target)&&target.m_20182_().m_82546_(eye).m_82541_().m_82526_(look)>.92).stream().min(Comparator.comparingDouble(owner::m_20280_)).orElse(null);}public static LivingEntity commanded(LivingEntity owner){if(!(owner.m_9236_() instanceof ServerLevel level))return null;if(owner instanceof Mob mob&&enemy(owner,mob.m_5448_()))return mob.m_5448_();CompoundTag tag=owner.getPersistentData();if(tag.m_128403_("ThornCommandTarget")){LivingEntity explicit=living(level,tag.m_128342_("ThornCommandTarget"));if(enemy(owner,explicit)&&owner.m_20280_(explicit)<160.0*160.0)return explicit;}LivingEntity attacker=owner.m_21188_();if(enemy(owner,attacker)&&owner.m_20280_(attacker)<160.0*160.0)return attacker;return level.m_6443_(Monster.class,owner.m_20191_().m_82400_(64),monster->enemy(owner,monster)).stream().min(Comparator.comparingDouble(owner::m_20280_)).orElse(null);}public static void command(LivingEntity owner,LivingEntity target){if(target!=null)owner.getPersistentData().m_128362_("ThornCommandTarget",target.m_20148_());}public static double distanceSquared(AABB box,Vec3 point){double x=Math.max(box.f_82288_,Math.min(box.f_82291_,point.f_82479_)),y=Math.max(box.f_82289_,Math.min(box.f_82292_,point.f_82480_)),z=Math.max(box.f_82290_,Math.min(box.f_82293_,point.f_82481_));return new Vec3(x,y,z).m_82557_(point);}}
