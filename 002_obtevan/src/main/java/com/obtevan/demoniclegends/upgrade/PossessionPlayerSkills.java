/*
 * Redirects technique cycling for a player whose possession session has another ServerPlayer as
 * its actor, adding a "Leave Possession" entry past the end of the selection list. A caller runs
 * cycle before the native cycle and afterCycle after it. BEFORE carries the cursor across that
 * pair of calls. NEXT holds the cursor saved when the list wrapped, so the next cycle can put it
 * back. Choosing the entry through activate clears both maps and ends the possession.
 */
package com.obtevan.demoniclegends.upgrade;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PossessionPlayerSkills {
    /**
     * Cursor snapshot written by cycle and removed by afterCycle; weak keys let a discarded
     * player's entry go away.
     */
    private static final Map<ServerPlayer, Before> BEFORE = new WeakHashMap<>();
    /**
     * Selection fields saved when the cursor jumped to Leave Possession; cycle writes them back
     * when leaving that entry.
     */
    private static final Map<ServerPlayer, Map<Field, Object>> NEXT = new WeakHashMap<>();

    private static boolean borrowedPlayer(ServerPlayer player) {
        Possession.Session session = Possession.session(player);
        return session != null && session.actor instanceof ServerPlayer;
    }

    private static MinepieceModVariables.PlayerVariables vars(ServerPlayer player) {
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    }

    public static boolean activate(ServerPlayer player) {
        MinepieceModVariables.PlayerVariables variables = vars(player);
        // Acts only while the borrowed-player session is active and the cursor is on Leave
        // Possession; false lets the caller run the normal activation.
        if (!borrowedPlayer(player) || variables == null || !variables.PlayerSelectName.equals("Leave Possession")) return false;
        clear(player);
        Possession.end(player);
        return true;
    }

    /** Returns true if the cycle was handled here for a possessed player. */
    public static boolean cycle(Entity entity) {
        if (!(entity instanceof ServerPlayer player) || !borrowedPlayer(player)) return false;
        MinepieceModVariables.PlayerVariables variables = vars(player);
        if (variables == null) return false;
        // With noChangeTechnique set, no afterCycle snapshot is kept and the native cycle runs. On
        // Leave Possession the flag is instead reset and synced, and the cycle is reported
        // handled.
        if (variables.noChangeTechnique) {
            BEFORE.remove(player);
            if (!variables.PlayerSelectName.equals("Leave Possession")) return false;
            variables.noChangeTechnique = false;
            variables.syncPlayerVariables(player);
            return true;
        }
        // Cycling away from Leave Possession restores the saved fields; with none saved, only a
        // sync happens, but the cycle is still reported handled.
        if (variables.PlayerSelectName.equals("Leave Possession")) {
            Map<Field, Object> old = NEXT.remove(player);
            if (old != null) {
                try {
                    for (var entry : old.entrySet()) entry.getKey().set(variables, entry.getValue());
                } catch (IllegalAccessException exception) { throw new IllegalStateException(exception); }
            }
            BEFORE.remove(player);
            variables.syncPlayerVariables(player);
            return true;
        }
        // Returning false lets the native cycle run; afterCycle then compares the new cursor
        // against this snapshot.
        BEFORE.put(player, new Before(variables.PlayerSelectNumber, variables.UseDevilAbilities, variables.PlayerSelectName));
        return false;
    }

    /** When the selection moved, remembers the selection fields and jumps to the Leave Possession entry. */
    public static void afterCycle(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        Before before = BEFORE.remove(player);
        if (before == null || !borrowedPlayer(player)) return;
        MinepieceModVariables.PlayerVariables variables = vars(player);
        if (variables == null) return;
        boolean forward = !player.m_6144_();
        // forward is false when player.m_6144_() returns true. A wrap counts as moved: the number
        // fell going forward, the number rose going backward, or UseDevilAbilities changed. Going
        // forward, 7 to 0 counts as moved and 2 to 3 does not.
        int moved = (variables.UseDevilAbilities != before.fruit || (forward
            ? variables.PlayerSelectNumber < before.number : variables.PlayerSelectNumber > before.number)) ? 1 : 0;
        // An unchanged number and name means the native cycle did nothing, which also sends the
        // cursor to Leave Possession.
        int sameCursor = variables.PlayerSelectNumber == before.number && variables.PlayerSelectName.equals(before.name) ? 1 : 0;
        if ((moved | sameCursor) == 0) return;
        Map<Field, Object> value = new LinkedHashMap<>();
        try {
            // getFields only returns public fields; the LinkedHashMap keeps the order they came
            // in, so cycle writes them back in that order.
            for (Field field : variables.getClass().getFields()) {
                if (field.getName().startsWith("PlayerSelect") || field.getName().equals("UseDevilAbilities") || field.getName().equals("PhysicalAttack"))
                    value.put(field, field.get(variables));
            }
        } catch (IllegalAccessException exception) { throw new IllegalStateException(exception); }
        NEXT.put(player, value);
        // Moves the cursor onto the Leave Possession entry; the selection it replaces is already
        // stored in NEXT.
        TechniqueDecideProcedure.execute(player, false, false, 0, -133, "Leave Possession");
    }

    public static void clear(ServerPlayer player) { BEFORE.remove(player); NEXT.remove(player); }

    private record Before(double number, boolean fruit, String name) {}
}
