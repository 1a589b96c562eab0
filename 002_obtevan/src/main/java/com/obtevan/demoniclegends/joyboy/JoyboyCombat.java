/*
 * Runs one server-side AI step for a Joyboy entity. It refreshes the form, then skips the step
 * while a barrage runs or if this tick was already handled. It advances counters kept as doubles
 * in the entity's persistent data: idle, stage, barrage cooldown and follow-up. It clears a
 * recorded move when the shared "skill" value drops to zero, the target is lost or the move
 * overruns, and it steers toward a live target. When ready, it asks JoyboyCombatPolicy first for a
 * gear change, started as skill 25, and otherwise for the next attack in the combo. start records
 * a move and finish undoes that record.
 */
package com.obtevan.demoniclegends.joyboy;

import com.obtevan.demoniclegends.gear5.Gear5BarrageSchedule;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.RotateEntityProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class JoyboyCombat {
    public static void tick(JoyboyEntity joy) {
        // Only live entities on a ServerLevel continue, and the pattern binding supplies level for
        // the procedures below.
        if (!joy.m_6084_() || !(joy.m_9236_() instanceof ServerLevel level)) return;
        joy.syncForm();
        // While JoyboyBarrage reports a running barrage, none of the counters below change, so
        // stage, cooldown and follow-up are frozen for its length.
        if (JoyboyBarrage.running(joy)) return;
        CompoundTag data = joy.getPersistentData();
        int stamp = (int)data.m_128459_("joyboy_ai_tick");
        // The stored tick stamp limits the step to once per value of f_19797_, even if tick is
        // called more than once in the same tick.
        if (stamp == joy.f_19797_) return;
        data.m_128347_("joyboy_ai_tick", joy.f_19797_);
        AIActiveProcedure.execute(level, joy);
        AIDevilFruitUserProcedure.execute(joy);
        int gear = joy.gear();
        // A gear change restarts the stage timer and the attack combo, so each gear starts at
        // sequence 0 and measures its own stage thresholds in nextGear.
        if (data.m_128459_("joyboy_last_gear") != gear) {
            data.m_128347_("joyboy_stage_ticks", 0.0);
            data.m_128347_("joyboy_attack_sequence", 0.0);
            data.m_128347_("joyboy_last_gear", (double)gear);
        }
        LivingEntity target = joy.m_5448_();
        boolean alive = target != null && target.m_6084_();
        // idle counts consecutive ticks without a live target and returns to 0 as soon as one
        // exists.
        int idle = alive ? 0 : (int)data.m_128459_("joyboy_idle_ticks") + 1;
        data.m_128347_("joyboy_idle_ticks", (double)idle);
        // With a live target, stage rises by one each tick; without one it holds until idle
        // reaches 100, then drops to 0, e.g. a stage of 150 is cleared after 100 target-less
        // ticks.
        int stage = alive ? (int)data.m_128459_("joyboy_stage_ticks") + 1 : idle >= 100 ? 0 : (int)data.m_128459_("joyboy_stage_ticks");
        data.m_128347_("joyboy_stage_ticks", (double)stage);
        // The barrage cooldown falls by one per tick and stops at 0.
        data.m_128347_("joyboy_barrage_cooldown", (double)Math.max(0, (int)data.m_128459_("joyboy_barrage_cooldown") - 1));
        // Only "skill" modulo 50 is compared with move ids, so a stored 81 reads as 31.
        int active = (int)data.m_128459_("skill") % 50;
        int recorded = (int)data.m_128459_("joyboy_active_skill");
        // blocked prevents a new move through ready below, but it does not end the current one.
        boolean blocked = joy.m_21023_((MobEffect)MinepieceModMobEffects.STUN.get()) || joy.m_21023_((MobEffect)MinepieceModMobEffects.SEA_POWER.get()) || joy.m_21525_();
        // Drop a recorded move once the skill ended, the target is gone, or it ran past its length
        if (recorded != 0 && (active == 0 || !alive || joy.f_19797_ - (int)data.m_128459_("joyboy_move_started") > JoyboyCombatPolicy.moveLength(recorded) + 40)) {
            // The overrun limit is moveLength plus 40 ticks, e.g. a Kong Gun (32) started at tick
            // 1000 is dropped on tick 1061. finish sets the follow-up to 3 before it is read
            // below, so no new move starts on this tick.
            finish(joy);
            active = 0;
        }
        int follow = (int)data.m_128459_("joyboy_followup_ticks");
        // follow is read before the decrement, so after finish the next three ticks stay blocked
        // and a new move can start on the fourth.
        if (follow > 0) data.m_128347_("joyboy_followup_ticks", (double)(follow - 1));
        if (alive) {
            // Aims at the target's position raised by half of m_20206_, then copies the resulting
            // m_146908_ into m_5618_ and m_5616_.
            RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + (double)target.m_20206_() * 0.5, target.m_20189_(), joy);
            joy.m_5618_(joy.m_146908_());
            joy.m_5616_(joy.m_146908_());
            // Squared distances are compared, so no square root is needed, and engageDistance is
            // already clamped to 6..36.
            boolean close = joy.m_20280_(target) <= Math.pow(JoyboyCombatPolicy.engageDistance(joy.m_20205_(), target.m_20205_()), 2.0);
            boolean mobile = active == 0 || JoyboyCombatPolicy.mobile(active);
            // The entity walks only when out of range, when the running move (if any) allows
            // motion, and when neither STUN nor SEA_POWER is present.
            boolean move = !close && mobile && !joy.m_21023_((MobEffect)MinepieceModMobEffects.STUN.get()) && !joy.m_21023_((MobEffect)MinepieceModMobEffects.SEA_POWER.get());
            joy.m_6858_(move);
            // The path to the target is re-requested every fifth tick, or on every tick when no
            // move runs, at speed 1.75.
            if (move && (joy.f_19797_ % 5 == 0 || active == 0)) joy.m_21573_().m_5624_(target, 1.75);
            MobEffectInstance gear5 = joy.m_21124_((MobEffect)MinepieceModMobEffects.GEAR.get());
            // A GEAR effect whose m_267577_ is false and which has under 100 left is renewed for
            // 3000 at the same amplifier, so the gear holds during a fight.
            if (gear5 != null && !gear5.m_267577_() && gear5.m_19557_() < 100) {
                joy.m_7292_(new MobEffectInstance((MobEffect)MinepieceModMobEffects.GEAR.get(), 3000, gear5.m_19564_(), false, false));
            }
        }
        // ready needs a live target, no block, no running move, no follow-up gap and approval from
        // LogicStartProcedure. Both gear changes and attacks depend on it.
        boolean ready = alive && !blocked && active == 0 && follow == 0 && LogicStartProcedure.execute(joy);
        // The health ratio can force gear 5, e.g. 250 of 999 gives about 0.25, which is at or
        // below 0.3.
        int transition = JoyboyCombatPolicy.nextGear(gear, stage, joy.m_21223_() / joy.m_21233_(), alive, ready);
        if (transition != 0) {
            start(joy, 25);
            // cnt2 is 1.0 only when the switch goes to gear 5, and 0.0 otherwise.
            data.m_128347_("cnt2", transition == 5 ? 1.0 : 0.0);
        } else if (ready && joy.m_20280_(target) <= Math.pow(JoyboyCombatPolicy.engageDistance(joy.m_20205_(), target.m_20205_()), 2.0)) {
            int sequence = (int)data.m_128459_("joyboy_attack_sequence");
            // Passing false for barrageReady makes combo position 4 in gear 5 give 24.
            int skill = JoyboyCombatPolicy.attackFor(gear, sequence, Math.sqrt(joy.m_20280_(target)), false);
            start(joy, skill);
            // The sequence rises after each attack, so later ticks step through attackFor's
            // ten-entry cycle.
            data.m_128347_("joyboy_attack_sequence", (double)(sequence + 1));
            if (skill == 31) data.m_128347_("joyboy_barrage_cooldown", 200.0);
        }
        if (!alive) joy.m_6858_(false);
        // Stage only rises while a target lives. While it is held, including at 0 after a long
        // idle, a multiple of 5 makes gear 2 emit particles on every tick.
        if (gear == 2 && stage % 5 == 0) CosmeticParticles.send(level, ParticleTypes.f_123796_, joy.m_20185_(), joy.m_20186_() + 1.2, joy.m_20189_(), 8, 0.55, 0.8, 0.55, 0.04);
    }

    /**
     * Launches the technique and records its id and start tick, which tick uses to detect the
     * move's end or overrun.
     */
    private static void start(JoyboyEntity joy, int skill) {
        CompoundTag data = joy.getPersistentData();
        StartTechniqueEntityProcedure.execute(joy.m_9236_(), joy, 0.0, skill, 3.0);
        data.m_128347_("joyboy_active_skill", (double)skill);
        data.m_128347_("joyboy_move_started", (double)joy.f_19797_);
        data.m_128347_("COOLDOWN_TICKS", 3.0);
        data.m_128379_("PRESS_Z", false);
        // Skill 31 also begins JoyboyBarrage, which makes tick return early, and records the start
        // in Gear5BarrageSchedule at the level's m_46467_ time with a span of 200.
        if (skill == 31) {
            JoyboyBarrage.begin(joy);
            Gear5BarrageSchedule.started(data, joy.m_9236_().m_46467_(), 200);
        }
        // Id 22 is named by gearFive, and ids not listed here, such as 24 and 25, fall back to
        // "Gum-Gum".
        data.m_128359_("joyboy_move_name", switch (skill) {
            case 22 -> joy.gearFive() ? "Dawn Rocket" : "Gum-Gum Rocket";
            case 26 -> "Kaminari";
            case 27 -> "Reached My Peak";
            case 30 -> "Bajrang Gun";
            case 31 -> "Bajrang Gatling";
            case 32 -> "Kong Gun";
            case 33 -> "Kong Organ";
            case 34 -> "Python";
            case 35 -> "Jet Culverin";
            case 36 -> "Black Mamba";
            case 37 -> "Gum-Gum Leap";
            default -> "Gum-Gum";
        });
    }

    /**
     * Public so other code can end a move. It cancels any barrage, zeroes "skill" so the next tick
     * reads no active move, removes the SKILL and COOLDOWN_TIME effects, resets both animation
     * attributes, and opens the 3-tick follow-up gap.
     */
    public static void finish(JoyboyEntity joy) {
        JoyboyBarrage.cancel(joy);
        CompoundTag data = joy.getPersistentData();
        data.m_128347_("skill", 0.0);
        data.m_128347_("joyboy_active_skill", 0.0);
        data.m_128347_("joyboy_followup_ticks", 3.0);
        joy.m_21195_((MobEffect)MinepieceModMobEffects.SKILL.get());
        joy.m_21195_((MobEffect)MinepieceModMobEffects.COOLDOWN_TIME.get());
        joy.m_21051_((Attribute)MinepieceModAttributes.ANIMATION_1.get()).m_22100_(0.0);
        joy.m_21051_((Attribute)MinepieceModAttributes.ANIMATION_2.get()).m_22100_(0.0);
        joy.setAnimationProcedure("empty");
        joy.setAnimation("undefined");
    }

    private JoyboyCombat() {}
}
