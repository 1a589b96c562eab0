/*
 * Routes per-tick combat for qualifying mobs on the server. dispatch filters entities,
 * short-circuits blocked or inactive mobs and caches one result per entity per game tick in
 * persistent data. Otherwise it hands control to the knight AI or to a fixed chain of skill
 * dispatchers. nearby supplies candidate targets within a radius, and a living-tick subscriber
 * forwards to SkillEngine.cleanup.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.DemonConversion;
import com.obtevan.demoniclegends.elders.ElderCombat;
import com.obtevan.demoniclegends.nightmares.NightmareSummoning;
import com.obtevan.demoniclegends.thorns.ThornCombat;
import com.obtevan.demoniclegends.upgrade.KnightCombatAI;
import com.obtevan.demoniclegends.upgrade.Revision22;
import com.obtevan.demoniclegends.upgrade.SommersBalance;

import java.util.List;

import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class StandaloneCombat {
    @SubscribeEvent
    public static void cleanup(LivingEvent.LivingTickEvent event) {
        SkillEngine.cleanup(event);
    }

    public static void entityTick(Mob body) {
    }

    /**
     * Searches a box inflated by r + 4 around c, then keeps entities whose distance to c is at
     * most r plus their m_20205_ value. For example, with r = 3 and a value of 0.6, an entity is
     * accepted up to 3.6 away. The filter excludes the caster, DemonConversion allies, entities
     * m_7307_ reports, and any that LogicAttackProcedure rejects.
     */
    public static List<LivingEntity> nearby(CombatContext o, Vec3 c, double r) {
        return o.caster.m_9236_().m_6443_(LivingEntity.class, new AABB(c, c).m_82400_(r + 4.0D),
                e -> e != o.caster && e.m_6084_() && e.m_20182_().m_82554_(c) <= r + e.m_20205_()
                        && !DemonConversion.allied(o.caster, e) && !o.caster.m_7307_(e)
                        && LogicAttackProcedure.execute(o.level, o.caster, e));
    }

    public static boolean dispatch(LevelAccessor w, Entity e) {
        // Client-side calls and non-Mob entities report nothing consumed.
        if (w.m_5776_() || !(e instanceof Mob mob)) {
            return false;
        }
        // Only AnimatedModel entities and those matched by killingham or sommers go on to
        // dispatch.
        if (!(e instanceof AnimatedModel) && !NightmareSummoning.killingham(e)
                && !SommersBalance.sommers(e)) {
            return false;
        }
        // Blocked or inactive mobs report the tick as consumed without running any skill, and
        // nothing is cached for them.
        if (Revision22.aiBlocked(e) || mob.m_21525_() || !mob.m_6084_()) {
            return true;
        }
        CompoundTag data = e.getPersistentData();
        long tick = e.m_9236_().m_46467_();
        // Only one dispatch per entity per game tick; repeated calls reuse the stored result.
        if (data.m_128441_("LegendsDispatchTick") && data.m_128454_("LegendsDispatchTick") == tick) {
            return data.m_128471_("LegendsDispatchConsumed");
        }
        // Knight AI takes precedence, and its result is returned without writing the tick markers.
        if (KnightCombatAI.supported(mob)) {
            return KnightCombatAI.dispatch(mob);
        }
        // The first dispatcher that returns true stops the rest, so ElderCombat outranks
        // nightmare, thorn and generic skills.
        boolean consumed = ElderCombat.nativeSkill(w, e)
                || NightmareSummoning.dispatch(w, e)
                || ThornCombat.dispatch(w, e)
                || SkillEngine.dispatch(w, e);
        // Stamping the tick together with the result lets the check above reuse this result on a
        // second call in the same tick.
        data.m_128356_("LegendsDispatchTick", tick);
        data.m_128379_("LegendsDispatchConsumed", consumed);
        return consumed;
    }
}
