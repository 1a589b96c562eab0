/*
 * Every other server tick, melts terrain around up to four of a legend's active parts, taking them
 * in round-robin order through a cursor kept in persistent data. Every tenth tick it damages and
 * ignites non-allied living entities touching an active part, and sends heat particles above the
 * legend.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class HeatAura {
    public static void tick(LegendEntity legend){
        if(!(legend.m_9236_() instanceof ServerLevel level)||legend.f_19797_ % 2!=0) return;
        LegendPart[] parts=legend.getParts(); int cursor=legend.getPersistentData().m_128451_("HeatCursor");
        // The cursor wraps with floorMod, so a legend with 10 parts and cursor 8 melts parts 8, 9,
        // 0 and 1, then stores 12. A legend with no parts skips the loop.
        for(int i=0;i<4&&parts.length>0;i++){ LegendPart part=parts[Math.floorMod(cursor++,parts.length)];
            if(part.active()){ AABB box=part.m_20191_(); box.m_82399_(); TerrainShockwave.meltBox(level,legend,box.m_82400_(2)); } }
        legend.getPersistentData().m_128405_("HeatCursor",cursor); if(legend.f_19797_%10!=0) return;
        // The 140-block query is only a coarse filter; a target is hit only if its box meets an
        // active part inflated by 2.
        for(LivingEntity target:level.m_6443_(LivingEntity.class,legend.m_20191_().m_82400_(140),e->e.m_6084_()&&!LegendDamage.ally(legend,e))){
            boolean near=false;
            for(LegendPart part:legend.getParts()) if(part.active()&&part.m_20191_().m_82400_(2).m_82381_(target.m_20191_())) { near=true; break; }
            // The hit is credited to the avatar owner when one exists: 8 damage, then 6 seconds of
            // fire.
            if(near){ LegendDamage.hit(target,legend,legend.avatarOwner()!=null?legend.avatarOwner():legend,8); target.m_20254_(6); }
        }
        CosmeticParticles.send(level,ParticleTypes.f_123744_,legend.m_20185_(),legend.m_20186_()+5,legend.m_20189_(),12,5,4,5,0.06);
    }
}
