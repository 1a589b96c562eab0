/*
 * Routes per-tick combat for recognised mobs. dispatch admits AnimatedModel mobs and two other
 * recognised kinds, then hands control to KnightCombatAI or to the first handler in a fixed chain
 * that consumes the tick, and stores that outcome in the entity's persistent data for the rest of
 * the game tick. nearby supplies hostile target lists to handlers, and every living tick is
 * forwarded to SkillEngine.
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
        SkillEngine.onLivingTick(event);
    }

    public static void entityTick(Mob mob) {
    }

    /**
     * The search box is padded 4 blocks beyond radius. The exact test then allows radius plus the
     * target's m_20205_, so wider targets count from farther away. The mob itself, allies and
     * targets LogicAttackProcedure rejects are excluded.
     */
    public static List<LivingEntity> nearby(CombatContext context, Vec3 vec, double radius) {
        return context.mob.m_9236_().m_6443_(LivingEntity.class, new AABB(vec, vec).m_82400_(radius + 4.0), entity -> entity != context.mob && entity.m_6084_() && entity.m_20182_().m_82554_(vec) <= radius + (double) entity.m_20205_() && !DemonConversion.allied(context.mob, entity) && !context.mob.m_7307_(entity) && LogicAttackProcedure.execute(context.level, context.mob, entity));
    }

    public static boolean dispatch(LevelAccessor accessor, Entity entity) {
        if (accessor.m_5776_() || !(entity instanceof Mob mob)) return false;
        if (!(entity instanceof AnimatedModel) && !NightmareSummoning.killingham(entity) && !SommersBalance.sommers(entity)) return false;
        // Blocked or inactive mobs report the tick as consumed without running any handler.
        if (Revision22.aiBlocked(entity) || mob.m_21525_() || !mob.m_6084_()) return true;
        CompoundTag persistentData = entity.getPersistentData();
        long gameTime = entity.m_9236_().m_46467_();
        // Only dispatch once per game tick; repeat calls reuse the stored result
        if (persistentData.m_128441_("LegendsDispatchTick") && persistentData.m_128454_("LegendsDispatchTick") == gameTime) {
            return persistentData.m_128471_("LegendsDispatchConsumed");
        }
        // This path returns without storing the per-tick result, so repeated calls in one tick run
        // KnightCombatAI again.
        if (KnightCombatAI.supported(mob)) {
            return KnightCombatAI.dispatch(mob);
        }
        // Short-circuit order: each handler runs only if all earlier ones returned false.
        boolean consumed = ElderCombat.nativeSkill(accessor, entity)
                || NightmareSummoning.dispatch(accessor, entity)
                || ThornCombat.dispatch(accessor, entity)
                || SkillEngine.dispatch(accessor, entity);
        persistentData.m_128356_("LegendsDispatchTick", gameTime);
        persistentData.m_128379_("LegendsDispatchConsumed", consumed);
        return consumed;
    }
}
