/*
 * Cuts blocks out of Valkyrien Skies ships lying along a horizontal strike in front of a player.
 * start finds nearby ships through reflection, checks and charges 600 energy, and queues a Job. At
 * the end of each server tick the queued jobs take turns. After a 30-tick delay each job pushes a
 * damaging wave forward, then walks its hulls block by block in ship coordinates, moving each
 * block to world space and removing those inside the cut. Stopping the server drops all jobs.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.ships.ShipSlicer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4dc;
import org.joml.Vector3d;

@Mod.EventBusSubscriber(modid="demoniclegends") public final class ValkyrienCuts19528 {
    /**
     * b holds ship-space block bounds as minX, minY, minZ, maxX, maxY, maxZ, with the max values
     * treated as inclusive.
     */
    private record Hull(Object ship,int[]b){}
 /**
  * Shared by start and the tick handler on the server thread. start keeps it to at most four jobs.
  */
 private static final ArrayDeque<Job>JOBS=new ArrayDeque<>();
    // Valkyrien Skies is reached only through reflection, so it stays an optional dependency.
    private static final ClassValue<Map<String,Method>>METHODS=new ClassValue<>(){@Override protected Map<String,Method>computeValue(Class<?>t){Map<String,Method>m=new HashMap<>();for(var mm:t.getMethods())if(mm.getParameterCount()==0)m.put(mm.getName(),mm);return m;}};
    /**
     * Tries each name in order and returns the result of the first public no-argument method
     * found. It returns null when the object is null or no name matches.
     */
    private static Object prop(Object o,String...n)throws ReflectiveOperationException{if(o==null)return null;var m=METHODS.get(o.getClass());for(String s:n){var x=m.get(s);if(x!=null)return x.invoke(o);}return null;}
    /**
     * A null or non-Number result throws NoSuchMethodException naming the tried names. Callers
     * catch it as a ReflectiveOperationException.
     */
    private static double num(Object o,String...n)throws ReflectiveOperationException{if(prop(o,n)instanceof Number x)return x.doubleValue();throw new NoSuchMethodException(Arrays.toString(n));}
    /**
     * Mins are floored and maxes ceiled, so a box from 1.2 to 4.7 becomes blocks 1..5. Returns
     * null when the ship exposes no box, and start then skips that ship.
     */
    private static int[]bounds(Object ship)throws ReflectiveOperationException{Object b=prop(ship,"getShipAABB","getShipAabb");return b==null?null:new int[]{(int)Math.floor(num(b,"minX","getMinX")),(int)Math.floor(num(b,"minY","getMinY")),(int)Math.floor(num(b,"minZ","getMinZ")),(int)Math.ceil(num(b,"maxX","getMaxX")),(int)Math.ceil(num(b,"maxY","getMaxY")),(int)Math.ceil(num(b,"maxZ","getMaxZ"))};}
    /**
     * Only a JOML Matrix4dc is accepted; anything else throws.
     */
    private static Matrix4dc matrix(Object ship)throws ReflectiveOperationException{var t=prop(ship,"getTransform","getShipTransform");var v=prop(t,"getShipToWorld","getShipToWorldMatrix");if(v instanceof Matrix4dc m)return m;throw new NoSuchMethodException("native ship-to-world matrix");}
    /**
     * Takes the first non-null result of a static getShipObjectWorld or getShipWorld that accepts
     * the player's level. The ships come from a getter returning an Iterable or Map values, or
     * from the world itself. Class.forName throws if the mod's class is absent.
     */
    private static Iterable<?>ships(ServerPlayer p)throws ReflectiveOperationException{Object world=null;Class<?>g=Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");for(var m:g.getMethods())if((m.getName().equals("getShipObjectWorld")||m.getName().equals("getShipWorld"))&&Modifier.isStatic(m.getModifiers())&&m.getParameterCount()==1&&m.getParameterTypes()[0].isInstance(p.m_9236_())){world=m.invoke(null,p.m_9236_());if(world!=null)break;}Object v=prop(world,"getLoadedShips","getAllShips");if(v instanceof Iterable<?>x)return x;if(v instanceof Map<?,?>x)return x.values();if(world instanceof Iterable<?>x)return x;throw new NoSuchMethodException("loaded native ship collection");}
    // World-space box around the eight transformed corners of a ship-space block range.
    private static AABB worldBox(int[]b,Matrix4dc m){double[]r={Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY,Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY};Vector3d p=new Vector3d();for(int i=0;i<8;i++){m.transformPosition(p.set((i&1)==0?b[0]:b[3]+1,(i&2)==0?b[1]:b[4]+1,(i&4)==0?b[2]:b[5]+1));r[0]=Math.min(r[0],p.x);r[1]=Math.min(r[1],p.y);r[2]=Math.min(r[2],p.z);r[3]=Math.max(r[3],p.x);r[4]=Math.max(r[4],p.y);r[5]=Math.max(r[5],p.z);}return new AABB(r[0],r[1],r[2],r[3],r[4],r[5]);}
    // Walks the hull blocks in ship space a slice per tick and clears those inside the cut.
    private static final class Job{final ServerPlayer player;final ShipSlicer.Access access;final List<Hull>hulls;final Vec3 from,dir;final ShipSlicer.Size size;final long birth;final Set<Object>struck=Collections.newSetFromMap(new IdentityHashMap<>());int h,x,y,z,seen,changed;boolean wave,done;Job(ServerPlayer p,ShipSlicer.Access a,List<Hull>h,Vec3 f,Vec3 d,ShipSlicer.Size s){player=p;access=a;hulls=h;from=f;dir=d;size=s;birth=a.now();reset();}
        /**
         * Places the cursor at the current hull's min corner. Once h passes the last hull, the job
         * is marked done.
         */
        void reset(){if(this.h>=hulls.size()){done=true;return;}int[]b=hulls.get(this.h).b();x=b[0];y=b[1];z=b[2];}
        /**
         * Odometer order with x fastest, then y, then z, then the next hull. With x bounds 0..2
         * the cursor goes 0, 1, 2, then x returns to 0 and y rises.
         */
        void next(){int[]b=hulls.get(this.h).b();x++;if(x>b[3]){x=b[0];y++;if(y>b[4]){y=b[1];z++;if(z>b[5]){h++;reset();}}}}
        /**
         * Ends at age 600, after 196608 blocks seen, after 8192 removed, or when access is no
         * longer live. Wave distance is (age-30)*8, capped at range, so age 35 gives 40. Targets
         * are hit once each by identity, up to 64. The cursor advances before the checks, so
         * continue moves on. front and side project the block centre's offset onto dir and its
         * perpendicular. A removal is counted only when the break event isn't cancelled and the
         * block actually becomes air.
         */
        void tick(int max,long deadline){if(!access.live()||access.now()-birth>600||seen>=196608||changed>=8192)done=true;else{long age=access.now()-birth;if(age<30)return;if(!wave){wave=true;access.release();}double d=Math.min(size.range(),(age-30)*8.0);Vec3 w=from.m_82549_(dir.m_82490_(d));access.wave(w.f_82479_,w.f_82480_-8.0,w.f_82481_,size.height(),dir.f_82479_,dir.f_82481_);if(struck.size()<64)for(Object o:access.targets(w.f_82479_-8,w.f_82480_-size.height(),w.f_82481_-8,w.f_82479_+8,w.f_82480_+size.height(),w.f_82481_+8)){if(struck.size()>=64)break;if(access.hostile(o)&&struck.add(o))access.hit(o,size.damage());}if(!access.allowed()){if(d>=size.range())done=true;return;}int ship=0;while(!done&&max-->0&&ship<32&&System.nanoTime()<deadline){Hull ref=hulls.get(h);BlockPos pos=new BlockPos(x,y,z);next();seen++;try{var point=matrix(ref.ship()).transformPosition(new Vector3d(pos.m_123341_()+.5,pos.m_123342_()+.5,pos.m_123343_()+.5));double wx=point.x-from.f_82479_,wz=point.z-from.f_82481_,front=wx*dir.f_82479_+wz*dir.f_82481_,side=wx*dir.f_82481_-wz*dir.f_82479_;if(front<0||front>size.range()||Math.abs(side)>size.width()+.8||!player.m_284548_().m_46805_(pos))continue;BlockState state=player.m_284548_().m_8055_(pos);if(state.m_60795_()||state.m_155947_()||!state.m_60819_().m_76178_()||state.m_60800_(player.m_9236_(),pos)<0)continue;ResourceLocation key=ForgeRegistries.BLOCKS.getKey(state.m_60734_());if((ShipSlicer.classify(key==null?null:key.toString(),false,false,false)&4)==0)continue;var event=ForgeHooks.onBlockBreakEvent(player.m_9236_(),player.f_8941_.m_9290_(),player,pos);if(event!=-1&&player.m_284548_().m_7731_(pos,Blocks.f_50016_.m_49966_(),3)){changed++;ship++;}}catch(ReflectiveOperationException|LinkageError err){access.message("The native ship transform could not be read. Cut stopped.");System.err.println("[New Era] Native ship cut: "+err);done=true;}}if(done)access.message("Native ship hull cut: "+changed+" blocks.");}}}
/**
 * Returns 0 when there is nothing to cut, -1 when the cut is refused, and 1 when a job is queued.
 */
public static int start(ServerPlayer player,ShipSlicer.Access access){
if(!ModList.get().isLoaded("valkyrienskies"))return 0;
// pose[0..2] is the origin and pose[3], pose[4] the horizontal direction, which is normalized. The
// search box spans origin to full range, widened by 3.
var result=new ArrayList<Hull>();var pose=access.pose();var size=ShipSlicer.size(access.bounty());var from=new Vec3(pose[0],pose[1],pose[2]);var dir=new Vec3(pose[3],0,pose[4]).m_82541_();var to=from.m_82549_(dir.m_82490_(size.range()));var box=new AABB(from,to).m_82400_(3).m_82386_(0,0,0);
// Looks at no more than 512 ships and keeps at most 8 whose world box meets the strike box, with
// vertical limits of origin y plus or minus height. Any reflection or linkage failure returns 0.
try{int looked=0;for(Object ship:ships(player)){if(looked++>=512||result.size()>=8)break;var b=bounds(ship);if(b==null)continue;if(!worldBox(b,matrix(ship)).m_82381_(new AABB(box.f_82288_,from.f_82480_-size.height(),box.f_82290_,box.f_82291_,from.f_82480_+size.height(),box.f_82293_)))continue;result.add(new Hull(ship,b));}}catch(ReflectiveOperationException|LinkageError e){System.err.println("[New Era] Valkyrien ship API lookup: "+e.getClass().getSimpleName()+": "+e.getMessage());return 0;}
// A miss returns 0 before the capacity check. Only a full queue of four gives -1 with a message.
if(result.isEmpty())return 0;if(JOBS.size()>=4){access.message("Four native ship cuts are already active.");return -1;}
// Each owner may have only one active job.
if(!access.live()||!access.free()||!access.sword()||!access.ready())return -1;if(JOBS.stream().anyMatch(j->j.access.owner().equals(access.owner())))return -1;
// pay is checked before commit takes the 600 energy, so a failed check charges nothing.
if(!access.pay(600)){access.message("Ship Slicer requires 600 energy.");return -1;}access.commit(600);JOBS.add(new Job(player,access,result,from,dir,size));return 1;
}
// Jobs take turns within a 1.5 ms budget per server tick.
@SubscribeEvent public static void tick(TickEvent.ServerTickEvent e){if(e.phase!=TickEvent.Phase.END)return;long deadline=System.nanoTime()+1_500_000L;for(int i=JOBS.size();i-->0&&!JOBS.isEmpty()&&System.nanoTime()<deadline;){var j=JOBS.removeFirst();j.tick(256,deadline);if(!j.done)JOBS.addLast(j);}}@SubscribeEvent public static void stop(ServerStoppedEvent e){JOBS.clear();}}
