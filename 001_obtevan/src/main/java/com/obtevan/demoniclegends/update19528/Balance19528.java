/*
 * Sets fixed max health on certain non-player mobs on the server and tweaks two special cases,
 * applying this when an entity joins a level and every 10 ticks of its life. tune reads the entity
 * type id, looks up a health value with hp and passes any nonzero value to NpcBalance19527.
 * Shamrock-typed entities get an INFUSION setting, and loki or harald get their base step height
 * adjusted. Both handlers run at lowest priority, after other listeners.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.egghead19545.EggheadResources;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.update19526.NpcTuning19526;
import com.obtevan.demoniclegends.update19527.NpcBalance19527;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class Balance19528 {
    /**
     * Canonicalises raw and keeps only the text after the first colon, so namespaced and bare ids
     * hit the same cases. An id with no colon is kept whole because indexOf returns -1. Unknown
     * ids give 0, which tune treats as no change.
     */
    public static double hp(String raw){
        String explicit=EggheadResources.canonicalId(raw);
        String id=explicit.substring(explicit.indexOf(':')+1);
        return switch(id){
            case "trafalgar_d_water_law_wano_country","trafalgar_d_water_law_seven_warlordsofthe_sea","trafalgar_d_water_law_grand_line" -> 450;
            case "marco" -> 450; case "shiryu","shiryu_2","lucky_roux","lucky_roux_2","crocodile","crocodile_cross_guild" -> 400;
            case "van_augur","van_augur_2" -> 350; case "benn_beckman","benn_beckman_2" -> 500; case "kouzuki_oden","shamrock","figarland_shamrock" -> 650;
            case "yamato" -> 450; case "elbaph_sanji","elbaf_sanji" -> 450; case "yasopp","yasopp_2" -> 450; case "jozu" -> 400;
            case "elbaph_luffy","elbaf_luffy","akainu_fleet_admiral","akainu_fleet_admira" -> 650; case "king","queen","charlotte_katakuri" -> 450;
            default -> 0;
        };
    }

    public static void tune(LivingEntity entity){
        // Players and client-side entities are skipped, so values are only set on the server's
        // copy.
        if(entity instanceof Player||entity.m_9236_().f_46443_) return;
        String id=EntityType.m_20613_(entity.m_6095_()).toString(); double wanted=hp(id); if(wanted>0) NpcBalance19527.health(entity,wanted);
        // This checks the full id suffix, so a figarland_shamrock id does not match even though hp
        // gives it health.
        if(id.endsWith(":shamrock")) NpcTuning19526.exact(entity,StandaloneEffects.INFUSION.get(),0);
        // keep the total step height at 10 regardless of the attribute's current value
        if(id.endsWith(":loki")||id.endsWith(":harald")){AttributeInstance step=entity.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());entity.m_274367_((float)(10-(step==null?0:step.m_22135_())));}
    }
    /**
     * Each living entity is tuned once as it joins a level.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void joined(EntityJoinLevelEvent event){ if(event.getEntity() instanceof LivingEntity living) tune(living); }
    /**
     * This uses the entity's own tick count, so entities are retuned on different server ticks.
     * Any later change to their values is overridden again within 10 ticks.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void tick(LivingEvent.LivingTickEvent event){ if(event.getEntity().f_19797_%10==0) tune(event.getEntity()); }
}
