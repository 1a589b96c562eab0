/*
 * Runs a staged sequence on an ImuEntity through reflective calls to its private methods and int
 * fields, keeping the sequence state in the entity's persistent data under STAGE, DEADLINE and
 * READY. start opens stage 1 only after GROW succeeds, and tick can also adopt a sequence when
 * action() is 7 or 8. In stage 1, tick calls STRIKE to advance to stage 2. finish is the one exit:
 * it removes the keys, cancels a NemesisEntity vehicle, calls END and pushes nextGiantTick back to
 * READY. returned and the death handler both route to finish.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.NemesisEntity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Cancellable grow-throw-return state machine for Imu's Nemesis attack. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NemesisSequence {
    private static final String STAGE = "NemesisStage31";
    private static final String DEADLINE = "NemesisDeadline31";
    private static final String READY = "NemesisReady31";
    /**
     * 60 * 8 = 480, added to the level's m_46467_ value to form DEADLINE.
     */
    private static final int MAX_TICKS = 60 * 8;
    /**
     * Added to f_19797_ to form READY, which finish later uses as the earliest nextGiantTick.
     */
    private static final int COOLDOWN = 400;
    /**
     * Handles resolve when the class loads, so a missing member stops class initialization rather
     * than failing partway through a sequence.
     */
    private static final Method GROW = method("rawNemesisGrowth31");
    private static final Method STRIKE = method("rawNemesisStrike31");
    private static final Method END = method("endGigantification");
    private static final Field TICKS = field("giantTicks");
    private static final Field NEXT_GIANT = field("nextGiantTick");
    private static final Field NEXT_NEMESIS = field("nextNemesisTick");

    private static Method method(String name) {
        try {
            Method method = ImuEntity.class.getDeclaredMethod(name);
            method.setAccessible(true);
            return method;
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    private static Field field(String name) {
        try {
            Field field = ImuEntity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    private static int get(Field field, ImuEntity n) {
        try {
            return field.getInt(n);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void set(Field field, ImuEntity n, int value) {
        try {
            field.setInt(n, value);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Only a Boolean TRUE result counts as success, so null or any other value is false. An
     * exception thrown inside the invoked method is rethrown with that method's own cause.
     */
    private static boolean call(Method method, ImuEntity n) {
        try {
            return Boolean.TRUE.equals(method.invoke(n));
        } catch (InvocationTargetException ex) {
            throw new IllegalStateException("Nemesis sequence failed", ex.getCause());
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static boolean validTarget(LivingEntity target) {
        // Rejects null, a target whose m_6084_ is false, and a Player whose m_5833_ is true.
        return target != null && target.m_6084_() && !(target instanceof Player p && p.m_5833_());
    }

    public static boolean start(ImuEntity n) {
        // Refuses when the level's f_46443_ is set, the caster or its m_5448_ fails the checks,
        // another action or giant form is active, a stage is already stored, or f_19797_ is still
        // below nextNemesisTick.
        if (n.m_9236_().f_46443_ || !n.m_6084_() || !validTarget(n.m_5448_()) || n.action() != 0
                || n.giant() || n.getPersistentData().m_128451_(STAGE) != 0 || n.f_19797_ < get(NEXT_NEMESIS, n)) return false;
        // Keys are written only after GROW returns true, so a failed GROW leaves nothing for tick
        // to act on.
        if (!call(GROW, n)) return false;
        CompoundTag pd = n.getPersistentData();
        pd.m_128405_(STAGE, 1);
        // Example: at m_46467_ 1000 the deadline is 1480, and tick finishes at or after that
        // value.
        pd.m_128356_(DEADLINE, n.m_9236_().m_46467_() + MAX_TICKS);
        pd.m_128405_(READY, n.f_19797_ + COOLDOWN);
        return true;
    }

    public static Entity vehicle(ImuEntity n) {
        // Uses avatarOwner's m_20202_ when there is one, else the entity's own.
        return (n.avatarOwner() != null ? n.avatarOwner() : n).m_20202_();
    }

    public static void tick(ImuEntity n) {
        if (n.m_9236_().f_46443_) return;
        CompoundTag pd = n.getPersistentData();
        int stage = pd.m_128451_(STAGE);
        if (stage == 0) {
            // With no stored stage, only action 7 or 8 begins tracking. Otherwise a lingering
            // giant form is ended through finish.
            if (n.action() != 7 && n.action() != 8) {
                if (n.giant()) finish(n);
                return;
            }
            // Action 7 maps to stage 1 and action 8 to stage 2, with fresh DEADLINE and READY
            // values as in start.
            stage = n.action() == 7 ? 1 : 2;
            pd.m_128405_(STAGE, stage);
            pd.m_128356_(DEADLINE, n.m_9236_().m_46467_() + MAX_TICKS);
            pd.m_128405_(READY, n.f_19797_ + COOLDOWN);
        }
        // Any of these conditions ends the sequence: m_6084_ false, a SeaWeakness block, a lost
        // target, or a passed deadline.
        if (!n.m_6084_() || SeaWeakness.blocked(n) || !validTarget(n.m_5448_())
                || n.m_9236_().m_46467_() >= pd.m_128454_(DEADLINE)) {
            finish(n);
            return;
        }
        // Keep the giant form from running out while the sequence is active.
        set(TICKS, n, Math.max(8 * 20, get(TICKS, n)));
        // Stage 1 waits for action() to return to 0, then STRIKE decides: true advances to stage
        // 2, false finishes. Stage 2 finishes once the action is 0 and the vehicle is no longer a
        // NemesisEntity.
        if (stage == 1 && n.action() == 0) {
            if (call(STRIKE, n)) pd.m_128405_(STAGE, 2);
            else finish(n);
        } else if (stage == 2 && n.action() == 0 && !(vehicle(n) instanceof NemesisEntity)) {
            finish(n);
        }
    }

    public static void returned(NemesisEntity nemesis) {
        ImuEntity n = nemesis.caster();
        // Idle casters with stage 0 are left untouched.
        if (n != null && n.getPersistentData().m_128451_(STAGE) != 0) finish(n);
    }

    public static void finish(ImuEntity n) {
        CompoundTag pd = n.getPersistentData();
        // READY is read before the keys are removed so the cooldown below can still use it.
        int ready = pd.m_128451_(READY);
        pd.m_128473_(STAGE);
        pd.m_128473_(DEADLINE);
        pd.m_128473_(READY);
        pd.m_128473_("V18GiantNemesisPending");
        if (vehicle(n) instanceof NemesisEntity e) e.cancel();
        call(END, n);
        // nextGiantTick becomes the later of f_19797_ and READY; for example, READY 900 at
        // f_19797_ 700 gives 900. A READY of 0 or less leaves it unchanged.
        if (ready > 0) set(NEXT_GIANT, n, Math.max(n.f_19797_, ready));
    }

    /**
     * Covers both a dying ImuEntity and a dying ServerPlayer whose PlayerMorphs avatar is an
     * ImuEntity.
     */
    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        LivingEntity entity = e.getEntity();
        if (entity instanceof ImuEntity n) finish(n);
        else if (entity instanceof ServerPlayer player && PlayerMorphs.avatar(player) instanceof ImuEntity n) finish(n);
    }
}
