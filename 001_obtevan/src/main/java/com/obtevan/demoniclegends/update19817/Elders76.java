/*
 * Watches living entities each tick and, every tenth tick, acts on server-side mobs that gorosei
 * recognises as elder forms. A targeting Saturn-family mob is swapped for a SaturnYokaiEntity that
 * keeps its UUID, health ratio, name, target and persistent data. A Saturn yokai chases its target
 * and punches it within reach. REPLACING marks the entity being added during a swap, so
 * replacement lets other code skip it on this thread.
 */
package com.obtevan.demoniclegends.update19817;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.update19521.SpawnControl19521;
import com.obtevan.demoniclegends.update19521.SpawnData19521;
import com.obtevan.demoniclegends.update19838.Saturn98;
import com.obtevan.demoniclegends.upgrade.PossessionFormsRegistry;
import com.obtevan.demoniclegends.upgrade.SaturnYokaiEntity;

import java.util.Set;
import java.util.UUID;

import net.mcreator.minepiece.entity.EthanbaronVNusjuroEntity;
import net.mcreator.minepiece.entity.GunkoEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class Elders76{
    /**
     * Holds the new entity while it is being added and the old one while it is re-added after a
     * failed swap. It is cleared in finally so later spawns on the same thread are not marked.
     */
    private static final ThreadLocal<Entity> REPLACING=new ThreadLocal<>();
    private Elders76(){}
    public static boolean replacement(Entity entity){return Saturn98.replacement(entity)||REPLACING.get()==entity;}
    /**
     * An EthanbaronVNusjuroEntity counts whenever its synced DATA_form equals 1. Otherwise the
     * check falls back to the ElderForm or SaturnYokaiEntity types, or to the id that Combat76.id
     * returns being in the fixed set.
     */
    public static boolean gorosei(Entity entity){if(entity==null)return false;
        if(entity instanceof EthanbaronVNusjuroEntity nj&&(nj.m_20088_().m_135370_(EthanbaronVNusjuroEntity.DATA_form))==1)return true;
        String id=Combat76.id(entity);
        return entity instanceof ElderForm||entity instanceof SaturnYokaiEntity||Set.of("saturn","saturn_beast","saturn_flying","saturn_yokai","saturn_yokai_flying","jaygarcia_saturn","jaygarcia_saturn_beast","ju_peter","marcus_mars","warcury","nusjuro_yokai","warcury_beast","ju_peter_beast","marcus_mars_beast","itsumade","sandworm","fengxi","bakotsu").contains(id);}
    /**
     * Saturn98.event gets the first chance to handle the tick. After that, the checks pass only
     * for live server mobs on every tenth tick that are elder forms and not SpawnControl19521
     * avatars.
     */
    @SubscribeEvent public static void tick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event){if(Saturn98.event(event))return;if(!(event.getEntity() instanceof Mob m)||!(m.m_9236_() instanceof ServerLevel level)||!m.m_6084_()||m.f_19797_%10!=0||!gorosei(m)||SpawnControl19521.avatar(m))return;
        // A GunkoEntity has its action cleared once, and the ElderNative19817 flag stops this from
        // repeating on later ticks.
        var tag=m.getPersistentData();if(m instanceof GunkoEntity&&!tag.m_128471_("ElderNative19817")){tag.m_128379_("ElderNative19817",true);MinePieceBridge.clearAction(m);}
        String id=Combat76.id(m);
        // The health ratio is taken before the swap, and max health is floored at 1 to avoid
        // dividing by zero. For example, 300 of 600 gives 0.5, so the yokai is set to half of its
        // max health after Combat76.health gives it the old max of 600. The original id goes into
        // SaturnOriginal19817.
        if(Set.of("saturn","saturn_beast","jaygarcia_saturn","jaygarcia_saturn_beast").contains(id)&&m.m_5448_()!=null){SaturnYokaiEntity s=PossessionFormsRegistry.SATURN.get().m_20615_(level);if(s==null)return;float ratio=m.m_21223_()/Math.max(1.0F,m.m_21233_());s.m_6034_(m.m_20185_(),m.m_20186_(),m.m_20189_());s.m_146922_(m.m_146908_());s.getPersistentData().m_128391_(m.getPersistentData());s.getPersistentData().m_128359_("SaturnOriginal19817",id);s.m_6710_(m.m_5448_());if(m.m_8077_())s.m_6593_(m.m_7770_());s.m_21530_();Combat76.health(s,m.m_21233_());s.m_21153_(s.m_21233_()*ratio);
            // The old mob is discarded before the yokai takes its UUID, so two live entities never
            // share it. If addFreshEntity fails, the old mob is revived and re-added. On success,
            // SpawnData19521 records the UUID against the yokai's type id.
            UUID u=m.m_20148_();REPLACING.set(s);try{m.m_146870_();s.m_20084_(u);if(!level.m_7967_(s)){REPLACING.set(m);m.revive();level.m_7967_(m);}else SpawnData19521.get(level.m_7654_()).remember(u.toString(),EntityType.m_20613_(s.m_6095_()).toString());}finally{REPLACING.remove();}return;}
        // Because the outer gate already needs a multiple of 10, re-pathing happens every 20 ticks
        // and punches every 30 ticks. Reach is 5 plus the target's width: a width of 0.6 gives
        // 5.6, compared as a squared distance of 31.36. A punch also needs line of sight.
        if(m instanceof SaturnYokaiEntity){LivingEntity t=m.m_5448_();if(t==null||!t.m_6084_())return;if(m.f_19797_%20==0)m.m_21573_().m_5624_(t,1.05);double r=5.0F+t.m_20205_();if(m.m_20280_(t)<r*r&&m.f_19797_%30==0&&m.m_142582_(t)){m.m_7327_(t);((SaturnYokaiEntity)m).setAnimation("punch_right");}}
    }
}
