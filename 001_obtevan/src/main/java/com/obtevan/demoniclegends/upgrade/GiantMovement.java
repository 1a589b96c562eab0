/*
 * Strips the melee-attack and water-avoiding stroll goals from a non-avatar LOKI legend once per
 * entity instance, then runs its follow-up calls and sets a persistent "V18Navigation" flag. It
 * also gives a LOKI outside dragon form a fixed 4 by 6 size in place of its normal dimensions. The
 * goal selector is read by reflection from a Mob field that is resolved when the class loads.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;

public final class GiantMovement {
    /**
     * Resolved once at class load, so a missing field fails class initialization instead of
     * failing on each call.
     */
    private static final Field GOALS = findGoals();
    /**
     * Weak keys let unloaded entities drop out of the set, and the synchronized wrapper guards
     * concurrent add calls.
     */
    private static final Set<LegendEntity> PREPARED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static void prepare(LegendEntity entity) {
        // Runs once per entity instance, so goals registered again after a reload are stripped
        // again. Only a non-avatar LOKI qualifies.
        if (entity.profile() != Profile.LOKI || entity.avatar() || !PREPARED.add(entity)) return;
        try {
            ((GoalSelector)GOALS.get(entity)).m_262460_(goal -> goal instanceof MeleeAttackGoal || goal instanceof WaterAvoidingRandomStrollGoal);
        } catch (Exception e) {
            // Reflective access failures are rethrown unchecked, and the steps below are skipped.
            throw new IllegalStateException(e);
        }
        entity.m_21573_().m_26573_();
        entity.getPersistentData().m_128379_("V18Navigation", true);
        entity.m_6210_();
    }

    public static EntityDimensions dimensions(LegendEntity entity, EntityDimensions normal) {
        // Only dragon form is excluded here, so an avatar LOKI also gets the 4 by 6 size.
        return entity.profile() == Profile.LOKI && !entity.dragon() ? EntityDimensions.m_20395_(4F, 6F) : normal;
    }

    private static Field findGoals() {
        try {
            // getDeclaredField sees only fields declared on Mob itself, not those of its
            // subclasses.
            Field field = Mob.class.getDeclaredField("f_21345_");
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
