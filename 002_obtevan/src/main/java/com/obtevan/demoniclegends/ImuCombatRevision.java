/*
 * Schedules Imu's special attacks from outside ImuEntity by reading and writing its private
 * deadline fields through reflection. eligible filters six actions by their per-action deadlines
 * and extra conditions. due adds the shared nextSpecialTick gate for the current target. choose
 * starts one eligible action at random, then moves that action's deadline forward and appends its
 * code to a history string in persistent data. A separate tick handler passes 0.42 to the f_22279_
 * attribute every 20 ticks for server-side, non-avatar Imu.
 */
package com.obtevan.demoniclegends;

import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.WrathSweep;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ImuCombatRevision {
    /**
     * ACTIONS and DEADLINES are parallel arrays: index i pairs an action code with the field
     * holding the tick before which that action may not run, so both must keep the same length and
     * order.
     */
    private static final int[] ACTIONS = { 5, 6, 9, 8, 11, 12 };
    private static final String[] DEADLINES = {
        "nextHaloTick", "nextShadowTick", "nextOmenTick", "nextNemesisTick", "nextMorningStarTick", "nextWrathTick"
    };
    /**
     * Filled once by the static block below; get and set look fields up here by name, so a name
     * not loaded there makes FIELDS.get return null and the call fail.
     */
    private static final Map<String, Field> FIELDS = new HashMap<>();
    static {
        try {
            for (String name : List.of("nextHaloTick", "nextShadowTick", "nextOmenTick", "nextNemesisTick",
                    "nextMorningStarTick", "nextWrathTick", "nextSpecialTick", "giantTicks", "lastSpecial", "specialCycle")) {
                Field field = ImuEntity.class.getDeclaredField(name);
                field.setAccessible(true);
                FIELDS.put(name, field);
            }
        } catch (ReflectiveOperationException error) {
            // If any of the ten names is absent from ImuEntity, class initialization fails, so a
            // renamed field breaks this class on first use.
            throw new ExceptionInInitializerError(error);
        }
    }

    private static int get(ImuEntity imu, String name) {
        try {
            return FIELDS.get(name).getInt(imu);
        } catch (IllegalAccessException error) {
            throw new IllegalStateException(error);
        }
    }

    private static void set(ImuEntity imu, String name, int value) {
        try {
            FIELDS.get(name).setInt(imu, value);
        } catch (IllegalAccessException error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Returns indexes into ACTIONS, not action codes; a null target or one failing m_6084_ gives
     * an empty list.
     */
    private static List<Integer> eligible(ImuEntity imu, LivingEntity target) {
        List<Integer> result = new ArrayList<>();
        if (target == null || !target.m_6084_()) return result;
        for (int i = 0; i < ACTIONS.length; i++) {
            // An action is skipped while f_19797_ is below its deadline: with deadline 1300, tick
            // 1299 skips it and tick 1300 admits it.
            if (imu.f_19797_ < get(imu, DEADLINES[i])) continue;
            // Action 8 also needs imu.giant(), at least 112 giantTicks and a target that
            // ImuEntity.isLoki accepts.
            if (ACTIONS[i] == 8 && (!imu.giant() || get(imu, "giantTicks") < 112 || !ImuEntity.isLoki(target))) continue;
            if (ACTIONS[i] == 12 && !WrathSweep.inRange(imu, target)) continue;
            result.add(i);
        }
        return result;
    }

    /**
     * Only this method checks nextSpecialTick, and it uses the target from m_5448_, whereas choose
     * takes its target as an argument.
     */
    public static boolean due(ImuEntity imu) {
        return imu.f_19797_ >= get(imu, "nextSpecialTick") && !eligible(imu, imu.m_5448_()).isEmpty();
    }

    public static boolean choose(ImuEntity imu, LivingEntity target) {
        List<Integer> options = eligible(imu, target);
        if (options.isEmpty()) return false;
        // The random value picks a position in options, and the stored index then selects both the
        // action and its deadline field.
        int index = options.get(imu.m_217043_().m_188503_(options.size()));
        int action = ACTIONS[index];
        boolean ok = switch (action) {
            case 5 -> imu.startNovaEclipse();
            case 6 -> imu.startShadowStigma();
            case 9 -> imu.startOmen();
            case 8 -> imu.startNemesis();
            case 11 -> imu.startMorningStar();
            case 12 -> imu.startSwordOfWrath();
            default -> false;
        };
        // A declined start leaves every field untouched, so the same action can be offered again
        // on the next call.
        if (!ok) return false;
        set(imu, "lastSpecial", action);
        set(imu, "specialCycle", 0);
        // Action 11 waits 600 ticks and the others 300; Math.max keeps a later deadline already
        // set, e.g. at tick 1500 an existing 2000 beats 1800 and stays.
        int delay = action == 11 ? 600 : 300;
        set(imu, DEADLINES[index], Math.max(get(imu, DEADLINES[index]), imu.f_19797_ + delay));
        String history = imu.getPersistentData().m_128461_("ImuSpecialHistory") + action + ",";
        // History reads like "5,12,"; once over 256 characters, only the last 256 are kept, so the
        // oldest entries drop off and the first kept entry may be partial.
        if (history.length() > 256) history = history.substring(history.length() - 256);
        imu.getPersistentData().m_128359_("ImuSpecialHistory", history);
        return true;
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // Acts only for non-avatar ImuEntity, only when f_46443_ is false, and only on ticks
        // divisible by 20.
        if (event.getEntity() instanceof ImuEntity imu && !imu.avatar() && !imu.m_9236_().f_46443_ && imu.f_19797_ % 20 == 0) {
            imu.m_21051_(Attributes.f_22279_).m_22100_(0.42);
        }
    }
}
