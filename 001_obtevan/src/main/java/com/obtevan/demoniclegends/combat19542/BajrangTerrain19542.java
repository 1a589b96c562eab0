/*
 * Sets off a power-14 explosion at the ground below the user and returns the number of blocks it
 * broke. While it runs, a Scope in a ThreadLocal marks it as the current explosion, so rayState
 * and rayFluid can limit and cache its block lookups. The two event handlers act only on it,
 * clearing its entity list and cancelling item entities while blocks break. It breaks blocks only
 * once per level per game tick, and only when config, TerrainRules and mob griefing allow. Nearby
 * players get the explode packet.
 */
package com.obtevan.demoniclegends.combat19542;

import com.obtevan.demoniclegends.LegendsConfig;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Terrain impact of the Bajrang punch. A scoped raycaster bounds and caches
 * the block lookups of this one explosion and limits the blocks it breaks,
 * without changing explosions for other users.
 */
@Mod.EventBusSubscriber(modid="demoniclegends")
public final class BajrangTerrain19542 {
    public static final float POWER=14f;
    public static final int MAX_BLOCKS=4_096;
    public static final int MAX_STATES=32_000;
    /**
     * Lookups past this count in one scope return the fixed fallback state, even for cached
     * positions.
     */
    public static final int MAX_QUERIES=300_000;
    public static final int RAY_RADIUS=32;

    private static final class Scope {
        final Explosion explosion;final Vec3 center;
        final Map<Long,BlockState> states=new HashMap<>();
        /**
         * queries counts every rayState call; breaking is true only while blocks are being
         * removed.
         */
        int queries;boolean breaking;
        Scope(Explosion explosion,Vec3 center){this.explosion=explosion;this.center=center;}
    }
    /**
     * Per thread, so explosions on other threads never see this scope.
     */
    private static final ThreadLocal<Scope> ACTIVE=new ThreadLocal<>();
    /**
     * Game time of the last impact in each level, used to allow one block-breaking blast per tick.
     */
    private static final Map<ServerLevel,Long> LAST=new WeakHashMap<>();

    public static boolean active(Explosion explosion){Scope s=ACTIVE.get();return s!=null&&s.explosion==explosion;}

    /** Preserves loaded-terrain visibility while bounding every unloaded probe. */
    public static BlockState rayState(Explosion explosion,Level level,BlockPos pos){
        Scope s=ACTIVE.get();
        // Any explosion other than the scoped one gets a plain level lookup.
        if(s==null||s.explosion!=explosion) return level.m_8055_(pos);
        // The count rises before the checks, so out-of-range probes count toward MAX_QUERIES too.
        // Positions more than 32 blocks from the centre on any axis, or in unloaded chunks, get
        // the fixed state.
        if(++s.queries>MAX_QUERIES||Math.abs(pos.m_123341_()-s.center.f_82479_)>RAY_RADIUS
            ||Math.abs(pos.m_123342_()-s.center.f_82480_)>RAY_RADIUS
            ||Math.abs(pos.m_123343_()-s.center.f_82481_)>RAY_RADIUS||!level.m_46805_(pos))
            return Blocks.f_50752_.m_49966_();
        // Cached by packed block position; a repeat lookup does not touch the level.
        long k=pos.m_121878_(); BlockState c=s.states.get(k); if(c!=null) return c;
        // Once 32,000 states are cached, new positions get the fixed state, but cached ones are
        // still answered.
        if(s.states.size()>=MAX_STATES) return Blocks.f_50752_.m_49966_();
        c=level.m_8055_(pos); s.states.put(k,c); return c;
    }
    public static FluidState rayFluid(Explosion explosion,Level level,BlockPos pos){return rayState(explosion,level,pos).m_60819_();}

