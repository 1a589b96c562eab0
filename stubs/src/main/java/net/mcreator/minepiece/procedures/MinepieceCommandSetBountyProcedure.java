// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.MinepieceCommandSetBountyProcedure.
package net.mcreator.minepiece.procedures;

import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.level.LevelAccessor;

public class MinepieceCommandSetBountyProcedure {
    /**
     * Empty here: no bounty is set.
     */
    public static void execute(LevelAccessor world, CommandContext<CommandSourceStack> arguments) {}
}
