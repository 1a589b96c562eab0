// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure (the change
// key: in devil fruit mode it hands the next slot, one back while sneaking and the same one while the technique may not
// change, to the fruit's technique change, the Zoan one for a fruit tagged minepiece:zoan; outside it, a style's
// selected slot steps by one, not below 0: MinePiece's own technique lists are not rebuilt).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KeyChangeTechniqueOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) return;
        MinepieceModVariables.PlayerVariables variables = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // Every branch runs on to the end (the end a TAIL hook waits for).
        if (variables == null) return;
        double step = variables.noChangeTechnique ? 0 : entity.m_6144_() ? -1 : 1;
        if (!variables.UseDevilAbilities || variables.PlayerDevilFruit.m_41619_()) {
            if (variables.PlayerSkill1 != 0) {
                variables.PlayerSelectNumber = Math.max(0, variables.PlayerSelectNumber + step);
                variables.syncPlayerVariables(entity);
            }
        } else if (variables.PlayerDevilFruit.m_204117_(ItemTags.create(new ResourceLocation("minepiece", "zoan"))))
            KeyChangeTechniqueDevilFruitZoanProcedure.execute(world, entity, variables.PlayerDevilFruit, variables.PlayerSelectNumber + step, step);
        else KeyChangeTechniqueDevilFruitProcedure.execute(world, entity, variables.PlayerDevilFruit, variables.PlayerSelectNumber + step, step);
    }
}
