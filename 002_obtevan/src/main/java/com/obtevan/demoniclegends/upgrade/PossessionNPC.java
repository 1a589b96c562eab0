/*
 * Turns the possessing player's key input into moves for the controlled mob. Each body type has a
 * fixed move list plus a trailing Leave Possession entry with skill -1; session.selected indexes
 * it and is wrapped with floorMod. input handles cycling (key 5), form toggling (key 2), leaving,
 * a weak attack (key 3) and the selected move (key 4), routing each skill id to the subsystem that
 * runs it and keeping per-slot cooldowns in the mob's persistent data. tick re-sends the
 * selection, drops the owner's native-skill marker once that skill ends, and drives per-type skill
 * dispatch.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatUpgrade;
import com.obtevan.demoniclegends.ConversionPentagram;
import com.obtevan.demoniclegends.DemonConversion;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.elders.ElderCombat;
import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.nightmares.NightmareSummoning;
import com.obtevan.demoniclegends.standalone.AnimatedModel;
import com.obtevan.demoniclegends.standalone.SkillEngine;
import com.obtevan.demoniclegends.thorns.ThornCombat;

import java.util.Arrays;
import java.util.Comparator;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.mcreator.minepiece.procedures.WeakAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PossessionNPC {
    /**
     * Display name plus the skill id input dispatches on.
     */
    private record Move(String name, int skill) {}

    /**
     * Checked in order: Rocks and Imuko legend profiles, elder forms by kind, then registry paths;
     * any other body gets the sword moves. Ids -1351 and -1352 are handled inside input rather
     * than passed on as technique numbers.
     */
    private static Move[] baseMoves(Mob actor) {
        String id = EntityType.m_20613_(actor.m_6095_()).m_135815_();
        if (actor instanceof LegendEntity rocks && rocks.profile() == Profile.ROCKS) {
            return new Move[]{new Move("Sword Combo", 46),
                    new Move("Pandemonium", 44), new Move("Gigantic Hammer", 45)};
        }
        if (actor instanceof LegendEntity imuko && imuko.profile() == Profile.IMUKO) {
            return new Move[]{new Move("Trident Combo", 256),
                    new Move("Pentagram Shotgun", -1351), new Move("Domi Reversi", -1352)};
        }
        if (actor instanceof ElderForm elder) return switch (elder.elderKind()) {
            case WORM -> new Move[]{new Move("Tunnel Ambush", 9140), new Move("Vacuum", 9141)};
            case MARS -> new Move[]{new Move("Itsumade Mouth Beam", 9160)};
            case WARCURY -> new Move[]{new Move("Blade Tusks", 9151), new Move("Ram", 9150),
                    new Move("Conqueror Roar", 9170)};
        };
        if (id.equals("killingham")) return new Move[]{new Move("Rain God Zaza", 9031),
                new Move("Nightmare Gate", 9032), new Move("Sword Slash", 256)};
        if (id.equals("sommers")) return new Move[]{new Move("Gun Snakes", 9000),
                new Move("Needle Barrage", 9001), new Move("Crimson Lotus", 9002),
                new Move("Thorn Prison", 9003), new Move("Briar Wall", 9004),
                new Move("Thorn Whip", 9005), new Move("Briar Burst", 9006)};
        if (id.equals("gunko")) return new Move[]{new Move("Arrow Barrage", 21),
                new Move("Arrow Strike", 22), new Move("Arrow Storm", 25)};
        if (id.equals("harald")) return new Move[]{new Move("Giant Ground Strike", 3168),
                new Move("Hakoku", 1060)};
        if (id.equals("shamrock")) return new Move[]{new Move("Sword Slash", 256),
                new Move("Sword Technique", 257), new Move("Summon Cerberus", 9040)};
        if (id.equals("shanks_knightsof_god")) return new Move[]{new Move("Sword Slash", 256),
                new Move("Sword Technique", 257), new Move("Divine Departure", 1665)};
        if (id.equals("garling")) return new Move[]{new Move("Sword Slash", 256),
                new Move("Sword Technique", 257)};
        if (id.equals("ju_peter")) return new Move[]{new Move("Ground Raise", 9100),
                new Move("Lunge", 9101)};
        if (id.equals("marcus_mars") || id.equals("mars")) return new Move[]{new Move("Flame Breath", 9110),
                new Move("Leaping Claw", 9111)};
        if (id.equals("warcury")) return new Move[]{new Move("Shoulder Charge", 9120),
                new Move("Uppercut", 9121)};
        if (id.equals("saturn") || id.equals("saturn_yokai")) return new Move[]{new Move("Spider Stab", 9130),
                new Move("Conqueror Cast", 9131)};
        return new Move[]{new Move("Sword Slash", 256), new Move("Ice Sword Technique", 560),
                new Move("Nusjuro Sword Charge", 3061)};
    }

    /**
     * With three base moves, Leave Possession lands at index 3.
     */
    private static Move[] moves(Mob actor) {
        Move[] base = baseMoves(actor);
        Move[] all = Arrays.copyOf(base, base.length + 1);
        all[base.length] = new Move("Leave Possession", -1);
        return all;
    }

    /**
     * Wraps the stored index into the current list before announcing it, so a shorter list after a
     * form change cannot be overrun.
     */
    public static void refresh(Possession.Session session) {
        if (!(session.actor instanceof Mob actor)) return;
        Move[] moves = moves(actor);
        session.selected = Math.floorMod(session.selected, moves.length);
        select(session, moves[session.selected]);
    }

    private static void select(Possession.Session session, Move move) {
        TechniqueDecideProcedure.execute(session.owner, false, false, 0,
                session.selected, move.name);
    }

    /**
     * Gathers living entities in the box around a 200-block segment from the owner's eyes along
     * its look, grown by 12. Keeps those, other than owner and body and not allied to either,
     * whose box grown by 3 meets the segment. Returns the one nearest the owner, or null.
     */
    private static LivingEntity aim(Possession.Session session) {
        Mob actor = (Mob) session.actor;
        Vec3 eyes = session.owner.m_146892_();
        Vec3 end = eyes.m_82549_(session.owner.m_20154_().m_82490_(200D));
        return actor.m_9236_().m_6443_(LivingEntity.class,
                new AABB(eyes, end).m_82400_(12D),
                entity -> entity != actor && entity != session.owner && entity.m_6084_()
                        && !Possession.allied(session.owner, entity)
                        && !DemonConversion.allied(actor, entity)
                        && entity.m_20191_().m_82400_(3D).m_82371_(eyes, end).isPresent())
                .stream()
                .min(Comparator.comparingDouble(target -> target.m_20280_(session.owner)))
                .orElse(null);
    }

    /**
     * Acts only when the owner carries the marker set when a native technique was started through
     * it.
     */
    public static void stopNativeSkill(ServerPlayer owner) {
        if (owner.getPersistentData().m_128441_("PossessionNativeSkill36")) {
            MinePieceBridge.clearAction(owner);
            owner.getPersistentData().m_128473_("PossessionNativeSkill36");
        }
    }

    public static boolean input(Possession.Session session, int key) {
        if (!(session.actor instanceof Mob actor)) return false;
        Move[] moves = moves(actor);
        session.selected = Math.floorMod(session.selected, moves.length);
        // Shift steps back, otherwise forward; with four moves 3 wraps to 0 and 0 to 3. With the
        // technique lock set the index stays but is still re-announced.
        if (key == 5) {
            boolean locked = session.owner.getCapability(
                            MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                    .map(vars -> vars.noChangeTechnique).orElse(false);
            if (!locked) session.selected = Math.floorMod(
                    session.selected + (session.owner.m_6144_() ? -1 : 1), moves.length);
            select(session, moves[session.selected]);
            return true;
        }
        if (key == 2) {
            PossessionForms.transform(session);
            return true;
        }
        // Key 4 on the -1 entry ends the possession instead of running a skill.
        if (key == 4 && moves[session.selected].skill == -1) {
            Possession.end(session.owner);
            return true;
        }
        // Other keys are consumed without effect, and attacks are swallowed while owner or body is
        // frozen.
        if (key != 3 && key != 4) return true;
        if (IcePrison.frozen(session.owner) || IcePrison.frozen(actor)) return true;
        // The body targets along the owner's aim and is snapped to the owner's position, rotation
        // and ground state before any attack.
        actor.m_6710_(aim(session));
        actor.m_146884_(session.owner.m_20182_());
        actor.m_146922_(session.owner.m_146908_());
        actor.m_146926_(session.owner.m_146909_());
        actor.m_6853_(session.owner.m_20096_());

        if (key == 3) {
            WeakAttackProcedure.execute(session.owner.m_9236_(), session.owner);
            return true;
        }
        // Cooldowns are game-time deadlines stored on the body per slot index; a press before the
        // deadline does nothing.
        long now = actor.m_9236_().m_46467_();
        String readyKey = "PossessionMoveReady_" + session.selected;
        int skill = moves[session.selected].skill;
        if (now < actor.getPersistentData().m_128454_(readyKey)) return true;
        // Cerberus skips the idle check below; a failed summon shows a message and sets no
        // cooldown, success sets 100 ticks.
        if (skill == 9040) {
            if (ShamrockSummoning.summonControlled(actor) == null) {
                session.owner.m_5661_(Component.m_237113_("Cerberus is already summoned or is still on cooldown."), true);
                return true;
            }
            actor.getPersistentData().m_128356_(readyKey, now + 100L);
            return true;
        }
        // Ids 100 to 8999 are native techniques for any body except non-Imuko legends; if the body
        // is already in such a skill, its action is cleared first.
        boolean performedSkill = skill >= 100 && skill < 9000
                && (!(actor instanceof LegendEntity legend) || legend.profile() == Profile.IMUKO);
        if (performedSkill && actor.getPersistentData().m_128459_("skill") >= 100D
                && actor.getPersistentData().m_128459_("skill") < 9000D) MinePieceBridge.clearAction(actor);
        // All other starts need an idle body: skill value 0, no skill effect, and for legends
        // action 0.
        if (actor.getPersistentData().m_128459_("skill") == 0D
                && !actor.m_21023_(MinePieceBridge.effect("skill"))
                && (!(actor instanceof LegendEntity legend) || legend.action() == 0)) {
            // Native techniques run through the owner, not the body, and are skipped while the
            // owner has the skill effect; the marker lets tick and stopNativeSkill end it.
            if (performedSkill) {
                if (session.owner.m_21023_(MinePieceBridge.effect("skill"))) return true;
                StartTechniqueEntityProcedure.execute(session.owner.m_9236_(), session.owner, 1D, skill, 100D);
                session.owner.getPersistentData().m_128405_("PossessionNativeSkill36", skill);
                actor.getPersistentData().m_128356_(readyKey, now + 100L);
                return true;
            }
            // AI is on only for the shotgun call and restored in finally, also on the early return
            // after a failed start, which sets no cooldown.
            if (skill == -1351 && actor instanceof LegendEntity legend) {
                boolean noAI = legend.m_21525_();
                try {
                    legend.m_21557_(false);
                    if (!legend.startShotgunSummon()) return true;
                } finally {
                    legend.m_21557_(noAI);
                }
            } else if (skill == -1352 && actor instanceof LegendEntity legend) {
                // Domi Reversi keeps its own 3600-tick timer besides the slot cooldown and starts
                // action 5 only if a nearby pentagram begins.
                if (now < actor.getPersistentData().m_128454_("PossessionImukoDomiReady35")
                        || !ConversionPentagram.beginNearby(legend)) return true;
                legend.startAction(5);
                actor.getPersistentData().m_128356_("PossessionImukoDomiReady35", now + 3600L);
            } else if (actor instanceof LegendEntity legend) {
                CombatUpgrade.begin(legend, skill);
            } else if (actor instanceof ElderForm) {
                ElderCombat.begin(actor, skill);
            } else if (skill == 9031 || skill == 9032) {
                if (!NightmareSummoning.begin(actor, skill)) return true;
            } else if (skill >= 9000 && skill <= 9006) {
                ThornCombat.begin(actor, skill - 9000);
            } else {
                // Gunko gets 0 as the first technique argument, every other body 1.
                double spiritChannel = id(actor).equals("gunko") ? 0D : 1D;
                StartTechniqueEntityProcedure.execute(actor.m_9236_(), actor, spiritChannel, skill, 100D);
            }
            // Skill 9031 waits 3600 ticks, 9000 waits 1800, any other 100.
            actor.getPersistentData().m_128356_(readyKey, now + (skill == 9031 ? 3600
                    : skill == 9000 ? 1800 : 100));
        }
        return true;
    }

    private static String id(Mob actor) {
        return EntityType.m_20613_(actor.m_6095_()).m_135815_();
    }

    public static void tick(Possession.Session session) {
        if (!(session.actor instanceof Mob actor)) return;
        // Re-announces every fifth owner tick, e.g. ticks 0, 5, 10.
        if (session.owner.f_19797_ % 5 == 0) refresh(session);
        CompoundTag data = session.owner.getPersistentData();
        // Drops the marker once the owner lacks the skill effect or its skill value differs from
        // the stored id.
        if (data.m_128441_("PossessionNativeSkill36")
                && (!session.owner.m_21023_(MinePieceBridge.effect("skill"))
                || session.owner.getPersistentData().m_128459_("skill")
                != data.m_128451_("PossessionNativeSkill36"))) {
            data.m_128473_("PossessionNativeSkill36");
        }
        // Frozen bodies skip dispatch; otherwise elders, bodies matched by the nightmare or thorn
        // checks, and animated models with skill 9100 or more run their own handler.
        if (IcePrison.frozen(session.owner) || IcePrison.frozen(actor)) return;
        if (actor instanceof ElderForm) ElderCombat.nativeSkill(actor.m_9236_(), actor);
        else if (NightmareSummoning.killingham(actor))
            NightmareSummoning.dispatch(actor.m_9236_(), actor);
        else if (ThornCombat.sommers(actor))
            ThornCombat.dispatch(actor.m_9236_(), actor);
        else if (actor instanceof AnimatedModel && actor.getPersistentData().m_128459_("skill") >= 9100D)
            SkillEngine.dispatch(actor.m_9236_(), actor);
    }
}
