/*
 * Extends the technique-change and cast keys so a player's race moves appear after the regular
 * techniques. cycle lets the normal key procedure step first. When the selection wraps past its
 * start, the regular selection is stashed in the STAGE tag with the current primary skill, fruit
 * flag and direction, and race moves are shown under numbers at or above RESERVED. Further presses
 * step through the moves and, past either end, restore the stash. cast writes the move's technique
 * values for a moment, runs the start procedure and restores everything; DEPTH makes the hooks
 * return false while these methods drive MCreator procedures.
 */
package com.obtevan.demoniclegends.races1960;

import com.obtevan.demoniclegends.update19815.RaceCyclePolicy74;

import java.util.List;
import java.util.Optional;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.ChangeTechniqueTestProcedure;
import net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.minepiece.procedures.LogicSwordProcedure;
import net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Projects the player's race techniques into MCreator's existing
 * selection engine through a reserved selection-number range.
 */
public final class NativeRaceMoves {
    /**
     * A displayed selection number at or above this stands for a race move; nativeId 3 is shown as
     * 20003.
     */
    public static final int RESERVED = 20000;
    private static final String STAGE = "NativeRaceStage1970";
    /**
     * A counter rather than a flag, so nested entries and exits stay balanced.
     */
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    public static boolean projecting() { return DEPTH.get() > 0; }
    private static MinepieceModVariables.PlayerVariables vars(Entity e) {
        return e.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    /**
     * Snapshot of the six selection fields; tag and read round-trip it through short NBT keys.
     */
    public record Selection(double number, double cost, double origin, String name,
                            boolean physical, boolean passive) {
        static Selection of(MinepieceModVariables.PlayerVariables v) {
            return new Selection(v.PlayerSelectNumber, v.PlayerSelectCost, v.PlayerSelectCostOrgin,
                    v.PlayerSelectName, v.PhysicalAttack, v.PassiveTechnique);
        }
        void apply(MinepieceModVariables.PlayerVariables v) {
            v.PlayerSelectNumber = number;
            v.PlayerSelectCost = cost;
            v.PlayerSelectCostOrgin = origin;
            v.PlayerSelectName = name;
            v.PhysicalAttack = physical;
            v.PassiveTechnique = passive;
        }
        CompoundTag tag() {
            CompoundTag t = new CompoundTag();
            t.m_128347_("n", number); t.m_128347_("c", cost); t.m_128347_("o", origin);
            t.m_128359_("s", name); t.m_128379_("p", physical); t.m_128379_("a", passive);
            return t;
        }
        static Selection read(CompoundTag t) {
            return new Selection(t.m_128459_("n"), t.m_128459_("c"), t.m_128459_("o"),
                    t.m_128461_("s"), t.m_128471_("p"), t.m_128471_("a"));
        }
    }

    public static List<RaceMove> eligible(ServerPlayer player) {
        MinepieceModVariables.PlayerVariables vars = vars(player);
        if (vars == null) return List.of();
        // A move is offered only if it is not a sword move or the sword check passes. It must also
        // either have the player pass m_7500_ or have ChangeTechniqueTestProcedure return false
        // for its energy, selection and race technique.
        return RaceMove.forRace(RaceState.get(player)).stream()
                .filter(move -> (!move.sword() || LogicSwordProcedure.execute(player))
                        && (player.m_7500_()
                        || !ChangeTechniqueTestProcedure.execute(player.m_9236_(), player,
                        vars.PlayerDevilFruit, move.energy(), move.selection(), move.race().nativeTechnique())))
                .toList();
    }

    /** Whether the selection number moved past its start in the given direction. */
    public static boolean wrapped(double start, double landed, int direction) {
        // Example: moving forward from 5 and landing on 1, or back on 5, counts as wrapped; moving
        // back from 2 and landing on 7 does too.
        return direction > 0 ? landed <= start : landed >= start;
    }

    private static boolean context(MinepieceModVariables.PlayerVariables vars, CompoundTag tag) {
        // A stash is valid only while primary skill and fruit flag equal the values stored with
        // it; an absent tag reads as 0 and false.
        return tag.m_128459_("primary") == vars.PlayerSkill1 && tag.m_128471_("fruit") == vars.UseDevilAbilities;
    }

    /** Keeps a staged native selection and re-enables technique changes for it. */
    public static boolean preserveDisplay(Entity entity) {
        if (projecting() || !(entity instanceof ServerPlayer player)) return false;
        MinepieceModVariables.PlayerVariables vars = vars(player);
        // Selections below RESERVED are regular techniques and are left to the normal display.
        if (vars == null || vars.PlayerSelectNumber < RESERVED) return false;
        boolean ours = context(vars, player.getPersistentData().m_128469_(STAGE));
        if (ours) vars.noChangeTechnique = false;
        return ours;
    }

    private static void show(ServerPlayer player, MinepieceModVariables.PlayerVariables vars, RaceMove move) {
        TechniqueDecideProcedure.execute(player, false, true, move.energy(),
                RESERVED + move.nativeId(), move.displayName());
    }

    /** Cycles through the race moves after the regular techniques; returns whether the key press was handled. */
    public static boolean cycle(Entity entity) {
        if (projecting() || !(entity instanceof ServerPlayer player)) return false;
        MinepieceModVariables.PlayerVariables vars = vars(player);
        if (vars == null) return false;
        boolean owned = vars.PlayerSelectNumber >= RESERVED;
        CompoundTag tag = player.getPersistentData().m_128469_(STAGE);
        // Direction is -1 while m_6144_ is true, stepping backwards.
        int direction = player.m_6144_() ? -1 : 1;
        // While technique changes are locked, a valid race selection only unlocks them and
        // consumes the press; a stale one is cleared and the normal handler runs.
        if (vars.noChangeTechnique) {
            if (owned && context(vars, tag)) {
                vars.noChangeTechnique = false;
                vars.syncPlayerVariables(player);
                return true;
            }
            if (owned) clear(player);
            return false;
        }
        Race race = RaceState.get(player);
        if (race.nativeTechnique() == 0) {
            if (owned) clear(player);
            return false;
        }
        // Raised before eligible, because the procedures it calls may re-enter these hooks.
        DEPTH.set(DEPTH.get() + 1);
        try {
            List<RaceMove> moves = eligible(player);
            if (moves.isEmpty()) {
                if (owned) clear(player);
                return false;
            }
            if (owned && context(vars, tag)) {
                int current = -1;
                for (int i = 0; i < moves.size(); i++) {
                    if (RESERVED + moves.get(i).nativeId() == vars.PlayerSelectNumber) current = i;
                }
                // RaceCyclePolicy74 decides the step; a result outside the list means the player
                // has moved past an end.
                int next = RaceCyclePolicy74.next(current, direction, moves.size());
                if (current >= 0 && next >= 0 && next < moves.size()) {
                    show(player, vars, moves.get(next));
                    return true;
                }
                // Leaving the list restores the stash, and a direction different from the stored
                // one adds one regular step, so race moves sit between the last and first regular
                // technique. Example: staged going forward onto technique 1, leaving the list
                // backwards restores 1 and then steps back to the last regular technique.
                Selection.read(tag).apply(vars);
                if (direction != tag.m_128451_("direction")) {
                    KeyChangeTechniqueOnKeyPressedProcedure.execute(player.m_9236_(), player);
                }
                player.getPersistentData().m_128473_(STAGE);
                return true;
            }
            // A race selection whose stash no longer matches is dropped, so the regular step
            // starts from zero.
            if (owned) { vars.PlayerSelectNumber = 0; vars.PlayerSelectName = ""; vars.PlayerSelectCost = 0; vars.PlayerSelectCostOrgin = 0; player.getPersistentData().m_128473_(STAGE); }
            Selection saved = Selection.of(vars);
            KeyChangeTechniqueOnKeyPressedProcedure.execute(player.m_9236_(), player);
            if (!moves.isEmpty() && wrapped(saved.number(), vars.PlayerSelectNumber, direction)) {
                // The stash holds the selection the regular step landed on, not the one it started
                // from.
                CompoundTag stored = Selection.of(vars).tag();
                stored.m_128347_("primary", vars.PlayerSkill1); stored.m_128379_("fruit", vars.UseDevilAbilities);
                stored.m_128405_("direction", direction);
                player.getPersistentData().m_128365_(STAGE, stored);
                // Entering forward shows the first race move; entering backward shows the last.
                show(player, vars, moves.get(direction > 0 ? 0 : moves.size() - 1));
            }
            return true;
        } finally {
            DEPTH.set(DEPTH.get() - 1);
            // Syncs whatever state the branches left, including the early returns inside the try.
            vars.syncPlayerVariables(player);
        }
    }

    /** Casts the selected race move by temporarily swapping in its technique values. */
    public static boolean cast(Entity entity) {
        if (projecting() || !(entity instanceof ServerPlayer player)) return false;
        MinepieceModVariables.PlayerVariables vars = vars(player);
        if (vars == null || vars.PlayerSelectNumber < RESERVED) return false;
        CompoundTag tag = player.getPersistentData().m_128469_(STAGE);
        Optional<RaceMove> move = eligible(player).stream()
                .filter(m -> RESERVED + m.nativeId() == vars.PlayerSelectNumber).findFirst();
        // Returns true even when nothing is cast, so a stale or no longer eligible race selection
        // still consumes the key instead of reaching the regular cast.
        if (!context(vars, tag) || move.isEmpty()) return true;
        Selection saved = Selection.of(vars);
        double primary = vars.PlayerSkill1;
        boolean fruit = vars.UseDevilAbilities;
        DEPTH.set(DEPTH.get() + 1);
        try {
            RaceMove native_ = move.get();
            vars.PlayerSkill1 = native_.race().nativeTechnique();
            vars.UseDevilAbilities = false;
            vars.PlayerSelectNumber = native_.selection();
            // Keeps the cost displayed for the race move, while origin takes the move's energy.
            vars.PlayerSelectCost = saved.cost();
            vars.PlayerSelectCostOrgin = native_.energy();
            vars.PlayerSelectName = native_.displayName();
            vars.PhysicalAttack = true;
            vars.PassiveTechnique = false;
            // Runs with DEPTH raised, so hooks reached from the procedure return false and the
            // swapped values act as a regular technique.
            StartCursedTechniqueProcedure.execute(player);
        } finally {
            // Restores primary skill, fruit flag and all selection fields even if the procedure
            // throws.
            vars.PlayerSkill1 = primary;
            vars.UseDevilAbilities = fruit;
            saved.apply(vars);
            DEPTH.set(DEPTH.get() - 1);
            vars.syncPlayerVariables(player);
        }
        return true;
    }

    public static void prime(ServerPlayer player) {
        MinepieceModVariables.PlayerVariables vars = vars(player);
        if (vars == null) return;
        // Any previous race selection is undone first, so the stash taken below holds the regular
        // selection.
        clear(player);
        List<RaceMove> moves = eligible(player);
        if (moves.isEmpty()) { vars.syncPlayerVariables(player); return; }
        CompoundTag tag = Selection.of(vars).tag();
        tag.m_128347_("primary", vars.PlayerSkill1); tag.m_128379_("fruit", vars.UseDevilAbilities);
        // Stages as if entered going forward, so leaving the list backwards later adds an extra
        // regular step.
        tag.m_128405_("direction", 1);
        player.getPersistentData().m_128365_(STAGE, tag);
        show(player, vars, moves.get(0));
        vars.syncPlayerVariables(player);
    }

    public static void clear(ServerPlayer player) {
        MinepieceModVariables.PlayerVariables vars = vars(player);
        if (vars != null && vars.PlayerSelectNumber >= RESERVED) {
            CompoundTag tag = player.getPersistentData().m_128469_(STAGE);
            // Restores the stash when it matches; otherwise zeroes the number, name and cost
            // fields and leaves PhysicalAttack and PassiveTechnique as they are.
            if (context(vars, tag)) Selection.read(tag).apply(vars);
            else { vars.PlayerSelectNumber = 0; vars.PlayerSelectName = ""; vars.PlayerSelectCost = 0; vars.PlayerSelectCostOrgin = 0; }
            vars.syncPlayerVariables(player);
        }
        // The stash is removed even when no race move was selected.
        player.getPersistentData().m_128473_(STAGE);
    }
}
