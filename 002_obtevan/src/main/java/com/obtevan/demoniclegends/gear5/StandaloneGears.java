/*
 * Runs a Luffy NPC's standalone combat. It reads the NPC's gear form from the GEAR effect and
 * copies it into an attribute. Each server tick it runs MinePiece's base AI and fruit powers, then
 * a gear AI that picks techniques. The gear AI keeps its state in the entity's persistent NBT:
 * form, stage counter, move sequence, active technique, start time and gap. start and finish
 * bracket each technique, and finish leaves an 8-tick gap before the next one. specialOpportunity
 * launches Gear 5 specials on their own ready times.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.gear4.ElbaphGear4;
import com.obtevan.demoniclegends.gear419532.LuffyGears19532;
import com.obtevan.demoniclegends.joyboy.JoyboyCombatPolicy;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.RotateEntityProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class StandaloneGears {
    /**
     * Maps the GEAR effect's amplifier to a form number: no effect gives 0, amplifier 0 gives form
     * 1, and amplifier 4 gives form 5.
     */
    public static int form(LivingEntity entity) {
        MobEffectInstance effect = entity.m_21124_(MinepieceModMobEffects.GEAR.get());
        return effect == null ? 0 : effect.m_19564_() == 4 ? 5 : effect.m_19564_() + 1;
    }

    public static boolean five(LivingEntity entity) {
        return form(entity) == 5;
    }

    /**
     * Writes the current form number into the FORM attribute, so the attribute always matches the
     * effect after each npc tick.
     */
    public static void sync(LivingEntity entity) {
        AttributeInstance form = entity.m_21051_(JoyboyRegistry.FORM.get());
        if (form != null) {
            form.m_22100_((double) form(entity));
        }
    }

    /**
     * Picks the next move id by cycling a fixed list: seven entries in form 5, four otherwise.
     * floorMod keeps the index in range even for a negative sequence. For example, sequence 9
     * gives 9 mod 7 = 2, id 26, in form 5, and 9 mod 4 = 1, id 22, otherwise.
     */
    public static int move(int form, int sequence) {
        if (form == 5)
            return new int[] { 38, 22, 26, 24, 27, 30, 24 }[Math.floorMod(sequence, 7)];
        return new int[] { 21, 22, 24, 23 }[Math.floorMod(sequence, 4)];
    }

    /** The Luffy NPC tick: the gear sequence of LuffyGears19532, which hands back to combat19532. */
    public static void tick(LuffyWanoCountryEntity luffy) {
        LuffyGears19532.tick(luffy);
    }

    /** The standalone combat tick, used outside the gear-four forms. */
    public static void combat19532(LuffyWanoCountryEntity luffy) {
        // Skips the NPC on the client, when it is dead or has no AI, and while a Kraken gatling is
        // running.
        if (!(luffy.m_9236_() instanceof ServerLevel level) || !luffy.m_6084_() || luffy.m_21525_() || KrakenGatling.running(luffy)) return;
        CompoundTag tag = luffy.getPersistentData();
        // The stored game time makes a second call in the same tick return early, so the AI never
        // advances twice per tick.
        if (tag.m_128454_("NewEraLuffyTick") == level.m_46467_()) return;
        tag.m_128356_("NewEraLuffyTick", level.m_46467_());
        npc(luffy);
    }

    /** The standalone NPC: MinePiece's base AI and fruit powers, then the gear AI. */
    private static void npc(LuffyWanoCountryEntity luffy) {
        AIActiveProcedure.execute(luffy.m_9236_(), luffy);
        genie1Powers(luffy);
        sync(luffy);
        // If the Elbaph gear-four tick reports that it handled the tick, the standard gear AI is
        // skipped.
        if (luffy instanceof ElbaphLuffyEntity elbaph && ElbaphGear4.tick(elbaph)) return;
        ai(luffy);
    }

    /** MinePiece's own devil fruit powers of the NPC. */
    private static void genie1Powers(LuffyWanoCountryEntity luffy) {
        AIDevilFruitUserProcedure.execute(luffy);
    }

    /** The gear combat AI: form stages, gear changes, chasing and the move sequence. */
    private static void ai(LuffyWanoCountryEntity luffy) {
        ServerLevel level = (ServerLevel) luffy.m_9236_();
        CompoundTag tag = luffy.getPersistentData();
        LivingEntity target = luffy.m_5448_();
        boolean combat = target != null && target.m_6084_();
        int form = form(luffy);
        // A form change restarts the stage counter and the move sequence, so every form begins its
        // pattern from the first move.
        if (tag.m_128451_("NewEraLuffyForm") != form) {
            tag.m_128405_("NewEraLuffyStage", 0);
            tag.m_128405_("NewEraLuffyForm", form);
            tag.m_128405_("NewEraLuffySequence", 0);
        }
        // The stage counts ticks spent in combat in the current form; it does not grow while there
        // is no live target.
        int stage = tag.m_128451_("NewEraLuffyStage") + (combat ? 1 : 0);
        tag.m_128405_("NewEraLuffyStage", stage);
        // The technique cooldown is read as the "skill" value modulo 50, and 0 means no technique
        // is running.
        int cooldown = ((int) tag.m_128459_("skill")) % 50;
        int active = tag.m_128451_("NewEraLuffyActive");
        boolean stunned = luffy.m_21023_(MinepieceModMobEffects.STUN.get()) || luffy.m_21023_(MinepieceModMobEffects.SEA_POWER.get());
        // An active technique ends once its cooldown hits 0, the target is lost, or it has run
        // longer than its length. For example, technique 25 ends after 80 ticks.
        if (active != 0 && (cooldown == 0 || !combat || level.m_46467_() - tag.m_128454_("NewEraLuffyStarted") > length(active))) {
            finish(luffy);
            cooldown = 0;
        }
        // finish sets the gap to 8, so the value read right after it blocks a start. The next
        // start can come 8 ticks later, when the value read is 0.
        int gap = tag.m_128451_("NewEraLuffyGap");
        if (gap > 0) tag.m_128405_("NewEraLuffyGap", gap - 1);
        if (!combat) return;
        // Turns the NPC toward the target's mid-height, then aligns the body and head with that
        // yaw.
        RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), luffy);
        luffy.m_5618_(luffy.m_146908_());
        luffy.m_5616_(luffy.m_146908_());
        // The NPC chases only between techniques, and only when the target is more than 6 blocks
        // away (36 is that distance squared).
        if (cooldown == 0 && luffy.m_20280_(target) > 36.0D) luffy.m_21573_().m_5624_(target, 1.2D);
        boolean canStart = !stunned && cooldown == 0 && gap == 0 && LogicStartProcedure.execute(luffy);
        boolean elbaph = luffy instanceof ElbaphLuffyEntity;
        // An Elbaph Luffy in form 3 transforms once it has spent 200 combat ticks in that form,
        // and the transform takes the place of any move.
        if (elbaph && canStart && form == 3 && stage >= 200) {
            ElbaphGear4.transform((ElbaphLuffyEntity)luffy, 1);
            return;
        }
        // Elbaph is always given full health to the gear policy; other NPCs pass their
        // current-to-maximum health ratio.
        int skill = JoyboyCombatPolicy.nextGear(form, stage, elbaph ? 1.0F : luffy.m_21223_() / luffy.m_21233_(), true, canStart);
        if (skill != 0) {
            start(luffy, 25);
            // cnt2 is set to 1 only when the chosen gear change is 5.
            tag.m_128347_("cnt2", skill == 5 ? 1.0D : 0.0D);
            return;
        }
        // Regular moves start only within 64 blocks (4096 squared). Move 38 is launched as
        // technique 24.
        if (canStart && luffy.m_20280_(target) < 4096.0D) {
            int sequence = tag.m_128451_("NewEraLuffySequence");
            int id = move(form, sequence);
            start(luffy, id == 38 ? 24 : id);
            tag.m_128405_("NewEraLuffySequence", sequence + 1);
        }
    }

    /**
     * Tick budget per technique: 110 for 38, 80 for 25, and 340 for every other id.
     */
    private static int length(int id) {
        return id == 38 ? 110 : id == 25 ? 80 : 340;
    }

    private static void start(LuffyWanoCountryEntity luffy, int id) {
        StartTechniqueEntityProcedure.execute(luffy.m_9236_(), luffy, 0.0D, id, 8.0D);
        CompoundTag tag = luffy.getPersistentData();
        tag.m_128405_("NewEraLuffyActive", id);
        tag.m_128356_("NewEraLuffyStarted", luffy.m_9236_().m_46467_());
        tag.m_128347_("COOLDOWN_TICKS", 8.0D);
        tag.m_128379_("PRESS_Z", false);
        if (id == 38) KrakenGatling.begin(luffy);
    }

    public static void finish(LuffyWanoCountryEntity luffy) {
        // Cancels any Kraken gatling first, then clears the technique tags, its effects and both
        // animation attributes.
        KrakenGatling.cancel(luffy);
        CompoundTag tag = luffy.getPersistentData();
        tag.m_128347_("skill", 0.0D);
        tag.m_128405_("NewEraLuffyActive", 0);
        tag.m_128405_("NewEraLuffyGap", 8);
        luffy.m_21195_(MinepieceModMobEffects.SKILL.get());
        luffy.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME.get());
        for (Attribute attribute : new Attribute[]{
                MinepieceModAttributes.ANIMATION_1.get(),
                MinepieceModAttributes.ANIMATION_2.get()}) {
            AttributeInstance value = luffy.m_21051_(attribute);
            if (value != null) value.m_22100_(0.0D);
        }
        luffy.setAnimationProcedure("empty");
        luffy.setAnimation("undefined");
    }

    /**
     * Takes a Gear 5 special when one is off cooldown: the giant step first (it needs the target
     * within 8 blocks), else the Dawn Cymbal. A special taken keeps the next one 180 ticks away.
     */
    public static boolean specialOpportunity(LuffyWanoCountryEntity luffy, LivingEntity target, long now) {
        if (!five(luffy) || target == null || !target.m_6084_()) return false;
        CompoundTag tag = luffy.getPersistentData();
        // The giant step is tried first, and the Dawn Cymbal only when the giant step is not ready
        // or fails to begin. A missing ready tag reads as 0, which counts as ready.
        boolean started = now >= tag.m_128454_("GiantStepReady169") && GiantStep.begin(luffy, target)
                || now >= tag.m_128454_("NewEraCymbalReady178") && ExpansionCombat.cymbal(luffy, target);
        if (started) tag.m_128356_("NewEraLuffySpecialGap179", now + 180L);
        return started;
    }

    private StandaloneGears() {}
}
