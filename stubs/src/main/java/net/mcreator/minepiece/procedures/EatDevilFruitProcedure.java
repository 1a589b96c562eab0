// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.EatDevilFruitProcedure (a player eats a devil
// fruit: it becomes the player's fruit, unless the player already has one).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class EatDevilFruitProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack) {
        execute(null, world, x, y, z, entity, itemstack);
    }

    private static void execute(Event event, LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack) {
        if (entity == null || itemstack == null) return;
        entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
            if (!variables.PlayerDevilFruit.m_41619_()) return;
            variables.PlayerDevilFruit = itemstack.m_41777_();
            variables.PlayerDevilFruit.m_41764_(1);
            variables.UseDevilAbilities = true;
            variables.syncPlayerVariables(entity);
        });
    }
}
