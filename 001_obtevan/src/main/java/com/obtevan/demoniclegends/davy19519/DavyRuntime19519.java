/*
 * Static entry points that forward mostly to AbyssCombat19536, plus a port filled through install.
 * The nested types describe per-entity timers, per-world cast lists with budget counters, and
 * single cast records.
 */
package com.obtevan.demoniclegends.davy19519;

import com.obtevan.demoniclegends.abyss19536.AbyssCombat19536;
import com.obtevan.demoniclegends.abyss19536.AbyssMoves19536;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.world.entity.LivingEntity;

public final class DavyRuntime19519 {
    public static DavyPort19519 port;

    /**
     * Objects.requireNonNull throws before the assignment, so a null argument leaves any earlier
     * port in place.
     */
    public static void install(DavyPort19519 value) { port = Objects.requireNonNull(value); }

    public static void entity(Object subject) {
        AbyssCombat19536.tick(subject);
    }

    public static void tick(Object subject) {
    }

    private static final class Actor {
        final long[] ready = new long[7];
        boolean transformed;
        int next;
        long melee;
        long contact;
        long regen;
        long awakening;
        long nextCast;
        long status = -1L;
        Cast cast;
    }

    private static final class World {
        final List<Cast> casts = new ArrayList<>();
        long storm = -100000L;
        long explosionEpoch;
        int explosions;
        int queries;
        int targets;
    }

    private static final class Cast {
        final Object owner;
        final Object world;
        final DavyMoves19519.Move move;
        final long start;
        final double[] at;
        final double[] origin;
        int pulse = -1;

        /**
         * Stores the at and origin arrays as given, so later changes the caller makes to them show
         * through this cast.
         */
        Cast(Object owner, Object world, DavyMoves19519.Move move, long start, double[] at, double[] origin) {
            this.owner = owner;
            this.world = world;
            this.move = move;
            this.start = start;
            this.at = at;
            this.origin = origin;
        }
    }

    public static void clear(Object subject) {
        AbyssCombat19536.clear(subject);
    }

    public static void stop(Object subject) {
        AbyssCombat19536.stop(subject);
    }

    public static boolean casting(Object subject) {
        return AbyssCombat19536.casting(subject);
    }

    public static boolean animationBusy(Object subject) {
        return AbyssCombat19536.busy(subject);
    }

    public static boolean locked(Object subject) {
        // Always false for a subject that is not a LivingEntity. Otherwise true when
        // AbyssCombat19536.blocked holds or casting reports a cast.
        return subject instanceof LivingEntity living && (AbyssCombat19536.blocked(living) || casting(subject));
    }

    public static boolean cast(Object subject) {
        return AbyssCombat19536.cast(subject);
    }

    public static boolean start(Object subject, int slot, Object target, boolean automatic) {
        // A non-living subject returns false without reaching AbyssCombat19536, and a non-living
        // target is passed on as null.
        return subject instanceof LivingEntity living
                && AbyssCombat19536.start(living, slot, target instanceof LivingEntity victim ? victim : null, automatic);
    }

    public static boolean punch(Object subject, Object target) {
        return AbyssCombat19536.punch(subject, target);
    }

    public static void impact(Object world, Object source) {
    }

    public static void kaidoSelect(Object subject, double form) {
    }

    public static int pulse(int slot, int tick, int impact) {
        // For slot 5 on ticks where beamPulse is true, returns (tick - 40) / 10 with integer
        // division, so tick 75 gives 3. Every other case gives -1.
        return slot == 5 && AbyssMoves19536.beamPulse(tick) ? (tick - 40) / 10 : -1;
    }

    private DavyRuntime19519() {}
}
