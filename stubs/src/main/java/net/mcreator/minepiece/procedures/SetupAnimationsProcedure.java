// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SetupAnimationsProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.player.Player;

public class SetupAnimationsProcedure {
    public static void execute(Player player, String text, boolean flag) {}
}
