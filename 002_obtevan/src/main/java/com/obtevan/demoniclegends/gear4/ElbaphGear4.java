/*
 * Runs a Gear Fourth fight routine for Luffy entities and keeps its state in the entity's
 * persistent NBT. transform() enters form 4 with a chosen sub-form (1 bounceman, 2 snakeman) and
 * opens an 18-tick window for the charge animation. tick() runs on each server tick while
 * StandaloneGears reports form 4. It turns toward the target and counts stages; when enough stages
 * pass, it moves form 1 to form 2 and form 2 on to form 5. Between those switches it either drives
 * the active move through Gear4Moves.tick or, once the gap countdown set by finish() runs out,
 * starts the next move in the sub-form's cycle.
 */
package com.obtevan.demoniclegends.gear4;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.RotateEntityProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class ElbaphGear4 {
    /**
     * Sub-form stored by appearance(): 1 or 2 while in Gear Fourth, and 0 once the routine has
     * moved on to form 5.
     */
    private static final String FORM = "NativeGear4Form163";
    private static final String ACTIVE = "NewEraLuffyActive";
    private static final String STAGE = "NewEraLuffyStage";
    private static final String SEQUENCE = "NewEraLuffySequence";
    private static final String GAP = "NewEraLuffyGap";
    private static final String TRANSFORMING = "ElbaphGear4Animating160";
    private static final String TRANSFORM_UNTIL = "ElbaphGear4TransformUntil160";
    private static final String AGE = "ElbaphImportedMoveAge160";
    /**
     * Holds the texture in use before any "newera_gear" texture was applied, so restoreTexture can
     * put it back.
     */
    private static final String ORIGINAL_TEXTURE = "NativeGear4BaseTexture163";

    // Technique ids: form 1 (bounceman) uses 32, 33 and 37; form 2 (snakeman) uses 34 to 37.
    public static int length(int move) {
        // Number of ticks a move runs in Gear4Moves.tick before it calls finish. An unknown id
        // gives 0, so its first tick already reaches the limit.
        return switch (move) {
            case 32 -> 24;
            case 33 -> 84;
            case 34, 35 -> 46;
            case 36 -> 116;
            case 37 -> 30;
            default -> 0;
        };
    }

    /**
     * Moves cycle in a fixed order. Any form other than 1 uses the snake list, and floorMod keeps
     * even a negative sequence in range. For example, form 1 with sequence 7 gives 7 mod 5 = 2,
     * which is move 37.
     */
    public static int move(int form, int sequence) {
        int[] bounce = {32, 33, 37, 32, 33};
        int[] snake = {34, 35, 36, 37, 35, 34};
        int[] list = form == 1 ? bounce : snake;
        return list[Math.floorMod(sequence, list.length)];
    }

    /**
     * Lets tick() end a move that was started under the other sub-form. For example, 32 left
     * active after the switch to form 2 is rejected here.
     */
    public static boolean allowed(int form, int move) {
        if (form == 1) {
            return move == 32 || move == 33 || move == 37;
        }
        return form == 2 && (move == 34 || move == 35 || move == 36 || move == 37);
    }

    /**
     * Returns the sub-form from one of three sources. ElbaphLuffyEntity keeps its own field. The
     * client side matches the texture name. The server returns 0 unless StandaloneGears reports
     * form 4, and any stored value other than 2, including a missing key, counts as 1.
     */
    public static int form(LuffyWanoCountryEntity entity) {
        if (entity instanceof ElbaphLuffyEntity elbaph) return elbaph.gearFourForm();
        if (entity.m_9236_().f_46443_) {
            String texture = entity.getTexture();
            if (texture.equals("newera_gear4_snakeman")) return 2;
            if (texture.equals("newera_gear4_bounceman")) return 1;
            return 0;
        }
        if (StandaloneGears.form(entity) != 4) return 0;
        return entity.getPersistentData().m_128451_(FORM) == 2 ? 2 : 1;
    }

    /**
     * Saves only for the exact base class, only once, and never saves a gear texture, so
     * transforming again keeps the first original.
     */
    public static void rememberTexture(LuffyWanoCountryEntity entity) {
        if (entity.getClass() == LuffyWanoCountryEntity.class
                && !entity.getPersistentData().m_128441_(ORIGINAL_TEXTURE)
                && !entity.getTexture().startsWith("newera_gear"))
            entity.getPersistentData().m_128359_(ORIGINAL_TEXTURE, entity.getTexture());
    }

    public static void restoreTexture(LuffyWanoCountryEntity entity) {
        if (entity.getClass() == LuffyWanoCountryEntity.class && entity.getTexture().startsWith("newera_gear")) {
            String original = entity.getPersistentData().m_128461_(ORIGINAL_TEXTURE);
            // If nothing was ever remembered, the key reads empty and the gear texture stays in
            // place.
            if (!original.isEmpty()) entity.setTexture(original);
        }
    }

    private static void appearance(LuffyWanoCountryEntity entity, int form) {
        // FORM is written before the visuals change, so form() on the server reads the new value
        // straight away.
        entity.getPersistentData().m_128405_(FORM, form);
        if (entity instanceof ElbaphLuffyEntity elbaph) {
            elbaph.gearFourForm(form);
        } else if (entity.getClass() == LuffyWanoCountryEntity.class) {
            rememberTexture(entity);
            if (form == 0) restoreTexture(entity);
            else entity.setTexture(form == 1 ? "newera_gear4_bounceman" : "newera_gear4_snakeman");
            entity.m_6210_();
        }
    }

    public static void transform(ElbaphLuffyEntity entity, int form) {
        transform((LuffyWanoCountryEntity) entity, form);
    }

    /**
     * StandaloneGears.finish runs first to end whatever was running. Stage and sequence go back to
     * 0, so the new sub-form counts toward its next switch from zero and starts at its first move.
     * TRANSFORM_UNTIL is now plus 18, and tick() starts no move before then.
     */
    public static void transform(LuffyWanoCountryEntity entity, int form) {
        StandaloneGears.finish(entity);
        CompoundTag data = entity.getPersistentData();
        data.m_128405_(STAGE, 0);
        data.m_128405_(SEQUENCE, 0);
        data.m_128405_("NewEraLuffyForm", 4);
        data.m_128356_(TRANSFORM_UNTIL, entity.m_9236_().m_46467_() + 18L);
        data.m_128379_(TRANSFORMING, true);
        // GEAR effect with duration -1 and amplifier 3; the form-5 step uses amplifier 4.
        entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), -1, 3, false, false));
        appearance(entity, form);
        if (entity instanceof ElbaphLuffyEntity elbaph) elbaph.boostNativeHaki();
        else StandaloneGears.sync(entity);
        entity.setAnimation("energy_charge");
        entity.setAnimationProcedure("energy_charge");
        if (entity.m_9236_() instanceof ServerLevel level)
            CosmeticParticles.send(level, ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 1.3,
                    entity.m_20189_(), 20, 1.1, 1.3, 1.1, .07);
    }

    public static void finish(ElbaphLuffyEntity entity) {
        finish((LuffyWanoCountryEntity) entity);
    }

    /**
     * GAP 18 makes tick() count down 18 ticks before it picks another move.
     */
    public static void finish(LuffyWanoCountryEntity entity) {
        StandaloneGears.finish(entity);
        CompoundTag data = entity.getPersistentData();
        data.m_128405_(AGE, 0);
        data.m_128405_(GAP, 18);
    }

    public static boolean tick(ElbaphLuffyEntity entity) {
        return tick((LuffyWanoCountryEntity) entity);
    }

    /**
     * Returns false only when the entity is not in form 4; true means this routine handled the
     * tick.
     */
    public static boolean tick(LuffyWanoCountryEntity entity) {
        if (StandaloneGears.form(entity) != 4) return false;
        if (!(entity.m_9236_() instanceof ServerLevel level)) return true;
        // On the server, form() can only be 0 here for an ElbaphLuffyEntity whose own field is 0,
        // so default it to bounceman.
        if (form(entity) == 0) appearance(entity, 1);
        CompoundTag data = entity.getPersistentData();
        int form = form(entity);
        int active = data.m_128451_(ACTIVE);
        LivingEntity target = entity.m_5448_();
        boolean targetReady = target != null && target.m_6084_();
        boolean blocked = entity.m_21525_() || entity.m_21023_(MinepieceModMobEffects.STUN.get())
                || entity.m_21023_(MinepieceModMobEffects.SEA_POWER.get());
        // While blocked or without a living target, stages do not advance and any running move is
        // ended.
        if (blocked || !targetReady) {
            if (active != 0) finish(entity);
            return true;
        }
        // Stage rises once per server tick that has a target, including the transform window and
        // the ticks a move is running.
        int stage = data.m_128451_(STAGE) + 1;
        data.m_128405_(STAGE, stage);
        RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * .5,
                target.m_20189_(), entity);
        entity.m_5618_(entity.m_146908_());
        entity.m_5616_(entity.m_146908_());
        // During the transform window the entity still faces its target but does nothing else.
        if (level.m_46467_() < data.m_128454_(TRANSFORM_UNTIL)) return true;
        if (data.m_128471_(TRANSFORMING)) {
            entity.setAnimationProcedure("empty");
            entity.setAnimation("undefined");
            data.m_128379_(TRANSFORMING, false);
        }
        // Health at or below 30% of maximum shortens every switch to 130 stages. For example, 60
        // of 200 is 0.3, so the limit is 130 instead of 320 for bounceman or 380 for snakeman.
        boolean desperate = entity.m_21223_() / entity.m_21233_() <= .3F;
        int maximum = desperate ? 130 : form == 1 ? 320 : 380;
        if (stage >= maximum) {
            // transform() resets the stage to 0, so snakeman counts its own limit afresh.
            if (form == 1) transform(entity, 2);
            else {
                finish(entity);
                appearance(entity, 0);
                data.m_128405_(STAGE, 0);
                data.m_128405_("NewEraLuffyForm", 5);
                entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), -1, 4, false, false));
                if (entity instanceof ElbaphLuffyEntity elbaph) elbaph.boostNativeHaki();
                else StandaloneGears.sync(entity);
            }
            return true;
        }
        if (active != 0) {
            if (!allowed(form, active)) finish(entity);
            else Gear4Moves.tick(entity, active);
            return true;
        }
        // Counts down the 18 ticks set by finish(), one per tick, before a new move may start.
        int gap = data.m_128451_(GAP);
        if (gap > 0) {
            data.m_128405_(GAP, gap - 1);
            return true;
        }
        // These values are compared against squared distance; leap() takes its square root as a
        // distance. So 36, 400 and 2304 mean 6, 20 and 48 blocks: chase beyond 6 and start moves
        // only within 48.
        if (entity.m_20280_(target) > 36) entity.m_21573_().m_5624_(target, 1.2);
        if (LogicStartProcedure.execute(entity) && entity.m_20280_(target) <= 2304) {
            int sequence = data.m_128451_(SEQUENCE);
            int next = move(form, sequence);
            // A bounceman target beyond 20 blocks forces the leap, but the sequence still
            // advances.
            if (form == 1 && entity.m_20280_(target) > 400) next = 37;
            StartTechniqueEntityProcedure.execute(level, entity, 0, next, 8);
            data.m_128405_(ACTIVE, next);
            data.m_128405_(SEQUENCE, sequence + 1);
            data.m_128405_(AGE, 0);
            data.m_128356_("NewEraLuffyStarted", level.m_46467_());
            // Runs the first move tick now so the animation starts this tick. Gear4Moves.tick
            // ignores a second call within the same game tick.
            Gear4Moves.tick(entity, next);
        }
        return true;
    }

    private ElbaphGear4() {}
}
