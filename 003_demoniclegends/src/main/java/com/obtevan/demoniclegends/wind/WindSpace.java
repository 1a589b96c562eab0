/*
 * Wind attack geometry that measures to the closest point of a target's bounding box, so large
 * mobs count from their edges, while enemy choice and pushing are handed to FenrirSpace.
 */
package com.obtevan.demoniclegends.wind;

import com.obtevan.demoniclegends.fenrir.FenrirMovement;
import com.obtevan.demoniclegends.fenrir.FenrirSpace;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WindSpace {
 /**
  * nearest clamps each axis into the box, so a box spanning x 0 to 1 and a point at x 3 give 1.
  * target widens the search by 16, then keeps only a visible enemy within r of its edge, else
  * null.
  */
 public static Vec3 nearest(AABB b,Vec3 p){return new Vec3(Math.max(b.f_82288_,Math.min(p.f_82479_,b.f_82291_)),Math.max(b.f_82289_,Math.min(p.f_82480_,b.f_82292_)),Math.max(b.f_82290_,Math.min(p.f_82481_,b.f_82293_)));}public static boolean enemy(LivingEntity s,LivingEntity t){return FenrirSpace.enemy(s,t);}public static double distance(LivingEntity s,LivingEntity t){return s.m_20182_().m_82554_(nearest(t.m_20191_(),s.m_20182_()));}public static LivingEntity target(LivingEntity s,double r){LivingEntity t=FenrirSpace.target(s,r+16);return enemy(s,t)&&distance(s,t)<=r&&s.m_142582_(t)?t:null;}
 /**
  * The squared distance check avoids a root, and results stop at 96. visible casts against block
  * colliders and ignores fluids.
  */
 public static List<LivingEntity> near(LivingEntity s,Vec3 c,double range){double d=WindCoverage.area(range);return s.m_9236_().m_6443_(LivingEntity.class,new AABB(c,c).m_82400_(d),e->enemy(s,e)&&nearest(e.m_20191_(),c).m_82557_(c)<=d*d).stream().limit(96).toList();}public static boolean visible(LivingEntity s,Vec3 e,LivingEntity t){Vec3 p=nearest(t.m_20191_(),e);return s.m_9236_().m_45547_(new ClipContext(e,p,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,s)).m_6662_()==HitResult.Type.MISS;}
 /**
  * Bosses get a quarter of h and lift capped at 0.08, so h 2 and v 0.5 become 0.5 and 0.08.
  */
 public static Vec3 clip(LivingEntity s,Vec3 a,Vec3 b){return s.m_9236_().m_45547_(new ClipContext(a,b,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,s)).m_82450_();}public static void push(LivingEntity t,Vec3 d,double h,double v){FenrirSpace.push(t,d,FenrirSpace.boss(t)?h*0.25:h,FenrirSpace.boss(t)?Math.min(0.08,v):v);}
 /**
  * Tests the box moved by p plus 0.03 up, and the ServerLevel cast limits it to the server side.
  */
 public static boolean clear(LivingEntity e,Vec3 p){return FenrirMovement.clear((ServerLevel)e.m_9236_(),e,e.m_20191_().m_82386_(p.f_82479_,p.f_82480_+0.03,p.f_82481_));}private WindSpace(){}
}
