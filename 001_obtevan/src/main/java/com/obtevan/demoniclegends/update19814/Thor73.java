/*
 * Runs Loki's hold-to-charge Thor Bullet action, with id 94, entirely through keys in the entity's
 * persistent data. begin checks the preconditions and stamps the start time, a zero release time,
 * a 12-tick hold deadline and zero charge. While the button is down, Hold packets through input
 * push that deadline forward; letting go releases at once. tick runs on the server each tick: it
 * cancels the action if its conditions fail, turns the entity to aim, and grows the charge over 60
 * ticks. It releases at full charge, or when an owned avatar's hold deadline lapses. release
 * spawns an energy beam scaled by the charge, and the action ends 16 ticks after it. A RELEASE
 * value above zero marks the charge as already fired.
 */
package com.obtevan.demoniclegends.update19814;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.EnergyBeam;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiVideoCombat;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.LokiCooldown;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Loki's charged Thor Bullet hammer beam action. */
public final class Thor73 {
    /**
     * ACTION is also the suffix of the per-action ready key, and MAX_CHARGE is the number of ticks
     * needed to reach full charge.
     */
    public static final int ACTION = 94;
    public static final int MAX_CHARGE = 60;
    public static final String START = "ThorStart19814";
    public static final String RELEASE = "ThorRelease19814";
    public static final String CHARGE = "ThorCharge19814";
    public static final String UNTIL = "ThorHold19814";

    private Thor73() {}

    public static LokiVideoCombat.Move[] moves(LokiVideoCombat.Move[] base) {
        // Returns a new array with the Thor Bullet entry appended; the base array itself is left
        // unchanged.
        LokiVideoCombat.Move[] moves = Arrays.copyOf(base, base.length + 1);
        moves[base.length] = new LokiVideoCombat.Move(ACTION, "Ragnir: Thor Bullet (hold)",
            "loki_thor_bullet", 84, 60, 180, 140, 0L, 76f, 40f);
        return moves;
    }

    /** Checks the hammer in the avatar owner's main hand, or in the entity's own if it has no owner. */
    public static boolean held(LegendEntity entity) {
        LivingEntity owner = entity.avatarOwner();
        return (owner == null ? entity : owner).m_21205_().m_150930_(DemonicLegends.HAMMER.get());
    }

    public static boolean begin(LegendEntity entity, int requested) {
        // Any other requested action id is refused at once. The action also needs the hammer, a
        // living non-dragon entity that is idle, and no sea block, ice prison or stun. Non-avatars
        // must also pass the Loki cooldown.
        if (requested != ACTION) return false;
        LivingEntity owner = entity.avatarOwner();
        if (!held(entity) || !entity.m_6084_() || entity.dragon() || entity.action() != 0
            || SeaWeakness.blocked(owner == null ? entity : owner) || IcePrison.frozen(entity)
            || (owner != null && IcePrison.frozen(owner))
            || entity.m_21023_(MinePieceBridge.effect("stun"))
            || !entity.avatar() && !LokiCooldown.ready(entity)) return false;

        long time = entity.m_9236_().m_46467_();
        // Non-avatars additionally wait until the game time reaches their stored ready time for
        // this action.
        if (!entity.avatar() && time < entity.getPersistentData().m_128454_("LokiVideoReady" + ACTION))
            return false;
        MinePieceBridge.clearAction(entity);
        entity.startAction(ACTION);
        CompoundTag data = entity.getPersistentData();
        data.m_128356_(START, time);
        data.m_128356_(RELEASE, 0L);
        // The first hold deadline is 12 ticks away. Unless a Hold packet with held set to true
        // refreshes it, an owned avatar releases soon after it passes.
        data.m_128356_(UNTIL, time + 12L);
        data.m_128350_(CHARGE, 0f);
        // Only non-avatars pay the cooldown, and their next use is blocked for 140 ticks.
        if (!entity.avatar()) {
            LokiCooldown.used(entity);
            data.m_128356_("LokiVideoReady" + ACTION, time + 140L);
        }
        return true;
    }

    public static void input(ServerPlayer player, boolean down) {
        LegendEntity rig = LokiStyle.rig(player);
        // Input is ignored when there is no rig, the rig is not in this action, the Loki style is
        // inactive, or the shot has already been released.
        if (rig == null || rig.action() != ACTION || !LokiStyle.active(player)
            || rig.getPersistentData().m_128454_(RELEASE) > 0L) return;
        // Pressing moves the deadline 12 ticks ahead of the current time. Letting go sets it to 0
        // and releases straight away.
        rig.getPersistentData().m_128356_(UNTIL, down ? player.m_9236_().m_46467_() + 12L : 0L);
        if (!down) release(rig);
    }