    /** Drops the impact point onto the first solid block below it, at most 96 blocks down. */
    public static Vec3 surface(ServerLevel level,LivingEntity user,Vec3 feet){
        // Searches no lower than one block above the level's minimum height.
        double floor=Math.max(level.m_141937_()+1,feet.f_82480_-96);
        BlockHitResult h=level.m_45547_(new ClipContext(feet,new Vec3(feet.f_82479_,floor,feet.f_82481_),
            ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,user));
        // A miss keeps the feet; a hit is raised 0.1 so the centre sits just above the surface.
        return h.m_6662_()==HitResult.Type.MISS?feet:h.m_82450_().m_82520_(0,.1,0);
    }

    public static int impact(LivingEntity user,Vec3 feet){
        // Rejects a client level, any non-finite coordinate (NaN or infinity makes the sum
        // non-finite) and feet in an unloaded chunk.
        if(!(user.m_9236_() instanceof ServerLevel level)||!Double.isFinite(feet.f_82479_+feet.f_82480_+feet.f_82481_)
            ||!level.m_46805_(BlockPos.m_274446_(feet))) return 0;
        Vec3 at=surface(level,user,feet); long time=level.m_46467_();
        // put runs first and returns the old time; if it equals now, another impact already ran
        // this tick and this one keeps blocks.
        boolean blast=!Objects.equals(LAST.put(level,time),time)
            &&Boolean.TRUE.equals(LegendsConfig.BLAST_BLOCKS.get())&&TerrainRules.allowed(level)
            &&ForgeEventFactory.getMobGriefingEvent(level,user);
        Explosion boom=new Explosion(level,user,at.f_82479_,at.f_82480_,at.f_82481_,POWER,false,
            blast?Explosion.BlockInteraction.DESTROY_WITH_DECAY:Explosion.BlockInteraction.KEEP);
        // A cancelled start returns 0 with no scope set.
        if(ForgeEventFactory.onExplosionStart(level,boom)) return 0;
        // The outer scope is kept so a nested impact on this thread can give it back.
        Scope outer=ACTIVE.get(); Scope s=new Scope(boom,at); ACTIVE.set(s); int count=0;
        try{
            if(blast){
                // The first call fills the explosion's block list, which is then filtered in
                // place.
                boom.m_46061_(); List<BlockPos> list=boom.m_46081_();
                // Drops positions that are unloaded, air, unbreakable (destroy speed below 0) or
                // refused for this user.
                list.removeIf(p->{if(!level.m_46805_(p))return true;BlockState b=level.m_8055_(p);return
                    b.m_60795_()||b.m_60800_(level,p)<0||!b.canEntityDestroy(level,p,user);});
                // Nearest block centres first, so the cap of 4,096 keeps the closest blocks.
                list.sort(Comparator.comparingDouble(p->p.m_252807_().m_82557_(at)));
                if(list.size()>MAX_BLOCKS) list.subList(MAX_BLOCKS,list.size()).clear();
                // breaking is true only while blocks are removed, so the drops handler cancels
                // their item entities.
                count=list.size(); s.breaking=true; boom.m_46075_(false); s.breaking=false;
            } else ForgeEventFactory.onExplosionDetonate(level,boom,new ArrayList<>(),14*2.0);
            ClientboundExplodePacket packet=new ClientboundExplodePacket(at.f_82479_,at.f_82480_,at.f_82481_,
                POWER,List.copyOf(boom.m_46081_()),null);
            // Only players within 192 blocks (squared distance under 36,864) get the packet.
            for(ServerPlayer p:level.m_6907_()) if(p.m_20182_().m_82557_(at)<192*192.0) p.f_8906_.m_9829_(packet);
        }finally{if(outer==null)ACTIVE.remove();else ACTIVE.set(outer);}
        return count;
    }

    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void detonate(ExplosionEvent.Detonate event){ if(active(event.getExplosion())) event.getAffectedEntities().clear(); }
    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void drops(EntityJoinLevelEvent event){ Scope s=ACTIVE.get(); if(s!=null&&s.breaking&&event.getEntity() instanceof ItemEntity) event.setCanceled(true); }
    private BajrangTerrain19542(){}
}
