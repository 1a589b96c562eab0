/*
 * Adapts LOKI-profile entities for giant movement. prepare uses reflection to strip melee-attack
 * and water-avoiding stroll goals from the mob's goal selector, then calls three entity methods
 * and sets a persistent flag. dimensions swaps in a fixed 4 by 6 box for non-dragon LOKI. The
 * reflected field is resolved once when the class loads, and loading fails if the field cannot be
 * found.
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

    private static final Field GOALS = fieldZero();

    /**
     * Weak keys let discarded entities be collected. The synchronized wrapper guards the add that
     * doubles as the once-only check.
     */
    private static final Set<LegendEntity> PREPARED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private GiantMovement() {
    }

    /**
     * Runs once per entity instance; goals registered again after a reload are stripped again.
     */
    public static void prepare(LegendEntity entity) {
        // Avatars and other profiles are skipped. add returning false means this instance was
        // already handled.
        if (entity.profile() != Profile.LOKI || entity.avatar()
                || !PREPARED.add(entity)) {
            return;
        }

        try {
            GoalSelector goals = (GoalSelector) GOALS.get(entity);
            // Goals are matched with instanceof, so subclasses of either goal class are removed
            // too.
            goals.m_262460_(goal -> goal instanceof MeleeAttackGoal
                    || goal instanceof WaterAvoidingRandomStrollGoal);
        } catch (Exception exception) {
            // The entity is already in PREPARED at this point, so a later call for it returns
            // early and does not retry.
            throw new IllegalStateException(exception);
        }

        entity.m_21573_().m_26573_();
        // Stores true under the V18Navigation key in the entity's persistent data.
        entity.getPersistentData().m_128379_("V18Navigation", true);
        entity.m_6210_();
    }

    public static EntityDimensions dimensions(LegendEntity entity, EntityDimensions original) {
        return entity.profile() == Profile.LOKI && !entity.dragon()
                ? EntityDimensions.m_20395_(4.0F, 6.0F)
                : original;
    }

    // Looks up the mob's goal selector field by its obfuscated name.
    private static Field fieldZero() {
        try {
            Field field = Mob.class.getDeclaredField("f_21345_");
            field.setAccessible(true);
            return field;
        } catch (Exception exception) {
            // Thrown from a static initializer, this makes the class fail to load instead of
            // leaving GOALS null.
            throw new ExceptionInInitializerError(exception);
        }
    }
}
