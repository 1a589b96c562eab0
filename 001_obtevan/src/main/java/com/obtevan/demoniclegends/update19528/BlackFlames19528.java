/*
 * Plays a short ring of dark dust at an entity's position on the server. A static queue holds up
 * to 32 of these effects. start records the entity's level, position, width and height. The
 * end-of-tick handler ages each flame by one per tick, sends particles on even ages and drops a
 * flame once it is older than 40. The queue is emptied when the server stops.
 */
package com.obtevan.demoniclegends.update19528;

import java.util.ArrayDeque;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class BlackFlames19528 {
    private static final ArrayDeque<Flame> ACTIVE=new ArrayDeque<>();
    /**
     * A near-black dust colour at scale 1.6.
     */
    private static final DustParticleOptions DARK=new DustParticleOptions(new Vector3f(0.015f,0.001f,0.021f),1.6f);
    private record Flame(ServerLevel level,Vec3 at,float width,float height,int age){}

    /**
     * Client levels are ignored. When 32 flames are active the front one is dropped to make room,
     * and it is the oldest because each tick re-queues flames in their existing order.
     */
    public static void start(LivingEntity entity){ if(!(entity.m_9236_() instanceof ServerLevel level)) return; if(ACTIVE.size()>=32) ACTIVE.removeFirst(); ACTIVE.add(new Flame(level,entity.m_20182_(),entity.m_20205_(),entity.m_20206_(),0)); }
    // each flame is taken from the front once per tick and re-queued one tick older until it expires
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event){ if(event.phase!=TickEvent.Phase.END) return; int size=ACTIVE.size(); while(size-->0){
        // On even ages, 8 points 45 degrees apart turn by 0.17 radians per age. The radius is 0.7
        // of the width, clamped to 0.55–5, e.g. width 0.6 gives 0.55. The height rises over a
        // 12-tick cycle up to the entity height, capped at 8.
        Flame it=ACTIVE.removeFirst(); if(it.age()>40) continue; if(it.age()%2==0) for(int i=0;i<8;i++){double a=i*Math.PI/4+it.age()*.17;double rad=Math.max(.55,Math.min(5,it.width()*.7));double y=it.at().f_82480_+(it.age()%12)/12.0*Math.min(8,it.height());it.level().m_8767_(DARK,it.at().f_82479_+Math.cos(a)*rad,y,it.at().f_82481_+Math.sin(a)*rad,3,.12,.35,.12,.04);} ACTIVE.addLast(new Flame(it.level(),it.at(),it.width(),it.height(),it.age()+1)); }
    }
    /**
     * Clearing on stop keeps level references from outliving the server.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent event){ ACTIVE.clear(); }
}
