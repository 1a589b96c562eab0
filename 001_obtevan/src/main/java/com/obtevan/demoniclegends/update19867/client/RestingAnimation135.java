/*
 * Inserts short transition clips when an entity's clip switches to or away from idle. State is
 * kept per entity in a weak map, so entries go with the entity; FormClient127 calls select on each
 * draw and clear on logout.
 */
package com.obtevan.demoniclegends.update19867.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class RestingAnimation135 {
    private RestingAnimation135() {}

    public record Selection(String clip, double time) {}

    private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();

    private static final class State {
        boolean resting;
        boolean exiting;
        /**
         * Starts far in the past, so an entity first seen with a non-idle clip gets no transition.
         */
        double changed = -Double.MAX_VALUE;
    }

    public static Selection select(LivingEntity entity, String clip, double clipTime,
            float partial) {
        double now = (entity.f_19797_ + partial) / 20.0D;
        State state = STATES.computeIfAbsent(entity, ignored -> new State());
        boolean resting = clip.equals("idle");
        if (resting != state.resting) {
            state.exiting = state.resting;
            state.resting = resting;
            state.changed = now;
        }
        double elapsed = Math.max(0.0D, now - state.changed);
        // rest_enter plays for 0.35 s after the switch: idle starting at now 5.0 and sampled at
        // 5.15 gives rest_enter at 0.15.
        if (resting && elapsed < 0.35D) return new Selection("rest_enter", elapsed);
        // rest_exit plays for 0.20 s only when leaving idle for walk, sprint or standing_idle; any
        // other clip skips it.
        if (!resting && state.exiting && elapsed < 0.20D
                && (clip.equals("walk") || clip.equals("sprint")
                        || clip.equals("standing_idle")))
            return new Selection("rest_exit", elapsed);
        // Once the exit has passed or been skipped, exiting is cleared so it cannot play again.
        if (!resting) state.exiting = false;
        return new Selection(clip, clipTime);
    }

    public static void clear() {
        STATES.clear();
    }
}