    public static boolean tick(LegendEntity entity) {
        if (entity.action() != ACTION) return false;
        // On the client side this only reports that the action is still running; all state changes
        // happen on the server.
        if (entity.m_9236_().f_46443_) return true;
        LivingEntity owner = entity.avatarOwner();
        if (!held(entity) || entity.dragon() || !entity.m_6084_()
            || SeaWeakness.blocked(owner == null ? entity : owner)
            || IcePrison.frozen(entity) || owner != null && IcePrison.frozen(owner)
            || entity.m_21023_(MinePieceBridge.effect("stun"))
            || owner != null && owner.m_21023_(MinePieceBridge.effect("stun"))) {
            entity.finishExpansionAction();
            return true;
        }

        CompoundTag data = entity.getPersistentData();
        long now = entity.m_9236_().m_46467_();
        long released = data.m_128454_(RELEASE);
        entity.m_21573_().m_26573_();
        // An avatar copies its owner's yaw and pitch. An unowned entity faces its target from the
        // hammer origin; for example, a direction of (0, 0, 1) gives yaw 0 and pitch 0.
        if (owner != null) {
            entity.m_146922_(owner.m_146908_());
            entity.f_20883_ = owner.m_146908_();
            entity.m_146926_(owner.m_146909_());
        } else if (entity.m_5448_() != null) {
            Vec3 look = entity.m_5448_().m_20191_().m_82399_().m_82546_(origin(entity)).m_82541_();
            entity.m_146922_((float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_)));
            entity.f_20883_ = entity.m_146908_();
            entity.m_146926_((float) -Math.toDegrees(Math.asin(look.f_82480_)));
        }
        // After release, the entity stays in the action for 16 ticks before finishing.
        if (released > 0L) {
            if (now - released >= 16L) entity.finishExpansionAction();
            return true;
        }

        long started = data.m_128454_(START);
        // The charge is the elapsed time divided by 60, capped at 1. For example, 30 ticks gives
        // 0.5.
        data.m_128350_(CHARGE, Math.min(1f, (now - started) / (float) MAX_CHARGE));
        // Unowned entities release only at full charge. Owned ones also release once the hold
        // deadline has passed.
        if (now - started >= MAX_CHARGE || owner != null && now > data.m_128454_(UNTIL)) {
            release(entity);
        }
        return true;
    }

    public static float charge(LegendEntity loki, float partialTick) {
        CompoundTag data = loki.getPersistentData();
        // After release, the stored charge is frozen. Before release, the elapsed time runs from
        // START, or, if START is missing, is worked out from actionTime in seconds times 20.
        // partialTick smooths the value between ticks; for example, 45 ticks plus 0.5 gives about
        // 0.758.
        if (data.m_128454_(RELEASE) > 0L) return data.m_128457_(CHARGE);
        long elapsed = loki.m_9236_().m_46467_() - (data.m_128441_(START)
            ? data.m_128454_(START) : loki.m_9236_().m_46467_() - (long) (loki.actionTime(0f) * 20f));
        return Math.max(0f, Math.min(1f, (elapsed + partialTick) / MAX_CHARGE));
    }

    /** Server-authoritative collision radius and client effect radius. */
    public static double radius(float charge, float height) {
        // The base is 0.8 or 3.5% of the height, whichever is larger, and charge scales it by up
        // to four times. For example, a height of 40 gives a base of 1.4, and full charge gives
        // 5.6.
        return Math.max(.8, height * .035) * (1f + 3f * Math.max(0f, Math.min(1f, charge)));
    }

    public static Vec3 origin(LegendEntity loki) {
        // Reads the hammer_head point of the Thor Bullet clip, with the clip time capped at 2.9.
        return loki.rigPoint("loki", "loki_thor_bullet",
            Math.min(2.9f, loki.actionTime(0f)), "hammer_head");
    }

    private static void release(LegendEntity loki) {
        CompoundTag data = loki.getPersistentData();
        // Does nothing if the shot has already been released, if the hammer is not held, or on the
        // client, so a shot fires at most once.
        if (data.m_128454_(RELEASE) > 0L || !held(loki)
            || !(loki.m_9236_() instanceof ServerLevel level)) return;
        float charge = charge(loki, 0f);
        data.m_128350_(CHARGE, charge);
        // RELEASE is written before the beam is created, so a null beam still counts as released
        // and the action still ends 16 ticks later.
        data.m_128356_(RELEASE, level.m_46467_());
        EnergyBeam beam = (EnergyBeam) ((EntityType<?>) DemonicLegends.ENERGY_BEAM.get()).m_20615_(level);
        if (beam == null) return;
        LivingEntity owner = loki.avatarOwner();
        Vec3 look = (owner == null ? loki : owner).m_20154_();
        // Every beam value grows with the charge. At full charge with a radius of 5.6, the first
        // argument is 500 plus 56, which is 556.
        beam.initialize(loki, origin(loki), look, 500
            + (int) Math.round(radius(charge, loki.profile().height) * 10),
            24f + 52f * charge, radius(charge, loki.profile().height),
            3f + 6f * charge);
        beam.getPersistentData().m_128350_("ThorVisualRadius19814",
            (float) radius(charge, loki.profile().height));
        level.m_7967_(beam);
    }

    /**
     * Only START, RELEASE and CHARGE are copied, each as a copy of its tag; UNTIL stays behind.
     */
    public static void copy(LegendEntity loki, CompoundTag tag) {
        for (String key : new String[] {START, RELEASE, CHARGE}) {
            Tag value = loki.getPersistentData().m_128423_(key);
            if (value != null) tag.m_128365_(key, value.m_6426_());
        }
    }

    /**
     * Only keys present in the tag overwrite the entity's data; the others keep their current
     * values.
     */
    public static void apply(LivingEntity loki, CompoundTag tag) {
        for (String key : new String[] {START, RELEASE, CHARGE}) {
            if (tag.m_128441_(key)) loki.getPersistentData().m_128365_(key,
                tag.m_128423_(key).m_6426_());
        }
    }
}
