/*
 * Places Ship Slicer in the technique cycle as slot 16. select decides whether a selection step
 * lands on it, cast starts ShipSlicer with a new adapter when slot 16 is selected, and after
 * catches wrap-arounds using the record that select leaves in ShipSlicerCycle. All three require
 * player variables, PlayerSkill1 equal to 5.0, and that the devil-ability condition does not
 * apply. select must run before after for the same switch, because after consumes that record.
 */
package com.obtevan.demoniclegends.ships;

import com.obtevan.demoniclegends.upgrade.SkillBounty;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Selection, casting and wrap-around re-selection of Ship Slicer in the technique cycle. */
public final class ShipSlicerControls {
    public static boolean select(Entity entity) {
        if (!(entity instanceof ServerPlayer))
            return false;
        MinepieceModVariables.PlayerVariables v = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(null);
        // Stops when UseDevilAbilities is set and the PlayerDevilFruit check reports false.
        if (v == null || v.PlayerSkill1 != 5.0 || v.UseDevilAbilities && !v.PlayerDevilFruit.m_41619_())
            return false;
        // Direction is 0 when noChangeTechnique is set, -1 when the entity's check is true, and +1
        // otherwise.
        int old = (int) v.PlayerSelectNumber, direction = v.noChangeTechnique ? 0
                : entity.m_6144_() ? -1 : 1;
        // The switch is recorded before any branch, so after() sees it even when select returns
        // false.
        ShipSlicerCycle.remember(entity, old, direction);
        int next = old + direction;
        // Below the bounty threshold nothing is selected, and a player sitting on slot 16 is moved
        // back to 15.
        if (!SkillBounty.meets(v.PlayerBounty, 0L)) {
            if (old == 16)
                v.PlayerSelectNumber = 15;
            return false;
        }
        // Moving forward from 15 gives 16, and stepping backwards from 1 also lands here. In both
        // cases the cost is fixed at 600 and synced.
        if (next == 16 || old == 1 && direction < 0) {
            TechniqueDecideProcedure.execute(entity, false, false, 600.0, 16.0, "Ship Slicer");
            v.PlayerSelectCost = 600.0;
            v.PlayerSelectCostOrgin = 600.0;
            v.syncPlayerVariables(entity);
            return true;
        }
        // Moving forward from 16 resets to 0, so the regular cycle continues from the start.
        if (old == 16 && direction > 0)
            v.PlayerSelectNumber = 0;
        return false;
    }

    public static boolean cast(Entity entity) {
        if (!(entity instanceof ServerPlayer p))
            return false;
        MinepieceModVariables.PlayerVariables v = p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(null);
        if (v == null || v.PlayerSkill1 != 5.0 || v.UseDevilAbilities && !v.PlayerDevilFruit.m_41619_()
                || (int) v.PlayerSelectNumber != 16)
            return false;
        ShipSlicer.start(new ShipSlicerAdapter(p));
        return true;
    }

    public static void after(Entity entity) {
        if (!(entity instanceof ServerPlayer))
            return;
        MinepieceModVariables.PlayerVariables v = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(null);
        if (v == null || v.PlayerSkill1 != 5.0 || v.UseDevilAbilities && !v.PlayerDevilFruit.m_41619_())
            return;
        // Example: a remembered forward step from slot 14, followed by current slot 2 (2 ≤ 14),
        // counts as a wrap and selects Ship Slicer.
        if (ShipSlicerCycle.after(entity, (int) v.PlayerSelectNumber)) {
            TechniqueDecideProcedure.execute(entity, false, false, 600.0, 16.0, "Ship Slicer");
            v.PlayerSelectCost = 600.0;
            v.PlayerSelectCostOrgin = 600.0;
            v.syncPlayerVariables(entity);
        }
    }
}
